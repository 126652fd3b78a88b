import java.lang.reflect.Field;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

import static org.junit.Assert.assertTrue;

// Runs the game in MicroEmulator's Headless host and presses keys as a player does.
class Play {

    /**
     * Arrows and FIRE are negative codes, so GameCanvas maps them through getGameAction; -6 and -7
     * are the soft keys.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final Vector messages = new Vector();
    static CMidlet midlet;

    static {
        // Every emulator message text is kept, which is how the tests see what a platform request
        // opened.
        Message.addListener((level, title, text, error) -> messages.addElement(text));
    }

    // A fresh emulator (an empty record store) starting the MIDlet.
    static void start() throws Exception {
        messages.removeAllElements();
        firstLaunch();
        // A 240×320 device; pixel and rowsHash rely on this width.
        Headless.main(new String[]{"--usesystemclassloader", "--resizableDevice", "240", "320", "--propertiesjad", "game.jad", "CMidlet"});
        started();
    }

    // The MIDlet ends and starts again on the same emulator and record store.
    static void restart() throws Exception {
        // The flag is set again after stopping, so the new MIDlet's GameScreen opens on the logos.
        stop();
        firstLaunch();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        started();
    }

    static void stop() {
        // Exits only while running, so a test that already ended the MIDlet does not exit it
        // twice.
        if (midlet.canvas.running) {
            midlet.exit();
        }
    }

    // A new start of the MIDlet is a new VM on a phone: GameScreen opens on the logos again.
    private static void firstLaunch() throws Exception {
        Field first = GameScreen.class.getDeclaredField("firstLaunch");
        first.setAccessible(true);
        first.setBoolean(null, true);
    }

    private static void started() {
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof CMidlet && ((CMidlet) MIDletBridge.getCurrentMIDlet()).canvas != null);
        midlet = (CMidlet) MIDletBridge.getCurrentMIDlet();
        // Waits for the first screen and for the buffer that run creates.
        waitFor(() -> canvas().screen != null && canvas().buffer != null);
    }

    static GameCanvas canvas() {
        return midlet.canvas;
    }

    static int state() {
        return canvas().screen.state;
    }

    static void press(int key) {
        canvas().keyPressed(key);
        // 150 ms is three 50 ms frames, time for the loop to take the key and paint.
        sleep(150);
    }

    static void waitFor(BooleanSupplier condition) {
        // A 60 s limit fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            sleep(10);
        }
    }

    // From the logos to the main menu, turning the sound off and skipping the movie.
    static void toMainMenu() {
        while (state() != 3) {
            int s = state();
            press(s == 0 || s == 2 ? '5' : s == 14 ? SOFT_LEFT : SOFT_RIGHT);
        }
    }

    // From the logos to the sound prompt.
    static void toSoundPrompt() {
        while (state() != 1) {
            press(state() == 0 ? '5' : SOFT_LEFT);
        }
    }

    // Presses RIGHT n times and then FIRE: the n-th main menu entry (0 New game).
    static void choose(int n) {
        for (int i = 0; i < n; i++) {
            press(RIGHT);
        }
        press(FIRE);
    }

    // The colour of the picture's pixel at x, y.
    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        canvas().buffer.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static int rowsHash(int y0, int y1) {
        // 240 is the device width set in start.
        int[] rgb = new int[240 * (y1 - y0)];
        canvas().buffer.getRGB(rgb, 0, 240, 0, y0, 240, y1 - y0);
        return java.util.Arrays.hashCode(rgb);
    }

    static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }
}
