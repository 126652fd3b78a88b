/*
 * Keeps up to eight role pictures by slot: register loads /img/NAME.png into a slot and records
 * its role id, and image returns the picture of the first loaded slot with that id.
 */
package engine.battle;

import java.io.IOException;

import javax.microedition.lcdui.Image;

// The roles the sprites show: a picture a slot, found by role id.
public class RoleRegistry {

    private static short[] roles = new short[8];
    private static Image[] images = new Image[8];

    public static void register(short roleId, String name, int slot) {
        roles[slot] = roleId;
        try {
            images[slot] = Image.createImage(new StringBuffer().append("/img/").append(name).append(".png").toString());
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    static Image image(short roleId) {
        for (int i = 0; i < images.length; i++) {
            // Slots whose picture failed to load or was released are skipped, so a role with no
            // picture gives null.
            if (images[i] != null && roles[i] == roleId) {
                return images[i];
            }
        }
        return null;
    }

    public static void release(boolean all) {
        for (int i = 0; i < images.length; i++) {
            images[i] = null;
        }
    }
}
