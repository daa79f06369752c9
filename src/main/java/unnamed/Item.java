package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An item of one of the three groups (0..2), a building (3) or an owned item (4).
 * <p>
 * Group 0 are upgrades: a fill level of their places is paid for when an owned item is put to
 * work on them, and an upgraded one rises a tier after its round. Group 1 is the shop: an item is
 * bought once at its price with a sale price up to its limit and then takes part for its number
 * of days; an owned item can be attached to it. Group 2 are deals: an amount is invested when an
 * owned item is put on them, and each deal is offered a few times only. Owned items (4) have a
 * power and a skill (the group they suit); each works on one item a day. Buildings turn the money
 * set on their slots into a score bonus.
 */
public final class Item {
    /**
     * Per tier (1..4) and type (0..9) of a group-0 item: its name text id and its capacity.
     */
    public static int[][][] imageTable = buildTable();

    /** Money per place of fill level when a group-0 item is put to work. */
    private static final int PLACE_PRICE = 10;
    /** Frames one row of the round takes on screen 14. */
    private static final int ROW_FRAMES = 20;
    private static final int MAX_TIER = 4;

    // Texts of the item views (tools/data/strings-*.txt).
    private static final int TEXT_MONEY = 39;
    private static final int TEXT_COUNTER = 445;
    private static final int TEXT_TIER = 460;
    private static final int TEXT_FILL = 461;
    private static final int TEXT_LAST_OF = 462;
    private static final int TEXT_PRICE = 463;
    private static final int TEXT_DAYS_LEFT = 464;
    private static final int TEXT_SELL = 465;
    private static final int TEXT_STOCK = 466;
    private static final int TEXT_INVEST = 467;
    private static final int TEXT_SKILL = 468;
    private static final int TEXT_POWER = 469;
    private static final int TEXT_TOTAL = 470;
    private static final int TEXT_BONUS = 471;
    private static final int TEXT_WAITING = 472;

    private static final byte[] numberA = new byte[16];
    private static final byte[] numberB = new byte[16];
    private static int nextId = 1;

    public int group;
    public int index;
    public int id;
    public int kind;
    public boolean active;
    public int amount;
    public int baseAmount;
    public int steps;
    public int stepSize = 100;
    public int bonus;
    public int cost;
    public int[] costs = {};
    public int slotCount;
    public int count;
    public int currentValue;
    public int maxValue;
    public int duration;
    public int price;
    public int quantity;
    public int variant;
    public int tier = 1;
    public int typeIndex;
    public int fillLevel;
    public int limit;
    public boolean equipped;
    public boolean hidden;
    public boolean locked;
    public boolean owned;
    public boolean upgraded;
    public int imageA = 302;
    public int imageB = 337;
    public int imageC = 407;
    public int imageD = 253;
    public Item owner;
    public Item receiver;
    public Item subItem;

    /** Frames a row or a building has run. */
    private int frame;

    public Item(int group) {
        this.group = group;
    }

    /**
     * Building index (group 3): building 0 has two slots, building 1 three, each starting at 0.
     */
    public Item(int group, int index) {
        this(group);
        this.index = index;
        if (group == 3) {
            this.slotCount = 2 + index;
            this.costs = new int[this.slotCount];
            this.duration = 40 + 20 * index;
        }
    }

    private static int[][][] buildTable() {
        int[][][] table = new int[MAX_TIER][10][];
        for (int t = 0; t < MAX_TIER; t++) {
            for (int k = 0; k < 10; k++) {
                // names 367..406: ten per tier
                table[t][k] = new int[]{367 + t * 10 + k, (4 + k) * 10 * (t + 1)};
            }
        }
        return table;
    }

