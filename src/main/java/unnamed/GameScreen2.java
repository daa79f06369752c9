/*
 * Each instance is one stack screen: the constructor maps screenId to a layout and panel slot,
 * initLayout places the list, and buildItems fills items from a menu record, an item group, a
 * building or by hand. GameScreen calls refresh, which prepares once per activation, then update
 * each frame, which reads keys, counts down the blink that delays an entry and then navigates and
 * runs the entry's params through onAction. paint draws by screenId and mostly ends in paintMenu.
 * State is shared through statics in GameScreen, World and MainApp.font, whose wrap width and
 * abbreviation slots are set just before each draw.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One screen of the menu stack: builds its entries, draws them and handles
 * the key input while it is the active screen.
 */
public class GameScreen2 {
    /**
     * These are fixed once, when the class loads, from the panel tops GameScreen.slotMinValues
     * holds at that moment; later writes to slotMinValues, such as those in buildItems, do not
     * move these columns.
     */
    private static final int COL_3 = GameScreen.slotMinValues[3] + 4;
    private static final int COL_1 = GameScreen.slotMinValues[1] + 2;
    private static final int COL_2 = GameScreen.slotMinValues[2] + 2;
    /**
     * Selects the branch in every per-screen switch below: building entries, preparing, painting,
     * soft labels and key handling.
     */
    public int screenId;
    /**
     * Set only in the constructor. update's input code and paintMenu switch on it: 1 steps
     * sideways through one shown entry, 4 is a row of five cells, 5 to 7 page through texts, and
     * any other value uses the vertical list code.
     */
    public int layout;
    public int spacing = 0;
    /**
     * Most entries the vertical list draws at once; a longer list gets arrow images above and
     * below and scrolls to keep the selection in view.
     */
    public int visibleRows = 5;
    public MenuItem[] items;
    /**
     * loadMenu counts shown records here, loadVector every group member and loadList only entries
     * not yet bought; layout 1 takes input only when it is above 0 and blinks its arrows only when
     * it is above 1.
     */
    public int itemCount;
    public int originX;
    public int originY;
    public int width;
    /**
     * Index into items, or -1 when nothing can be chosen: loadMenu found no enabled entry, screen
     * 43 has no back entry, or a building was collected. On screens 13 and 14 it also picks a list
     * in slotLists, with 3 meaning the summary page.
     */
    public int selected;
    /**
     * Y of the selected entry as paintMenu last drew it; the highlight border in the same call is
     * placed from it.
     */
    public int selectedTop;
    /**
     * Inner edges of screen 50's two sliding panels: the left edge moves between 4 and 37, the
     * right edge between 70 and the screen width.
     */
    private int clipLeft;
    private int clipRight;
    private boolean done = false;
    /**
     * Screen 50 phase: 1 slides the panels shut, 0 drains money with the animation, -1 slides them
     * open again, after which done is set.
     */
    private int scrollDir = 1;
    /**
     * Row of image 66 shown during the drain; the image holds seven frames stacked vertically,
     * each frameHeight tall.
     */
    private int frameIndex = 0;
    private int frameHeight = 0;
    /**
     * Counts down with the money during the drain and steers which animation frame comes next.
     */
    private int displayMoney = 0;
    private int tickCounter = 0;
    /**
     * Money level at which screen 50 stops draining one unit a frame and spends the rest at once.
     */
    private int moneyFloor = 0;
    /**
     * Set once screen 13 or 14 has run its one-time setup, so a later buildItems call leaves the
     * page, lists and selection as they are.
     */
    public boolean built = false;
    /**
     * True while screen 14 steps its lists automatically; meanwhile the list keys are ignored, the
     * left label is hidden in modes 0 and 1, and the pause key does nothing once the summary is
     * selected.
     */
    public boolean scrolling = false;
    /**
     * First shown line or entry: text lines for layouts 5 to 7 and the scroll bar thumb, list rows
     * on screens 13 and 14. selectItem resets it to 0.
     */
    public int listOffset = 0;
    /**
     * Position inside the current list while screen 14 steps its entries one by one.
     */
    public int itemIndex = 0;
    /**
     * Number of separator lines paintPanel draws, set from the free height when screen 13 or 14 is
     * first built.
     */
    public int lineCount = 0;
    /**
     * Start value passed to drawStringIndex: recalcScroll sets 0, or 2 for a text with an example,
     * and line scrolling replaces it with findLineStart's result for the new listOffset.
     */
    public int textFlag;
    /**
     * Stack position of this screen: it is compared with GameScreen.slotIndex to tell whether this
     * screen is on top, parentIndex - 1 reaches the screen below, and action 15 sets it to 0 for a
     * new root.
     */
    public int parentIndex = 0;
    /**
     * Set when the hand result is 5 and spent by screen 38: the next select there takes a fee from
     * the score.
     */
    private static boolean pendingCharge = false;
    /**
     * Item the detail and pick screens act on, taken from the list screen below when they are
     * built.
     */
    public Item target;
    /**
     * Owned item chosen on screen 12 that actions 2, 3, 8 and 10 apply to target.
     */
    public Item picked;
    /**
     * Building shown on screens 19 and 20; setBuilding takes it from gameState.buildings.
     */
    public Item building;
    /**
     * Entries still selectable on screen 11; paint shows it as the total beside the current
     * position.
     */
    public int availableCount = 0;
    /**
     * Count action 39 makes of group members neither owned nor locked; zero sends play to screen
     * 40.
     */
    public int totalOwned = 0;
    /**
     * Shared 64-byte buffers for formatted numbers handed to the font as abbreviation slots;
     * whatever was written last is what the next draw shows. bufferC keeps the money text from
     * action 43 until screen 23 paints text 649.
     */
    public static byte[] bufferA = new byte[64];
    public static byte[] bufferB = new byte[64];
    public static byte[] bufferC = new byte[64];
    /**
     * Blink state: selectItem starts blinking with blinkTimer 1 and blinkCount 0; each update adds
     * one count, and the entry's effect runs at count 10 (5 for layout 1's arrow blink), with
     * highlightOn toggling in between.
     */
    public int blinkCount = 10;
    public boolean blinking = false;
    public int blinkTimer = 0;
    public boolean highlightOn = true;
    /**
     * Held-key counters: repeatCount paces repeats, stepIndex picks the stage of a range entry's
     * growth table.
     */
    public int repeatCount = 0;
    public int stepIndex = 0;
    /**
     * Which arrow icon blinks after a sideways move in layout 1: 0 for showIconA, 1 for showIconB.
     */
    public int blinkSide;
    /**
     * Arrow icon visibility toggled by the blink; paint draws each icon only while its flag is
     * true.
     */
    public boolean showIconA = true;
    public boolean showIconB = true;
    /**
     * Cleared when a list entry of layout 0 or 2 opens another screen, so paint skips this screen
     * beneath it; action 15 sets it again on the new root.
     */
    public boolean enabledFlag = true;
    public boolean showArrows = true;
    public boolean extraFlag = false;
    /**
     * When set, the next entry whose target is not a text screen also navigates to screen 40 and
     * hides this screen; the flag clears itself then.
     */
    public static boolean skipPending = false;
    /**
     * Set by advanceLevel; the next confirm on screen 23 with no money left reloads art for levels
     * 2 and 4 and the HUD statistics, then clears it.
     */
    public static boolean pendingReload = false;
    /**
     * Text screens page currentId between minY and maxY. Screen 38 uses them differently: minY is
     * a text id put in abbreviation slot 2 and maxY a number put in slot 1.
     */
    public int minY = -1;
    public int maxY = -1;
    public int currentId = -1;
    /**
     * Mode byte of the current text when its first byte is 1; recalcScroll reserves room by it and
     * screen 17 picks its example box by it.
     */
    public int modeCode = 0;
    public boolean needsScroll;
    /**
     * Lines the text box shows: the fitting line count when the text needs scrolling, otherwise
     * the text's own line count.
     */
    public int scrollLimit;
    public int textHeight;
    /**
     * Panel slots this screen raises in update: [0] its own, [1] the sub-item panel on screens 3,
     * 7 and 9; -1 means none.
     */
    public int[] slotIds = {-1, -1};
    /**
     * Frame of screen 38's dialog; prepare recomputes all four values from the text and the entry
     * count.
     */
    public int boxX = 37;
    public int boxY = 49;
    public int boxW = 0;
    public int boxH = 0;
    /**
     * Scroll bar width, image 77's width plus 1; it stays -1 until update finds the image loaded,
     * and every text wrap width subtracts it.
     */
    public static int scrollBarW = -1;
    /**
     * Inputs for screen 32, written by setChoice or setChoiceWithText before that screen is built
     * and read only there.
     */
    public static int titleId;
    private static int choiceParam;
    private static boolean choiceFlag;
    private static String choiceText;
    /**
     * Set by prepare; refresh turns it into one repaint request and clears it.
     */
    public boolean dirty = false;
    // Stack state kept by GameScreen: a new screen must paint, so needsRepaint starts true.
    public boolean needsRepaint = true;
    public boolean pendingRepaint = false;
    // A screen is prepared on its first refresh, after its caller set its page or box values;
    // GameScreen clears active on a pause, so the top screen prepares again.
    public boolean active = false;
    public boolean settled = false;
    public int exitCode = 0;

    public GameScreen2(int screenId, int parentIndex) {
        // A negative id leaves the object unbuilt: no layout, no entries, no repaint request.
        if (screenId < 0) {
            return;
        }
        this.screenId = screenId;
        // Groups screens by layout; slotIds[0] names the panel slot update raises for the screen.
        // Ids not listed, such as 3, 7 and 9, fall to layout 1 with slot 2.
        switch (this.screenId) {
            case 0:
            case 15:
            case 16:
            case 21:
            case 22:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 42:
            case 43:
            case 44:
            case 46:
            case 47:
            case 48:
            case 49:
                this.layout = 0;
                break;
            case 1:
                this.layout = 4;
                break;
            case 2:
            case 4:
            case 8:
            case 10:
            case 12:
            case 18:
            case 40:
                this.layout = 2;
                this.slotIds[0] = 3;
                break;
            case 11:
                this.layout = 1;
                this.slotIds[0] = 1;
                break;
            case 13:
            case 14:
                this.layout = 4;
                this.slotIds[0] = 0;
                break;
            case 17:
                this.layout = 5;
                break;
            case 19:
            case 20:
                this.layout = 0;
                this.slotIds[0] = 0;
                break;
            case 23:
                this.layout = 6;
                this.slotIds[0] = 0;
                break;
            case 41:
                this.layout = 0;
                this.slotIds[0] = 0;
                break;
            case 45:
                this.layout = 7;
                this.slotIds[0] = 0;
                break;
            case 50:
                this.layout = 9;
                break;
            default:
                this.layout = 1;
                this.slotIds[0] = 2;
                break;
        }
        this.parentIndex = parentIndex;
        this.selected = 0;
        this.selectedTop = 0;
        // Every new screen starts with a five-line limit; screens 17, 23, 38 and 45 set their own
        // while painting.
        MainApp.font.maxLines = 5;
        // initLayout must run first: several buildItems branches replace the origin it sets, for
        // example screen 2 moving originY to the top of its panel.
        initLayout();
        buildItems();
        GameScreen.instance.dirtyFrame = true;
    }

    /**
     * Stores the values screen 32 reads in buildItems: a title text, an optional second line, the
     * screen its single live entry leads to, and whether that entry also makes the new screen the
     * stack root through action 15.
     */
    public static void setChoiceWithText(int textId, String text, int targetScreen, boolean makeRoot) {
        titleId = textId;
        choiceParam = targetScreen;
        choiceFlag = makeRoot;
        choiceText = text;
    }

    /**
     * Same as setChoiceWithText with no second line, so screen 32 builds two entries.
     */
    public static void setChoice(int textId, int targetScreen, boolean makeRoot) {
        setChoiceWithText(textId, null, targetScreen, makeRoot);
    }

    /**
     * Places the list for the layout chosen in the constructor; buildItems and prepare may
     * override these values afterwards.
     */
    private void initLayout() {
        // Panel slot 0's top is reset to 48 on every screen build.
        GameScreen.slotMinValues[0] = 48;
        switch (this.layout) {
            case 0:
                // Screen 41 starts its overlay at the full money and fills stats with the score
                // cost of each option.
                if (this.screenId == 41) {
                    this.originX = 106;
                    this.originY = COL_1 + MainApp.font.lineHeight;
                    this.width = 0;
                    GameScreen.instance.overlayArg = World.gameState.money;
                    // Option i costs 25*(i+1) percent of the money times the level's low
                    // threshold. Example: money 200 and threshold 10 give costs 500, 1000, 1500
                    // and so on; update case 41 compares the score with them.
                    for (int i4 = 0; i4 < GameScreen.stats.length; i4++) {
                        GameScreen.stats[i4] = ((25 * (i4 + 1)) * World.gameState.money) * GameScreen.thresholdsLow[World.gameState.level] / 100;
                    }
                } else {
                    // Other layout-0 screens center horizontally and sit a quarter bar height
                    // below the logo bar; action 32 applies the same formula again after a
                    // language change.
                    this.originX = MainApp.screenWidth >> 1;
                    this.originY = GameScreen.barHeight + (GameScreen.barHeight >> 2);
                    this.width = 102;
                }
                this.spacing = 4;
                this.visibleRows = 8;
                return;
            case 1:
                // One entry at a time across 137 pixels; paint draws the item's details instead of
                // entry rows.
                this.originX = 39;
                this.originY = COL_2;
                this.spacing = 5;
                this.visibleRows = 1;
                this.width = 137;
                return;
            case 2:
                // Bottom panel list at x 106; buildItems moves originY to the panel top it
                // computes from the entry count.
                this.originX = 106;
                this.originY = COL_3;
                this.spacing = 3;
                this.visibleRows = 3;
                this.width = 0;
                return;
            case 4:
                this.originX = 37;
                // The cell row starts at y 165.
                this.originY = 164;
                this.originY++;
                this.visibleRows = 5;
                this.width = 0;
                return;
            case 8:
                this.originX = 106;
                this.originY = COL_1;
                this.spacing = 3;
                this.visibleRows = 6;
                this.width = 102;
                return;
            // Layouts 5, 6, 7 and 9 draw at fixed positions and need no origin here.
            default:
                return;
        }
    }

    /**
     * Per-activation setup for screens whose look depends on values set after construction; every
     * call ends with dirty set so refresh repaints.
     */
    public final void prepare() {
        switch (this.screenId) {
            case 0:
                // The sound entry follows a setting changed under it, as screen 30 does after
                // building this menu.
                reloadMenu(0);
                break;
            case 1:
                // The bar is built again whenever play comes back to it: the tutorial stage, the
                // level and the score decide which entries are live.
                reloadMenu(2);
                break;
            case 17:
            case 23:
            case 45:
                // Measures the text the caller chose and works out whether it scrolls.
                recalcScroll();
                break;
            case 38:
                // Screen 38 sizes its dialog around text currentId and the entries, centered on x
                // 106 and y 120.
                this.originX = 106;
                if (this.minY >= 0) {
                    MainApp.font.abbreviations[2] = MainApp.font.getBytes(this.minY);
                }
                MainApp.font.formatInt(this.maxY, bufferA, 0);
                MainApp.font.abbreviations[1] = bufferA;
                // Width is the text width plus 12 pixels of padding, capped at 102.
                this.boxW = MainApp.font.getStringWidth(this.currentId) + 12;
                if (this.boxW > 102) {
                    this.boxW = 102;
                }
                this.boxX = this.originX - (this.boxW >> 1);
                MainApp.font.wrapWidth = (this.boxX + this.boxW) - 6;
                // drawStringIndex with null graphics only measures, and its result is used as a
                // line count. Example: 3 lines, lineHeight 10, lineSpacing 2 and one entry with
                // spacing 4 give 3*12 + 1*14 + 12 + 4 = 66.
                this.boxH = (MainApp.font.drawStringIndex(null, this.boxX + 6, this.boxY, this.currentId, 0) * (MainApp.font.lineHeight + MainApp.font.lineSpacing)) + (this.items.length * (MainApp.font.lineHeight + this.spacing)) + 12 + this.spacing;
                // Entries stack upward from the box bottom less 6 pixels of padding. With the
                // 66-pixel box: originY = 120 + 33 - 6 - 14 = 133, and boxY = 87.
                this.originY = (120 + (this.boxH >> 1)) - 6;
                this.originY -= this.items.length * (MainApp.font.lineHeight + this.spacing);
                this.boxY = 120 - (this.boxH >> 1);
                int i = MainApp.screenHeight - MainApp.headerPanel.height;
                // A box that does not fit under the header panel with 12 pixels to spare moves up
                // by about half the header height, its entries with it.
                if (this.boxH + 12 > i) {
                    this.boxY -= (MainApp.headerPanel.height - 1) >> 1;
                    this.originY -= (MainApp.headerPanel.height - 1) >> 1;
                }
                // Restores full-width wrapping for the other draws.
                MainApp.font.wrapWidth = MainApp.screenWidth;
                break;
            case 50:
                // Only a fresh drain sets up; when done is already set, as action 38 does with no
                // money, the state is left for update to restart the game.
                if (!this.done) {
                    GameScreen.instance.dirtyFrame = true;
                    KeyCanvas.clearSoftLabels();
                    // Money drains a unit per frame down to 60 below the start, then the rest goes
                    // at once. Example: 500 drains to 440 step by step, then 440 is spent; 40
                    // drains one unit at a time to 0.
                    this.moneyFloor = World.gameState.money - 60;
                    if (this.moneyFloor < 0) {
                        this.moneyFloor = 0;
                    }
                    this.clipLeft = 4;
                    this.clipRight = MainApp.screenWidth;
                    this.scrollDir = 1;
                    this.displayMoney = World.gameState.money;
                    this.tickCounter = 1;
                    // Image 66 holds seven frames, so one frame is a seventh of its height.
                    this.frameHeight = World.images[66].getHeight() / 7;
                    this.frameIndex = 0;
                }
                break;
            default:
                break;
        }
        this.dirty = true;
    }

