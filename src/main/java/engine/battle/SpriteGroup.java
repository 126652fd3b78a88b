package engine.battle;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// A group of sprites on the battlefield. A sprite's animation runs anim steps, one a tick;
// each of its frames lasts three steps: getKind is the frame, getLevel the step within it.
public class SpriteGroup {

    private int count;
    private short[] ids;
    private short[] roles;
    private int[] xs;
    private int[] ys;
    private byte[] flags;
    private boolean[] visible;
    private int[] anims;
    private int[] steps;

    public SpriteGroup(boolean flag) {
    }

    public void init(int capacity, byte type) {
        this.count = 0;
        this.ids = new short[capacity];
        this.roles = new short[capacity];
        this.xs = new int[capacity];
        this.ys = new int[capacity];
        this.flags = new byte[capacity];
        this.visible = new boolean[capacity];
        this.anims = new int[capacity];
        this.steps = new int[capacity];
    }

    // The sprite with that id, added (without a role) when absent.
    public int spawn(short id) {
        for (int i = 0; i < this.count; i++) {
            if (this.ids[i] == id) {
                return i;
            }
        }
        return spawnAt(0, 0, (short) -1, (byte) 0, (byte) 0, (byte) 0, "", (byte) 0, (byte) 0, (byte) 0, id);
    }

    // A visible sprite of that role at x, y, drawn with the transform flags, playing animation anim from step.
    public int spawnAt(int x, int y, short role, byte anim, byte step, byte flags, String name, byte a, byte b, byte c, short id) {
        int i = this.count++;
        this.ids[i] = id;
        this.roles[i] = role;
        this.xs[i] = x;
        this.ys[i] = y;
        this.flags[i] = flags;
        this.visible[i] = true;
        setAnim(i, anim, step);
        return i;
    }

    public void setAnim(int i, int anim, int step) {
        this.anims[i] = anim;
        this.steps[i] = step;
    }

    // The steps the animation has left.
    public int getTimer(int i) {
        return this.anims[i] - this.steps[i];
    }

    public int getKind(int i) {
        return this.steps[i] / 3;
    }

    public int getLevel(int i) {
        return this.steps[i] % 3;
    }

    public void setVisible(int i, boolean shown) {
        this.visible[i] = shown;
    }

    public int getX(int i) {
        return this.xs[i];
    }

    public int getY(int i) {
        return this.ys[i];
    }

    public byte getFlags(int i) {
        return this.flags[i];
    }

    public int widthOf(int i) {
        Image img = RoleRegistry.image(this.roles[i]);
        return img == null ? Battlefield.cell : img.getWidth();
    }

    public int heightOf(int i) {
        Image img = RoleRegistry.image(this.roles[i]);
        return img == null ? Battlefield.cell : img.getHeight();
    }

    // How far from the sprite its effects may land.
    public int rangeX(int i) {
        return widthOf(i) * 2;
    }

    public int rangeY(int i) {
        return heightOf(i) * 2;
    }

    public void tick(int i) {
        if (this.steps[i] < this.anims[i]) {
            this.steps[i]++;
        }
    }

    // Draws the visible sprites under the camera and moves their animations on.
    public void draw(Graphics g) {
        for (int i = 0; i < this.count; i++) {
            tick(i);
            Image img = RoleRegistry.image(this.roles[i]);
            if (this.visible[i] && img != null) {
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), this.flags[i], this.xs[i] - Battlefield.cameraX, this.ys[i] - Battlefield.cameraY, 0);
            }
        }
    }

    public void clear() {
        this.count = 0;
    }

    public void release() {
        this.count = 0;
        this.ids = null;
        this.roles = null;
        this.xs = null;
        this.ys = null;
        this.flags = null;
        this.visible = null;
        this.anims = null;
        this.steps = null;
    }
}
