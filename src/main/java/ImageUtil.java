import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageUtil {

    public static Image loadImage(String name) {
        try {
            return Image.createImage(new StringBuffer().append("/img/").append(name).append(".png").toString());
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    // Draws the image with a Sprite transform (2 is TRANS_MIRROR), its top left at x, y.
    public static void drawImage(Image img, Graphics g, int transform, int x, int y) {
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, 0);
    }

    public static int nonNegative(int value) {
        return value < 0 ? -value : value;
    }
}
