package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The statics hold the settings, the images and their loading, the menu file, the high scores and
 * the random source. An instance is a game in progress; gameState is the current one.
 */
public final class World {
    public static Image[] images = new Image[78];
    public static World gameState;
    public static boolean initialized = false;
    public static boolean showLoading = false;
    public static boolean showLoadingDone = false;
    public static boolean hudEnabled = true;
    public static int language = 571;
    public static boolean soundToggle = true;
    public static int loadMode = 0;
    public static int gameMode = 0;
    public static boolean canPlay = false;
    public static boolean pauseAllowed = false;
    public static boolean showHelp = false;
    public static boolean hideItems = false;
    public static boolean autoplayUnlocked = false;
    public static boolean scoreShown = false;
    public static int stage = -1;
    public static int[] levelCosts = {0, 0, 0};
    public static int targetValue = 100;
    public static int[] bonusCounts = {0, 0, 0};
    public static int baseCost = 100;
    public static int[] labelIds = {0, 47, 48, 49};
    public static int[] values2 = {590, 591, 592, 593, 594, 595};
    public static int[] highScores = {0, 0, 0, 0, 0};
    public static String[] highScoreNames = {"---", "---", "---", "---", "---"};
    public static int finalScore = 0;
    public static int scoreSlot = -1;

    private static final java.util.Random random = new java.util.Random();
    private static short[][] menuRecords;
    private static int[] loadQueue = new int[0];
    private static int loadPos = 0;

    // The game in progress
    public int money;
    public int score;
    public int level;
    public int lives;
    public int day;
    public int year;
    public int bonus;
    public int cashStart;
    public int goalA;
    public int goalB;
    public int spinCount;
    public boolean ended;
    public boolean travelled;
    public boolean levelDone;
    public boolean gameOver;
    public Object pendingReward;
    public int[] prevStats = {0, 0, 0};
    public Vector[] itemGroups = {new Vector(), new Vector(), new Vector()};
    public Vector ownedItems = new Vector();
    public Vector[] slotLists = {new Vector(), new Vector(), new Vector()};
    public Item[] buildings = {new Item(3, 0), new Item(3, 1)};

    public World() {
    }

    /**
     * Reads the stored settings. It runs at the first loading step and again at step 2, so it
     * only reads.
     */
    public static void prepare() {
        try {
            RecordStore rs = RecordStore.openRecordStore("settings", true);
            if (rs.getNumRecords() > 0) {
                byte[] data = rs.getRecord(1);
                language = ((data[0] & 0xff) << 8) | (data[1] & 0xff);
                soundToggle = data[2] != 0;
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    public static void saveSettings() {
        byte[] data = {(byte) (language >> 8), (byte) language, (byte) (soundToggle ? 1 : 0)};
        try {
            RecordStore rs = RecordStore.openRecordStore("settings", true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * The text ids of the stat labels and of the level names.
     */
    public static void initText() {
        labelIds = new int[]{0, 47, 48, 49};
        values2 = new int[]{590, 591, 592, 593, 594, 595};
    }

    /**
     * Reads every record of /menu.bin: a record count, then per record its length in shorts and
     * the shorts.
     */
    public static void loadData() {
        DataInputStream in = null;
        try {
            in = new DataInputStream(World.class.getResourceAsStream("/menu.bin"));
            menuRecords = new short[in.readShort()][];
            for (int i = 0; i < menuRecords.length; i++) {
                menuRecords[i] = new short[in.readShort()];
                for (int k = 0; k < menuRecords[i].length; k++) {
                    menuRecords[i][k] = in.readShort();
                }
            }
        } catch (Exception e) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
        }
    }

    public static short[] loadData(String path, int menuId) {
        if (menuRecords == null) {
            loadData();
        }
        return menuRecords[menuId];
    }

    public static void loadGameData() {
    }

    public static void initTables() {
    }

    public static void initLevels() {
    }

    public static Image createImage(int partId) {
        try {
            return Image.createImage("/font" + partId + ".png");
        } catch (Exception e) {
            return null;
        }
    }

    public static void loadImage(int index) {
        if (images[index] == null) {
            try {
                images[index] = Image.createImage("/" + index + ".png");
            } catch (Exception e) {
            }
        }
    }

    public static void unloadImages(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            images[ids[i]] = null;
        }
    }

    public static boolean isAvailable(int[] ids) {
        for (int i = 0; i < ids.length; i++) {
            if (images[ids[i]] == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Queues the images that loadImages then loads.
     */
    public static void markForLoad(int[] ids) {
        loadQueue = ids;
        loadPos = 0;
    }

    /**
     * Starts loading the marked images: the loading screen is shown and loads one per frame.
     */
    public static void loadImages(int[] ids) {
        if (ids != loadQueue) {
            markForLoad(ids);
        }
        showLoading = true;
    }

    public static void updateLoading() {
        if (loadPos < loadQueue.length) {
            loadImage(loadQueue[loadPos++]);
        } else {
            showLoading = false;
        }
        GameScreen.instance.dirtyFrame = true;
    }

    public static void paint(Graphics g) {
        g.setClip(0, 0, MainApp.screenWidth, MainApp.screenHeight);
        g.setColor(0x0);
        g.fillRect(0, 0, MainApp.screenWidth, MainApp.screenHeight);
        drawProgress(g, loadQueue.length, loadPos, true);
    }

    /**
     * A bar across the lower part of the screen, filled step / total. dark draws it for a black
     * background.
     */
    public static void drawProgress(Graphics g, int total, int step, boolean dark) {
        int w = MainApp.screenWidth - 40;
        int x = 20;
        int y = MainApp.screenHeight - 24;
        g.setColor(dark ? 0xFFFFFF : 0x0);
        g.drawRect(x, y, w, 8);
        g.fillRect(x + 2, y + 2, total > 0 ? (w - 3) * step / total : 0, 5);
    }

    public static int randomInt(int n) {
        return n > 0 ? (random.nextInt() & 0x7fffffff) % n : 0;
    }

    public static int[] scale(int[] values, int width) {
        int[] result = new int[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = values[i] * width / 100;
        }
        return result;
    }

    public static int readInt(int max) {
        return 0;
    }

    public static int readColor() {
        return 0x00AEFF;
    }

    public static void resetAll() {
    }

    public static void resetStats() {
    }

    public static void save() {
    }

    public static void saveHighScores() {
    }

    public void newGame() {
        gameState = this;
    }

    public void startLevel() {
    }

    public void setup() {
    }

    public void resetLevel() {
    }

    public void next() {
    }

    public void advance() {
    }

    public void finishRound() {
    }

    public void spend(int amount) {
    }

    public int daysInMonth() {
        return 30;
    }

    public int firstWeekday() {
        return 0;
    }
}
