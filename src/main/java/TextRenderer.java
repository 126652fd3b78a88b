/*
 * Draws text kept as shorts, each cast to a char, in one colour or with an outline.
 */
import javax.microedition.lcdui.Graphics;

public class TextRenderer {

    public static void drawText(Graphics g, short[] text, int x, int y, int color) {
        g.setColor(color);
        g.drawChars(chars(text), 0, text.length, x, y, 0);
    }

    /**
     * Four copies in outlineColor, one pixel left, right, up and down, then the text in color,
     * drawn last so it sits on top.
     */
    public static void drawText(Graphics g, short[] text, int x, int y, int color, int outlineColor) {
        drawText(g, text, x - 1, y, outlineColor);
        drawText(g, text, x + 1, y, outlineColor);
        drawText(g, text, x, y - 1, outlineColor);
        drawText(g, text, x, y + 1, outlineColor);
        drawText(g, text, x, y, color);
    }

    static char[] chars(short[] text) {
        char[] chars = new char[text.length];
        for (int i = 0; i < text.length; i++) {
            chars[i] = (char) text[i];
        }
        return chars;
    }
}
