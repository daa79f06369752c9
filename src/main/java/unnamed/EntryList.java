package unnamed;

import java.io.DataInputStream;

/**
 * The online score list that screen 36 shows.
 */
public final class EntryList {
    public int size;
    public int[] numbers = {};
    public String[] names = {};
    public int[] scores = {};

    /**
     * Reads the rows of a getHighScore answer that follow its status: a row count, then per row
     * the place, the name and the score. The stream is closed in every case; a broken answer
     * leaves the rows read before it.
     */
    public void load(DataInputStream in) {
        size = 0;
        try {
            int count = in.readInt();
            numbers = new int[count];
            names = new String[count];
            scores = new int[count];
            for (int i = 0; i < count; i++) {
                numbers[i] = in.readInt();
                names[i] = in.readUTF();
                scores[i] = in.readInt();
                size = i + 1;
            }
        } catch (Exception e) {
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
    }
}
