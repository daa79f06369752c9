package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The game view behind the sliding panels, in the area x 37..176, y 49..bottomY: the day's clock
 * with its progress, the score and, per group, the items at work today. The clock runs while the
 * player acts on the game screens; at closing time the day is over and screen 1 starts the round.
 */
public final class Hud {
    public static int visibleHeight = 0;
    public static int bottomY = 0;
    public static int maxHeight = 116;

    /** Frames per minute of the day's clock. */
    private static final int TICKS_PER_MINUTE = 5;
    private static final int TEXT_SCORE = 453;
    private static final int LEFT = 37;
    private static final int TOP = 49;
    private static final int WIDTH = 139;

    private int ticks;
    private int shownMinute = -1;
    private int background;
    private int light;
    private int dark;
    private final byte[] clockText = new byte[8];
    private final byte[] scoreText = new byte[16];

    public Hud() {
        loadStats();
    }

    /**
     * Starts the view afresh: the clock's frame count and the shown texts.
     */
    public void reset() {
        ticks = 0;
        shownMinute = -1;
        loadStats();
    }

    /**
     * One frame of the day. The clock moves only while the player can act on screen 1 and its
     * menus; in the tutorial it waits for the last step and then closes the day at once.
     */
    public void tick() {
        World game = World.gameState;
        GameScreen screen = GameScreen.instance;
        if (game == null || !World.canPlay || screen.hasAlert || !clockRuns(screen.screenId)) {
            return;
        }
        if (World.gameMode == 0 && game.level == 0 && World.stage != -1) {
            if (World.stage < World.TUTORIAL_END) {
                return;
            }
            game.time = World.CLOSE_TIME;
        } else if (++ticks >= TICKS_PER_MINUTE) {
            ticks = 0;
            game.time++;
        }
        if (game.time >= World.CLOSE_TIME) {
            game.time = World.CLOSE_TIME;
            screen.hasAlert = true;
        }
        if (game.time != shownMinute) {
            screen.dirtyFrame = true;
        }
    }

    private static boolean clockRuns(int screenId) {
        return screenId >= 1 && screenId <= 12 || screenId >= 18 && screenId <= 20 || screenId == 39 || screenId == 40;
    }

    /**
     * Brings the shown clock and score up to date without drawing.
     */
    public void update() {
        World game = World.gameState;
        if (game == null) {
            return;
        }
        shownMinute = game.time;
        int hours = game.time / 60;
        int minutes = game.time % 60;
        clockText[0] = (byte) ('0' + hours / 10);
        clockText[1] = (byte) ('0' + hours % 10);
        clockText[2] = (byte) ':';
        clockText[3] = (byte) ('0' + minutes / 10);
        clockText[4] = (byte) ('0' + minutes % 10);
        clockText[5] = 0;
        MainApp.font.formatIntWithSeparator(game.score, scoreText, true, 0);
    }

    /**
     * The colours of the current load mode's palette.
     */
    public void loadStats() {
        int[] colors = GameScreen.palette[World.loadMode];
        background = colors[2];
        light = colors[1];
        dark = colors[3];
        shownMinute = -1;
    }

    /**
     * Draws the view into the part not covered by a panel, on the frames that redraw the screens
     * over it. Screens that use the area for their own text get only the background.
     */
    public void paint(Graphics g) {
        GameScreen screen = GameScreen.instance;
        if (!screen.dirtyFrame) {
            return;
        }
        update();
        g.setClip(LEFT, TOP, WIDTH, visibleHeight);
        g.setColor(background);
        g.fillRect(LEFT, TOP, WIDTH, visibleHeight);
        World game = World.gameState;
        if (game != null && showsView(screen.screenId)) {
            BitmapFont font = MainApp.font;
            int lines = font.maxLines;
            font.maxLines = 1;
            int y = TOP + 2;
            font.drawBytes(g, LEFT + 3, y, clockText, 0);
            font.abbreviations[1] = scoreText;
            font.drawStringIndex(g, LEFT + WIDTH - 3 - font.getStringWidth(TEXT_SCORE), y, TEXT_SCORE, 0);
            y += font.lineHeight + 2;
            // the day from opening to closing time
            g.setColor(dark);
            g.fillRect(LEFT + 3, y, WIDTH - 6, 4);
            g.setColor(light);
            g.fillRect(LEFT + 3, y, (WIDTH - 6) * (game.time - World.OPEN_TIME) / (World.CLOSE_TIME - World.OPEN_TIME), 4);
            y += 8;
            int labelY = TOP + visibleHeight - font.lineHeight - 2;
            if (labelY - y >= 12) {
                paintGroups(g, game, y, labelY - 2);
            }
            font.maxLines = lines;
        }
        g.setClip(0, 0, MainApp.screenWidth, MainApp.screenHeight);
    }

    /**
     * One column per group: a filled square for each item at work today, an open one for each
     * item on offer, and the group's stat label below.
     */
    private void paintGroups(Graphics g, World game, int top, int bottom) {
        BitmapFont font = MainApp.font;
        int columnWidth = (WIDTH - 6) / 3;
        for (int group = 0; group < 3; group++) {
            int x = LEFT + 3 + group * columnWidth;
            g.setColor(dark);
            g.fillRect(x, top, columnWidth - 3, bottom - top);
            int perRow = (columnWidth - 5) / 8;
            for (int i = 0; i < game.itemGroups[group].size(); i++) {
                Item item = (Item) game.itemGroups[group].elementAt(i);
                int cellX = x + 2 + (i % perRow) * 8;
                int cellY = top + 2 + (i / perRow) * 8;
                if (cellY + 6 > bottom) {
                    break;
                }
                g.setColor(light);
                if (item.owned) {
                    g.fillRect(cellX, cellY, 6, 6);
                } else {
                    g.drawRect(cellX, cellY, 5, 5);
                }
            }
            font.centered = true;
            font.drawStringIndex(g, x + ((columnWidth - 3) >> 1), bottom + 2, World.labelIds[group + 1], 0);
            font.centered = false;
        }
    }

    /**
     * The screens that leave the game area to the view: screen 1, the lists at the bottom and the
     * boxes over the game.
     */
    private static boolean showsView(int screenId) {
        switch (screenId) {
            case 1:
            case 2:
            case 4:
            case 8:
            case 10:
            case 12:
            case 15:
            case 18:
            case 38:
            case 39:
            case 40:
                return true;
            default:
                return false;
        }
    }
}
