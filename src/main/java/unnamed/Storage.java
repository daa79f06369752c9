package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The player's nickname, kept in the record store.
 */
public final class Storage {
    private static final String STORE = "nickname";

    /**
     * Returns the stored nickname, or null when none was stored or the store cannot be read.
     */
    public static String loadNickname() {
        byte[] data = World.readRecord(STORE);
        try {
            return data == null ? null : new DataInputStream(new ByteArrayInputStream(data)).readUTF();
        } catch (Exception e) {
            return null;
        }
    }

    public static void saveNickname(String name) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeUTF(name);
            World.writeRecord(STORE, bytes.toByteArray());
        } catch (Exception e) {
        }
    }
}
