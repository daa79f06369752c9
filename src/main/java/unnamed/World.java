package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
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
    public static boolean hasSavedGame = false;
    public static boolean autoplayUnlocked = false;
    public static boolean scoreShown = false;
    public static int stage = -1;
    public static int[] levelCosts = {0, 0, 0};
    public static int targetValue = 100;
    public static int[] bonusCounts = {0, 0, 0};
    public static int baseCost = 100;
    public static int[] labelIds = {0, 47, 48, 49};
    public static int[] levelNameIds = {590, 591, 592, 593, 594, 595};
    public static int[] highScores = {0, 0, 0, 0, 0};
    public static String[] highScoreNames = {"---", "---", "---", "---", "---"};
    public static int finalScore = 0;
    public static int scoreSlot = -1;

    private static final java.util.Random random = new java.util.Random();
    private static short[][] menuRecords;
    private static int[] loadQueue = new int[0];
    private static int loadPos = 0;

    /** The stage the tutorial reaches with its last step (actions 8, 1 and 10 count it up from 5). */
    static final int TUTORIAL_END = 8;
    /** The day's clock runs from 9:00 to 17:00, in minutes since midnight. */
    static final int OPEN_TIME = 9 * 60;
    static final int CLOSE_TIME = 17 * 60;
    private static final int START_LIVES = 3;
    private static final int START_YEAR = 1989;
    private static final int START_STAT = 50;
    /** What one row adds to its group's stat in a round, and what an idle group loses. */
    private static final int ROW_GAIN = 6;
    private static final int IDLE_LOSS = 10;
    private static final int SAVE_VERSION = 1;
    private static int[] monthDays = new int[13];

    // The game in progress
    public int money;
    public int score;
    public int level;
    public int lives;
    /** The day of the month, 1 .. daysInMonth(). */
    public int day;
    /** The month, 1..12: text 88 + month - 1 names it above the calendar. */
    public int month;
    /** The year shown under the calendar; the game ends in 1990. */
    public int calendarYear;
    public int bonus;
    public int cashStart;
    public int dayResult;
    public int planResult;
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
    /** The day's clock in minutes since midnight (Hud moves it). */
    int time = OPEN_TIME;
    /** The budget lent for this cycle; the cash-out repays it before the score gets the rest. */
    private int capital;
    /** What this cash-out put into the score, for the bonus. */
    private int banked;
    private int bestDay;
    private int lastEarnings;
    private boolean advanced;

    public World() {
    }

    /**
     * Reads the stored settings. It runs at the first loading step and again at step 2, so it
     * only reads.
     */
    public static void prepare() {
        byte[] data = readRecord("settings");
        if (data != null) {
            language = ((data[0] & 0xff) << 8) | (data[1] & 0xff);
            soundToggle = data[2] != 0;
        }
    }

    public static void saveSettings() {
        byte[] data = {(byte) (language >> 8), (byte) language, (byte) (soundToggle ? 1 : 0)};
        try {
            writeRecord("settings", data);
        } catch (Exception e) {
        }
    }

    /**
     * The text ids of the stat labels and of the level names.
     */
    public static void initText() {
        labelIds = new int[]{0, 47, 48, 49};
        levelNameIds = new int[]{590, 591, 592, 593, 594, 595};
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

    /**
     * Loading step 7: reads the high scores with the player's progress, and a saved game, which
     * becomes the game in progress. hasSavedGame tells the main menu that there is one to continue.
     */
    public static void loadGameData() {
        byte[] data = readRecord("scores");
        if (data != null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                for (int i = 0; i < highScores.length; i++) {
                    highScores[i] = in.readInt();
                    highScoreNames[i] = in.readUTF();
                }
                gameMode = in.readByte();
                autoplayUnlocked = in.readBoolean();
            } catch (Exception e) {
            }
        }
        gameState = null;
        data = readRecord("game");
        if (data != null) {
            try {
                World game = new World();
                game.read(new DataInputStream(new ByteArrayInputStream(data)));
                gameState = game;
                // The left column of a continued game needs its level's images.
                for (int i = 0; i < 3; i++) {
                    loadImage(GameScreen.iconIds[loadMode][i]);
                }
                loadImage(GameScreen.iconIdsAlt[loadMode]);
            } catch (Exception e) {
                gameState = null;
                loadMode = 0;
            }
        }
        hasSavedGame = gameState != null;
    }

    /**
     * Loading step 10: the month lengths of the calendar (February is fixed up per year).
     */
    public static void initTables() {
        for (int m = 1; m <= 12; m++) {
            monthDays[m] = m == 2 ? 28 : (m == 4 || m == 6 || m == 9 || m == 11) ? 30 : 31;
        }
    }

    /**
     * Loading step 10: the level values, after a saved game may have set the level. Every stat
     * has to reach targetValue, and a day costs baseCost.
     */
    public static void initLevels() {
        targetValue = 100;
        baseCost = 100 + 25 * (gameState != null ? gameState.level : 0);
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

    /**
     * The bar at the top of the left column: the lives left, max pixels for a full set.
     */
    public static int livesBarWidth(int max) {
        if (gameState == null) {
            return 0;
        }
        int lives = gameState.lives;
        if (lives > START_LIVES) {
            lives = START_LIVES;
        }
        return lives <= 0 ? 0 : lives * max / START_LIVES;
    }

    /**
     * The colour of the lives bar: blue with every life, then yellow, then red for the last one.
     */
    public static int livesBarColor() {
        if (gameState == null || gameState.lives >= START_LIVES) {
            return 0x00AEFF;
        }
        return gameState.lives == START_LIVES - 1 ? 0xFFD000 : 0xFF2000;
    }

    /**
     * A new game's level values: every stat at its start value, no level-ups, the level 0 cost.
     */
    public static void resetAll() {
        for (int i = 0; i < 3; i++) {
            levelCosts[i] = START_STAT;
            bonusCounts[i] = 0;
        }
        targetValue = 100;
        baseCost = 100;
        scoreShown = false;
        stage = -1;
    }

    /**
     * The cash-out is over (restartGame): a bonus from the level-ups pays its share of what went
     * into the score, and the next cycle gets a new budget: screen 1's check runs again, also
     * after a pay-off from the bar during a day, and leads to next().
     */
    public static void resetStats() {
        World w = gameState;
        if (w == null) {
            return;
        }
        GameScreen.instance.hasBonusB = false;
        if (w.bonus > 0) {
            w.score += w.banked * w.bonus / 100;
        }
        w.bonus = 0;
        w.banked = 0;
        w.capital = 0;
        w.cashStart = 0;
        w.dayResult = 0;
        w.planResult = 0;
        for (int g = 0; g < 3; g++) {
            w.slotLists[g].removeAllElements();
            w.prevStats[g] = levelCosts[g];
        }
    }

    /**
     * Stores the game in progress, so the main menu offers to continue it. A finished game is
     * removed instead, and the progress it made (the round skip, autoplay) is kept.
     */
    public static void save() {
        World w = gameState;
        if (w == null) {
            return;
        }
        if (w.gameOver) {
            try {
                RecordStore.deleteRecordStore("game");
            } catch (Exception e) {
            }
            hasSavedGame = false;
            if (gameMode < 2) {
                gameMode = 2;
            }
            if (w.level >= 5) {
                autoplayUnlocked = true;
            }
            saveHighScores();
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            w.write(new DataOutputStream(bytes));
            writeRecord("game", bytes.toByteArray());
            hasSavedGame = true;
        } catch (Exception e) {
        }
    }

    /**
     * Stores the top five with the player's progress (game mode, autoplay).
     */
    public static void saveHighScores() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (int i = 0; i < highScores.length; i++) {
                out.writeInt(highScores[i]);
                out.writeUTF(highScoreNames[i]);
            }
            out.writeByte(gameMode);
            out.writeBoolean(autoplayUnlocked);
            writeRecord("scores", bytes.toByteArray());
        } catch (Exception e) {
        }
    }

    /**
     * The first record of a record store, or null when there is none.
     */
    static byte[] readRecord(String name) {
        try {
            RecordStore rs = RecordStore.openRecordStore(name, false);
            try {
                return rs.getNumRecords() > 0 ? rs.getRecord(1) : null;
            } finally {
                rs.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Stores data as the first record of a record store.
     */
    static void writeRecord(String name, byte[] data) throws Exception {
        RecordStore rs = RecordStore.openRecordStore(name, true);
        try {
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }
        } finally {
            rs.closeRecordStore();
        }
    }

    /**
     * Makes this the game in progress: no money yet (next() lends the first budget once the
     * start pages are read), three lives, the first of January 1989, and the items on offer.
     */
    public void newGame() {
        gameState = this;
        money = 0;
        score = 0;
        level = 0;
        lives = START_LIVES;
        day = 1;
        month = 1;
        calendarYear = START_YEAR;
        time = OPEN_TIME;
        for (int g = 0; g < 3; g++) {
            prevStats[g] = levelCosts[g];
        }
        // The results of the last game must not keep this one from being checked.
        GameScreen screen = GameScreen.instance;
        if (screen != null) {
            screen.hasAlert = false;
            screen.hasDialog = false;
            screen.hasBonusA = false;
            screen.hasBonusB = false;
            screen.bonusFlagC = false;
            screen.bonusFlagD = false;
            screen.bonusFlagE = false;
            screen.bonusFlagF = false;
        }
        Item.init();
    }

    /**
     * The overview (screen 13): the items at work today in their three lists, and the plan, which
     * expects the day to bring what the last one did, less the day's cost.
     */
    public void startLevel() {
        for (int g = 0; g < 3; g++) {
            slotLists[g].removeAllElements();
            for (int i = 0; i < itemGroups[g].size(); i++) {
                Item item = (Item) itemGroups[g].elementAt(i);
                if (item.owned) {
                    slotLists[g].addElement(item);
                }
            }
        }
        cashStart = money;
        planResult = money + lastEarnings - baseCost;
    }

    /**
     * The round (screen 14): the lists as in the overview, every row set back to its start, and
     * the stats kept to show how the round moves them.
     */
    public void setup() {
        startLevel();
        for (int g = 0; g < 3; g++) {
            prevStats[g] = levelCosts[g];
            for (int i = 0; i < slotLists[g].size(); i++) {
                Item item = (Item) slotLists[g].elementAt(i);
                item.kind = 0;
                item.currentValue = 0;
            }
        }
        dayResult = cashStart;
        advanced = false;
    }

    /**
     * A new round lets the poker part be played once more.
     */
    public void resetLevel() {
        levelDone = false;
        spinCount = 0;
    }

    /**
     * The round is over (every row at kind 7): what the rows earned, less the day's cost, gives
     * dayResult. Each row raises its group's stat, an idle group's stat drops, and the earnings
     * count towards the level-up bonus.
     */
    public void advance() {
        if (advanced) {
            return;
        }
        advanced = true;
        int earnings = 0;
        for (int g = 0; g < 3; g++) {
            int earned = 0;
            for (int i = 0; i < slotLists[g].size(); i++) {
                earned += ((Item) slotLists[g].elementAt(i)).currentValue;
            }
            earnings += earned;
            if (earned > 0) {
                bonusCounts[g] += earned;
            }
            int stat = levelCosts[g] + (slotLists[g].size() > 0 ? ROW_GAIN * slotLists[g].size() : -IDLE_LOSS);
            levelCosts[g] = stat < 0 ? 0 : stat > targetValue ? targetValue : stat;
        }
        lastEarnings = earnings;
        dayResult = cashStart + earnings - baseCost;
    }

    /**
     * The round is confirmed: the day's result becomes the money and the next day begins. A
     * record day pays a tenth more as a reward; a day that ends with every stat below 30 costs a
     * life, and money below 0 ends the game. The first round of the tutorial ends it.
     */
    public void finishRound() {
        advance();
        money = dayResult;
        if (lastEarnings > bestDay) {
            if (bestDay > 0) {
                int reward = lastEarnings / 10;
                money += reward;
                pendingReward = new Integer(reward);
            }
            bestDay = lastEarnings;
        }
        boolean low = true;
        for (int g = 0; g < 3; g++) {
            if (levelCosts[g] >= 30) {
                low = false;
            }
        }
        if (low) {
            lives--;
        }
        if (money < 0) {
            ended = true;
        }
        day++;
        if (day > daysInMonth()) {
            day = 1;
            month++;
            if (month > 12) {
                month = 1;
                calendarYear++;
            }
        }
        time = OPEN_TIME;
        if (gameMode == 0) {
            gameMode = 1;
            stage = -1;
            saveHighScores();
        }
        GameScreen.instance.loadStats();
    }

    /**
     * Screen 1 found nothing to report after a round. Outside the tutorial the start page 631 is
     * not shown again, and a fresh cycle (a new game, or after a cash-out) gets its budget.
     */
    public void next() {
        if (!(gameMode == 0 && level == 0)) {
            stage = -1;
        }
        if (money == 0 && capital == 0) {
            capital = 3000 + 1000 * level;
            money += capital;
        }
        GameScreen.instance.loadStats();
        GameScreen.instance.dirtyOverlay = true;
    }

    /**
     * Money counted out on screen 50 (the caller takes it off money): it first repays the
     * cycle's budget, the rest goes into the score at the level's rate, the one screen 41 prices
     * money at (thresholdsLow[level] points a unit).
     */
    public void spend(int amount) {
        int repaid = amount < capital ? amount : capital;
        capital -= repaid;
        int points = (amount - repaid) * GameScreen.thresholdsLow[level];
        score += points;
        banked += points;
    }

    public int daysInMonth() {
        return monthLength(month, calendarYear);
    }

    /**
     * The weekday of the month's first day, 0 for Monday. The first of January 1900 was a Monday.
     */
    public int firstWeekday() {
        int days = 0;
        for (int y = 1900; y < calendarYear; y++) {
            days += isLeapYear(y) ? 366 : 365;
        }
        for (int m = 1; m < month; m++) {
            days += monthLength(m, calendarYear);
        }
        return days % 7;
    }

    private static int monthLength(int month, int y) {
        if (monthDays[month] == 0) {
            initTables();
        }
        return month == 2 && isLeapYear(y) ? 29 : monthDays[month];
    }

    private static boolean isLeapYear(int y) {
        return y % 4 == 0 && (y % 100 != 0 || y % 400 == 0);
    }

    /**
     * The stored game: its values, the level values and every item with all its fields. Items
     * refer to each other by their place in that list.
     */
    private void write(DataOutputStream out) throws IOException {
        out.writeByte(SAVE_VERSION);
        int[] values = {money, score, level, lives, day, month, calendarYear, bonus, cashStart, dayResult, planResult, time,
                capital, banked, bestDay, lastEarnings, stage, loadMode, pendingReward != null ? ((Integer) pendingReward).intValue() : -1};
        writeInts(out, values);
        out.writeBoolean(ended);
        out.writeBoolean(travelled);
        out.writeBoolean(levelDone);
        writeInts(out, levelCosts);
        writeInts(out, bonusCounts);
        writeInts(out, prevStats);
        Vector all = new Vector();
        Vector where = new Vector();
        for (int g = 0; g < 3; g++) {
            addItems(all, where, itemGroups[g], g);
        }
        addItems(all, where, ownedItems, 3);
        for (int i = 0; i < buildings.length; i++) {
            all.addElement(buildings[i]);
            where.addElement(new Integer(4));
        }
        // Items only reached through a reference are stored too.
        for (int i = 0; i < all.size(); i++) {
            Item item = (Item) all.elementAt(i);
            Item[] refs = {item.owner, item.receiver, item.subItem};
            for (int k = 0; k < 3; k++) {
                if (refs[k] != null && all.indexOf(refs[k]) < 0) {
                    all.addElement(refs[k]);
                    where.addElement(new Integer(5));
                }
            }
        }
        out.writeShort(all.size());
        for (int i = 0; i < all.size(); i++) {
            Item item = (Item) all.elementAt(i);
            out.writeByte(((Integer) where.elementAt(i)).intValue());
            writeInts(out, new int[]{item.group, item.index, item.id, item.kind, item.amount, item.baseAmount, item.steps,
                    item.stepSize, item.bonus, item.cost, item.slotCount, item.count, item.currentValue, item.maxValue,
                    item.duration, item.price, item.quantity, item.variant, item.tier, item.typeIndex, item.fillLevel,
                    item.limit, item.imageA, item.imageB, item.imageC, item.imageD,
                    all.indexOf(item.owner), all.indexOf(item.receiver), all.indexOf(item.subItem)});
            out.writeShort(item.costs.length);
            writeInts(out, item.costs);
            boolean[] flags = {item.active, item.equipped, item.hidden, item.locked, item.owned, item.upgraded};
            for (int k = 0; k < flags.length; k++) {
                out.writeBoolean(flags[k]);
            }
        }
    }

    private void read(DataInputStream in) throws IOException {
        if (in.readByte() != SAVE_VERSION) {
            throw new IOException();
        }
        int[] values = readInts(in, 19);
        money = values[0];
        score = values[1];
        level = values[2];
        lives = values[3];
        day = values[4];
        month = values[5];
        calendarYear = values[6];
        bonus = values[7];
        cashStart = values[8];
        dayResult = values[9];
        planResult = values[10];
        time = values[11];
        capital = values[12];
        banked = values[13];
        bestDay = values[14];
        lastEarnings = values[15];
        stage = values[16];
        loadMode = values[17];
        pendingReward = values[18] >= 0 ? new Integer(values[18]) : null;
        ended = in.readBoolean();
        travelled = in.readBoolean();
        levelDone = in.readBoolean();
        copy(readInts(in, 3), levelCosts);
        copy(readInts(in, 3), bonusCounts);
        copy(readInts(in, 3), prevStats);
        int count = in.readShort();
        Item[] all = new Item[count];
        int[][] refs = new int[count][];
        int building = 0;
        for (int i = 0; i < count; i++) {
            int place = in.readByte();
            int[] v = readInts(in, 29);
            Item item = new Item(v[0], v[1]);
            item.id = v[2];
            item.kind = v[3];
            item.amount = v[4];
            item.baseAmount = v[5];
            item.steps = v[6];
            item.stepSize = v[7];
            item.bonus = v[8];
            item.cost = v[9];
            item.slotCount = v[10];
            item.count = v[11];
            item.currentValue = v[12];
            item.maxValue = v[13];
            item.duration = v[14];
            item.price = v[15];
            item.quantity = v[16];
            item.variant = v[17];
            item.tier = v[18];
            item.typeIndex = v[19];
            item.fillLevel = v[20];
            item.limit = v[21];
            item.imageA = v[22];
            item.imageB = v[23];
            item.imageC = v[24];
            item.imageD = v[25];
            refs[i] = new int[]{v[26], v[27], v[28]};
            item.costs = readInts(in, in.readShort());
            item.active = in.readBoolean();
            item.equipped = in.readBoolean();
            item.hidden = in.readBoolean();
            item.locked = in.readBoolean();
            item.owned = in.readBoolean();
            item.upgraded = in.readBoolean();
            all[i] = item;
            if (place < 3) {
                itemGroups[place].addElement(item);
            } else if (place == 3) {
                ownedItems.addElement(item);
            } else if (place == 4 && building < buildings.length) {
                buildings[building++] = item;
            }
        }
        for (int i = 0; i < count; i++) {
            all[i].owner = refs[i][0] >= 0 ? all[refs[i][0]] : null;
            all[i].receiver = refs[i][1] >= 0 ? all[refs[i][1]] : null;
            all[i].subItem = refs[i][2] >= 0 ? all[refs[i][2]] : null;
        }
    }

    private static void addItems(Vector all, Vector where, Vector items, int place) {
        for (int i = 0; i < items.size(); i++) {
            all.addElement(items.elementAt(i));
            where.addElement(new Integer(place));
        }
    }

    private static void writeInts(DataOutputStream out, int[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }

    private static int[] readInts(DataInputStream in, int count) throws IOException {
        int[] values = new int[count];
        for (int i = 0; i < count; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    private static void copy(int[] from, int[] to) {
        for (int i = 0; i < to.length; i++) {
            to[i] = from[i];
        }
    }
}
