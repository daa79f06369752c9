package unnamed;

import java.io.DataInputStream;

/**
 * The online score list.
 */
public final class EntryList {
    public int size;
    public int[] numbers = {};
    public String[] names = {};
    public int[] scores = {};

    public void load(DataInputStream in) {
    }
}
