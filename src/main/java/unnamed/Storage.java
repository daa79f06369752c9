package unnamed;

/**
 * The player's nickname, kept in the record store.
 */
public final class Storage {
    public static String loadNickname() {
        return null;
    }

    public static void saveNickname(String name) {
    }
}