    /**
     * Fills the groups and the owned items of a new game. A game that already holds items (one
     * loaded from the store) and the loading step before any game keep theirs.
     */
    public static void init() {
        World w = World.gameState;
        if (w == null || w.ownedItems.size() > 0) {
            return;
        }
        for (int g = 0; g < 3; g++) {
            if (w.itemGroups[g].size() > 0) {
                return;
            }
        }
        // five upgrades of different types at tier 1
        int types = 0;
        while (w.itemGroups[0].size() < 5) {
            int k = World.randomInt(10);
            if ((types & (1 << k)) != 0) {
                continue;
            }
            types |= 1 << k;
            Item item = new Item(0);
            item.id = nextId++;
            item.typeIndex = k;
            item.imageA = imageTable[0][k][0];
            item.fillLevel = item.capacity() >> 1;
            w.itemGroups[0].addElement(item);
        }
        for (int i = 0; i < 5; i++) {
            Item item = offer(1, i);
            item.price = 300 * item.tier + 100 * World.randomInt(3);
            item.duration = 2 + World.randomInt(3);
            item.limit = 40 + 20 * item.tier;
            item.cost = item.limit >> 1;
            item.count = 1 + World.randomInt(2);
            w.itemGroups[1].addElement(item);
        }
        for (int i = 0; i < 5; i++) {
            Item item = offer(2, i);
            item.imageC = 406 + item.tier;
            item.baseAmount = 200 * item.tier + 100 * World.randomInt(4);
            item.steps = World.randomInt(3);
            item.count = 1 + World.randomInt(3);
            w.itemGroups[2].addElement(item);
        }
        for (int i = 0; i < 6; i++) {
            Item item = new Item(4);
            item.id = nextId++;
            item.imageD = 253 + World.randomInt(49);
            item.variant = i % 3;
            item.quantity = 2 + World.randomInt(5);
            w.ownedItems.addElement(item);
        }
    }

    /**
     * The i-th shop item or deal on offer: tiers 1..3 in turn, with a two-part name.
     */
    private static Item offer(int group, int i) {
        Item item = new Item(group);
        item.id = nextId++;
        item.tier = 1 + i % 3;
        item.imageA = 302 + World.randomInt(35);
        item.imageB = 337 + World.randomInt(30);
        return item;
    }

    /**
     * Places of a group-0 item at its tier.
     */
    public int capacity() {
        return imageTable[this.tier - 1][this.typeIndex][1];
    }

    /**
     * Buys a shop item at its price, to be sold at cost: 0 bought, 1 not enough money, 2 sold
     * out, 3 the sale price is above the limit.
     */
    public int buy(int cost) {
        if (this.count <= 0) {
            return 2;
        }
        if (cost > this.limit) {
            return 3;
        }
        if (World.gameState.money < this.price) {
            return 1;
        }
        World.gameState.money -= this.price;
        this.count--;
        this.cost = cost;
        this.hidden = true;
        this.active = true;
        this.owned = true;
        this.amount = this.duration;
        this.kind = 0;
        return 0;
    }

    /**
     * Puts the owned item other to work on this item for the next round: 0 done, 1 not possible
     * (taken, locked, or not enough money for the fill level or the amount), 4 an item attached
     * for use whose skill is not the shop's.
     */
    public int apply(Item other) {
        if (other.receiver != null || this.subItem != null || this.locked) {
            return 1;
        }
        if (this.group == 1 && this.equipped && other.variant != 1) {
            return 4;
        }
        int charge = charge();
        if (World.gameState.money < charge) {
            return 1;
        }
        World.gameState.money -= charge;
        this.subItem = other;
        other.receiver = this;
        other.owned = true;
        this.owned = true;
        this.kind = 0;
        return 0;
    }

    /**
     * An owned item is in use.
     */
    public boolean isBought() {
        return this.receiver != null;
    }

    /**
     * Takes the owned item off again and pays back what putting it on cost. A shop item stays
     * in the round while its days last.
     */
    public void detach() {
        if (this.subItem == null) {
            return;
        }
        World.gameState.money += charge();
        release();
    }

    /**
     * Starts the building with the money set on its slots, cut down to the money there is.
     */
    public void collect() {
        int total = total();
        int money = World.gameState.money;
        if (total > money) {
            int scaled = 0;
            for (int i = 0; i < this.slotCount; i++) {
                this.costs[i] = (int) ((long) this.costs[i] * money / total);
                this.costs[i] -= this.costs[i] % 100;
                scaled += this.costs[i];
            }
            total = scaled;
        }
        World.gameState.money -= total;
        // slot i pays (i + 1 + index) % of its money as score
        this.bonus = 0;
        for (int i = 0; i < this.slotCount; i++) {
            this.bonus += this.costs[i] * (i + 1 + this.index) / 100;
        }
        this.active = true;
        this.kind = 0;
        this.frame = 0;
    }

    private int total() {
        int sum = 0;
        for (int i = 0; i < this.slotCount; i++) {
            sum += this.costs[i];
        }
        return sum;
    }

    /**
     * Puts an idle building's slots back to 0. An active building is left alone.
     */
    public void reset() {
        if (this.active) {
            return;
        }
        for (int i = 0; i < this.slotCount; i++) {
            this.costs[i] = 0;
        }
        this.kind = 0;
        this.frame = 0;
        this.bonus = 0;
    }

