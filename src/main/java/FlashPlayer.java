import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The intro movie: frame images and the list of which one each movie frame shows.
public class FlashPlayer {

    private Image[] images;
    private byte[] frames;
    private int frame;

    // The frame images prefix0.png .. prefix(count - 1).png.
    public void load(String prefix, int count) throws IOException {
        this.images = new Image[count];
        for (int i = 0; i < count; i++) {
            this.images[i] = Image.createImage(new StringBuffer().append(prefix).append(i).append(".png").toString());
        }
    }

    // The frame list: one byte a movie frame, the index of its image.
    public void load(String list) throws IOException {
        this.frames = GameCanvas.readResource(list);
    }

    public void start() {
        this.frame = 0;
    }

    // Draws the frame centred on cx, cy and moves on.
    public void render(Graphics g, int cx, int cy) {
        if (!isFinished()) {
            g.drawImage(this.images[this.frames[this.frame]], cx, cy, Graphics.HCENTER | Graphics.VCENTER);
            this.frame++;
        }
    }

    public boolean isFinished() {
        return this.frame >= this.frames.length;
    }

    public void dispose() {
        this.images = null;
        this.frames = null;
    }
}
