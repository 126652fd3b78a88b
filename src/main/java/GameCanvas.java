/*
 * Runs the game on its own thread: about every 50 ms the loop handles queued key presses, swaps
 * the menu screen (state 1) or the battlefield game (any other state) when startTransition has
 * asked, starts or stops the looping MIDI music, then draws one frame into an off-screen buffer
 * and copies it to the display. keyPressed and pointerPressed only queue key codes, and all
 * handling runs on the loop thread in arrival order. The static current reference lets other
 * classes reach the one canvas. Helpers read resources, split UTF-8 string tables into lines and
 * draw the soft-key labels.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import engine.battle.Battlefield;

public class GameCanvas extends Canvas implements Runnable {

    /**
     * Set from the canvas size when run starts, so they read 0 until then.
     */
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Pixel size of one scene cell, passed to the battlefield and to the camera.
     */
    public static int cellSize = 16;
    public static Random random = new Random();
    public static boolean soundOn = false;
    public static String musicFile;
    /**
     * Slot 1 holds the Platform-Url application property.
     */
    public static String[] dataStrings = new String[2];

    /**
     * Indexed by the label codes drawSoftKeys takes; codes 6 and 7 have no label.
     */
    private static final String[] KEY_LABELS = {"确定", "返回", "开启", "关闭", "跳过", "退出", null, null, "访问"};
    /**
     * The last canvas built; startTransition writes its request through this.
     */
    static GameCanvas current;

    public CMidlet midlet;
    public Hud hud;
    public TextBox textBox = new TextBox();
    public boolean demoMode;
    public String platform;
    public Image background;
    public int backgroundRed = 255;
    public int backgroundGreen = 255;
    public int backgroundBlue = 255;
    public short[] infoText;
    public boolean touchEnabled = false;

    boolean running = true;
    GameScreen screen;
    Player player;
    private String playingFile;
    Image buffer;
    /**
     * Starts at 0 while nextState is 1, so the first loop pass enters the menu screen.
     */
    byte state = 0;
    private byte nextState = 1;
    private Battlefield battlefield;
    /**
     * Filled on the event thread and emptied on the loop thread; Vector's methods are
     * synchronized.
     */
    private Vector keys = new Vector();
    /**
     * Only ever incremented, so the loading bar carries on from where the last load left it.
     */
    private int loading = 0;
    /**
     * Frames of shake left, and the shake amplitude in pixels.
     */
    private int shake = 0;
    private int shakeSize = 0;

    public GameCanvas(CMidlet midlet) {
        current = this;
        this.midlet = midlet;
        setFullScreenMode(true);
        this.demoMode = "true".equals(midlet.getAppProperty("Demo"));
        this.platform = midlet.getAppProperty("Platform-Url");
        dataStrings[1] = this.platform;
        this.background = ImageUtil.loadImage("logo");
        short[][] info = loadStringTable("info.str");
        this.infoText = info[0];
        this.hud = new Hud(this, info[1]);
    }

    public void run() {
        screenWidth = getWidth();
        screenHeight = getHeight();
        // The buffer needs the screen size, which is read only once the thread runs.
        this.buffer = Image.createImage(screenWidth, screenHeight);
        while (this.running) {
            long start = System.currentTimeMillis();
            // Keys are handled before the state check, so a key that requests a transition takes
            // effect in the same pass.
            while (this.keys.size() > 0) {
                int key = ((Integer) this.keys.elementAt(0)).intValue();
                this.keys.removeElementAt(0);
                // Negative codes such as soft keys are mapped to game actions like UP; when a code
                // has no action, or is positive like '5', the raw code is passed on.
                int action = key < 0 ? getGameAction(key) : 0;
                handleKey(action != 0 ? action : key);
            }
            if (this.nextState != this.state) {
                changeState();
            }
            playMusic();
            Graphics g = this.buffer.getGraphics();
            if (this.state == 1) {
                this.screen.paint(g);
            } else {
                this.hud.drawLayer(g, true);
                Battlefield.drawAll(g);
                this.hud.drawOverlay(g);
            }
            repaint();
            serviceRepaints();
            // Keeps a 50 ms frame: a pass that took 30 ms sleeps 20 ms, and one that took 60 ms
            // still sleeps 1 ms.
            long rest = 50 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 0 ? rest : 1);
            } catch (InterruptedException ex) {
            }
        }
        if (this.player != null) {
            this.player.close();
        }
    }

    private void handleKey(int key) {
        if (this.state == 1) {
            this.screen.handleKey(key);
        } else if (key == -7) {
            startTransition((byte) 1);
        }
    }

    // Leaves the current state (the menu screen or the game) and enters the next one.
    private void changeState() {
        // The old state is torn down before the new one is built; leaving state 3 releases the
        // battlefield's statics.
        if (this.state == 1) {
            this.screen.release();
            this.screen = null;
        } else if (this.state == 3) {
            Battlefield.release(true);
            this.battlefield = null;
        }
        this.state = this.nextState;
        if (this.state == 1) {
            this.screen = new GameScreen();
            this.screen.enter(this, this.midlet);
            return;
        }
        // Continuing reads two bytes from slot 1, the menu mode and the stage; a slot never saved
        // gives -1 for both.
        if (this.hud.continueRequested) {
            byte[] data = SaveData.read((byte) 1, 2);
            this.hud.menuMode = data[0];
            Assets.pendingStage = data[1];
            this.hud.continueRequested = false;
        }
        loadStep();
        this.battlefield = new Battlefield(screenWidth, screenHeight, cellSize, false);
        // A stage of -1 starts the first scene, 0.
        Battlefield.loadScene((short) (Assets.pendingStage < 0 ? 0 : Assets.pendingStage), this.hud.menuMode);
        // The camera needs the new scene's cols and rows, so this runs after loadScene.
        Stage.begin(Battlefield.cols, Battlefield.rows, cellSize);
    }

    // Plays musicFile, looping, while the sound is on, and stops it when the sound is turned off.
    private void playMusic() {
        // Music restarts only when the file name changes, so the same file keeps playing across
        // frames.
        if (soundOn && musicFile != null && !musicFile.equals(this.playingFile)) {
            this.playingFile = musicFile;
            if (this.player != null) {
                this.player.close();
            }
            try {
                // A loop count of -1 makes the player repeat without end.
                this.player = Manager.createPlayer(getClass().getResourceAsStream(new StringBuffer().append("/").append(musicFile).toString()), "audio/midi");
                this.player.setLoopCount(-1);
                this.player.start();
            } catch (Exception ex) {
                // playingFile is already set, so a file that fails is not tried again until the
                // name changes or the sound is turned off and on.
                ex.printStackTrace();
            }
        } else if (!soundOn && this.player != null) {
            this.player.close();
            this.player = null;
            this.playingFile = null;
        }
    }

    protected void paint(Graphics g) {
        if (this.buffer != null) {
            g.drawImage(this.buffer, 0, 0, 0);
        }
    }

    protected void keyPressed(int keyCode) {
        this.keys.addElement(new Integer(keyCode));
    }

    protected void pointerPressed(int x, int y) {
        // Only taps in a strip one font height plus 4 px tall at the bottom count; on a 240 px
        // wide screen x below 80 is the left soft key, x above 160 the right, and the middle third
        // is ignored.
        if (this.touchEnabled && y > screenHeight - Font.getDefaultFont().getHeight() - 4) {
            if (x < screenWidth / 3) {
                keyPressed(-6);
            } else if (x > screenWidth * 2 / 3) {
                keyPressed(-7);
            }
        }
    }

    // One step of the loading screen shown while a screen is entered or released.
    public void loadStep() {
        this.loading++;
        Graphics g = this.buffer.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(16777215);
        g.drawRect(20, screenHeight / 2, screenWidth - 41, 6);
        // On a 240 px screen the track is 200 px: step 25 fills 100 px, and step 50 wraps back to
        // empty.
        g.fillRect(20, screenHeight / 2, this.loading % 50 * (screenWidth - 40) / 50, 6);
        repaint();
        serviceRepaints();
    }

    public void startShake(int size) {
        this.shake = 6;
        this.shakeSize = size;
    }

    public void shakeScreen(Graphics g) {
        if (this.shake > 0) {
            this.shake--;
            // The offset lies between -2·size and 2·size: size 2 gives a remainder modulo 5, so -4
            // to 4.
            g.translate(random.nextInt() % (this.shakeSize * 2 + 1), random.nextInt() % (this.shakeSize * 2 + 1));
        }
    }

    public static void startTransition(byte state) {
        current.nextState = state;
    }

    public static short[][] loadStringTable(String name) {
        Vector lines = new Vector();
        try {
            // The name is looked up from the resource root.
            String text = new String(readResource(new StringBuffer().append("/").append(name).toString()), "UTF-8");
            int start = 0;
            // Each line becomes one short per UTF-16 unit; "ab\ncd" gives two lines, and a final
            // newline adds no empty line.
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0) {
                    end = text.length();
                }
                short[] line = new short[end - start];
                for (int i = 0; i < line.length; i++) {
                    line[i] = (short) text.charAt(start + i);
                }
                lines.addElement(line);
                start = end + 1;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        short[][] table = new short[lines.size()][];
        lines.copyInto(table);
        return table;
    }

    static byte[] readResource(String path) throws IOException {
        InputStream in = GameCanvas.class.getResourceAsStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1) {
            out.write(b);
        }
        in.close();
        return out.toByteArray();
    }

    public static int measureText(short[] text) {
        // Width in pixels of the text in the default font.
        return Font.getDefaultFont().charsWidth(TextRenderer.chars(text), 0, text.length);
    }

    // The soft-key labels at the bottom corners: 0 确定, 1 返回, 2 开启, 3 关闭, 4 跳过, 5 退出, 8 访问; -1 for none.
    public static void drawSoftKeys(Graphics g, byte left, byte right, int color, int x, int y, int w, int h) {
        g.setColor(color);
        if (left >= 0) {
            // Labels sit 2 px in from the bottom corners of the x, y, w, h box.
            g.drawString(KEY_LABELS[left], x + 2, y + h - 2, Graphics.BOTTOM | Graphics.LEFT);
        }
        if (right >= 0) {
            g.drawString(KEY_LABELS[right], x + w - 2, y + h - 2, Graphics.BOTTOM | Graphics.RIGHT);
        }
    }
}