    /**
     * One frame of an active building; kind 7 when it is done.
     */
    public void tick() {
        if (this.active && this.kind != 7) {
            this.frame++;
            if (this.frame >= this.duration) {
                this.kind = 7;
            }
        }
    }

    /**
     * One frame of this item's row in the round. The first frame works out what it earns; the
     * last sets kind 7 and ends the item's day.
     */
    public void step() {
        if (this.kind != 1) {
            start();
        }
        this.frame++;
        if (this.frame >= ROW_FRAMES) {
            complete();
        }
    }

    /**
     * Runs the row to its end at once.
     */
    public void finish() {
        if (this.kind == 7) {
            return;
        }
        if (this.kind != 1) {
            start();
        }
        complete();
    }

    private void start() {
        this.kind = 1;
        this.frame = 0;
        int power = power(this, this.subItem);
        switch (this.group) {
            case 0:
                this.currentValue = this.fillLevel * (PLACE_PRICE - 2 + this.tier + power);
                this.maxValue = capacity() * (PLACE_PRICE - 2 + this.tier + power);
                break;
            case 1:
                this.currentValue = this.cost * (2 + this.tier + power);
                break;
            case 2:
                this.currentValue = amountSet() * (100 + 10 * this.tier + 3 * power) / 100;
                break;
            default:
                this.currentValue = 0;
                break;
        }
    }

    /**
     * The end of the day for this item: its owned item is free again, a shop item uses a day, a
     * deal one of its offers, and an upgraded item rises a tier.
     */
    private void complete() {
        this.frame = ROW_FRAMES;
        this.kind = 7;
        release();
        switch (this.group) {
            case 0:
                if (this.upgraded) {
                    this.upgraded = false;
                    if (this.tier < MAX_TIER) {
                        this.tier++;
                        this.imageA = imageTable[this.tier - 1][this.typeIndex][0];
                    }
                }
                break;
            case 1:
                this.amount--;
                if (this.amount <= 0) {
                    // used up: on sale again; active stays set until it is bought again
                    this.amount = 0;
                    this.hidden = false;
                    this.owned = false;
                }
                break;
            case 2:
                this.count--;
                if (this.count <= 0) {
                    this.locked = true;
                }
                break;
            default:
                break;
        }
    }

    private void release() {
        if (this.subItem != null) {
            this.subItem.receiver = null;
            this.subItem.owned = false;
            this.subItem = null;
        }
        this.owned = this.group == 1 && this.hidden;
    }

    /**
     * Money that putting an owned item on this item costs.
     */
    private int charge() {
        switch (this.group) {
            case 0:
                return this.fillLevel * PLACE_PRICE;
            case 2:
                return amountSet();
            default:
                return 0;
        }
    }

    private int amountSet() {
        return this.baseAmount + this.steps * this.stepSize;
    }

    /**
     * What the owned item adds on item: its power, doubled when its skill is the item's group
     * (for the shop only when attached for use).
     */
    private static int power(Item item, Item other) {
        if (other == null) {
            return 0;
        }
        int power = other.quantity;
        if (item != null && other.variant == item.group && (item.group != 1 || item.equipped)) {
            power <<= 1;
        }
        return power;
    }

    /**
     * One row of the round: the name, the progress and the money counted so far.
     */
    public void draw(Graphics g, int x, int y) {
        BitmapFont font = MainApp.font;
        int lines = font.maxLines;
        font.maxLines = 1;
        drawName(g, x + 2, y);
        int rowY = y + font.lineHeight;
        if (this.kind == 0) {
            font.drawStringIndex(g, x + 2, rowY, TEXT_WAITING, 0);
        } else {
            GameScreen2.drawMeter(g, x + 2, rowY + (font.lineHeight >> 1), this.frame * 10 / ROW_FRAMES, 10, false, false);
            text(g, x + 2, rowY + font.lineHeight, TEXT_MONEY, this.currentValue * this.frame / ROW_FRAMES, 0);
        }
        font.maxLines = lines;
    }

    /**
     * The item in the browse panels: as drawDetail with no line spacing.
     */
    public void drawInfo(Graphics g, int x, int y, int width, int position, int count) {
        drawDetail(g, x, y, width, position, count, 0);
    }

