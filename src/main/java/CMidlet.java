/*
 * Starts the game: the first startApp builds the canvas, shows it and runs it on a new thread;
 * destroyApp clears the canvas's running flag, and URLs are handed to the platform.
 */
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CMidlet extends MIDlet {

    GameCanvas canvas;

    protected void startApp() {
        // Each resume calls startApp again; the null check stops a second canvas and thread.
        if (this.canvas == null) {
            this.canvas = new GameCanvas(this);
            Display.getDisplay(this).setCurrent(this.canvas);
            new Thread(this.canvas).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        this.canvas.running = false;
    }

    public void exit() {
        destroyApp(true);
        notifyDestroyed();
    }

    public void openUrl(String url) {
        try {
            platformRequest(url);
        } catch (ConnectionNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    public void openPlatform(String platform) {
        openUrl(platform);
    }
}