    /**
     * Builds the entries again from their record. A still live entry stays selected.
     */
    private void reloadMenu(int menuId) {
        // The old selection is remembered so a rebuild does not move the cursor.
        int kept = this.selected;
        loadMenu(102, MainApp.font, menuId);
        // The old index is used only if it is in range, still enabled and loadMenu found any
        // selection; loadMenu's choice loses its focus, so one entry stays focused.
        if (kept >= 0 && kept < this.items.length && this.items[kept].enabled && this.selected >= 0) {
            this.items[this.selected].focused = false;
            this.selected = kept;
            this.items[kept].focused = true;
        }
    }

    /**
     * Called by GameScreen once no panel is moving: a screen that was prepared paints again.
     */
    public final void refresh() {
        if (!this.active) {
            this.active = true;
            prepare();
        }
        // dirty from prepare becomes one repaint request for this screen and the whole frame, then
        // is cleared so later calls request nothing.
        if (this.dirty) {
            this.dirty = false;
            this.needsRepaint = true;
            GameScreen.instance.dirtyFrame = true;
        }
    }

    /**
     * Fills items for the screen and may also touch shared state: play and pause flags, command
     * tables, panel tops and highlights. Screens 13 and 14 break out of the switch to a shared
     * tail; all others return.
     */
    public void buildItems() {
        switch (this.screenId) {
            case 0:
                // Screen 0 stops play and pausing, shows menu 0 and resets every panel slot.
                World.canPlay = false;
                World.pauseAllowed = false;
                loadMenu(102, MainApp.font, 0);
                GameScreen.instance.pendingCommands = GameScreen.iconTable;
                World.showHelp = false;
                for (int i = 0; i < GameScreen.instance.slotStates.length; i++) {
                    GameScreen.instance.resetSlot(i);
                }
                return;
            case 1:
                // Screen 1 allows play and pausing and shows menu 2, whose entries loadMenu
                // filters by the tutorial stage.
                World.canPlay = true;
                World.pauseAllowed = true;
                loadMenu(102, MainApp.font, 2);
                GameScreen.instance.pendingCommands = GameScreen.helpItems;
                World.showHelp = true;
                return;
            case 2:
                // Panel list under the play area: slot 3's top is set so the entries end at y 192.
                loadMenu(115, MainApp.font, 5);
                // Example: 3 entries with lineHeight 10 give 192 - 39 - 3 = 150, and originY 154,
                // because slotIds[0] is 3 for this screen.
                GameScreen.slotMinValues[3] = (192 - (this.items.length * (MainApp.font.lineHeight + 3))) - 3;
                this.originY = GameScreen.slotMinValues[this.slotIds[0]] + 4;
                return;
            case 3:
                // Screens 3, 7 and 9 list groups 1, 0 and 2; their entries lead to screens 4, 8
                // and 10, which read the same group at this list's selection.
                loadVector(137, 1, 4);
                GameScreen.instance.setHighlight(213);
                GameScreen.instance.clearOverlay(245);
                return;
            case 4: {
                // The list screen below sits at slotIndex - 1; its selection picks the item in
                // group 1.
                int slot = GameScreen.instance.slotIndex - 1;
                int index = GameScreen.instance.slots[slot].selected;
                this.target = (Item) World.gameState.itemGroups[1].elementAt(index);
                // A not hidden item gets a range entry for its cost and a confirm entry running
                // actions 1 and 39.
                if (!this.target.hidden) {
                    this.items = new MenuItem[2];
                    this.selected = 0;
                    this.items[0] = new MenuItem(MainApp.font, 115, 1, 67, -1, this.target, 1);
                    this.items[0].growth = MenuItem.STYLE_A;
                    // Range 0 to 100, starting at the item's cost, moving by 1.
                    this.items[0].setRange(70, 0, 100, this.target.cost, 1);
                    this.items[1] = new MenuItem(MainApp.font, 115, 0, 68, -1, this.target, 0);
                    this.items[1].params[0] = 1;
                    this.items[1].params[1] = 39;
                } else if (this.target.subItem == null) {
                    this.target.equipped = false;
                    this.items = new MenuItem[2];
                    this.selected = 0;
                    this.items[0] = new MenuItem(MainApp.font, 115, 0, 82, 11, this.target, 0);
                    this.items[0].params[0] = 13;
                    this.items[1] = new MenuItem(MainApp.font, 115, 0, 83, 11, this.target, 0);
                    this.items[1].params[0] = 12;
                } else {
                    // A hidden item with a sub-item offers one entry that runs action 0.
                    this.items = new MenuItem[1];
                    this.selected = 0;
                    this.items[0] = new MenuItem(MainApp.font, 115, 0, 87, -1, this.target, 0);
                    this.items[0].params[0] = 0;
                }
                // Same panel rule as screen 2: the entries end at y 192 and the list starts 4
                // pixels below the panel top.
                this.originY = (((192 - (this.items.length * (MainApp.font.lineHeight + 3))) - 3) + 4);
                GameScreen.slotMinValues[3] = (192 - (this.items.length * (MainApp.font.lineHeight + 3))) - 3;
                return;
            }
            case 7:
                loadVector(137, 0, 8);
                GameScreen.instance.setHighlight(55);
                GameScreen.instance.clearOverlay(244);
                return;
            case 8: {
                int slot = GameScreen.instance.slotIndex - 1;
                int index = GameScreen.instance.slots[slot].selected;
                // Group 0 item at the selection of the list screen below.
                this.target = (Item) World.gameState.itemGroups[0].elementAt(index);
                if (this.target.subItem == null) {
                    this.selected = 0;
                    this.items = new MenuItem[2];
                    this.items[0] = new MenuItem(MainApp.font, 115, 1, 106, -1, this.target, 2);
                    this.items[0].growth = MenuItem.STYLE_B;
                    // Range from 15 to 100 percent of the capacity, starting at fillLevel, moving
                    // by 1. Example: capacity 200 gives 30 to 200.
                    this.items[0].setRange(107, (this.target.capacity() * 15) / 100, (this.target.capacity() * 100) / 100, this.target.fillLevel, 1);
                    // The second entry leads to screen 11 with no params set here.
                    this.items[1] = new MenuItem(MainApp.font, 115, 0, 105, 11, this.target, 0);
                } else {
                    this.selected = 0;
                    this.items = new MenuItem[1];
                    this.items[0] = new MenuItem(MainApp.font, 115, 0, 87, -1, this.target, 0);
                    this.items[0].params[0] = 0;
                }
                GameScreen.slotMinValues[3] = 192 - (this.items.length * (MainApp.font.lineHeight + 3)) - 3;
                this.originY = GameScreen.slotMinValues[this.slotIds[0]] + 4;
                return;
            }
            case 9:
                loadVector(137, 2, 10);
                GameScreen.instance.setHighlight(56);
                GameScreen.instance.clearOverlay(246);
                return;
            case 10: {
                int slot = GameScreen.instance.slotIndex - 1;
                int index = GameScreen.instance.slots[slot].selected;
                this.target = (Item) World.gameState.itemGroups[2].elementAt(index);
                if (this.target.subItem == null) {
                    this.selected = 0;
                    this.items = new MenuItem[2];
                    this.items[0] = new MenuItem(MainApp.font, 115, 1, 109, -1, this.target, 0);
                    // Range from baseAmount to ten steps above it, starting at steps steps.
                    // Example: base 500, stepSize 50, steps 2 give 500 to 1000, starting at 600
                    // and moving by 50.
                    this.items[0].setRange(107, this.target.baseAmount, this.target.baseAmount + (10 * this.target.stepSize), this.target.baseAmount + (this.target.steps * this.target.stepSize), this.target.stepSize);
                    this.items[1] = new MenuItem(MainApp.font, 115, 0, 110, 11, this.target, 0);
                } else {
                    this.selected = 0;
                    this.items = new MenuItem[1];
                    this.items[0] = new MenuItem(MainApp.font, 115, 0, 87, -1, this.target, 0);
                    this.items[0].params[0] = 0;
                }
                GameScreen.slotMinValues[3] = 192 - (this.items.length * (MainApp.font.lineHeight + 3)) - 3;
                this.originY = GameScreen.slotMinValues[this.slotIds[0]] + 4;
                return;
            }
            case 11: {
                // Screen 11 lists the owned items for the target of the screen below; loadList
                // disables the ones already bought.
                GameScreen.instance.clearOverlay(243);
                int slot = GameScreen.instance.slotIndex - 1;
                this.target = GameScreen.instance.slots[slot].target;
                loadList(137, World.gameState.ownedItems);
                return;
            }
            case 12: {
                int slot = GameScreen.instance.slotIndex - 1;
                int index = GameScreen.instance.slots[slot].selected;
                // Screen 12 confirms one owned item, picked by the selection below, for that
                // screen's target.
                this.picked = (Item) World.gameState.ownedItems.elementAt(index);
                this.target = GameScreen.instance.slots[slot].target;
                this.items = new MenuItem[1];
                this.items[0] = new MenuItem(MainApp.font, 115, 0, 225, -1, this.picked, 0);
                // The first action depends on the target's group: 8 for group 0, 2 or 3 for group
                // 1 by its equipped flag, 10 for group 2; any other group leaves params[0] as
                // constructed. Actions 2 and 3 share one handler.
                switch (this.target.group) {
                    case 0:
                        this.items[0].params[0] = 8;
                        break;
                    case 1:
                        if (this.target.equipped) {
                            this.items[0].params[0] = 2;
                        } else {
                            this.items[0].params[0] = 3;
                        }
                        break;
                    case 2:
                        this.items[0].params[0] = 10;
                        break;
                    default:
                        break;
                }
                // After it, actions 31 and 39 run, in that order.
                this.items[0].params[1] = 31;
                this.items[0].params[2] = 39;
                GameScreen.slotMinValues[3] = 192 - (this.items.length * (MainApp.font.lineHeight + 3)) - 3;
                this.originY = GameScreen.slotMinValues[this.slotIds[0]] + 4;
                return;
            }
            case 13:
                // Screen 13 starts the level and sets highlight 226 only on its first build.
                if (!this.built) {
                    World.gameState.startLevel();
                    GameScreen.instance.setHighlight(226);
                }
                break;
            case 14:
                break;
            case 15:
                // Screens 15 and 39 center their list inside the frame that paint draws around it.
                this.width = 102;
                loadMenu(this.width, MainApp.font, 6);
                this.originX = 106;
                // Centered vertically in the 143-pixel area below y 49 less image 15's height.
                // Example: image height 43 and 4 entries of 10 pixels plus spacing 4 give 49 + 50
                // - 28 = 71.
                this.originY = 49 + ((143 - World.images[15].getHeight()) >> 1) - ((this.items.length * (MainApp.font.lineHeight + this.spacing)) >> 1);
                return;
            case 16:
                // Screen 16 stops play but leaves pausing as it was; its right-label handler
                // resumes play only if pausing is allowed.
                World.canPlay = false;
                loadMenu(102, MainApp.font, 7);
                GameScreen.instance.pendingCommands = GameScreen.iconTable;
                World.showHelp = true;
                return;
            case 18:
                loadMenu(115, MainApp.font, 4);
                GameScreen.slotMinValues[3] = 192 - (this.items.length * (MainApp.font.lineHeight + 3)) - 3;
                this.originY = GameScreen.slotMinValues[3] + 4;
                return;
            case 19:
                // Screens 19 and 20 show buildings 1 and 0.
                setBuilding(1);
                return;
            case 20:
                setBuilding(0);
                return;
            case 21:
                loadMenu(102, MainApp.font, 8);
                // Screen 21 centers its list on the whole screen.
                this.originX = MainApp.screenWidth >> 1;
                this.originY = (MainApp.screenHeight >> 1) - ((this.items.length * (MainApp.font.lineHeight + this.spacing)) >> 1);
                return;
            case 22:
                loadMenu(102, MainApp.font, 1);
                return;
            case 30:
                loadMenu(102, MainApp.font, 11);
                return;
            case 31:
                loadMenu(102, MainApp.font, 12);
                return;
            case 32: {
                int count = 0;
                // Screen 32 is built from the values setChoice stored: a disabled title, an
                // optional disabled line, and one live entry.
                this.items = new MenuItem[choiceText != null ? 3 : 2];
                this.items[0] = new MenuItem(MainApp.font, 102, 0, titleId, 0, null, 0);
                this.items[0].enabled = false;
                count++;
                if (choiceText != null) {
                    this.items[1] = new MenuItem(MainApp.font, 102, 0, -1, 0, null, 0);
                    this.items[1].label = choiceText;
                    this.items[1].enabled = false;
                    count++;
                }
                // The live entry leads to choiceParam; with choiceFlag it also runs action 15, so
                // the screen it opens becomes the root.
                this.items[count] = new MenuItem(MainApp.font, 102, 0, 530, choiceParam, null, 0);
                if (choiceFlag) {
                    this.items[count].params[0] = 15;
                }
                this.items[count].enabled = true;
                count++;
                // The live entry is always last, so it gets the selection.
                this.selected = count - 1;
                this.items[this.selected].focused = true;
                return;
            }
            case 38:
                loadMenu(102, MainApp.font, 15);
                return;
            case 39:
                this.width = 102;
                loadMenu(102, MainApp.font, 17);
                this.originX = 106;
                this.originY = 49 + ((143 - World.images[15].getHeight()) >> 1) - ((this.items.length * (MainApp.font.lineHeight + this.spacing)) >> 1);
                return;
            case 40:
                loadMenu(115, MainApp.font, 18);
                GameScreen.slotMinValues[this.slotIds[0]] = 192 - (this.items.length * (MainApp.font.lineHeight + 3)) - 3;
                this.originY = GameScreen.slotMinValues[this.slotIds[0]] + 4;
                return;
            case 41:
                loadMenu(102, MainApp.font, 19);
                GameScreen.instance.setHighlight(620);
                GameScreen.instance.setOverlay(619, World.gameState.money, -1);
                return;
            case 42: {
                GameScreen.instance.pendingCommands = GameScreen.iconTable;
                World.showHelp = false;
                // Screen 42 asks for a name after a high score: a disabled title, an input entry
                // and a confirm entry.
                this.items = new MenuItem[3];
                this.items[0] = new MenuItem(MainApp.font, 102, 0, 517, -1, null, 0);
                this.items[0].enabled = false;
                // Entry 1 is selected first; action 40 later reads its label as the name.
                this.items[1] = new MenuItem(MainApp.font, 0, 3);
                int next = 43;
                // The confirm leads to screen 43, or to screen 37 when hosting a partner game.
                if (NetworkTask.partnerMode && !NetworkTask.guest) {
                    next = 37;
                }
                this.items[2] = new MenuItem(MainApp.font, 102, 0, 530, next, null, 0);
                // Confirming runs action 40 to store the score, then action 15 to make the next
                // screen the root.
                this.items[2].params[0] = 40;
                this.items[2].params[1] = 15;
                this.selected = 1;
                this.items[this.selected].focused = true;
                return;
            }
            case 43: {
                // A back entry is added only when this is the bottom screen or the screen below is
                // not screen 0.
                boolean z = this.parentIndex == 0 || GameScreen.instance.slots[this.parentIndex - 1].screenId != 0;
                // Text 65 followed by a space separates name and score on each line.
                String string = new StringBuffer().append(MainApp.font.getString(65)).append(" ").toString();
                this.items = new MenuItem[z ? 6 : 5];
                for (int i2 = 0; i2 < 5; i2++) {
                    MainApp.font.formatIntWithSeparator(World.highScores[4 - i2], bufferA, true, 0);
                    String decodeString = BitmapFont.decodeString(bufferA);
                    String line = (i2 + 1) + ") " + World.highScoreNames[4 - i2] + string + decodeString;
                    this.items[i2] = new MenuItem(MainApp.font, 102, 0, 0, -1, null, 0);
                    this.items[i2].label = line;
                    this.items[i2].enabled = false;
                }
                // The back entry leads to screen 0 and runs action 15.
                if (z) {
                    this.items[5] = new MenuItem(MainApp.font, 102, 0, 530, 0, null, 0);
                    this.items[5].params[0] = 15;
                    this.selected = 5;
                    this.items[this.selected].focused = true;
                    return;
                }
                // Without a back entry nothing is selectable, and update hides the left label for
                // this screen.
                this.selected = -1;
                return;
            }
            case 44:
                loadMenu(102, MainApp.font, 20);
                return;
            case 46:
                loadMenu(102, MainApp.font, 21);
                return;
            case 47:
                loadMenu(102, MainApp.font, 23);
                return;
            case 48:
                loadMenu(102, MainApp.font, 24);
                return;
            case 49:
                loadMenu(102, MainApp.font, 25);
                return;
            default:
                return;
        }
        // only screens 13 and 14 get here
        if (this.screenId == 14) {
            // Screen 14 sets highlight 234 on each build; its first build also resets the game
            // state, clears the bonus, alert and dialog flags and starts automatic stepping.
            GameScreen.instance.setHighlight(234);
            if (!this.built) {
                World.gameState.setup();
                this.scrolling = true;
                GameScreen.instance.hasBonusB = false;
                GameScreen.instance.bonusFlagC = false;
                GameScreen.instance.bonusFlagD = false;
                GameScreen.instance.bonusFlagE = false;
                GameScreen.instance.bonusFlagF = false;
                World.gameState.resetLevel();
                GameScreen.instance.hasAlert = false;
                GameScreen.instance.hasDialog = false;
            }
        }
        if (!this.built) {
            this.selected = 0;
            this.itemIndex = 0;
            this.listOffset = 0;
            // Rows are three text lines plus a 1-pixel separator. Example: image 15 height 42 and
            // lineHeight 10 give 150 / 31 = 4 rows.
            this.lineCount = (192 - World.images[15].getHeight()) / ((MainApp.font.lineHeight * 3) + 1);
            loadMenu(102, MainApp.font, 3);
        }
        // Set after either screen's first build, so actions that call buildItems again keep the
        // current page.
        this.built = true;
    }

