/*
 * loadScene reads a scene into static state: the grid of cells and a list of actor records.
 * setGroups then spawns each actor into one of three sprite groups, and drawAll fills the cells
 * seen through the camera. The constructor sets the view and cell sizes that both of them use, so
 * it needs to run before them. release drops the cells and the actors.
 */
package engine.battle;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

// The battlefield: the loaded scene's cells under the camera, and its actors for the sprite groups.
public class Battlefield {

    public static int cols;
    public static int rows;
    public static int cameraX;
    public static int cameraY;
    static int cell;
    private static int viewWidth;
    private static int viewHeight;
    private static byte[] cells;
    private static Vector actors = new Vector();
    private static final int[] COLORS = {3968060, 11835012, 3957960, 8421504};

    public Battlefield(int viewWidth, int viewHeight, int cell, boolean flag) {
        Battlefield.viewWidth = viewWidth;
        Battlefield.viewHeight = viewHeight;
        Battlefield.cell = cell;
    }

    // Reads /scene/ID.dat: cols, rows, a byte a cell (its colour), the actor count, then each actor:
    // group (0..2), id, role, col, row, flags (the draw transform), visible.
    public static void loadScene(short id, byte mode) {
        // Cleared first so actors from an earlier scene never mix with this one.
        actors.removeAllElements();
        try {
            DataInputStream in = new DataInputStream(Battlefield.class.getResourceAsStream(new StringBuffer().append("/scene/").append(id).append(".dat").toString()));
            // Sizes are single signed bytes, so each is at most 127.
            cols = in.readByte();
            rows = in.readByte();
            cells = new byte[cols * rows];
            in.readFully(cells);
            int n = in.readByte();
            for (int i = 0; i < n; i++) {
                actors.addElement(new int[]{in.readByte(), in.readShort(), in.readShort(), in.readByte(), in.readByte(), in.readByte(), in.readByte()});
            }
            in.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public static void setGroups(SpriteGroup a, SpriteGroup b, SpriteGroup c) {
        SpriteGroup[] groups = {a, b, c};
        for (int i = 0; i < actors.size(); i++) {
            int[] actor = (int[]) actors.elementAt(i);
            // actor[0] picks a, b or c, and col and row times cell give the pixel position; for
            // example col 3 with cell 16 is x 48.
            SpriteGroup group = groups[actor[0]];
            int sprite = group.spawnAt(actor[3] * cell, actor[4] * cell, (short) actor[2], (byte) 0, (byte) 0, (byte) actor[5], "", (byte) 0, (byte) 0, (byte) 0, (short) actor[1]);
            group.setVisible(sprite, actor[6] != 0);
        }
    }

    // Draws the cells under the camera.
    public static void drawAll(Graphics g) {
        if (cells == null) {
            return;
        }
        // Starts at the first row and column the camera touches and stops at the grid's end or
        // past the view's edge; for example cameraY 40 with cell 16 starts at row 2, drawn at y
        // -8.
        for (int r = cameraY / cell; r < rows && r * cell - cameraY < viewHeight; r++) {
            for (int c = cameraX / cell; c < cols && c * cell - cameraX < viewWidth; c++) {
                // The cell's byte indexes COLORS.
                g.setColor(COLORS[cells[r * cols + c]]);
                g.fillRect(c * cell - cameraX, r * cell - cameraY, cell, cell);
            }
        }
    }

    public static void release(boolean all) {
        cells = null;
        actors.removeAllElements();
    }
}
