/*
 * Wraps a text of UTF-16 units into lines that fit a width in the default font, groups the lines
 * into pages of linesPerPage, and draws the current page either whole or, as a typewriter, two
 * more characters each drawPage call. drawText lays the text out once; callers then draw every
 * frame, use isEmpty to know whether a layout exists, and clear to drop it. isFinished tells a
 * typewriter caller when the page is fully shown, and moving to another page restarts the count.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The text box: lays a text out in lines and pages, and draws a page at once or a few characters a frame.
public class TextBox {

    private short[] text;
    private Vector lines = new Vector();
    /**
     * At least 1, even when the height given is less than one line.
     */
    private int linesPerPage = 1;
    private int page = 0;
    /**
     * Characters of the current page a typewriter has shown so far.
     */
    private int shown = 0;
    private boolean typewriter;
    private int indent;
    private int color;

    public void drawText(short[] text, int width, int height, boolean typewriter, int x0, int color) {
        clear();
        this.text = text;
        this.typewriter = typewriter;
        this.indent = x0;
        this.color = color;
        this.linesPerPage = Math.max(1, height / lineHeight());
        Font font = Font.getDefaultFont();
        char[] chars = TextRenderer.chars(text);
        int start = 0;
        int lineWidth = x0;
        for (int i = 0; i < chars.length; i++) {
            int w = font.charWidth(chars[i]);
            if (lineWidth + w > width && i > start) {
                this.lines.addElement(new int[]{start, i});
                start = i;
                lineWidth = 0;
            }
            lineWidth += w;
        }
        // Lines are [start, end) index pairs; an empty text still gives one empty line, so
        // pageCount is 1.
        this.lines.addElement(new int[]{start, chars.length});
    }

    // Draws the page; a typewriter text shows two more characters each call.
    public void drawPage(Graphics g, int x, int y) {
        if (this.text == null) {
            return;
        }
        this.shown += 2;
        char[] chars = TextRenderer.chars(this.text);
        int left = this.typewriter ? this.shown : chars.length;
        g.setColor(this.color);
        // The page's lines run from page·linesPerPage up to the next page or the last line.
        int last = Math.min(this.lines.size(), (this.page + 1) * this.linesPerPage);
        for (int i = this.page * this.linesPerPage; i < last && left > 0; i++) {
            int[] line = (int[]) this.lines.elementAt(i);
            int n = Math.min(left, line[1] - line[0]);
            // Only the text's very first line is indented, matching the x0 the layout reserved for
            // it.
            g.drawChars(chars, line[0], n, i == 0 ? x + this.indent : x, y, 0);
            left -= n;
            y += lineHeight();
        }
    }

    // Draws the page at once, in a frame when framed.
    public void drawBox(Graphics g, int x, int y, int margin, int arc, boolean framed) {
        drawPage(g, x, y);
        if (framed) {
            // The last page may have fewer lines than linesPerPage.
            int rows = Math.min(this.linesPerPage, this.lines.size() - this.page * this.linesPerPage);
            int width = 0;
            for (int i = 0; i < rows; i++) {
                int[] line = (int[]) this.lines.elementAt(this.page * this.linesPerPage + i);
                width = Math.max(width, Font.getDefaultFont().charsWidth(TextRenderer.chars(this.text), line[0], line[1] - line[0]));
            }
            g.drawRoundRect(x + margin, y + margin, width - margin * 2, rows * lineHeight() - margin * 2, arc, arc);
        }
    }

    // The dialogue frame: three lines high across the screen, placed by anchor.
    public void drawBox(Graphics g, int anchor, Image frame, int x, int y) {
        int w = GameCanvas.screenWidth - 20;
        // Three lines plus 16 px of padding.
        int h = lineHeight() * 3 + 16;
        // The box is 20 px narrower than the screen, so a centred box starts at 10 + x.
        int left = (anchor & Graphics.HCENTER) != 0 ? (GameCanvas.screenWidth - w) / 2 + x : x;
        g.setColor(2105376);
        g.fillRoundRect(left, y, w, h, 8, 8);
        g.setColor(16777215);
        g.drawRoundRect(left, y, w, h, 8, 8);
    }

    public boolean isFinished() {
        if (!this.typewriter || this.text == null) {
            return true;
        }
        int count = 0;
        int last = Math.min(this.lines.size(), (this.page + 1) * this.linesPerPage);
        for (int i = this.page * this.linesPerPage; i < last; i++) {
            int[] line = (int[]) this.lines.elementAt(i);
            count += line[1] - line[0];
        }
        // Counts every character on the current page; a plain text or no text counts as finished.
        return this.shown >= count;
    }

    public int lineHeight() {
        // Two pixels of spacing between lines.
        return Font.getDefaultFont().getHeight() + 2;
    }

    public void clear() {
        this.text = null;
        this.lines.removeAllElements();
        this.page = 0;
        this.shown = 0;
    }

    public boolean isEmpty() {
        return this.text == null;
    }

    public void nextPage() {
        if (this.page < pageCount() - 1) {
            this.page++;
            this.shown = 0;
        }
    }

    public void prevPage() {
        if (this.page > 0) {
            this.page--;
            this.shown = 0;
        }
    }

    public int pageIndex() {
        return this.page + 1;
    }

    public int pageCount() {
        // Rounds up: 7 lines at 3 a page make 3 pages.
        return (this.lines.size() + this.linesPerPage - 1) / this.linesPerPage;
    }
}
