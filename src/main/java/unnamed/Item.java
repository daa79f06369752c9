package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An item of one of the three groups (0..2), a building (3) or an owned item (4).
 */
public final class Item {
    public static int[][][] imageTable = {{{367}}};

    public int group;
    public int index;
    public int id;
    public int kind;
    public boolean active;
    public int amount;
    public int baseAmount;
    public int steps;
    public int stepSize = 1;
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

    public Item(int group) {
        this.group = group;
    }

    public Item(int group, int index) {
        this(group);
        this.index = index;
    }

    public static void init() {
    }

    public int capacity() {
        return 100;
    }

    public int buy(int cost) {
        return 1;
    }

    public int apply(Item other) {
        return 1;
    }

    public boolean isBought() {
        return false;
    }

    public void detach() {
    }

    public void collect() {
    }

    public void reset() {
    }

    public void tick() {
    }

    public void step() {
        kind = 7;
    }

    public void finish() {
        kind = 7;
    }

    public void draw(Graphics g, int x, int y) {
    }

    public void drawInfo(Graphics g, int x, int y, int width, int position, int count) {
    }

    public void drawDetail(Graphics g, int x, int y, int width, int a, int b, int c) {
    }

    public void drawHeader(Graphics g, int x, int y, int spacing, int width) {
    }
}
