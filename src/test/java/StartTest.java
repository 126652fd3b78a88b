/*
 * Tests the launch sequence of logos, the sound prompt, the title and the main menu. Each test
 * starts its own emulator through Play.start, and the After method stops the MIDlet.
 */
import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Test;

import static org.junit.Assert.*;

public class StartTest {

    @After
    public void stop() {
        Play.stop();
    }

    @Test
    public void logoThenSphinxEachForItsFramesOrUntilAKey() throws Exception {
        Play.start();
        // Waits for the centre pixel to show the first logo's colour and then the second's.
        // Play.pixel drops the alpha byte before comparing.
        Play.waitFor(() -> Play.pixel(120, 160) == 0x2850a0);
        Play.waitFor(() -> Play.pixel(120, 160) == 0xc87828);
        assertEquals(0, Play.state());
        // On screen state 0 the '5' key moves straight to state 14.
        Play.press('5');
        assertEquals(14, Play.state());
    }

    @Test
    public void soundPromptLeftPlaysTheMusicRightDoesNot() throws Exception {
        Play.start();
        Play.toSoundPrompt();
        Play.press(Play.SOFT_LEFT);
        assertTrue(GameCanvas.soundOn);
        Play.waitFor(() -> Play.canvas().player != null && Play.canvas().player.getState() == Player.STARTED);
        Player first = Play.canvas().player;
        // A new musicFile makes the canvas replace its player. The old player must end up CLOSED.
        GameCanvas.musicFile = "2.mid";
        Play.waitFor(() -> Play.canvas().player != first && Play.canvas().player.getState() == Player.STARTED);
        assertEquals(Player.CLOSED, first.getState());
        // Same record store, but the logos run again. Declining with the right soft key leaves
        // soundOn false and no player.
        Play.restart();
        Play.toSoundPrompt();
        Play.press(Play.SOFT_RIGHT);
        assertFalse(GameCanvas.soundOn);
        assertNull(Play.canvas().player);
    }

    @Test
    public void titlePressAnyKeyLeadsToTheMainMenu() throws Exception {
        Play.start();
        // Follows the same key choices as toMainMenu but stops at the title (state 2), where any
        // key, here '1', opens the menu.
        while (Play.state() != 2) {
            Play.press(Play.state() == 0 ? '5' : Play.state() == 14 ? Play.SOFT_LEFT : Play.SOFT_RIGHT);
        }
        Play.press('1');
        assertEquals(3, Play.state());
    }

    @Test
    public void mainMenuWrapsBothWaysAndExitEndsTheMidlet() throws Exception {
        Play.start();
        Play.toMainMenu();
        // A hash of rows 270 to 310 tracks the drawn menu entry. LEFT must change it and RIGHT
        // must restore it.
        int newGame = Play.rowsHash(270, 310);
        Play.press(Play.LEFT);
        assertNotEquals(newGame, Play.rowsHash(270, 310));
        Play.press(Play.RIGHT);
        assertEquals(newGame, Play.rowsHash(270, 310));
        Play.press(Play.LEFT);
        // LEFT from the first entry lands on the entry that FIRE uses to end the MIDlet.
        Play.press(Play.FIRE);
        assertFalse(Play.canvas().running);
        assertNotSame(Play.midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
    }
}
