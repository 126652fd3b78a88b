/*
 * Each test starts a fresh emulator and walks it to the main menu through Play, and stops the
 * MIDlet afterwards. newGame picks the first menu entry, confirms it with the left soft key and
 * waits for canvas state 3. The tests then check the save record and the static field size that
 * the first stage sets.
 */
import engine.battle.Battlefield;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

// Saving, New game, Continue and the game that takes over.
public class SaveTest {

    @Before
    public void start() throws Exception {
        Play.start();
        Play.toMainMenu();
    }

    @After
    public void stop() {
        Play.stop();
    }

    private static void newGame() {
        Play.choose(0);
        Play.press(Play.SOFT_LEFT);
        Play.waitFor(() -> Play.canvas().state == 3);
    }

    @Test
    public void newGameSavesAndStartsTheFirstStageThenContinueIsPreselected() {
        newGame();
        // Right after New game, the record read with these arguments must hold exactly 0 and -1.
        assertArrayEquals(new byte[]{0, -1}, SaveData.read((byte) 1, 2));
        assertEquals(15, Battlefield.cols);
        assertEquals(20, Battlefield.rows);
        // The right soft key leaves the game (canvas state 1). A single FIRE then re-enters state
        // 3, so the preselected entry must start a game.
        Play.press(Play.SOFT_RIGHT);
        Play.waitFor(() -> Play.canvas().state == 1);
        Play.press(Play.FIRE);
        Play.waitFor(() -> Play.canvas().state == 3);
    }

    @Test
    public void continueStartsFromSlotOneAndIsPreselectedOnTheNextStart() throws Exception {
        newGame();
        Play.press(Play.SOFT_RIGHT);
        Play.waitFor(() -> Play.canvas().state == 1);
        // Continue must reset this pending value to -1 and still load the 15-column stage.
        Assets.pendingStage = 5;
        // restart keeps the record store, so the save that newGame made survives and the logos run
        // again.
        Play.restart();
        Play.toMainMenu();
        Play.press(Play.FIRE);
        Play.waitFor(() -> Play.canvas().state == 3);
        assertEquals(-1, Assets.pendingStage);
        assertEquals(15, Battlefield.cols);
    }

    @Test
    public void rightSoftKeyInTheGameReturnsToTheMainMenu() {
        newGame();
        Play.press(Play.SOFT_RIGHT);
        Play.waitFor(() -> Play.canvas().state == 1);
        assertEquals(3, Play.state());
    }
}