    /**
     * The item's rows at x, y (lineHeight + spacing apart): its name with the position n of m
     * when count is above 0, then its values, with a meter centered on the width.
     */
    public void drawDetail(Graphics g, int x, int y, int width, int position, int count, int spacing) {
        BitmapFont font = MainApp.font;
        int lines = font.maxLines;
        font.maxLines = 1;
        int pitch = font.lineHeight + spacing;
        int pad = World.images[54] != null ? World.images[54].getWidth() + 2 : 0;
        drawName(g, x + pad, y);
        if (count > 0) {
            setNumbers(position, count);
            font.drawStringIndex(g, x + width - pad - font.getStringWidth(TEXT_COUNTER), y, TEXT_COUNTER, 0);
        }
        int meterX = x + (width >> 1);
        int meterY = y + 2 * pitch + (font.lineHeight >> 1);
        switch (this.group) {
            case 0: {
                int places = capacity();
                text(g, x, y + pitch, TEXT_TIER, this.tier, places);
                GameScreen2.drawMeter(g, meterX, meterY, this.fillLevel * 10 / places, 10, true, true);
                text(g, x, y + 3 * pitch, TEXT_FILL, this.fillLevel, this.fillLevel * PLACE_PRICE);
                text(g, x, y + 4 * pitch, TEXT_LAST_OF, this.currentValue, this.maxValue);
                break;
            }
            case 1:
                if (this.hidden) {
                    text(g, x, y + pitch, TEXT_DAYS_LEFT, this.amount, this.duration);
                } else {
                    text(g, x, y + pitch, TEXT_PRICE, this.price, this.duration);
                }
                text(g, x, y + 2 * pitch, TEXT_SELL, this.cost, this.limit);
                text(g, x, y + 3 * pitch, TEXT_STOCK, this.count, this.currentValue);
                break;
            case 2:
                text(g, x, y + pitch, TEXT_INVEST, amountSet(), this.count);
                GameScreen2.drawMeter(g, meterX, meterY, this.steps, 10, true, false);
                break;
            default: {
                font.abbreviations[1] = font.getBytes(World.labelIds[this.variant + 1]);
                font.drawStringIndex(g, x, y + pitch, TEXT_SKILL, 0);
                GameScreen2.drawMeter(g, meterX, meterY, this.quantity, 10, true, true);
                text(g, x, y + 3 * pitch, TEXT_POWER, power(this.receiver != null ? this.receiver : this.owner, this), 0);
                break;
            }
        }
        font.maxLines = lines;
    }

    /**
     * A building's line above its sliders, centered on x: the money set, the progress while it
     * works, then the bonus it pays.
     */
    public void drawHeader(Graphics g, int x, int y, int spacing, int width) {
        BitmapFont font = MainApp.font;
        int lines = font.maxLines;
        font.maxLines = 1;
        if (this.active && this.kind != 7) {
            // the money put in (the sliders keep what was set) and the progress
            text(g, x - (width >> 1), y, TEXT_MONEY, total(), 0);
            GameScreen2.drawMeter(g, x + (width >> 1) - World.images[31].getWidth(), y + (font.lineHeight >> 1), this.frame * 10 / this.duration, 10, false, false);
            font.maxLines = lines;
            return;
        }
        font.centered = true;
        if (this.kind == 7) {
            text(g, x, y, TEXT_BONUS, this.bonus, 0);
        } else {
            text(g, x, y, TEXT_TOTAL, total(), 0);
        }
        font.centered = false;
        font.maxLines = lines;
    }

    /**
     * The name: one text for owned items and group 0, two parts for the shop and three for
     * deals.
     */
    private void drawName(Graphics g, int x, int y) {
        BitmapFont font = MainApp.font;
        switch (this.group) {
            case 0:
                font.drawStringIndex(g, x, y, this.imageA, 0);
                break;
            case 1:
                font.drawString(g, x, y, font.getString(this.imageA) + " " + font.getString(this.imageB), 0);
                break;
            case 2:
                font.drawString(g, x, y, font.getString(this.imageA) + " " + font.getString(this.imageB) + " " + font.getString(this.imageC), 0);
                break;
            default:
                font.drawStringIndex(g, x, y, this.imageD, 0);
                break;
        }
    }

    private static void setNumbers(int a, int b) {
        BitmapFont font = MainApp.font;
        font.formatIntWithSeparator(a, numberA, true, 0);
        font.formatIntWithSeparator(b, numberB, true, 0);
        font.abbreviations[1] = numberA;
        font.abbreviations[2] = numberB;
    }

    private static void text(Graphics g, int x, int y, int textId, int a, int b) {
        setNumbers(a, b);
        MainApp.font.drawStringIndex(g, x, y, textId, 0);
    }
}