    /**
     * Clamps currentId into the page range, reads whether the text has an example, measures it to
     * fill textHeight, needsScroll and scrollLimit, and scrolls back to the top.
     */
    public final void recalcScroll() {
        this.listOffset = 0;
        this.textFlag = 0;
        // Pages never leave minY..maxY; an id equal to minY takes the first branch and stays as it
        // is.
        if (this.currentId <= this.minY) {
            this.currentId = this.minY;
        } else if (this.currentId >= this.maxY) {
            this.currentId = this.maxY;
        }
        byte[] bytes = MainApp.font.getBytes(this.currentId);
        this.modeCode = 0;
        // A first byte of 1 marks a text with an example; its second byte is the mode, and
        // measuring and drawing then use value 2.
        if (bytes[0] == 1) {
            this.modeCode = bytes[1];
            this.textFlag = 2;
        }
        // Height for the text: 143 pixels on screens 23 and 45, on screen 17 the screen height
        // less two lines and 12 pixels of frame.
        int i = this.screenId != 17 ? 143 : MainApp.screenHeight - (MainApp.font.lineHeight << 1) - 12;
        // room left for the example box under the text
        switch (this.modeCode) {
            case 2:
            case 8:
                i -= (MainApp.font.lineHeight + MainApp.font.lineSpacing + 2) * 3 + 12;
                break;
            case 4:
                i -= (MainApp.font.lineHeight + MainApp.font.lineSpacing + 2) * 4 + 12;
                break;
            case 6:
                i -= (MainApp.font.lineHeight + MainApp.font.lineSpacing + 2) * 5 + 12;
                break;
            case 7:
                i -= (MainApp.font.lineHeight + MainApp.font.lineSpacing + 2) * 4 + 12;
                break;
            default:
                break;
        }
        // Example: lineHeight 10, lineSpacing 2, screen 23 with mode 4: 143 - (14*4 + 12) = 75, so
        // 75 / 12 = 6 lines fit.
        int visibleLines = i / (MainApp.font.lineHeight + MainApp.font.lineSpacing);
        if (this.screenId != 17) {
            // The wrap width matches the one paint and line scrolling use, so the measured line
            // count agrees with what is drawn; the scroll bar's width is kept free.
            MainApp.font.wrapWidth = ((MainApp.screenWidth - 1) - scrollBarW) - 1;
            this.textHeight = MainApp.font.drawStringIndex(null, 39, 50, this.currentId, this.modeCode > 0 ? 2 : 0);
        } else {
            MainApp.font.wrapWidth = (((MainApp.screenWidth - 1) - 6) - scrollBarW) - 1;
            this.textHeight = MainApp.font.drawStringIndex(null, 7, MainApp.headerPanel.height + 6, this.currentId, this.modeCode > 0 ? 2 : 0);
        }
        // Example: a text measuring 9 lines with 6 fitting gives needsScroll true and scrollLimit
        // 6; a 4-line text gives scrollLimit 4.
        this.needsScroll = this.textHeight > visibleLines;
        this.scrollLimit = this.needsScroll ? visibleLines : this.textHeight;
    }

    /**
     * Builds the entries from a menu record; every entry takes eight shorts:
     * text id, target, image, four parameters and a visibility condition.
     */
    public final void loadMenu(int width, BitmapFont font, int menuId) {
        // Pass one decides which records are shown to size the array; pass two fills it from the
        // stored flags.
        this.itemCount = 0;
        short[] data = World.loadData("/menu.bin", menuId);
        // One flag per eight-short record.
        boolean[] shown = new boolean[data.length >> 3];
        for (int i = 0; i < data.length >> 3; i++) {
            // The condition short is the record's last, at index (i + 1) * 8 - 1.
            short condition = data[(i + 1 << 3) - 1];
            shown[i] = true;
            // Condition 11 hides the entry in partner mode, 12 needs partner mode and a lobby, 13
            // needs a lobby.
            if (condition == 11) {
                if (NetworkTask.partnerMode) {
                    shown[i] = false;
                }
            } else if (condition == 12) {
                if (!NetworkTask.partnerMode || !MainApp.lobbyAvailable) {
                    shown[i] = false;
                }
            } else if (condition == 13) {
                if (!MainApp.lobbyAvailable) {
                    shown[i] = false;
                }
            } else if (condition != 2) {
                if (condition == 3) {
                    if (!NetworkTask.partnerMode || NetworkTask.guest) {
                        shown[i] = false;
                    }
                } else if (condition == 14) {
                    if (!NetworkTask.partnerMode || NetworkTask.guest || NetworkTask.partnerType != 1) {
                        shown[i] = false;
                    }
                } else if (condition == 15) {
                    if (!NetworkTask.partnerMode || NetworkTask.guest || NetworkTask.partnerType != 2) {
                        shown[i] = false;
                    }
                } else if (condition == 16) {
                    if (!NetworkTask.partnerMode || NetworkTask.guest || NetworkTask.partnerType != 3) {
                        shown[i] = false;
                    }
                } else if (condition == 4 && MainApp.moreGamesUrl == null) {
                    shown[i] = false;
                }
            } else {
                shown[i] = false;
            }
            if (shown[i]) {
                this.itemCount++;
            }
        }
        // Shown records are packed, with i - skipped as the slot. Example: with record 1 hidden,
        // records 2 to 4 land in slots 1 to 3.
        this.items = new MenuItem[this.itemCount];
        boolean found = false;
        this.selected = -1;
        int skipped = 0;
        for (int i = 0; i < data.length >> 3; i++) {
            if (shown[i]) {
                // Screen 41 makes every entry but the first and last type 3.
                if (this.screenId == 41 && i != 0 && i != (data.length >> 3) - 1) {
                    this.items[i - skipped] = new MenuItem(font, width, 3, data[i << 3], data[(i << 3) + 1], null, 0);
                } else {
                    this.items[i - skipped] = new MenuItem(font, width, 0, data[i << 3], data[(i << 3) + 1], null, 0);
                }
                // An entry with actionId 21 takes the selection even after the first enabled entry
                // was chosen, except on screen 49; one placed before the first enabled entry is
                // overridden by that entry.
                if (this.items[i - skipped].actionId == 21 && this.screenId != 49) {
                    this.selected = i - skipped;
                }
                this.items[i - skipped].imageIndex = data[(i << 3) + 2];
                for (int k = 0; k < 4; k++) {
                    this.items[i - skipped].params[k] = data[(i << 3) + 3 + k];
                }
                short condition = data[(i + 1 << 3) - 1];
                // Condition 1 shows the entry but disabled.
                this.items[i - skipped].enabled = condition != 1;
                // During the tutorial (mode 0, level 0, screen 1, no alert) the condition doubles
                // as a stage number: only entries matching World.stage stay visible and enabled. A
                // stage of -1 is first set to 5.
                if (World.gameState != null && !GameScreen.instance.hasAlert && World.gameMode == 0 && World.gameState.level == 0 && this.screenId == 1) {
                    if (World.stage == -1) {
                        World.stage = 5;
                    }
                    if (condition != World.stage) {
                        this.items[i - skipped].enabled = false;
                        this.items[i - skipped].visible = false;
                    }
                }
                // On the cell row, entry 650 gets image 20 while the score is below the target
                // (1000 in mode 0, thresholdsHigh of the level otherwise) or the level is done.
                if (this.layout == 4 && this.items[i - skipped].actionId == 650) {
                    int needed = World.gameMode == 0 ? 1000 : GameScreen.thresholdsHigh[World.gameState.level];
                    if (World.gameState.score < needed || World.gameState.levelDone) {
                        this.items[i - skipped].imageIndex = 20;
                    }
                }
                // The first enabled entry becomes the selection unless an actionId 21 entry comes
                // after it.
                if (!found && this.items[i - skipped].enabled) {
                    this.selected = i - skipped;
                    found = true;
                }
                // Entry 116 is swapped for 117 while sound is off; action 19 swaps between the
                // two.
                if (this.items[i - skipped].actionId == 116 && !World.soundToggle) {
                    this.items[i - skipped].actionId = 117;
                }
                // Entry 54 is hidden and disabled on level 0; this reads World.gameState, so a
                // game state must exist when such a menu is built.
                if (this.items[i - skipped].actionId == 54 && World.gameState.level == 0) {
                    this.items[i - skipped].visible = false;
                    this.items[i - skipped].enabled = false;
                }
                // Entry 570 leads to screen 22 instead when a saved game exists, and its first
                // action becomes -1, which onAction ignores.
                if (this.items[i - skipped].actionId == 570 && World.hasSavedGame) {
                    this.items[i - skipped].targetScreen = 22;
                    this.items[i - skipped].params[0] = -1;
                }
            } else {
                skipped++;
            }
        }
        // Screen 41 always starts on its last entry.
        if (this.screenId == 41) {
            this.selected = this.items.length - 1;
        }
        // The chosen entry is marked focused; with none, selected stays -1.
        if (this.selected != -1) {
            this.items[this.selected].focused = true;
        }
    }

    /**
     * One entry per group member, showing its imageA and leading to targetScreen; the first member
     * neither owned nor locked is selected, otherwise the first one.
     */
    private void loadVector(int entryWidth, int group, int targetScreen) {
        Vector vector = World.gameState.itemGroups[group];
        this.itemCount = 0;
        this.items = new MenuItem[vector.size()];
        boolean found = false;
        for (int i = 0; i < vector.size(); i++) {
            Item item = (Item) vector.elementAt(i);
            this.items[i] = new MenuItem(MainApp.font, entryWidth, 0, item.imageA, targetScreen, item, 0);
            this.itemCount++;
            if (!found && !item.owned && !item.locked) {
                found = true;
                this.selected = i;
            }
        }
        // With an empty group items is empty and selected is 0; paint checks the length before
        // reading the selection.
        if (!found) {
            this.selected = 0;
        }
    }

    /**
     * Each owned item gets an entry leading to screen 12; bought ones stay listed but disabled.
     */
    private void loadList(int entryWidth, Vector vector) {
        this.itemCount = 0;
        boolean found = false;
        this.selected = 0;
        this.items = new MenuItem[vector.size()];
        this.availableCount = vector.size();
        for (int i = 0; i < vector.size(); i++) {
            Item item = (Item) vector.elementAt(i);
            // The item's owner is set to the current target before isBought is asked.
            item.owner = this.target;
            this.items[i] = new MenuItem(MainApp.font, entryWidth, 0, item.imageD, 12, item, 0);
            // Example: four items with the first bought give selected 1, availableCount 3 and
            // itemCount 3.
            if (item.isBought()) {
                this.items[i].enabled = false;
                this.availableCount--;
            } else {
                this.itemCount++;
                if (!found) {
                    this.selected = i;
                    found = true;
                }
            }
        }
        // When every item is bought the list becomes empty, so paint shows text 420 and update
        // drops the left label.
        if (!found) {
            this.items = new MenuItem[0];
        }
    }

    /**
     * Rebuilds the entries for a building: one range entry per slot for its cost, and a last entry
     * running action 20; it also sets right soft label 224.
     */
    public final void setBuilding(int index) {
        this.building = World.gameState.buildings[index];
        this.originX = 106;
        // Leaves one line plus spacing above the entries for the header that paint draws.
        this.originY = 50 + MainApp.font.lineHeight + this.spacing;
        this.items = new MenuItem[this.building.slotCount + 1];
        for (int slot = 0; slot < this.building.slotCount; slot++) {
            this.items[slot] = new MenuItem(MainApp.font, 123, 1, -1, -1, this.building, slot + 1);
            this.items[slot].growth = MenuItem.STYLE_C;
            // Range 0 to 50000, starting at the slot's cost, moving by 100.
            this.items[slot].setRange(107, 0, 50000, this.building.costs[slot], 100);
        }
        // The last entry runs action 20 and starts selected.
        this.items[this.building.slotCount] = new MenuItem(MainApp.font, 5, 0, 448, -1, this.building, 0);
        this.items[this.building.slotCount].params[0] = 20;
        this.selected = this.building.slotCount;
        KeyCanvas.setSoftLabel(224, 1);
    }

    /**
     * With centered the meter is centered on x.
     */
    public static void drawMeter(Graphics graphics, int x, int y, int value, int max, boolean centered, boolean fading) {
        // Draws the frame image and the icon (32 when fading, else 33), both vertically centered
        // on y, then a 3-pixel bar from the icon's right edge.
        Image image = World.images[31];
        Image icon = fading ? World.images[32] : World.images[33];
        if (centered) {
            // Shifts left by half the frame width.
            x -= image.getWidth() >> 1;
        }
        graphics.drawImage(image, x, y, Graphics.VCENTER | Graphics.LEFT);
        graphics.drawImage(icon, x, y, Graphics.VCENTER | Graphics.LEFT);
        int barX = x + icon.getWidth();
        int color;
        if (fading) {
            // max must be at least 1 and not below value, which avoids a division by zero. Other
            // values draw plain 65280.
            if (max >= 1 && max >= value) {
                // fades from green to red as the value drops
                int green = 255;
                // level runs from 510 at value 0 down to 0 at value max. Example: value 5 of 10
                // gives level 255, so red 255 and green 255; value 10 gives red 0 and green 255;
                // value 0 gives red 255 and green 0.
                int level = 510 - value * 100 / max * 510 / 100;
                int red = level > 255 ? 255 : level;
                level -= 255;
                if (level > 0) {
                    green = 255 - (level > 255 ? 255 : level);
                }
                color = red << 16 | green << 8;
            } else {
                color = 65280;
            }
        } else {
            color = 43263;
        }
        graphics.setColor(color);
        // The bar is 5 pixels per unit less one; value 4 gives 19.
        graphics.fillRect(barX + 1, y - 1, 5 * value - 1, 3);
    }

