import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

// The main menu's pages (the shipped JAD turns Demo on), the copyright page and the recommended games.
public class PagesTest {

    @Before
    public void start() throws Exception {
        Play.start();
    }

    @After
    public void stop() {
        Play.stop();
    }

    @Test
    public void settingsToggleTheSoundAndGoBack() {
        Play.toMainMenu();
        Play.choose(3);
        assertEquals(4, Play.state());
        Play.press(Play.SOFT_LEFT);
        assertTrue(GameCanvas.soundOn);
        // The loop thread builds or closes the player in playMusic, so the test waits rather than
        // checking at once.
        Play.waitFor(() -> Play.canvas().player != null);
        Play.press(Play.SOFT_LEFT);
        assertFalse(GameCanvas.soundOn);
        Play.waitFor(() -> Play.canvas().player == null);
        Play.press(Play.SOFT_RIGHT);
        assertEquals(3, Play.state());
    }

    @Test
    public void helpPagesWithUpAndDownAndGoesBack() {
        Play.toMainMenu();
        Play.choose(4);
        assertEquals(5, Play.state());
        assertTrue(Play.canvas().textBox.pageCount() > 1);
        // The help key handler maps UP to the next page and DOWN to the previous one.
        Play.press(Play.UP);
        assertEquals(2, Play.canvas().textBox.pageIndex());
        Play.press(Play.DOWN);
        assertEquals(1, Play.canvas().textBox.pageIndex());
        Play.press(Play.SOFT_RIGHT);
        assertEquals(3, Play.state());
    }

    @Test
    public void aboutPagesWithUpAndDownAndBackResetsIt() {
        Play.toMainMenu();
        Play.choose(5);
        assertEquals(6, Play.state());
        assertTrue(Play.canvas().hud.aboutBox.pageCount() > 1);
        Play.press(Play.UP);
        assertEquals(2, Play.canvas().hud.aboutBox.pageIndex());
        Play.press(Play.DOWN);
        assertEquals(1, Play.canvas().hud.aboutBox.pageIndex());
        Play.press(Play.SOFT_RIGHT);
        assertEquals(3, Play.state());
        // The about box is the canvas's shared text box, and going back clears it.
        assertTrue(Play.canvas().hud.aboutBox.isEmpty());
    }

    @Test
    public void newGameWarningOpensAndGoesBack() {
        Play.toMainMenu();
        Play.choose(0);
        assertEquals(10, Play.state());
        Play.press(Play.SOFT_RIGHT);
        assertEquals(3, Play.state());
    }

    @Test
    public void continueWithoutASaveShowsTheNotice() {
        Play.toMainMenu();
        Play.choose(1);
        assertEquals(9, Play.state());
        Play.press(Play.SOFT_RIGHT);
        assertEquals(3, Play.state());
    }

    @Test
    public void moreGamesOpensThePlatformAddressAndExits() {
        Play.toMainMenu();
        Play.choose(2);
        assertEquals(7, Play.state());
        Play.press(Play.SOFT_RIGHT);
        assertEquals(3, Play.state());
        // From the menu, fire reopens the still-selected entry, and the left soft key then opens
        // the platform address.
        Play.press(Play.FIRE);
        Play.press(Play.SOFT_LEFT);
        Play.waitFor(() -> Play.messages.toString().contains("http://127.0.0.1/games"));
        assertFalse(Play.canvas().running);
    }

    @Test
    public void copyrightPagesAndGoesOnToTheSoundPrompt() {
        while (Play.state() == 0) {
            // '5' is a positive code, so the canvas passes it on unmapped.
            Play.press('5');
        }
        assertEquals(14, Play.state());
        assertTrue(Play.canvas().textBox.pageCount() > 1);
        Play.press(Play.UP);
        assertEquals(2, Play.canvas().textBox.pageIndex());
        Play.press(Play.DOWN);
        assertEquals(1, Play.canvas().textBox.pageIndex());
        Play.press(Play.SOFT_LEFT);
        assertEquals(1, Play.state());
    }

    @Test
    public void recommendedGamesWrapAndOpenTheChosenGame() {
        Play.toMainMenu();
        Play.choose(6);
        assertEquals(17, Play.state());
        // Left from the first of three games wraps to index 2; right twice then goes 2 to 0 to 1.
        Play.press(Play.LEFT);
        assertEquals(2, Play.canvas().screen.menuSelection);
        Play.press(Play.RIGHT);
        Play.press(Play.RIGHT);
        assertEquals(1, Play.canvas().screen.menuSelection);
        Play.press(Play.SOFT_RIGHT);
        assertEquals(3, Play.state());
        Play.press(Play.FIRE);
        Play.press(Play.RIGHT);
        Play.press(Play.SOFT_LEFT);
        Play.waitFor(() -> Play.messages.toString().contains("http://127.0.0.1/games/tj2"));
        assertFalse(Play.canvas().running);
    }
}
