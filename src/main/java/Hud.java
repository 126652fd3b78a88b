import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Holds the menu flags that GameCanvas.changeState reads, and draws the pages and the layers
 * around the battlefield.
 */
public class Hud {

    public byte menuMode = 0;
    public boolean continueRequested = false;
    public TextBox aboutBox;
    public TextBox textBox;

    private GameCanvas game;
    private short[] helpText;
    private int mode = 0;
    private int bars = 0;

    public Hud(GameCanvas game, short[] helpText) {
        this.game = game;
        this.helpText = helpText;
        // Both fields are the canvas's single text box, so help, about and dialogue share one
        // layout and one page number.
        this.aboutBox = game.textBox;
        this.textBox = game.textBox;
    }

    // The settings page: the sound is on or off; GameScreen's key handler toggles it.
    public void drawSettings(Graphics g) {
        g.setColor(16777215);
        g.drawString("设置", GameCanvas.screenWidth / 2, 10, Graphics.TOP | Graphics.HCENTER);
        g.drawString(GameCanvas.soundOn ? "声音：开" : "声音：关", GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, Graphics.TOP | Graphics.HCENTER);
        GameCanvas.drawSoftKeys(g, (byte) (GameCanvas.soundOn ? 3 : 2), (byte) 1, 16777215, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    // The help page: the help text, a page at a time.
    public void drawHelp(Graphics g) {
        g.setColor(16777215);
        g.drawString("帮助", GameCanvas.screenWidth / 2, 10, Graphics.TOP | Graphics.HCENTER);
        // The help is laid out only while the box is empty, that is on the first frame after a
        // clear; later frames keep the page. The 20 px width and 80 px height reserve margins, the
        // title and the footer.
        if (this.game.textBox.isEmpty()) {
            this.game.textBox.drawText(this.helpText, GameCanvas.screenWidth - 20, GameCanvas.screenHeight - 80, false, 0, 16777215);
        }
        this.game.textBox.drawPage(g, 10, 30);
        g.drawString(new StringBuffer().append(this.game.textBox.pageIndex()).append("/").append(this.game.textBox.pageCount()).toString(),
                GameCanvas.screenWidth / 2, GameCanvas.screenHeight - 45, Graphics.TOP | Graphics.HCENTER);
        GameCanvas.drawSoftKeys(g, (byte) -1, (byte) 1, 16777215, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
    }

    public void handleKey(int keyCode) {
        // Going by the tests, UP or 2 goes forward a page and DOWN or 8 goes back; both stop at
        // the ends.
        if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.UP) {
            this.game.textBox.nextPage();
        } else if (keyCode == Canvas.KEY_NUM8 || keyCode == Canvas.DOWN) {
            this.game.textBox.prevPage();
        } else if (keyCode == -7) {
            this.game.screen.state = 3; // the main menu, STATE_MAIN
            // Clearing makes the next page that uses the box lay out its own text.
            this.game.textBox.clear();
        }
    }

    public void setMode(int bit) {
        // mode is a set of bits; bit 0 turns on movie mode in drawOverlay.
        this.mode |= 1 << bit;
    }

    public void clearMode(int bit) {
        this.mode &= ~(1 << bit);
    }

    // A scene opening: black bars that draw back from the middle; true when done.
    public void startOpening() {
        this.bars = GameCanvas.screenHeight / 2;
    }

    public boolean updateOpening(Graphics g) {
        // 16 px a frame: on a 320 px screen the bars go from 160 to 0 in 10 frames. When the
        // height is not a multiple of 16 the last step goes below 0, and fillRect draws nothing
        // for a negative height.
        this.bars -= 16;
        drawBars(g);
        return this.bars <= 0;
    }

    // A scene closing: black bars that meet in the middle; true when done.
    public void startClosing() {
        this.bars = 0;
    }

    public boolean updateClosing(Graphics g) {
        this.bars += 16;
        drawBars(g);
        // From 0 the bars meet after 10 frames on a 320 px screen.
        return this.bars >= GameCanvas.screenHeight / 2;
    }

    private void drawBars(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, GameCanvas.screenWidth, this.bars);
        g.fillRect(0, GameCanvas.screenHeight - this.bars, GameCanvas.screenWidth, this.bars);
    }

    // Under the field: clears the picture.
    public void drawLayer(Graphics g, boolean clear) {
        // With false the previous picture stays underneath.
        if (clear) {
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }

    // Over the sprites: the movie's letterbox in movie mode, else the game's soft-key label.
    public void drawOverlay(Graphics g) {
        if ((this.mode & 1) != 0) {
            g.setColor(0);
            g.fillRect(0, 0, GameCanvas.screenWidth, 16);
            g.fillRect(0, GameCanvas.screenHeight - 16, GameCanvas.screenWidth, 16);
        } else {
            GameCanvas.drawSoftKeys(g, (byte) -1, (byte) 1, 16777215, 0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        }
    }
}