    /**
     * Draws the entries for the layout and, only on the top screen, the highlight border around
     * the selection.
     */
    public final void paintMenu(Graphics graphics) {
        int x = this.originX;
        int y = this.originY;
        int selectedHeight = 0;
        switch (this.layout) {
            // Layout 1 draws no entries here; paint shows the selected item's details instead.
            case 1:
                break;
            case 4:
                // Always five cells: a missing or hidden entry draws an empty cell.
                for (int i8 = 0; i8 < 5; i8++) {
                    if (i8 < this.items.length && this.items[i8].visible) {
                        // The selected cell swaps image while highlightOn blinks.
                        graphics.drawImage(i8 == this.selected && this.highlightOn ? World.images[13] : World.images[12], x, y, Graphics.TOP | Graphics.LEFT);
                        this.items[i8].draw(graphics, x + 1, y);
                        // The next cell starts after the width of this entry's own image, not the
                        // cell image.
                        x += World.images[this.items[i8].imageIndex].getWidth();
                    } else {
                        graphics.drawImage(World.images[12], x, y, Graphics.TOP | Graphics.LEFT);
                        x += World.images[12].getWidth();
                    }
                }
                break;
            default: {
                int drawn = 0;
                // Scrolls so the selection lands on the bottom row once past the first page.
                // Example: visibleRows 3 and selected 5 show entries 3, 4 and 5.
                int first = this.selected < this.visibleRows ? 0 : this.selected - this.visibleRows + 1;
                // Arrow images frame the list whenever it is longer than visibleRows, wherever the
                // window stands.
                if (this.items.length > this.visibleRows) {
                    graphics.drawImage(World.images[34], this.originX, y, Graphics.TOP | Graphics.HCENTER);
                    y += World.images[34].getHeight() + 1;
                }
                for (int i6 = first; i6 < this.items.length && drawn < this.visibleRows; i6++) {
                    MenuItem menuItem = this.items[i6];
                    // Hidden entries are skipped and do not use a row.
                    if (menuItem.visible) {
                        if (i6 == this.selected) {
                            this.selectedTop = y;
                        }
                        // draw returns the entry's height, which places the next row and sizes the
                        // border.
                        int height = menuItem.draw(graphics, this.originX, y);
                        y += height + this.spacing;
                        if (i6 == this.selected) {
                            selectedHeight = height;
                        }
                        drawn++;
                    }
                }
                if (this.items.length > this.visibleRows) {
                    graphics.drawImage(World.images[35], this.originX, y, Graphics.TOP | Graphics.HCENTER);
                }
                break;
            }
        }
        // Only the top screen shows the border, so screens beneath show no highlight.
        if (this.parentIndex == GameScreen.instance.slotIndex && this.selected >= 0) {
            switch (this.layout) {
                case 0:
                case 2:
                    if (this.selected >= 0) {
                        MenuItem menuItem2 = this.items[this.selected];
                        if (this.highlightOn) {
                            int i9 = this.originX;
                            // Shape 2 entries are drawn centered, so the border starts half their
                            // width left of originX.
                            if (menuItem2.shape == 2) {
                                i9 = this.originX - (menuItem2.width() >> 1);
                            }
                            // The border reaches 4 pixels left of the entry, 3 to the right and 1
                            // above.
                            GameScreen.drawBorder(graphics, i9 - 4, this.selectedTop - 1, menuItem2.width() + 8 - 1, selectedHeight + 1, 3);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws screen 13's and 14's lists or their summary, only after panel slot 0 has settled.
     */
    public final void paintPanel(Graphics graphics) {
        if (!GameScreen.isSlotSettled(0)) {
            return;
        }
        // selected 0 to 2 shows that list of slotLists; 3 shows the money summary.
        if (this.selected < 3) {
            // Rows start below the arrow image's height under y 49; each row is three text lines
            // plus 1 pixel.
            int height = 49 + World.images[34].getHeight();
            // Width to the right of x 38, used to center the arrows and the empty text.
            int i2 = MainApp.screenWidth - 38;
            for (int i3 = 0; i3 < this.lineCount; i3++) {
                graphics.setColor(16506240);
                graphics.fillRect(37, height + i3 * (MainApp.font.lineHeight * 3 + 1), MainApp.screenWidth - 37, 1);
            }
            Vector vector = World.gameState.slotLists[this.selected];
            // The up arrow shows when rows are scrolled off the top, but not while stepping.
            if (this.listOffset > 0 && !this.scrolling) {
                graphics.drawImage(World.images[34], 38 + (i2 >> 1), height, Graphics.BOTTOM | Graphics.HCENTER);
            }
            // An empty list shows text 235 centered, one line down.
            if (vector.size() == 0) {
                int textY = height + MainApp.font.lineHeight;
                MainApp.font.centered = true;
                MainApp.font.drawStringIndex(graphics, 38 + (i2 >> 1), textY, 235, 0);
                MainApp.font.centered = false;
                return;
            }
            // At most three rows are drawn, from listOffset on.
            int i4 = this.listOffset;
            for (int i5 = 0; i5 < 3 && i4 < vector.size(); i5++, i4++) {
                ((Item) vector.elementAt(i4)).draw(graphics, 38, height + 1);
                height += 1 + MainApp.font.lineHeight * 3;
            }
            // The down arrow shows when more than three rows remain from listOffset.
            if (vector.size() - this.listOffset > 3 && !this.scrolling) {
                graphics.drawImage(World.images[35], 38 + (i2 >> 1), height + 2, Graphics.TOP | Graphics.HCENTER);
            }
        } else {
            // Summary: a title, then the end amount, the start amount and the size of the change,
            // each number right-aligned against x 154.
            int titleY = 49 + (MainApp.font.lineHeight >> 1);
            int start = World.gameState.cashStart;
            // Screen 13 compares against planResult, the others against dayResult. The sign of the
            // difference picks text 233 or 39 below.
            int end = this.screenId == 13 ? World.gameState.planResult : World.gameState.dayResult;
            // Example: start 1000 and end 800 give change -200 and absolute 200, drawn with text
            // 233.
            int change = end - start;
            int absolute = change <= 0 ? -change : change;
            MainApp.font.centered = true;
            if (this.screenId == 13) {
                MainApp.font.drawStringIndex(graphics, 108, titleY, 230, 0);
            } else {
                MainApp.font.drawStringIndex(graphics, 108, titleY, 231, 0);
            }
            MainApp.font.centered = false;
            int endY = titleY + MainApp.font.lineHeight + (MainApp.font.lineHeight >> 1);
            MainApp.font.drawStringIndex(graphics, 62, endY, 232, 0);
            // Each number is placed in bufferA as abbreviation slot 1 before its text is measured
            // and drawn.
            MainApp.font.formatIntWithSeparator(end, bufferA, true, 0);
            MainApp.font.abbreviations[1] = bufferA;
            MainApp.font.drawStringIndex(graphics, 154 - MainApp.font.getStringWidth(39) - 1, endY, 39, 0);
            int startY = endY + MainApp.font.lineHeight;
            MainApp.font.drawStringIndex(graphics, 62, startY, 228, 0);
            MainApp.font.formatIntWithSeparator(start, bufferA, true, 0);
            MainApp.font.abbreviations[1] = bufferA;
            MainApp.font.drawStringIndex(graphics, 154 - MainApp.font.getStringWidth(39) - 1, startY, 39, 0);
            int changeY = startY + (MainApp.font.lineHeight + (MainApp.font.lineHeight >> 1));
            MainApp.font.drawStringIndex(graphics, 62, changeY, 229, 0);
            MainApp.font.formatIntWithSeparator(absolute, bufferA, true, 0);
            MainApp.font.abbreviations[1] = bufferA;
            int changeTextId = change < 0 ? 233 : 39;
            MainApp.font.drawStringIndex(graphics, 154 - MainApp.font.getStringWidth(changeTextId) - 1, changeY, changeTextId, 0);
            // Screen 14 adds three bars comparing levelCosts with prevStats, both passed through
            // World.scale with the 88-pixel track width.
            if (this.screenId == 14) {
                int i14 = changeY + (MainApp.font.lineHeight + (MainApp.font.lineHeight >> 1));
                int[] scale = World.scale(World.levelCosts, 88);
                int[] scale2 = World.scale(World.gameState.prevStats, 88);
                for (int i15 = 0; i15 < 3; i15++) {
                    int i16 = scale[i15];
                    // The bar always ends at the current value, and its last |difference| pixels
                    // show the change. Example: current 50, previous 60: base colour to 40, then
                    // red over 40..50. Current 60, previous 50: base colour to 60, then green over
                    // 50..60.
                    int i17 = scale[i15] - scale2[i15];
                    if (i17 < 0) {
                        i16 += i17;
                        i17 = -i17;
                    }
                    MainApp.font.drawStringIndex(graphics, 41, i14, World.labelIds[i15 + 1], 0);
                    graphics.setColor(0);
                    graphics.fillRect(84, i14 + (MainApp.font.lineHeight >> 1) - 2, 88, 5);
                    graphics.setColor(44799);
                    graphics.fillRect(84, i14 + (MainApp.font.lineHeight >> 1) - 2, i16, 5);
                    // A negative start is clamped to 0 before the change segment is drawn.
                    if (i16 < 0) {
                        i16 = 0;
                    }
                    // Red marks a drop from the previous value, drawn after the base bar; green
                    // marks a rise, drawn over the base bar's end.
                    if (scale2[i15] > scale[i15]) {
                        graphics.setColor(16711680);
                        graphics.fillRect(84 + i16, i14 + (MainApp.font.lineHeight >> 1) - 2, i17, 5);
                    } else {
                        graphics.setColor(65280);
                        graphics.fillRect(84 + i16 - i17, i14 + (MainApp.font.lineHeight >> 1) - 2, i17, 5);
                    }
                    graphics.setColor(16506240);
                    // The outline sits one pixel outside the 88-pixel track.
                    graphics.drawRect(83, i14 + (MainApp.font.lineHeight >> 1) - 2 - 1, 89, 6);
                    i14 += MainApp.font.lineHeight;
                }
            }
        }
    }

    /**
     * Runs each action code of an entry's params in order, so entries chain effects such as 40
     * then 15.
     */
    public final void onActions(MenuItem menuItem, int[] actions, Object data) {
        for (int i = 0; i < actions.length; i++) {
            onAction(menuItem, actions[i], data);
        }
    }

    /**
     * Applies one action code; only codes that break out of the switch (30, and 37 when the level
     * is above 0) clear the soft labels at the end. Unknown codes, -1 among them, do nothing.
     */
    public void onAction(MenuItem menuItem, int action, Object data) {
        switch (action) {
            // Detaches the sub-item and rebuilds this screen, which then offers the other choice
            // set.
            case 0:
                this.target.detach();
                buildItems();
                GameScreen.instance.hasPrompt = true;
                GameScreen.instance.clearOverlay(241);
                return;
            case 1: {
                // buy's result picks the outcome: 0 bought, 2 the item is taken out of group 1, 1
                // a plain message, anything else a message with the item's limit.
                int result = this.target.buy(this.target.cost);
                if (result == 0) {
                    // Rebuilds the list below and this screen so both reflect the purchase.
                    if (GameScreen.instance.slotIndex >= 1) {
                        GameScreen.instance.slots[GameScreen.instance.slotIndex - 1].buildItems();
                    }
                    buildItems();
                    GameScreen.instance.dirtyOverlay = true;
                    // In the tutorial the purchase hands text 633 with 45 to setSlotPosition and
                    // advances the stage instead of calling navigateTo(-2).
                    if (World.gameMode == 0 && World.gameState.level == 0) {
                        GameScreen.instance.setSlotPosition(45, 633, -1, -1);
                        GameScreen.instance.setHighlight(-1);
                        World.stage++;
                    } else {
                        GameScreen.instance.navigateTo(-2);
                    }
                    GameScreen.instance.clearOverlay(236);
                } else if (result == 2) {
                    // The first group-1 item with the same id is removed, then screen 3 is opened
                    // and the top screen rebuilt.
                    for (int i1 = 0; i1 < World.gameState.itemGroups[1].size(); i1++) {
                        if (((Item) World.gameState.itemGroups[1].elementAt(i1)).id == this.target.id) {
                            World.gameState.itemGroups[1].removeElementAt(i1);
                            break;
                        }
                    }
                    GameScreen.instance.navigateTo(3);
                    if (GameScreen.instance.slotIndex >= 0) {
                        GameScreen.instance.slots[GameScreen.instance.slotIndex].buildItems();
                    }
                    GameScreen.instance.clearOverlay(574);
                } else if (result == 1) {
                    GameScreen.instance.clearOverlay(242);
                } else {
                    GameScreen.instance.setOverlay(573, this.target.limit, -1);
                }
                GameScreen.instance.dirtyOverlay = true;
                return;
            }
            case 2:
            case 3: {
                // apply result 0 returns to screen 1; 4 opens screen 38 with text 614 as
                // currentId, minY and maxY before it prepares; others show a message.
                this.picked = (Item) data;
                int result = this.target.apply(this.picked);
                if (result == 0) {
                    GameScreen.instance.navigateTo(1);
                    GameScreen.instance.refresh();
                    GameScreen.instance.clearOverlay(240);
                } else if (result == 4) {
                    GameScreen.instance.navigateTo(38);
                    int current = GameScreen.instance.slotIndex;
                    GameScreen.instance.slots[current].currentId = 614;
                    GameScreen.instance.slots[current].minY = 614;
                    GameScreen.instance.slots[current].maxY = 614;
                } else {
                    GameScreen.instance.clearOverlay(242);
                }
                GameScreen.instance.dirtyOverlay = true;
                return;
            }
            case 8:
                // Success marks the target upgraded; in the tutorial text 632 is handed over and
                // the stage advances, otherwise play returns to screen 1.
                this.picked = (Item) data;
                if (this.target.apply(this.picked) == 0) {
                    this.target.upgraded = true;
                    GameScreen.instance.dirtyOverlay = true;
                    if (World.gameMode == 0 && World.gameState.level == 0) {
                        GameScreen.instance.setSlotPosition(45, 632, -1, -1);
                        GameScreen.instance.setHighlight(-1);
                        World.stage++;
                    } else {
                        GameScreen.instance.navigateTo(1);
                    }
                    GameScreen.instance.clearOverlay(240);
                    return;
                }
                GameScreen.instance.clearOverlay(242);
                return;
            case 10:
                // As action 8 without the upgraded mark, with tutorial text 634.
                this.picked = (Item) data;
                if (this.target.apply(this.picked) == 0) {
                    GameScreen.instance.dirtyOverlay = true;
                    if (World.gameMode == 0 && World.gameState.level == 0) {
                        GameScreen.instance.setSlotPosition(45, 634, -1, -1);
                        GameScreen.instance.setHighlight(-1);
                        World.stage++;
                    } else {
                        GameScreen.instance.navigateTo(1);
                    }
                    GameScreen.instance.clearOverlay(240);
                    return;
                }
                GameScreen.instance.clearOverlay(242);
                return;
            case 11:
                // Finishing the level is refused once it is done (overlay 597) or while the score
                // is short (overlay 598 with the target).
                if (World.gameState.levelDone) {
                    GameScreen.instance.clearOverlay(597);
                    return;
                }
                // In mode 0 a score of 1000 suffices even below the level target. Example: target
                // 2000 and score 1200 pass in mode 0 and are refused in other modes.
                if (World.gameState.score < GameScreen.thresholdsHigh[World.gameState.level] && (World.gameMode != 0 || World.gameState.score < 1000)) {
                    GameScreen.instance.setOverlay(598, GameScreen.thresholdsHigh[World.gameState.level], -1);
                    return;
                }
                // Starts the timeout and marks the level done.
                GameScreen.startTimeout();
                World.gameState.levelDone = true;
                HandUtil.pending = false;
                return;
            case 12:
                // 12 and 13 set or clear the target's equipped flag.
                this.target.equipped = true;
                return;
            case 13:
                this.target.equipped = false;
                return;
            case 15:
                // makes the current screen the root of the stack
                GameScreen.instance.slots[0] = GameScreen.instance.slots[GameScreen.instance.slotIndex];
                // The new root's parentIndex becomes 0 to match its position; every other stack
                // slot is cleared, and panel slots 0 to 3 are reset.
                GameScreen.instance.slots[GameScreen.instance.slotIndex].parentIndex = 0;
                GameScreen.instance.slotIndex = 0;
                for (int i2 = 1; i2 < GameScreen.instance.slots.length; i2++) {
                    GameScreen.instance.slots[i2] = null;
                }
                GameScreen.instance.slots[0].enabledFlag = true;
                GameScreen.instance.dirtyFrame = true;
                for (int i2 = 0; i2 < 4; i2++) {
                    GameScreen.instance.resetSlot(i2);
                }
                return;
            case 16:
                // Starts a new game from scratch: a fresh World, statics reset, art reloaded for
                // loadMode 0 with errors ignored, tutorial stage 5, then state 6.
                MainApp.instance.world = new World();
                World.resetAll();
                MainApp.instance.world.newGame();
                World.initialized = true;
                World.loadMode = 0;
                try {
                    MainApp.reloadAll();
                } catch (Throwable e) {
                }
                World.stage = 5;
                GameScreen.hud.loadStats();
                GameScreen.instance.setHighlight(-1);
                GameScreen.instance.clearOverlay(-1);
                GameScreen.instance.pendingCommands = GameScreen.menuItems;
                World.showHelp = true;
                GameScreen.instance.setState(6);
                return;
            case 18:
                try {
                    // Any Throwable from quitting is swallowed.
                    MainApp.quit();
                    return;
                } catch (Throwable e) {
                    return;
                }
            case 19: {
                // Entry 20 turns sound on, entry 21 turns it off, any other entry flips it.
                World.soundToggle = this.items[this.selected].actionId == 20 ? true : this.items[this.selected].actionId != 21 && !World.soundToggle;
                if (World.soundToggle) {
                    if (MidiPlayer.soundsEnabled) {
                        MainApp.midi.setEnabled(true);
                    }
                    // The entry becomes 116 when on and 117 when off, the same pair loadMenu uses,
                    // so its label follows the setting.
                    this.items[this.selected].actionId = 116;
                } else {
                    if (MidiPlayer.soundsEnabled) {
                        MainApp.midi.stop();
                        MainApp.midi.setEnabled(false);
                    }
                    this.items[this.selected].actionId = 117;
                }
                if (MidiPlayer.soundsEnabled) {
                    // Sound 1 plays when turning on from a menu whose first entry is 570;
                    // otherwise sound 3.
                    if (World.soundToggle && this.items[0].actionId == 570) {
                        MainApp.midi.playOnce(1);
                    } else {
                        MainApp.midi.playOnce(3);
                    }
                }
                World.saveSettings();
                return;
            }
            case 20:
                // Collects the building and clears the selection so no entry stays highlighted.
                this.building.collect();
                this.selected = -1;
                GameScreen.instance.dirtyFrame = true;
                GameScreen.instance.dirtyBackground = true;
                GameScreen.instance.dirtyOverlay = true;
                return;
            case 30:
                // Sets state 1 and, by breaking, clears the soft labels.
                GameScreen.instance.setState(1);
                break;
            case 31:
                // Outside mode 0, counts owned items whose owned flag is false; if none remain,
                // screen 40 opens.
                if (World.gameMode != 0) {
                    this.availableCount = World.gameState.ownedItems.size();
                    for (int i1 = 0; i1 < World.gameState.ownedItems.size(); i1++) {
                        if (((Item) World.gameState.ownedItems.elementAt(i1)).owned) {
                            this.availableCount--;
                        }
                    }
                    if (this.availableCount == 0) {
                        GameScreen.instance.navigateTo(40);
                        return;
                    }
                }
                return;
            case 32: {
                // The entry's actionId is the language code; a change reloads the texts and art,
                // and the logo passed to unloadImages is loaded again after reloadAll and the bar
                // height taken from it.
                if (World.language != this.items[this.selected].actionId) {
                    World.language = this.items[this.selected].actionId;
                    MainApp.setLanguage(World.language);
                    System.err.println("Unloading and reloading images...");
                    World.unloadImages(new int[]{GameScreen.iconTable[Settings.logoIndex]});
                    try {
                        MainApp.reloadAll();
                    } catch (Throwable e) {
                    }
                    World.loadImage(GameScreen.iconTable[Settings.logoIndex]);
                    GameScreen.barHeight = World.images[GameScreen.iconTable[Settings.logoIndex]].getHeight();
                    // Layout-0 origins depend on the bar height, so all ten stack slots are moved;
                    // other screens in the stack get the same y.
                    for (int i1 = 0; i1 < 10; i1++) {
                        if (GameScreen.instance.slots[i1] != null) {
                            GameScreen.instance.slots[i1].originY = GameScreen.barHeight + (GameScreen.barHeight >> 2);
                        }
                    }
                }
                World.saveSettings();
                return;
            }
            case 33:
                // Hands text 652 with 17 to setSlotPosition, then makes the top screen the root.
                GameScreen.instance.setSlotPosition(17, 652, -1, -1);
                onAction(null, 15, null);
                return;
            case 34: {
                // openUrl result 2 quits through action 18; other results are only logged.
                int result = KeyCanvas.openUrl(MainApp.moreGamesUrl);
                if (result == 2) {
                    System.out.println("expect to exit");
                    onAction(null, 18, null);
                    return;
                }
                if (result == 0) {
                    System.out.println("URL Disabled");
                } else {
                    System.out.println(new StringBuffer().append("something else : ").append(result).toString());
                }
                return;
            }
            case 35: {
                // Opens screen 38 with text 603 and lowers every panel slot.
                GameScreen.instance.navigateTo(38);
                for (int i1 = 0; i1 < GameScreen.slotStates.length; i1++) {
                    GameScreen.instance.markSlotAsDown(i1);
                }
                int current = GameScreen.instance.slotIndex;
                GameScreen.instance.slots[current].currentId = 603;
                GameScreen.instance.slots[current].minY = 603;
                GameScreen.instance.slots[current].maxY = 603;
                return;
            }
            case 36:
                GameScreen.instance.isExiting = false;
                return;
            case 37:
                // Opens screen 41 only above level 0; the soft labels are then cleared.
                if (World.gameState.level > 0) {
                    GameScreen.instance.navigateTo(41);
                    break;
                }
                return;
            case 38:
                // With money, clears the overlay and opens screen 50 to drain it.
                if (World.gameState.money > 0) {
                    GameScreen.instance.clearOverlay(-1);
                    GameScreen.instance.navigateTo(50);
                    return;
                }
                // With no money there is nothing to drain: screen 50 opens already done and
                // restarts at once.
                GameScreen.instance.navigateTo(50);
                ((GameScreen2) GameScreen.instance.slots[GameScreen.instance.slotIndex]).done = true;
                return;
            case 39:
                // Outside mode 0, counts items in groups 0 to 2 neither owned nor locked; if none
                // remain, screen 40 opens.
                if (World.gameMode != 0) {
                    this.totalOwned = 0;
                    for (int i1 = 0; i1 < 3; i1++) {
                        for (int i2 = 0; i2 < World.gameState.itemGroups[i1].size(); i2++) {
                            Item item = (Item) World.gameState.itemGroups[i1].elementAt(i2);
                            if (!item.owned && !item.locked) {
                                this.totalOwned++;
                            }
                        }
                    }
                    if (this.totalOwned == 0) {
                        GameScreen.instance.navigateTo(40);
                        return;
                    }
                }
                return;
            case 40: {
                // inserts the entered name into the high score table
                for (int i1 = 0; i1 < World.scoreSlot; i1++) {
                    // The table is ascending: entries below the slot shift down one place,
                    // dropping index 0. Example: [10, 20, 30, 40, 50] with score 35 in slot 2
                    // becomes [20, 30, 35, 40, 50].
                    World.highScores[i1] = World.highScores[i1 + 1];
                    World.highScoreNames[i1] = World.highScoreNames[i1 + 1];
                }
                World.highScores[World.scoreSlot] = World.finalScore;
                // The name is the label of entry 1 on this screen, padded with spaces to at least
                // three characters.
                String name = GameScreen.instance.slots[this.parentIndex].items[1].label;
                int padding = 3 - name.length();
                for (int i2 = 0; i2 < padding; i2++) {
                    name += " ";
                }
                World.highScoreNames[World.scoreSlot] = name;
                World.saveHighScores();
                // The screen just opened above this one is rebuilt so it reads the new table.
                GameScreen.instance.slots[this.parentIndex + 1].buildItems();
                return;
            }
            case 41:
                // Resets the view and all panel slots, then opens screen 16.
                GameScreen.instance.resetView();
                for (int i1 = 0; i1 < GameScreen.slotStates.length; i1++) {
                    GameScreen.instance.resetSlot(i1);
                }
                GameScreen.instance.navigateTo(16);
                return;
            case 42:
                // Only with autoplay unlocked: opens screen 44 in state 3 and makes it the root.
                if (World.autoplayUnlocked) {
                    GameScreen.instance.navigateTo(44);
                    GameScreen.instance.setState(3);
                    onAction(null, 15, null);
                    GameScreen.instance.dirtyFrame = true;
                    GameScreen.instance.dirtyBackground = true;
                    return;
                }
                return;
            case 43:
                // Marks the score as shown for screen 23's confirm; with money left, writes the
                // amount into bufferC for text 649, otherwise text 648 is handed over.
                World.scoreShown = true;
                if (World.gameState.money > 0) {
                    MainApp.font.formatInt(World.gameState.money, bufferC, 0);
                    GameScreen.instance.setSlotPosition(23, 649, -1, -1);
                    return;
                }
                GameScreen.instance.setSlotPosition(23, 648, -1, -1);
                return;
            case 44:
                // Raises the alert flag and returns to screen 1, whose update then opens screen
                // 14.
                GameScreen.instance.hasAlert = true;
                GameScreen.instance.navigateTo(1);
                return;
            default:
                return;
        }
        KeyCanvas.clearSoftLabels();
    }

    public final void drawScrollBar(Graphics graphics, int x, int y, int height, int total, int visible) {
        // Draws nothing unless total exceeds visible, which also keeps total - visible above 0 for
        // the division below.
        if (total > visible) {
            Image image = World.images[77];
            int half = image.getHeight() >> 1;
            int width = image.getWidth();
            // Each cap is one and a half image heights, filled at both ends of the bar.
            int capHeight = (half << 1) + half;
            int top = y;
            int bottom = top + height;
            graphics.setColor(10059849);
            graphics.fillRect(x, top, width, capHeight);
            graphics.fillRect(x, bottom - capHeight, width, capHeight);
            graphics.drawLine(x, top, x, bottom - 1);
            graphics.drawLine(x + width - 1, top, x + width - 1, bottom - 1);
            int track = height - (capHeight << 1);
            int trackTop = top + capHeight;
            // Thumb length is the track's share for the visible lines.
            int thumb = track * visible / total;
            if (thumb <= 0) {
                thumb = 0;
            }
            // The position is taken in whole percent of the scroll range. Example: height 139 and
            // an 8-pixel image give cap 12 and track 115; total 20 and visible 10 give thumb 57,
            // and listOffset 5 gives 50 percent, so y = top + 12 + 29.
            int thumbY = trackTop + this.listOffset * 100 / (total - visible) * (track - thumb) / 100;
            graphics.setColor(16505465);
            graphics.fillRect(x, thumbY, width, thumb);
            // Clipping shows the upper half of image 77 just below the top and its lower half just
            // above the bottom.
            graphics.setClip(x, y + half, width, half);
            graphics.drawImage(image, x, y + half, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(x, bottom - (half << 1), width, half);
            graphics.drawImage(image, x, bottom - (half << 1) - half, Graphics.TOP | Graphics.LEFT);
            // The clip is reset to the full screen for the draws that follow.
            graphics.setClip(0, 0, MainApp.screenWidth, MainApp.screenHeight);
        }
    }

    public final void paint(Graphics graphics) {
        // A list screen that an entry left for another screen is not drawn under the one on top,
        // and the play screen's bar only while the game is played (not under the in-game menu).
        if ((this.layout == 0 || this.layout == 2) && !this.enabledFlag || this.screenId == 1 && !World.canPlay) {
            return;
        }
        // Each case either returns after its own drawing or breaks to paintMenu.
        switch (this.screenId) {
            case 2:
            case 4:
            case 8:
            case 10:
            case 12:
            case 18:
            case 40:
                // Panel lists draw only once slot 3 has settled.
                if (GameScreen.isSlotSettled(3)) {
                    break;
                }
                return;
            case 3:
            case 7:
            case 9: {
                // An empty group shows text 235 instead of an item.
                if (this.items.length == 0) {
                    if (GameScreen.isSlotSettled(2)) {
                        MainApp.font.centered = true;
                        MainApp.font.drawStringIndex(graphics, 106, COL_2 + (MainApp.font.lineHeight >> 1), 235, 0);
                        MainApp.font.centered = false;
                    }
                    return;
                }
                MenuItem current = this.items[this.selected];
                Item item = current.item;
                if (GameScreen.isSlotSettled(2)) {
                    // The position counter (selection out of the group size) shows only on the top
                    // screen.
                    if (GameScreen.instance.slotIndex == this.parentIndex) {
                        item.drawInfo(graphics, 39, COL_2, 137, this.selected + 1, World.gameState.itemGroups[item.group].size());
                    } else {
                        item.drawInfo(graphics, 39, COL_2, 137, 0, 0);
                    }
                    // Arrows show only with more than one entry; update blinks them through
                    // showIconA and showIconB.
                    if (this.showArrows && this.items.length > 1) {
                        if (this.showIconA) {
                            graphics.drawImage(World.images[54], 39, COL_2, Graphics.TOP | Graphics.LEFT);
                        }
                        if (this.showIconB) {
                            graphics.drawImage(World.images[53], 176, COL_2, Graphics.TOP | Graphics.RIGHT);
                        }
                    }
                }
                // The sub-item's details go in the slot-1 area once that panel has settled.
                if (item.subItem != null && GameScreen.isSlotSettled(1)) {
                    item.subItem.drawInfo(graphics, 39, COL_1, 137, 0, 0);
                }
                return;
            }
            case 11:
                if (GameScreen.isSlotSettled(1)) {
                    if (this.items.length == 0) {
                        MainApp.font.centered = true;
                        MainApp.font.drawStringIndex(graphics, 106, COL_1, 420, 0);
                        MainApp.font.centered = false;
                        return;
                    }
                    MenuItem current = this.items[this.selected];
                    // The shown position counts the earlier owned items without a receiver, plus
                    // one; the total is availableCount.
                    int number = 0;
                    for (int i1 = 0; i1 != this.selected && i1 < World.gameState.ownedItems.size(); i1++) {
                        if (((Item) World.gameState.ownedItems.elementAt(i1)).receiver == null) {
                            number++;
                        }
                    }
                    current.item.drawInfo(graphics, 39, COL_1, 137, number + 1, this.availableCount);
                    if (this.showArrows && this.itemCount > 1) {
                        if (this.showIconA) {
                            graphics.drawImage(World.images[54], 39, COL_1, Graphics.TOP | Graphics.LEFT);
                        }
                        if (this.showIconB) {
                            graphics.drawImage(World.images[53], 176, COL_1, Graphics.TOP | Graphics.RIGHT);
                        }
                    }
                    return;
                }
                return;
            case 13:
            case 14:
                paintMenu(graphics);
                paintPanel(graphics);
                return;
            case 15:
            case 39:
                // Frame sized to the list: 8 pixels left of its left edge, 16 pixels wider and 14
                // taller than the rows.
                GameScreen.drawFrame(graphics, this.originX - (this.width >> 1) - 6 - 2, this.originY - 6 - 1, this.width + 12 + 4,
                        this.items.length * (MainApp.font.lineHeight + this.spacing) + 12 + 2);
                break;
            case 17: {
                boolean hasExample = false;
                if (this.modeCode != 0) {
                    hasExample = true;
                }
                // The page counter is drawn with a whole-screen line limit; the text box below
                // then uses scrollLimit.
                MainApp.font.maxLines = MainApp.screenHeight / MainApp.font.lineHeight;
                MainApp.font.wrapWidth = MainApp.screenWidth - 1 - 6;
                // The box holds scrollLimit lines plus 12 pixels of padding, as recalcScroll sized
                // it.
                int boxHeight = this.scrollLimit * (MainApp.font.lineHeight + MainApp.font.lineSpacing) + 12;
                GameScreen.drawFrame(graphics, 1, MainApp.headerPanel.height, MainApp.screenWidth - 2, boxHeight);
                // Example: minY 600, maxY 604 and currentId 602 put 3 in slot 1 and 5 in slot 2,
                // and both arrows show.
                if (this.maxY - this.minY > 0) {
                    // page counter with arrows
                    MainApp.font.centered = true;
                    MainApp.font.formatInt(this.currentId - this.minY + 1, bufferA, 0);
                    MainApp.font.formatInt(this.maxY - this.minY + 1, bufferB, 0);
                    MainApp.font.abbreviations[1] = bufferA;
                    MainApp.font.abbreviations[2] = bufferB;
                    MainApp.font.drawStringIndex(graphics, MainApp.screenWidth >> 1, 1, 445, 0);
                    MainApp.font.centered = false;
                    if (this.currentId > this.minY) {
                        graphics.drawImage(World.images[54], (MainApp.screenWidth >> 1) - (MainApp.font.getStringWidth(445) >> 1) - 2, 1 + (MainApp.font.lineHeight >> 1),
                                Graphics.VCENTER | Graphics.RIGHT);
                    }
                    if (this.currentId < this.maxY) {
                        graphics.drawImage(World.images[53], (MainApp.screenWidth >> 1) + (MainApp.font.getStringWidth(445) >> 1) + 2, 1 + (MainApp.font.lineHeight >> 1),
                                Graphics.VCENTER | Graphics.LEFT);
                    }
                }
                drawScrollBar(graphics, MainApp.screenWidth - 1 - 6 - scrollBarW, MainApp.headerPanel.height + 6, boxHeight - 12, this.textHeight, this.scrollLimit);
                switch (this.currentId) {
                    // Text 548 fills its slots with the app version and name.
                    case 548:
                        BitmapFont.copyString(MainApp.appVersion, bufferA, 0);
                        MainApp.font.abbreviations[1] = bufferA;
                        BitmapFont.copyString(MainApp.appName, bufferB, 0);
                        MainApp.font.abbreviations[2] = bufferB;
                        break;
                    default:
                        break;
                }
                MainApp.font.wrapWidth = MainApp.screenWidth - 1 - 6 - scrollBarW - 1;
                MainApp.font.maxLines = this.scrollLimit;
                MainApp.font.drawStringIndex(graphics, 7, MainApp.headerPanel.height + 6, this.currentId, this.textFlag);
                // Full-width wrapping is restored before the example box.
                MainApp.font.wrapWidth = MainApp.screenWidth;
                if (hasExample) {
                    int exampleY = MainApp.headerPanel.height + boxHeight + 6;
                    // Example boxes use hand-built items with fixed values; their heights match
                    // what recalcScroll reserved for each mode.
                    Item sample = new Item(4);
                    sample.imageD = 253;
                    sample.quantity = 5;
                    sample.variant = 1;
                    switch (this.modeCode) {
                        case 2:
                        case 8: {
                            Item example = new Item(2);
                            example.imageA = 336;
                            example.imageB = 366;
                            example.imageC = 407;
                            example.count = 1;
                            example.tier = 1;
                            example.baseAmount = 500;
                            example.steps = 1;
                            // The box is three quarters of the screen wide, centered, directly
                            // below the text box.
                            int boxWidth = 3 * (MainApp.screenWidth >> 2);
                            GameScreen.drawFrame(graphics, (MainApp.screenWidth >> 1) - (boxWidth >> 1), MainApp.headerPanel.height + boxHeight, boxWidth, (MainApp.font.lineHeight + 2) * 3 + 12);
                            example.drawDetail(graphics, (MainApp.screenWidth >> 1) - (boxWidth >> 1) + 6, exampleY, boxWidth - 12, 0, 0, 2);
                            // Mode 2 marks the third row, as wide as image 31 plus 4; mode 8 draws
                            // the same box without the mark.
                            if (this.modeCode == 2) {
                                int markY = exampleY + (MainApp.font.lineHeight + 2) * 2;
                                graphics.setColor(16711680);
                                graphics.drawRect((MainApp.screenWidth >> 1) - (World.images[31].getWidth() >> 1) - 2, markY - 2, World.images[31].getWidth() + 4, MainApp.font.lineHeight);
                            }
                            return;
                        }
                        case 4: {
                            int boxWidth = 3 * (MainApp.screenWidth >> 2);
                            // Mode 4 shows the sample item and marks its third row.
                            GameScreen.drawFrame(graphics, (MainApp.screenWidth >> 1) - (boxWidth >> 1), MainApp.headerPanel.height + boxHeight, boxWidth, (MainApp.font.lineHeight + 2 << 2) + 12);
                            sample.drawDetail(graphics, (MainApp.screenWidth >> 1) - (boxWidth >> 1) + 6, exampleY, boxWidth - 12, 0, 0, 2);
                            graphics.setColor(16711680);
                            int markY = exampleY + (MainApp.font.lineHeight + 2) * 2;
                            graphics.drawRect((MainApp.screenWidth >> 1) - (World.images[31].getWidth() >> 1) - 2, markY, World.images[31].getWidth() + 4, MainApp.font.lineHeight);
                            return;
                        }
                        case 6: {
                            Item example = new Item(0);
                            example.tier = 1;
                            example.typeIndex = 0;
                            example.imageA = Item.imageTable[example.tier - 1][example.typeIndex][0];
                            example.maxValue = 50;
                            example.currentValue = 50;
                            example.fillLevel = 25;
                            int boxWidth = 3 * (MainApp.screenWidth >> 2);
                            // Mode 6 shows a group-0 example with fillLevel 25 of 50 and no mark.
                            GameScreen.drawFrame(graphics, (MainApp.screenWidth >> 1) - (boxWidth >> 1), MainApp.headerPanel.height + boxHeight, boxWidth, (MainApp.font.lineHeight + 2) * 5 + 12);
                            example.drawDetail(graphics, (MainApp.screenWidth >> 1) - (boxWidth >> 1) + 6, exampleY, boxWidth - 12, 0, 0, 2);
                            return;
                        }
                        case 7: {
                            Item example = new Item(1);
                            example.imageA = 302;
                            example.imageB = 337;
                            example.tier = 2;
                            example.price = 1000;
                            example.duration = 2;
                            example.currentValue = 50;
                            example.cost = 85;
                            int boxWidth = 3 * (MainApp.screenWidth >> 2);
                            GameScreen.drawFrame(graphics, (MainApp.screenWidth >> 1) - (boxWidth >> 1), MainApp.headerPanel.height + boxHeight, boxWidth, (MainApp.font.lineHeight + 2) * 4 + 12);
                            example.drawDetail(graphics, (MainApp.screenWidth >> 1) - (boxWidth >> 1) + 6, exampleY, boxWidth - 12, 0, 0, 2);
                            int markY = exampleY + (MainApp.font.lineHeight + 2) * 2;
                            graphics.setColor(16711680);
                            // Mode 7 marks the third row across the box width.
                            graphics.drawRect((MainApp.screenWidth >> 1) - (boxWidth >> 1) + 3, markY, boxWidth - 6, MainApp.font.lineHeight);
                            return;
                        }
                        default:
                            return;
                    }
                }
                return;
            }
            case 19:
            case 20:
                // Entries draw once the screen's panel has settled, with the building header above
                // them.
                if (GameScreen.isSlotSettled(this.slotIds[0])) {
                    paintMenu(graphics);
                    this.building.drawHeader(graphics, this.originX, this.originY - MainApp.font.lineHeight - this.spacing, this.spacing, 123);
                    return;
                }
                return;
            case 23:
            case 45:
                if (GameScreen.isSlotSettled(0)) {
                    // Text area with its scroll bar at the right edge; the wrap width leaves room
                    // for the bar.
                    drawScrollBar(graphics, MainApp.screenWidth - 1 - scrollBarW, 51, 139, this.textHeight, this.scrollLimit);
                    MainApp.font.wrapWidth = MainApp.screenWidth - 1 - scrollBarW - 1;
                    MainApp.font.maxLines = this.scrollLimit;
                    // Text 649 shows the money written by action 43.
                    if (this.currentId == 649) {
                        MainApp.font.abbreviations[1] = bufferC;
                    }
                    MainApp.font.drawStringIndex(graphics, 39, 50, this.currentId, this.textFlag);
                    MainApp.font.wrapWidth = MainApp.screenWidth;
                    return;
                }
                return;
            case 38:
                GameScreen.drawFrame(graphics, this.boxX, this.boxY, this.boxW, this.boxH);
                if (this.minY >= 0) {
                    MainApp.font.abbreviations[2] = MainApp.font.getBytes(this.minY);
                }
                MainApp.font.formatInt(this.maxY, bufferA, 0);
                MainApp.font.abbreviations[1] = bufferA;
                // The whole text is drawn with the wrap width prepare measured with, so it fits
                // the computed box.
                MainApp.font.maxLines = 100;
                MainApp.font.wrapWidth = this.boxX + this.boxW - 6;
                MainApp.font.drawStringIndex(graphics, this.boxX + 6, this.boxY + 6, this.currentId, 0);
                paintMenu(graphics);
                MainApp.font.wrapWidth = MainApp.screenWidth;
                return;
            case 41:
                // Screen 41 draws its list only once panel slot 0 has settled.
                if (GameScreen.isSlotSettled(0) && GameScreen.isSlotSettled(0)) {
                    break;
                }
                return;
            case 50: {
                // Screen 50: background, two sliding panels cut from image 58 and, while they are
                // shut, the animation frame.
                graphics.setColor(GameScreen.palette[World.loadMode][3]);
                graphics.fillRect(37, 49, 139, 144);
                int panelWidth = World.images[58].getWidth();
                // The left panel is clipped from x 37 to clipLeft + 33 and shows the image's right
                // part: at clipLeft 4 nothing shows, at 37 a 33-pixel strip.
                graphics.setClip(37, 49, 33 - (37 - this.clipLeft), 143);
                graphics.drawImage(World.images[58], this.clipLeft - (panelWidth - 33), 49, Graphics.TOP | Graphics.LEFT);
                // The right panel starts at clipRight and runs to the screen edge.
                graphics.setClip(this.clipRight, 49, MainApp.screenWidth - this.clipRight, 143);
                graphics.drawImage(World.images[58], this.clipRight, 49, Graphics.TOP | Graphics.LEFT);
                int tile = 0;
                while (true) {
                    // Past the right panel, 26-pixel strips from the image's right end repeat to
                    // the screen edge; the last strip is cut to fit.
                    int tileX = this.clipRight + panelWidth + tile * 26;
                    int tileWidth = 26;
                    if (tileX + 26 > MainApp.screenWidth) {
                        tileWidth = MainApp.screenWidth - tileX;
                    }
                    // The loop ends once a strip would start past the screen, which always comes
                    // because tileX grows by 26 each round.
                    if (tileX > MainApp.screenWidth) {
                        if (this.scrollDir == 0) {
                            // Centered frame: clip to one frame and shift the image up by
                            // frameIndex frames.
                            int frameY = 49 + (143 - this.frameHeight >> 1);
                            int frameX = 37 + (139 - World.images[66].getWidth() >> 1);
                            graphics.setClip(frameX, frameY, World.images[66].getWidth(), this.frameHeight);
                            graphics.drawImage(World.images[66], frameX, frameY - this.frameIndex * this.frameHeight, Graphics.TOP | Graphics.LEFT);
                        }
                        graphics.setClip(0, 0, MainApp.screenWidth, MainApp.screenHeight);
                        return;
                    }
                    graphics.setClip(tileX, 49, tileWidth, 143);
                    graphics.drawImage(World.images[58], tileX - (panelWidth - 26), 49, Graphics.TOP | Graphics.LEFT);
                    tile++;
                }
            }
            default:
                break;
        }
        paintMenu(graphics);
    }

    /**
     * Starts the blink that ends in the entry's effect; update counts it down.
     */
    public final void selectItem(int index) {
        this.selected = index;
        this.highlightOn = true;
        this.blinkTimer = 1;
        this.blinkCount = 0;
        this.listOffset = 0;
        this.blinking = true;
    }

    /**
     * Opens screen 15 and marks the stack as exiting; screen 15's own update keeps that flag set.
     */
    public static void showPauseMenu() {
        GameScreen.instance.navigateTo(15);
        GameScreen.instance.isExiting = true;
    }

    /**
     * Per-frame logic: hand results on screen 1, panels and soft labels, the confirm and right
     * keys, screen-specific steps, then layout input. A return in the screen-specific steps skips
     * the layout input.
     */
    public final void update() {
        int result = -1;
        // Screen 1 evaluates the hand every frame unless hasBonusB is set; the result picks a text
        // handed to setSlotPosition. result stays -1 otherwise and is used for the right label.
        if (this.screenId == 1 && !GameScreen.instance.hasBonusB) {
            switch (result = GameScreen.instance.evaluateHand()) {
                case 1:
                    // Four texts, by whether a reward is pending and whether the level is above 0.
                    if (World.gameState.pendingReward == null) {
                        if (World.gameState.level > 0) {
                            GameScreen.instance.setSlotPosition(23, 613, -1, -1);
                            break;
                        }
                        GameScreen.instance.setSlotPosition(23, 623, -1, -1);
                        break;
                    }
                    if (World.gameState.level > 0) {
                        GameScreen.instance.setSlotPosition(23, 612, -1, -1);
                        break;
                    }
                    GameScreen.instance.setSlotPosition(23, 622, -1, -1);
                    break;
                case 2:
                    // Level up; hasBonusA makes screen 23's confirm save the game.
                    advanceLevel();
                    GameScreen.instance.hasBonusA = true;
                    break;
                case 3:
                    GameScreen.instance.setSlotPosition(23, 582, -1, -1);
                    break;
                case 4:
                    GameScreen.instance.setSlotPosition(23, 583, -1, -1);
                    break;
                case 5:
                    // Arms the fee that screen 38 takes on its next select.
                    pendingCharge = true;
                    GameScreen.instance.setSlotPosition(38, 572, -1, -1);
                    break;
                case 6:
                    GameScreen.instance.setSlotPosition(23, 4, -1, -1);
                    break;
                case 7:
                    GameScreen.instance.setSlotPosition(23, 625, -1, -1);
                    break;
                case 9:
                    GameScreen.instance.setSlotPosition(23, 656, -1, -1);
                    break;
                case 10:
                    GameScreen.instance.setSlotPosition(23, 553, -1, -1);
                    break;
                case 11:
                    GameScreen.instance.setSlotPosition(23, 23, -1, -1);
                    break;
                case 12:
                    GameScreen.instance.setSlotPosition(23, 2, -1, -1);
                    break;
                default:
                    // Any other result lets the game state move on.
                    World.gameState.next();
                    break;
            }
        }
        // The width is known only once image 77 is loaded.
        if (scrollBarW < 0 && World.images[77] != null) {
            scrollBarW = World.images[77].getWidth() + 1;
        }
        // Key mask 32 opens the pause menu, except on screens 15 and 39, on screen 14 while
        // stepping with the summary selected, and elsewhere while play is off.
        if (KeyCanvas.isPressed(32) != 0) {
            switch (this.screenId) {
                case 14:
                    if (this.scrolling && this.selected == 3) {
                        break;
                    }
                    showPauseMenu();
                    break;
                case 15:
                case 39:
                    break;
                default:
                    if (World.canPlay) {
                        showPauseMenu();
                    }
                    break;
            }
        }
        // Screens 15, 38 and 39 repaint every frame.
        switch (this.screenId) {
            case 15:
            case 38:
            case 39:
                GameScreen.instance.dirtyFrame = true;
                break;
            default:
                break;
        }
        // Written every frame: only screens 15 and 39 keep isExiting set.
        switch (this.screenId) {
            case 15:
            case 39:
                GameScreen.instance.isExiting = true;
                break;
            default:
                GameScreen.instance.isExiting = false;
                break;
        }
        MenuItem menuItem = null;
        Vector list = null;
        // Clamps a selection past the end, which can follow a rebuild with fewer entries.
        if (this.items != null && this.items.length > 0 && this.selected >= 0) {
            if (this.selected > this.items.length - 1) {
                this.selected = this.items.length - 1;
            }
            menuItem = this.items[this.selected];
        }
        // Every panel slot is lowered each frame except on screens 38 and 15; the screen then
        // raises the ones it needs, so a panel stays up only while raised every frame.
        if (this.screenId != 38 && this.screenId != 15) {
            for (int i = 0; i < GameScreen.slotStates.length; i++) {
                GameScreen.instance.markSlotAsDown(i);
            }
        }
        // menuItem is taken from items[selected] above and is null when the list is empty or
        // selected is negative; then there is no picture to cycle.
        if (GameScreen.pendingRestart || GameScreen.pendingPause || GameScreen.pendingResume) {
            // Only list screens 3, 7, 9 and 11 with an entry cycle pictures.
            if ((this.screenId == 3 || this.screenId == 9 || this.screenId == 7 || this.screenId == 11) && menuItem != null) {
                // cycles the picture of the shown item
                Item item = menuItem.item;
                // A range left at -1 means that picture channel is not cycled on this screen.
                int i2 = -1;
                int i3 = -1;
                int i4 = -1;
                int i5 = -1;
                int i6 = -1;
                int i7 = -1;
                int i8 = -1;
                int i9 = -1;
                int i10 = -1;
                switch (this.screenId) {
                    case 3:
                        i5 = 302;
                        i8 = 336;
                        i6 = 337;
                        i9 = 366;
                        i2 = item.imageA;
                        i3 = item.imageB;
                        break;
                    case 7:
                        i5 = 367;
                        i8 = 406;
                        i2 = item.imageA;
                        break;
                    case 9:
                        i5 = 302;
                        i8 = 336;
                        i7 = 407;
                        i6 = 337;
                        i9 = 366;
                        i10 = 416;
                        i2 = item.imageA;
                        i3 = item.imageB;
                        i4 = item.imageC;
                        break;
                    case 11:
                        i5 = 253;
                        i8 = 301;
                        i2 = item.imageD;
                        break;
                    default:
                        break;
                }
                // Each pending flag advances its picture index and wraps within its range. Example
                // on screen 3: imageA 336 becomes 337, past 336, so it wraps to 302.
                if (GameScreen.pendingRestart && i5 != -1 && ++i2 > i8) {
                    i2 = i5;
                }
                if (GameScreen.pendingPause && i6 != -1 && ++i3 > i9) {
                    i3 = i6;
                }
                if (GameScreen.pendingResume && i7 != -1 && ++i4 > i10) {
                    i4 = i7;
                }
                switch (this.screenId) {
                    case 3:
                        item.imageA = i2;
                        item.imageB = i3;
                        break;
                    case 7:
                        item.imageA = i2;
                        break;
                    case 9:
                        item.imageA = i2;
                        item.imageB = i3;
                        item.imageC = i4;
                        break;
                    case 11:
                        item.imageD = i2;
                        break;
                    default:
                        break;
                }
                menuItem.item = item;
                GameScreen.instance.dirtyFrame = true;
                // All three flags are cleared once handled.
                GameScreen.pendingRestart = false;
                GameScreen.pendingPause = false;
                GameScreen.pendingResume = false;
            }
        }
        // Raises this screen's own panel.
        GameScreen.instance.markSlotAsUp(this.slotIds[0]);
        switch (this.screenId) {
            case 2:
            case 18:
                // Keeps slot 3's top in step with the current entry count.
                GameScreen.slotMinValues[this.slotIds[0]] = 192 - (this.items.length * (MainApp.font.lineHeight + 3)) - 3;
                break;
            case 3:
            case 7:
            case 9:
                // With a sub-item, slot 1 is raised through slotIds[1]; otherwise slotIds[1] is
                // lowered and the overlay repainted.
                if (this.itemCount > 0) {
                    if (menuItem.item.subItem != null) {
                        this.slotIds[1] = 1;
                        GameScreen.instance.markSlotAsUp(this.slotIds[1]);
                        break;
                    }
                    GameScreen.instance.markSlotAsDown(this.slotIds[1]);
                    GameScreen.instance.dirtyOverlay = true;
                }
                break;
            case 4:
            case 8:
            case 10:
                // Detail screens raise slot 1 for a sub-item and always slot 2.
                if (menuItem.item.subItem != null) {
                    GameScreen.instance.markSlotAsUp(1);
                }
                GameScreen.instance.markSlotAsUp(2);
                // hasPrompt from action 0 asks for one full repaint, then is cleared.
                if (GameScreen.instance.hasPrompt) {
                    GameScreen.instance.hasPrompt = false;
                    GameScreen.instance.dirtyFrame = true;
                }
                break;
            case 11:
                GameScreen.instance.markSlotAsUp(1);
                GameScreen.instance.markSlotAsUp(2);
                break;
            case 12:
                GameScreen.instance.markSlotAsUp(1);
                GameScreen.instance.markSlotAsUp(2);
                GameScreen.slotMinValues[this.slotIds[0]] = 192 - (this.items.length * (MainApp.font.lineHeight + 3)) - 3;
                break;
            case 13:
            case 14:
                // Screens 13 and 14 keep panel slot 3 reset.
                GameScreen.instance.resetSlot(3);
                break;
            default:
                break;
        }
        // Right soft label per screen; -1 hides it.
        switch (this.screenId) {
            case 14:
            case 23:
            case 27:
            case 32:
            case 34:
            case 40:
            case 41:
            case 45:
            case 50:
                KeyCanvas.setSoftLabel(-1, 1);
                break;
            case 15:
                KeyCanvas.setSoftLabel(115, 1);
                break;
            case 16:
                KeyCanvas.setSoftLabel(224, 1);
                break;
            case 17:
                // Texts 611 and 652 get no right label on screen 17 and get a left label instead.
                KeyCanvas.setSoftLabel(this.currentId != 611 && this.currentId != 652 ? 224 : -1, 1);
                break;
            case 19:
            case 20:
                if (this.building.active) {
                    KeyCanvas.setSoftLabel(-1, 1);
                }
                break;
            case 29:
            case 42:
                // A focused type-2 entry with text shows label 628; otherwise screen 29 shows 224
                // and screen 42 none.
                KeyCanvas.setSoftLabel(menuItem != null && menuItem.type == 2 && menuItem.text().length() >= 1 ? 628 : this.screenId == 29 ? 224 : -1, 1);
                break;
            case 38:
                KeyCanvas.setSoftLabel(-1, 1);
                break;
            default:
                // Other screens above the root get 224.
                if (this.parentIndex != 0) {
                    KeyCanvas.setSoftLabel(224, 1);
                    break;
                }
                // The root gets 222 while playing outside mode 0 with result still -1, unless an
                // alert is up.
                if (this.parentIndex == 0 && World.canPlay && result == -1 && World.gameMode != 0) {
                    if (GameScreen.instance.hasAlert) {
                        KeyCanvas.setSoftLabel(-1, 1);
                        break;
                    }
                    KeyCanvas.setSoftLabel(222, 1);
                    break;
                }
                KeyCanvas.setSoftLabel(-1, 1);
                break;
        }
        // Left soft label per screen; 530 enables the confirm branch below.
        int leftLabel;
        switch (this.screenId) {
            case 11:
                leftLabel = this.items != null && this.items.length != 0 ? 530 : -1;
                break;
            case 13:
            case 27:
            case 36:
                leftLabel = -1;
                break;
            case 14:
                // Screen 14 hides it while stepping in modes 0 and 1, so those runs cannot be
                // skipped.
                leftLabel = World.gameMode <= 1 && this.scrolling ? -1 : 530;
                break;
            case 17:
                leftLabel = this.currentId != 611 && this.currentId != 652 ? -1 : 530;
                break;
            case 19:
            case 20:
                // A running building hides it unless its kind is 7.
                leftLabel = this.building.active && this.building.kind != 7 ? -1 : 530;
                break;
            case 43:
                leftLabel = this.selected == -1 ? -1 : 530;
                break;
            case 50:
                leftLabel = -1;
                break;
            default:
                leftLabel = 530;
                break;
        }
        KeyCanvas.setSoftLabel(leftLabel, 0);
        boolean confirmed = false;
        // Key mask 131088 acts only when the left label is 530; confirmed then also counts as a
        // select press in the layout input below.
        if (KeyCanvas.isPressed(131088) != 0) {
            switch (KeyCanvas.getSoftLabel(0)) {
                case 530:
                    confirmed = true;
                    switch (this.screenId) {
                        case 14:
                            // Once stepping has ended, finishes the round and returns to screen 1.
                            if (!this.scrolling) {
                                World.gameState.finishRound();
                                GameScreen.instance.navigateTo(1);
                                GameScreen.instance.dirtyFrame = true;
                                GameScreen.instance.dirtyOverlay = true;
                                GameScreen.instance.dirtyBackground = true;
                            }
                            break;
                        case 17:
                            // Text 611 returns to screen 1 as a fresh root and hands text 599
                            // over; text 652 starts the timeout.
                            if (this.currentId == 611) {
                                GameScreen.instance.navigateTo(1);
                                GameScreen.instance.slots[GameScreen.instance.slotIndex].onAction(null, 15, null);
                                GameScreen.instance.setSlotPosition(23, 599, -1, -1);
                                GameScreen.instance.dirtyBackground = true;
                                GameScreen.instance.dirtyOverlay = true;
                                break;
                            }
                            if (this.currentId == 652) {
                                GameScreen.startTimeout();
                                HandUtil.pending = true;
                            }
                            break;
                        case 19:
                        case 20:
                            GameScreen.instance.dirtyFrame = true;
                            GameScreen.instance.dirtyBackground = true;
                            GameScreen.instance.dirtyOverlay = true;
                            break;
                        case 23: {
                            // The listed text ids take the high score path below; the others
                            // continue play.
                            if (this.currentId != 582 && this.currentId != 23 && this.currentId != 656 && this.currentId != 583 && this.currentId != 581) {
                                // With money left: screen 41 comes first when the score was not
                                // yet shown and the level is above 0; otherwise the mark is
                                // cleared and action 38 drains the money.
                                if (World.gameState.money > 0) {
                                    if (!World.scoreShown && World.gameState.level > 0) {
                                        onAction(null, 37, null);
                                        break;
                                    }
                                    World.scoreShown = false;
                                    onAction(null, 38, null);
                                    break;
                                }
                                // With no money and the score already shown, the game restarts and
                                // the mark and reward are cleared.
                                if (World.scoreShown) {
                                    restartGame();
                                    World.scoreShown = false;
                                    World.gameState.pendingReward = null;
                                    break;
                                }
                                // Stage 5 returns to screen 1 and hands tutorial text 631 over.
                                if (World.stage == 5) {
                                    GameScreen.instance.navigateTo(1);
                                    GameScreen.instance.setSlotPosition(45, 631, -1, -1);
                                    GameScreen.instance.setHighlight(-1);
                                    break;
                                }
                                // Reloads the art set for levels 2 and 4, then the HUD statistics.
                                if (pendingReload) {
                                    pendingReload = false;
                                    if (World.gameState.level == 2) {
                                        World.loadMode = 1;
                                        try {
                                            MainApp.reloadAll();
                                        } catch (Throwable th) {
                                        }
                                    }
                                    if (World.gameState.level == 4) {
                                        World.loadMode = 2;
                                        try {
                                            MainApp.reloadAll();
                                        } catch (Throwable th2) {
                                        }
                                    }
                                    GameScreen.hud.loadStats();
                                }
                                // A level-up save happens here, once, while hasBonusA is set.
                                if (GameScreen.instance.hasBonusA) {
                                    GameScreen.instance.hasBonusA = false;
                                    World.save();
                                }
                                GameScreen.instance.navigateTo(1);
                                break;
                            }
                            // game over: check the high score table
                            World.canPlay = false;
                            // Play and pausing stop before the table is checked.
                            World.pauseAllowed = false;
                            GameScreen.instance.navigateTo(42);
                            onAction(null, 15, null);
                            for (int i12 = 0; i12 < GameScreen.instance.slotStates.length; i12++) {
                                GameScreen.instance.resetSlot(i12);
                            }
                            World.finalScore = World.gameState.score;
                            // scoreSlot becomes the highest index whose score the final score
                            // reaches, or -1. Example: table [10, 20, 30, 40, 50] and score 35
                            // give 2.
                            World.scoreSlot = -1;
                            for (int i13 = 0; i13 < World.highScores.length; i13++) {
                                if (World.finalScore >= World.highScores[i13]) {
                                    World.scoreSlot = i13;
                                }
                            }
                            // A place in the table opens screen 42 for the name; otherwise screen
                            // 37 when hosting, else screen 0, and the screen opened becomes the
                            // root.
                            if (World.scoreSlot >= 0) {
                                GameScreen.instance.navigateTo(42);
                            } else if (NetworkTask.partnerMode && !NetworkTask.guest) {
                                GameScreen.instance.navigateTo(37);
                            } else {
                                GameScreen.instance.navigateTo(0);
                            }
                            onAction(null, 15, null);
                            World.gameState.gameOver = true;
                            World.save();
                            return;
                        }
                        case 45:
                            // Stage -1 runs action 44; otherwise play returns to screen 1.
                            if (World.stage == -1) {
                                onAction(null, 44, null);
                                break;
                            }
                            GameScreen.instance.navigateTo(1);
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
            GameScreen.instance.dirtyFrame = true;
        } else if (KeyCanvas.isPressed(262144) != 0) {
            // Key mask 262144 acts on the right soft label.
            switch (KeyCanvas.getSoftLabel(1)) {
                case 115:
                    // 115 on screen 15 selects entry 0 and starts its blink; returning skips the
                    // repaint request below.
                    if (this.screenId == 15) {
                        this.selected = 0;
                        selectItem(this.selected);
                    }
                    return;
                case 222:
                    // 222 opens screen 2 outside mode 0.
                    if (World.gameMode != 0) {
                        GameScreen.instance.navigateTo(2);
                    }
                    break;
                case 224:
                    switch (this.screenId) {
                        case 13:
                            GameScreen.instance.navigateTo(1);
                            break;
                        case 16:
                            KeyCanvas.setSoftLabel(-1, 0);
                            KeyCanvas.setSoftLabel(-1, 1);
                            // Screen 16 hands a pending alert over first; otherwise play resumes
                            // if pausing is allowed, and navigateTo(-2) follows with skipReset
                            // set.
                            if (MainApp.pendingAlert != null) {
                                MainApp.dispatch(MainApp.pendingAlert, true);
                                break;
                            }
                            if (World.pauseAllowed) {
                                World.canPlay = true;
                                GameScreen.instance.pendingCommands = GameScreen.helpItems;
                                World.showHelp = true;
                                GameScreen.instance.showPause();
                            }
                            GameScreen.instance.skipReset = true;
                            GameScreen.instance.navigateTo(-2);
                            break;
                        case 19:
                        case 20:
                            // Only a building that is not running can be left; both buildings are
                            // reset first.
                            if (!this.building.active) {
                                for (int i14 = 0; i14 < 2; i14++) {
                                    World.gameState.buildings[i14].reset();
                                }
                                GameScreen.instance.navigateTo(-2);
                            }
                            break;
                        default:
                            GameScreen.instance.navigateTo(-2);
                            break;
                    }
                    break;
                default:
                    break;
            }
            GameScreen.instance.dirtyFrame = true;
        }
        switch (this.screenId) {
            case 1:
                // With an alert, the first frame sets hasDialog and clears the labels; the next
                // frame opens screen 14.
                if (GameScreen.instance.hasAlert) {
                    if (GameScreen.instance.hasDialog) {
                        GameScreen.instance.navigateTo(14);
                        break;
                    }
                    GameScreen.instance.hasDialog = true;
                    KeyCanvas.clearSoftLabels();
                    break;
                }
                // Otherwise the highlight follows the selected entry's actionId.
                GameScreen.instance.setHighlight(this.items[this.selected].actionId);
                break;
            case 13:
                // List pages scroll with masks 1 and 2. Example: a 5-entry list scrolls to offset
                // 2 at most.
                if (this.selected < 3) {
                    Vector vector = World.gameState.slotLists[this.selected];
                    if (KeyCanvas.isPressed(1) != 0) {
                        this.listOffset--;
                        if (this.listOffset < 0) {
                            this.listOffset = 0;
                        }
                        GameScreen.instance.dirtyFrame = true;
                        GameScreen.instance.dirtyOverlay = true;
                        break;
                    }
                    if (KeyCanvas.isPressed(2) != 0) {
                        if (vector.size() - this.listOffset > 3) {
                            this.listOffset++;
                        }
                        GameScreen.instance.dirtyFrame = true;
                        GameScreen.instance.dirtyOverlay = true;
                    }
                }
                break;
            case 14:
                // Stepping repaints every frame.
                if (this.scrolling) {
                    GameScreen.instance.dirtyFrame = true;
                    GameScreen.instance.dirtyOverlay = true;
                    if (this.selected < 3) {
                        list = World.gameState.slotLists[this.selected];
                    }
                    // Example: lists of sizes 2, 0 and 3 with list 0 used up: list 1 is empty and
                    // skipped, stepping resumes at list 2, and each move calls selectItem, which
                    // resets the offset and starts a blink.
                    if (list == null || this.itemIndex >= list.size()) {
                        // moves on to the next list that has entries
                        boolean checkCurrent = list == null;
                        while (true) {
                            if (checkCurrent) {
                                if (this.selected < 3 && (list = World.gameState.slotLists[this.selected]).size() == 0) {
                                    checkCurrent = false;
                                    continue;
                                }
                                break;
                            }
                            this.selected++;
                            this.itemIndex = 0;
                            this.listOffset = 0;
                            selectItem(this.selected);
                            checkCurrent = true;
                        }
                    }
                    // Reaching the summary advances the game state once and stops stepping.
                    if (this.selected == 3) {
                        World.gameState.advance();
                        this.scrolling = false;
                    } else if (this.itemIndex < list.size()) {
                        Item item2 = (Item) list.elementAt(this.itemIndex);
                        // Steps the current entry; once it is left with kind 7 the next is taken,
                        // and the view scrolls one row after three rows while more remain.
                        item2.step();
                        if (item2.kind == 7) {
                            this.itemIndex++;
                            if (list.size() - this.itemIndex > 0 && this.itemIndex >= 3) {
                                this.listOffset++;
                            }
                        }
                    }
                    // Only outside modes 0 and 1 can mask 16 or confirm skip to the end.
                    if (KeyCanvas.isPressed(16) == 0 && !confirmed || World.gameMode <= 1) {
                        break;
                    }
                    // Skipping finishes every entry in all three lists, then ends as normal
                    // stepping does.
                    for (int i15 = 0; i15 < 3; i15++) {
                        Vector rows = World.gameState.slotLists[i15];
                        for (int i16 = 0; i16 < rows.size(); i16++) {
                            ((Item) rows.elementAt(i16)).finish();
                        }
                    }
                    World.gameState.spinCount = 0;
                    World.gameState.advance();
                    this.scrolling = false;
                    this.selected = 3;
                    break;
                }
                // When not stepping, the same list scrolling as screen 13.
                if (this.selected < 3) {
                    Vector vector2 = World.gameState.slotLists[this.selected];
                    if (KeyCanvas.isPressed(1) != 0) {
                        this.listOffset--;
                        if (this.listOffset < 0) {
                            this.listOffset = 0;
                        }
                        GameScreen.instance.dirtyFrame = true;
                        GameScreen.instance.dirtyOverlay = true;
                        break;
                    }
                    if (KeyCanvas.isPressed(2) != 0) {
                        if (vector2.size() - this.listOffset > 3) {
                            this.listOffset++;
                        }
                        GameScreen.instance.dirtyFrame = true;
                        GameScreen.instance.dirtyOverlay = true;
                    }
                }
                break;
            case 19:
            case 20:
                // The building runs each frame; while it is active no entry input happens and the
                // frame repaints.
                this.building.tick();
                if (this.building.active) {
                    // A kind-7 building pays its bonus on mask 131088 and is replaced by a new one
                    // at the same index, with entries rebuilt.
                    if (this.building.kind == 7 && KeyCanvas.isPressed(131088) != 0) {
                        World.gameState.score += this.building.bonus;
                        World.gameState.spinCount = 0;
                        World.gameState.buildings[this.building.index] = new Item(3, this.building.index);
                        setBuilding(this.building.index);
                        this.building = World.gameState.buildings[this.building.index];
                    }
                    GameScreen.instance.dirtyFrame = true;
                    GameScreen.instance.dirtyBackground = true;
                    GameScreen.instance.dirtyOverlay = true;
                    return;
                }
                break;
            case 41: {
                // Key 16 or confirm on an option other than action 1 pays for it here; the blink
                // and navigation follow in the layout input.
                if (KeyCanvas.isPressed(16) == 0 && !confirmed || menuItem.actionId == 1) {
                    break;
                }
                // Option tier: actionId 14 is tier 1, 15 is tier 2 and so on; the cost is
                // stats[tier - 1] from initLayout.
                int i17 = menuItem.actionId - 14 + 1;
                int i18 = GameScreen.stats[i17 - 1];
                if (World.gameState.score >= i18) {
                    World.gameState.score -= i18;
                    // Pays the score and loses tier * 25 percent of the money. Example: tier 2
                    // with money 400 leaves 200.
                    World.gameState.money -= World.gameState.money * 25 * i17 / 100;
                    break;
                }
                // Too little score shows text 621 and skips the layout input.
                GameScreen.instance.clearOverlay(621);
                GameScreen.instance.dirtyOverlay = true;
                return;
            }
            case 50:
                GameScreen.instance.dirtyFrame = true;
                // Screen 50 repaints each frame; once done it restarts the game.
                if (this.done) {
                    restartGame();
                    return;
                }
                if (this.scrollDir == 0) {
                    // tickCounter falls by two per frame from 1, so it always resets and the frame
                    // advances every update.
                    this.tickCounter--;
                    this.displayMoney--;
                    World.gameState.money--;
                    World.gameState.spend(1);
                    GameScreen.instance.dirtyOverlay = true;
                    this.tickCounter--;
                    if (this.tickCounter <= 0) {
                        this.tickCounter = 1;
                        // Frame sequence while displayMoney is above 2: 0, 1, 2, 3, 4, then 3 and
                        // 4 alternate; below 2 money it shows frame 0.
                        this.frameIndex = World.gameState.money < 2 || this.displayMoney < 2 ? 0 : (this.displayMoney <= 2 || this.frameIndex != 4) ? this.frameIndex != 6 ? this.frameIndex + 1 : 0 : this.frameIndex - 1;
                    }
                    // At the floor the rest is spent at once.
                    if (World.gameState.money <= this.moneyFloor) {
                        World.gameState.spend(World.gameState.money);
                        World.gameState.money = 0;
                        this.moneyFloor = 0;
                    }
                    // With the money gone the panels start opening.
                    if (World.gameState.money == 0) {
                        this.displayMoney = 0;
                        this.scrollDir = -1;
                        return;
                    }
                } else {
                    // Panels move 5 pixels a frame; while opening, the left one waits until the
                    // right edge is within 33 pixels of the screen edge.
                    this.clipRight -= 5 * this.scrollDir;
                    if (this.scrollDir == 1 || MainApp.screenWidth - this.clipRight <= 33) {
                        this.clipLeft += 5 * this.scrollDir;
                    }
                }
                // Closing clamps at 37 and 70 and switches to draining once both are reached.
                // Example: screen width 176, starting from 4 and 176: the left edge arrives after
                // 7 frames, the right after 22.
                if (this.scrollDir == 1) {
                    if (this.clipLeft > 37) {
                        this.clipLeft = 37;
                    }
                    if (this.clipRight < 70) {
                        this.clipRight = 70;
                    }
                    if (this.clipLeft >= 37 && this.clipRight <= 70) {
                        this.scrollDir = 0;
                        return;
                    }
                } else if (this.scrollDir == -1) {
                    // Opening clamps at 4 and the screen width and sets done when both are
                    // reached; the next update restarts the game.
                    int i19 = MainApp.screenWidth;
                    if (this.clipLeft < 4) {
                        this.clipLeft = 4;
                    }
                    if (this.clipRight > i19) {
                        this.clipRight = i19;
                    }
                    if (this.clipLeft <= 4 && this.clipRight >= i19) {
                        this.done = true;
                    }
                }
                return;
            default:
                break;
        }
        // Leaving through break repaint skips the repaint request at the end; leaving layoutSwitch
        // makes it.
        repaint: {
            layoutSwitch: switch (this.layout) {
                case 1:
                    // Layout 1: blink the arrow icon, move sideways, or on select open the entry's
                    // screen and run its params.
                    if (this.itemCount > 0) {
                        menuItem = this.items[this.selected];
                    }
                    if (this.blinking) {
                        GameScreen.instance.dirtyFrame = true;
                        GameScreen.instance.dirtyBackground = true;
                        this.blinkTimer--;
                        if (this.blinkTimer == 0) {
                            this.blinkCount++;
                            // After five counts the icon is left shown and blinking ends.
                            if (this.blinkCount == 5) {
                                if (this.blinkSide == 0) {
                                    this.showIconA = true;
                                } else {
                                    this.showIconB = true;
                                }
                                this.blinking = false;
                            } else {
                                if (this.blinkSide == 0) {
                                    this.showIconA = !this.showIconA;
                                } else {
                                    this.showIconB = !this.showIconB;
                                }
                                this.blinkTimer = 1;
                            }
                        }
                        break repaint;
                    }
                    if (this.itemCount > 0) {
                        // Sideways moves only when neither select key is in play.
                        if (KeyCanvas.isPressed(16) == 0 && !confirmed) {
                            if (KeyCanvas.isPressed(4) != 0) {
                                // Steps back over disabled entries and wraps. Example: 3 entries
                                // at index 0: -1 becomes 3, then index 2 is checked. An enabled
                                // entry must exist for the loop to end.
                                while (--this.selected < 0 || !this.items[this.selected].enabled) {
                                    if (this.selected < 0) {
                                        this.selected = this.items.length;
                                    }
                                }
                                // The arrow on the side moved toward blinks only when there is
                                // more than one entry.
                                if (this.itemCount > 1) {
                                    this.blinkSide = 0;
                                    this.blinkTimer = 1;
                                    this.blinkCount = 0;
                                    this.blinking = true;
                                }
                                break layoutSwitch;
                            }
                            if (KeyCanvas.isPressed(8) != 0) {
                                while (++this.selected >= this.items.length || !this.items[this.selected].enabled) {
                                    if (this.selected >= this.items.length) {
                                        this.selected = -1;
                                    }
                                }
                                if (this.itemCount > 1) {
                                    this.blinkSide = 1;
                                    this.blinkTimer = 1;
                                    this.blinkCount = 0;
                                    this.blinking = true;
                                }
                                break layoutSwitch;
                            }
                        } else {
                            // Only type-0 entries act on select here.
                            switch (menuItem.type) {
                                case 0:
                                    GameScreen.instance.navigateTo(menuItem.targetScreen);
                                    onActions(menuItem, menuItem.params, menuItem.item);
                                    break layoutSwitch;
                                default:
                                    break;
                            }
                        }
                    }
                    break repaint;
                case 4:
                    // Layout 4: after ten counts the selected cell opens its screen and runs its
                    // params.
                    if (this.blinking) {
                        GameScreen.instance.dirtyFrame = true;
                        GameScreen.instance.dirtyBackground = true;
                        this.blinkTimer--;
                        if (this.blinkTimer == 0) {
                            this.blinkCount++;
                            if (this.blinkCount == 10) {
                                this.highlightOn = true;
                                menuItem = this.items[this.selected];
                                GameScreen.instance.navigateTo(menuItem.targetScreen);
                                this.blinking = false;
                                onActions(menuItem, menuItem.params, menuItem.item);
                            } else {
                                this.highlightOn = !this.highlightOn;
                                this.blinkTimer = 1;
                            }
                        }
                        break repaint;
                    }
                    // Not while screen 14 steps; select starts the blink except on screens 13 and
                    // 14.
                    if (!this.scrolling) {
                        if (KeyCanvas.isPressed(8) != 0) {
                            while (++this.selected >= this.items.length || !this.items[this.selected].enabled) {
                                if (this.selected >= this.items.length) {
                                    this.selected = -1;
                                }
                            }
                            GameScreen.instance.dirtyFrame = true;
                            this.listOffset = 0;
                        } else if (KeyCanvas.isPressed(4) != 0) {
                            while (--this.selected < 0 || !this.items[this.selected].enabled) {
                                if (this.selected < 0) {
                                    this.selected = this.items.length;
                                }
                            }
                            GameScreen.instance.dirtyFrame = true;
                            this.listOffset = 0;
                        } else if ((KeyCanvas.isPressed(16) != 0 || confirmed) && this.screenId != 13 && this.screenId != 14) {
                            selectItem(this.selected);
                        }
                    }
                    break repaint;
                case 5:
                case 6:
                case 7:
                    // Text pages: mask 4 pages back and mask 8 forward within minY..maxY,
                    // measuring again each time.
                    if (KeyCanvas.isPressed(4) != 0) {
                        if (this.currentId > this.minY) {
                            this.currentId--;
                            GameScreen.instance.dirtyFrame = true;
                            GameScreen.instance.dirtyBackground = true;
                            recalcScroll();
                        }
                        break repaint;
                    }
                    if (KeyCanvas.isPressed(8) != 0) {
                        if (this.currentId < this.maxY) {
                            this.currentId++;
                            GameScreen.instance.dirtyFrame = true;
                            GameScreen.instance.dirtyBackground = true;
                            recalcScroll();
                        }
                        break repaint;
                    }
                    if (KeyCanvas.isHeld(2) != 0) {
                        // scrolls every second frame while held
                        if (KeyCanvas.isPressed(2) != 0) {
                            // A fresh press sets -1 so this frame counts 0 and scrolls at once;
                            // held frames then count 1, skipped, and 2, which scrolls and resets.
                            this.repeatCount = -1;
                        }
                        this.repeatCount++;
                        if (this.repeatCount != 0 && this.repeatCount != 2) {
                            break repaint;
                        }
                        this.repeatCount = 0;
                        // Scrolls down only while lines remain below the box. Example: 9 lines
                        // with 6 shown allow offsets up to 3.
                        if (this.textHeight - this.listOffset > this.scrollLimit) {
                            this.listOffset++;
                            if (this.screenId != 17) {
                                MainApp.font.wrapWidth = MainApp.screenWidth - 1 - scrollBarW - 1;
                                // The start value for drawing is found again for the new top line,
                                // with the same wrap width used for measuring.
                                this.textFlag = MainApp.font.findLineStart(39, 50, this.currentId, this.listOffset, this.modeCode > 0 ? 2 : 0);
                            } else {
                                MainApp.font.wrapWidth = MainApp.screenWidth - 1 - 6 - scrollBarW - 1;
                                this.textFlag = MainApp.font.findLineStart(7, 50, this.currentId, this.listOffset, this.modeCode > 0 ? 2 : 0);
                            }
                            // Restores full-width wrapping.
                            MainApp.font.wrapWidth = MainApp.screenWidth;
                            GameScreen.instance.dirtyFrame = true;
                            GameScreen.instance.dirtyBackground = true;
                        }
                        break repaint;
                    }
                    if (KeyCanvas.isHeld(1) != 0) {
                        if (KeyCanvas.isPressed(1) != 0) {
                            this.repeatCount = -1;
                        }
                        this.repeatCount++;
                        if (this.repeatCount == 0 || this.repeatCount == 2) {
                            this.repeatCount = 0;
                            // Scrolling up stops at the first line.
                            if (this.listOffset > 0) {
                                this.listOffset--;
                                if (this.screenId != 17) {
                                    MainApp.font.wrapWidth = MainApp.screenWidth - 1 - scrollBarW - 1;
                                    this.textFlag = MainApp.font.findLineStart(39, 50, this.currentId, this.listOffset, this.modeCode > 0 ? 2 : 0);
                                } else {
                                    MainApp.font.wrapWidth = MainApp.screenWidth - 1 - 6 - scrollBarW - 1;
                                    this.textFlag = MainApp.font.findLineStart(7, 50, this.currentId, this.listOffset, this.modeCode > 0 ? 2 : 0);
                                }
                                MainApp.font.wrapWidth = MainApp.screenWidth;
                                GameScreen.instance.dirtyFrame = true;
                                GameScreen.instance.dirtyBackground = true;
                            }
                        }
                    }
                    break repaint;
                default:
                    // Vertical list: nothing happens without a selection.
                    if (this.selected == -1) {
                        break repaint;
                    }
                    menuItem = this.items[this.selected];
                    if (this.blinking) {
                        GameScreen.instance.dirtyFrame = true;
                        GameScreen.instance.dirtyBackground = true;
                        this.blinkTimer--;
                        if (this.blinkTimer == 0) {
                            this.blinkCount++;
                            // At count 10 the entry acts: a list screen of layout 0 or 2 that
                            // opens another screen hides itself, then the target opens.
                            if (this.blinkCount == 10) {
                                this.highlightOn = true;
                                menuItem = this.items[this.selected];
                                if ((this.layout == 0 || this.layout == 2) && menuItem.targetScreen != -1) {
                                    this.enabledFlag = false;
                                }
                                GameScreen.instance.navigateTo(menuItem.targetScreen);
                                // Text screens take their page range from params[0..2] instead of
                                // running them as actions; screen 38 measures in prepare instead
                                // of here.
                                switch (menuItem.targetScreen) {
                                    case 17:
                                    case 23:
                                    case 38:
                                    case 45:
                                        GameScreen.instance.slots[GameScreen.instance.slotIndex].currentId = menuItem.params[0];
                                        GameScreen.instance.slots[GameScreen.instance.slotIndex].minY = menuItem.params[1];
                                        GameScreen.instance.slots[GameScreen.instance.slotIndex].maxY = menuItem.params[2];
                                        if (menuItem.targetScreen != 38) {
                                            GameScreen.instance.slots[GameScreen.instance.slotIndex].recalcScroll();
                                        }
                                        break;
                                    default:
                                        // skipPending opens screen 40 on top; entry 87 lowers this
                                        // screen's panel.
                                        if (skipPending) {
                                            this.enabledFlag = false;
                                            skipPending = false;
                                            GameScreen.instance.navigateTo(40);
                                        } else if (menuItem.actionId == 87) {
                                            GameScreen.instance.markSlotAsDown(this.slotIds[0]);
                                        }
                                        // Then the params run as actions.
                                        onActions(menuItem, menuItem.params, menuItem.item);
                                        break;
                                }
                                this.blinking = false;
                            } else {
                                this.highlightOn = !this.highlightOn;
                                this.blinkTimer = 1;
                            }
                        }
                        break repaint;
                    }
                    // Without select: masks 1 and 2 move the focus, held masks 4 and 8 change
                    // range entries.
                    if (KeyCanvas.isPressed(16) == 0 && !confirmed) {
                        if (KeyCanvas.isPressed(1) != 0) {
                            // A type-2 entry keeps the focus unless mask 1048576 comes with the
                            // key; leaving it clears the right label.
                            if (this.items[this.selected].type == 2 && KeyCanvas.isPressed(1048576) == 0) {
                                break repaint;
                            }
                            if (this.items[this.selected].type == 2) {
                                KeyCanvas.setSoftLabel(-1, 1);
                            }
                            // Moves the focus to the previous enabled entry, wrapping, and updates
                            // both focused flags.
                            this.items[this.selected].focused = false;
                            while (--this.selected < 0 || !this.items[this.selected].enabled) {
                                if (this.selected < 0) {
                                    this.selected = this.items.length;
                                }
                            }
                            this.items[this.selected].focused = true;
                            GameScreen.instance.dirtyFrame = true;
                            GameScreen.instance.dirtyBackground = true;
                            // Screen 41 previews the money kept by the focused option.
                            if (this.screenId == 41) {
                                int i26 = World.gameState.money;
                                if (this.items[this.selected].actionId != 1) {
                                    // Keeps (100 - tier * 25) percent; actionId 1 keeps all.
                                    // Example: actionId 14 with money 400 shows 300.
                                    i26 = (100 - (this.items[this.selected].actionId - 14 + 1) * 25) * i26 / 100;
                                }
                                GameScreen.instance.overlayArg = i26;
                                GameScreen.instance.dirtyOverlay = true;
                            }
                            break repaint;
                        }
                        if (KeyCanvas.isPressed(2) != 0) {
                            // The same rule downward, with mask 2097152.
                            if (this.items[this.selected].type == 2 && KeyCanvas.isPressed(2097152) == 0) {
                                break repaint;
                            }
                            if (this.items[this.selected].type == 2) {
                                KeyCanvas.setSoftLabel(-1, 1);
                            }
                            this.items[this.selected].focused = false;
                            while (++this.selected >= this.items.length || !this.items[this.selected].enabled) {
                                if (this.selected >= this.items.length) {
                                    this.selected = -1;
                                }
                            }
                            this.items[this.selected].focused = true;
                            GameScreen.instance.dirtyFrame = true;
                            GameScreen.instance.dirtyBackground = true;
                            if (this.screenId == 41) {
                                int i27 = World.gameState.money;
                                if (this.items[this.selected].actionId != 1) {
                                    i27 = (100 - (this.items[this.selected].actionId - 14 + 1) * 25) * i27 / 100;
                                }
                                GameScreen.instance.overlayArg = i27;
                                GameScreen.instance.dirtyOverlay = true;
                            }
                            break repaint;
                        }
                        // With no sideways key held there is nothing more to do.
                        if (KeyCanvas.isHeld(4) == 0 && KeyCanvas.isHeld(8) == 0) {
                            break repaint;
                        }
                        // Held mask 4 gives direction 1, otherwise -1; step receives the negation.
                        int direction = 1;
                        if (KeyCanvas.isHeld(4) == 0) {
                            direction = -1;
                        }
                        GameScreen.instance.dirtyFrame = true;
                        GameScreen.instance.dirtyBackground = true;
                        GameScreen.instance.dirtyOverlay = true;
                        switch (menuItem.type) {
                            case 1:
                                // a held key speeds up along the item's step table
                                if (KeyCanvas.isPressed(4) == 0 && KeyCanvas.isPressed(8) == 0) {
                                    // While held without a fresh press, a step comes every second
                                    // frame, sized by growth[stepIndex * 2]; once repeatCount / 2
                                    // reaches growth[stepIndex * 2 + 1], the next stage starts,
                                    // and 0 there marks the last stage.
                                    this.repeatCount++;
                                    if (this.repeatCount % 2 == 0) {
                                        // Example with a table {1, 5, 10, 0}: steps of 1 at counts
                                        // 2, 4, 6 and 8, then at count 10 the stage moves on and
                                        // that step and every later one is 10.
                                        if (menuItem.growth[(this.stepIndex << 1) + 1] != 0 && this.repeatCount / 2 >= menuItem.growth[(this.stepIndex << 1) + 1]) {
                                            this.stepIndex++;
                                            this.repeatCount = 1;
                                        }
                                        menuItem.step(-direction * menuItem.growth[this.stepIndex << 1]);
                                    }
                                    break;
                                }
                                // A fresh press makes a single step and resets the acceleration.
                                menuItem.step(-direction);
                                this.repeatCount = 0;
                                this.stepIndex = 0;
                                break;
                            default:
                                break;
                        }
                        break layoutSwitch;
                    }
                    // Screen 38 takes the armed fee on select: 5 plus randomInt(5) percent of the
                    // score, at least 500, and the score never drops below 0.
                    if (this.screenId == 38 && pendingCharge) {
                        pendingCharge = false;
                        int fee;
                        // Example: score 20000 at 7 percent gives 1400; score 3000 at 5 percent
                        // gives 150, raised to 500.
                        if ((fee = World.gameState.score * (World.randomInt(5) + 5) / 100) < 500) {
                            fee = 500;
                        }
                        if (World.gameState.score >= fee) {
                            World.gameState.score -= fee;
                        } else {
                            World.gameState.score = 0;
                        }
                    }
                    // Type 0 and 3 entries start the blink; their effect comes when it ends.
                    switch (menuItem.type) {
                        case 0:
                        case 3:
                            selectItem(this.selected);
                            break;
                        case 1:
                            // On screens 4, 8 and 10, select on a range entry moves to the confirm
                            // entry at index 1.
                            switch (this.screenId) {
                                case 4:
                                    this.selected = 1;
                                    break;
                                case 8:
                                    this.selected = 1;
                                    break;
                                case 10:
                                    this.selected = 1;
                                    break;
                                default:
                                    break repaint;
                            }
                            break;
                        case 2:
                            // A type-2 entry moves the focus on with mask 268566528 and clears the
                            // right label.
                            if (KeyCanvas.isPressed(268566528) != 0) {
                                this.items[this.selected].focused = false;
                                while (++this.selected >= this.items.length || !this.items[this.selected].enabled) {
                                    if (this.selected >= this.items.length) {
                                        this.selected = -1;
                                    }
                                }
                                this.items[this.selected].focused = true;
                                GameScreen.instance.dirtyFrame = true;
                                GameScreen.instance.dirtyBackground = true;
                                KeyCanvas.setSoftLabel(-1, 1);
                            }
                            break repaint;
                        default:
                            break repaint;
                    }
                    break layoutSwitch;
            }
            // Repaint request for the branches that leave layoutSwitch.
            GameScreen.instance.dirtyFrame = true;
        }
        // The selected entry updates every frame.
        if (menuItem != null) {
            menuItem.update();
        }
    }

    /**
     * Starts the next game after the money has gone: clears bonuses, statistics, money and reward,
     * raises the level costs, saves, and returns to screen 1 in state 3.
     */
    private void restartGame() {
        this.done = false;
        for (int i = 0; i < World.bonusCounts.length; i++) {
            World.bonusCounts[i] = 0;
        }
        World.resetStats();
        World.gameState.money = 0;
        World.gameState.pendingReward = null;
        for (int i = 0; i < World.levelCosts.length; i++) {
            // Level 0 resets every cost to baseCost; later levels add 10 to each.
            World.levelCosts[i] = (World.gameState.level == 0) ? World.baseCost : (World.levelCosts[i] + 10);
        }
        GameScreen.instance.loadStats();
        GameScreen.hud.loadStats();
        // Saved before navigating, so the stored state holds the cleared money.
        World.save();
        GameScreen.instance.navigateTo(1);
        GameScreen.instance.setState(3);
        GameScreen.instance.dirtyOverlay = true;
    }

    /**
     * Level up: shows the level's text, resets the costs and panels, raises the level and the base
     * cost, and arms a reload for screen 23's confirm.
     */
    public static void advanceLevel() {
        // The text id comes from the level before it rises: level 0 shows 577.
        GameScreen.instance.setSlotPosition(23, 577 + World.gameState.level, -1, -1);
        for (int i = 0; i < 3; i++) {
            // Only the first three costs are reset to 30.
            World.levelCosts[i] = 30;
        }
        for (int i = 0; i < GameScreen.slotStates.length; i++) {
            GameScreen.instance.resetSlot(i);
        }
        World.gameState.level++;
        // The base cost grows by 25 per level: level 1 gives 125, level 2 gives 150.
        World.baseCost = 100 + World.gameState.level * 25;
        pendingReload = true;
        GameScreen.instance.loadStats();
        GameScreen.instance.dirtyOverlay = true;
    }
}
