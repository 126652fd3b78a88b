import javax.microedition.rms.RecordStore;

// The saved games, one record store a slot.
public class SaveData {

    // The slot's first n bytes, all -1 when it was never saved.
    public static byte[] read(byte slot, int n) {
        byte[] data = new byte[n];
        for (int i = 0; i < n; i++) {
            data[i] = -1;
        }
        try {
            RecordStore store = RecordStore.openRecordStore(name(slot), true);
            if (store.getNumRecords() > 0) {
                byte[] saved = store.getRecord(1);
                System.arraycopy(saved, 0, data, 0, Math.min(n, saved.length));
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return data;
    }

    // Writes the hud's menu mode and the stage to start at.
    public static void save(byte slot) {
        byte[] data = {GameCanvas.current.hud.menuMode, Assets.pendingStage};
        try {
            RecordStore store = RecordStore.openRecordStore(name(slot), true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, data, 0, data.length);
            } else {
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static String name(byte slot) {
        return new StringBuffer().append("save").append(slot).toString();
    }
}
