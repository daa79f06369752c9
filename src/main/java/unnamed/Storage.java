package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * The player's nickname, kept in the record store.
 */
public final class Storage {
    private static final String STORE = "nickname";

    /**
     * Returns the stored nickname, or null when none was stored or the store cannot be read.
     */
    public static String loadNickname() {
        String name = null;
        try {
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            if (rs.getNumRecords() > 0) {
                name = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1))).readUTF();
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
        return name;
    }

    public static void saveNickname(String name) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeUTF(name);
            byte[] data = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(STORE, true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }
}
