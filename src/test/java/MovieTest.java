/*
 * Drives the game through Play into the intro movie, state 8, by pressing the right soft key at
 * the sound prompt, and stops it after each test. One test polls the screen every 5 ms until the
 * movie ends in state 2, checking which phases and dialogue points it passed and each scene
 * counter; the other checks the right soft key skips to state 2.
 */
import java.util.BitSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

// The intro movie that plays after the sound prompt.
public class MovieTest {

    @Before
    public void start() throws Exception {
        Play.start();
        Play.toSoundPrompt();
        Play.press(Play.SOFT_RIGHT);
        assertEquals(8, Play.state());
    }

    @After
    public void stop() {
        Play.stop();
    }

    @Test
    public void runsThroughAllFourScenesAndEndsOnTheTitle() {
        GameScreen screen = Play.canvas().screen;
        BitSet phases = new BitSet();
        BitSet dialogue = new BitSet();
        while (Play.state() == 8) {
            phases.set(screen.phase);
            // Dialogue points are recorded as phase·10 + subPhase, so phase 7 at sub-phase 4 gives
            // 74; sub-phase 4 of phase 4 is left out.
            if (screen.subPhase == 2 || screen.subPhase == 4 && screen.phase != 4) {
                dialogue.set(screen.phase * 10 + screen.subPhase);
            }
            Play.sleep(5);
        }
        assertEquals(2, Play.state());
        assertEquals("{3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14}", phases.toString());
        assertEquals("{42, 72, 74, 102, 104, 132, 134}", dialogue.toString());
        assertArrayEquals(new byte[]{3, 3, 3, 3}, new byte[]{screen.scene0Done, screen.scene10Done, screen.scene50Done, screen.scene82Done});
    }

    @Test
    public void rightSoftKeySkipsToTheTitle() {
        GameScreen screen = Play.canvas().screen;
        Play.waitFor(() -> screen.phase == 4);
        Play.press(Play.SOFT_RIGHT);
        assertEquals(2, Play.state());
    }
}
