/*
 * Plays one game on an emulated phone from its first start, then checks the item rules directly.
 * The job tests depend on NAME_ASCENDING order and on shared state: job1 starts the MIDlet, each
 * job ends on screen 1 through toBar, and job3 reads the slot lists that job2 filled. The helpers
 * open, confirm, assign and select press keys and poll Phone until the expected screen or item
 * shows. paint and drawnIn render a screen offscreen to test whether a region holds any drawn
 * pixel. The rules tests sort after every job because world destroys the running MIDlet, so they
 * build their items by hand.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Items and buildings: the jobs run first as a player in one game (one MIDlet), then the rules on
 * items of a World of their own, with the game's frame loop stopped.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ItemTest {

    /**
     * Kept sorted because toBar looks screens up with Arrays.binarySearch. A screen listed here is
     * confirmed with the left soft key rather than left with the right one.
     */
    private static final int[] PAGES = {17, 23, 32, 38, 45};

    private static GameScreen game() {
        // The game screen singleton whose state, subStep and overlayId fields the polls read.
        return GameScreen.instance;
    }

    private static void waitScreen(int id) throws Exception {
        Phone.waitUntil("screen " + id, () -> Phone.screen() == id);
        // The pause after the id matches lets the new screen settle before the caller presses the
        // next key.
        Thread.sleep(150);
    }

    /** A key held for ms milliseconds (sliders speed up while a key is held). */
    private static void hold(int key, int ms) throws Exception {
        // Goes through the emulator's display access instead of Phone.press, so the key stays down
        // for the whole ms and the held-key speed-up runs. The 150 ms after release lets the last
        // step land.
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(key);
        Thread.sleep(ms);
        org.microemu.MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(key);
        Thread.sleep(150);
    }

    /** First start: language, sound, title, then Play from the main menu. */
    private static void newGame() throws Exception {
        Phone.start("app.jad");
        // FIRE answers the key prompt only once subStep is 0.
        Phone.waitUntil("the key prompt", () -> game().subStep == 0);
        Phone.press(Phone.FIRE);
        // Loading must end in state 3 on screen 31, the language menu in MenuTest, before FIRE
        // takes the entry selected there.
        Phone.waitUntil("loading ends", () -> game().state == 3 && Phone.screen() == 31);
        Phone.press(Phone.FIRE);
        waitScreen(30);
        Phone.press(Phone.FIRE);
        // Left soft is pressed up to 20 times, 300 ms apart, and stops as soon as screen 0 shows.
        // waitScreen still waits for screen 0 if the loop ran out first.
        for (int i = 0; i < 20 && Phone.screen() != 0; i++) {
            Phone.press(Phone.LEFT_SOFT);
            Thread.sleep(300);
        }
        waitScreen(0);
        Phone.press(Phone.FIRE);
        toBar();
    }

    /** Pages are confirmed, the round is waited for, other screens left, until the bar stays. */
    private static void toBar() throws Exception {
        // quiet counts consecutive polls that find screen 1. The loop ends after four such polls
        // in a row, about a second, or after 100 polls, and the assert fails if the bar did not
        // stay.
        int quiet = 0;
        for (int i = 0; i < 100 && quiet < 4; i++) {
            Thread.sleep(250);
            int screen = Phone.screen();
            quiet = screen == 1 ? quiet + 1 : 0;
            // Screens 1 and 50, and screen 14 only while its top screen scrolls (&& binds tighter
            // than ||), are waited out without a key.
            if (screen == 1 || screen == 50 || screen == 14 && Phone.top().scrolling) {
                continue;
            }
            // Listed pages, any state other than 3, and a soft label 1 of -1 get LEFT_SOFT; every
            // other screen is backed out of with RIGHT_SOFT. For example, screen 45 is in PAGES
            // and gets the left soft key, as job3 does by hand.
            if (java.util.Arrays.binarySearch(PAGES, screen) >= 0 || game().state != 3
                    || KeyCanvas.getSoftLabel(1) == -1) {
                Phone.press(Phone.LEFT_SOFT);
            } else {
                Phone.press(Phone.RIGHT_SOFT);
            }
        }
        assertEquals(1, Phone.screen());
    }

    /** The bar entry that opens the screen, then that screen. */
    private static GameScreen2 open(int screen) throws Exception {
        GameScreen2 bar = Phone.top();
        // RIGHT is pressed at most five times until the selected bar entry targets the screen.
        // FIRE then opens whatever entry is selected, and waitScreen checks that it was the one
        // asked for.
        for (int i = 0; i < 5 && bar.items[bar.selected].targetScreen != screen; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        waitScreen(screen);
        return Phone.top();
    }

    /** Confirms an entry of a bottom list and waits for the screen it opens. */
    private static GameScreen2 confirm(int next) throws Exception {
        Phone.press(Phone.FIRE);
        waitScreen(next);
        return Phone.top();
    }

    /** The owned item chosen on screen 11 is used (screen 12); the message that follows. */
    private static Item assign() throws Exception {
        // Screen 11 lists the owned items, and the selected one is read before confirming, because
        // screen 12 then uses it.
        GameScreen2 list = confirm(11);
        Item token = list.items[list.selected].item;
        confirm(12);
        Phone.press(Phone.FIRE);
        // The wait accepts overlay 240 or 242, or screen 38 or 40, so each caller checks which of
        // these came.
        Phone.waitUntil("the assign message", () -> game().overlayId == 240 || game().overlayId == 242
                || Phone.screen() == 38 || Phone.screen() == 40);
        return token;
    }

    /** Right on a list until it shows the item. */
    private static void select(GameScreen2 list, Item item) throws Exception {
        // At most 12 presses, 300 ms apart. A longer list, or one without the item, ends in the
        // failed assertSame.
        for (int i = 0; i < 12 && list.items[list.selected].item != item; i++) {
            Phone.press(Phone.RIGHT);
            Thread.sleep(300);
        }
        assertSame(item, list.items[list.selected].item);
    }

    /** Pixels of a screen of the stack as its paint draws them now. */
    private static int[] paint(GameScreen2 screen) {
        // The image is the 176×208 screen that drawnIn indexes. fillRect uses the Graphics default
        // colour, black in MIDP, so any non-black pixel afterwards was drawn by the screen.
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(176, 208);
        javax.microedition.lcdui.Graphics g = image.getGraphics();
        g.fillRect(0, 0, 176, 208);
        screen.paint(g);
        int[] rgb = new int[176 * 208];
        image.getRGB(rgb, 0, 176, 0, 0, 176, 208);
        return rgb;
    }

    /**
     * Scans the half-open rectangle [x0, x1) × [y0, y1) of a 176-wide pixel array, with the mask
     * dropping alpha. For example, (150, 110, 168, 121) checks 18 × 11 pixels at the right end of
     * the first row.
     */
    private static boolean drawnIn(int[] rgb, int x0, int y0, int x1, int y1) {
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if ((rgb[y * 176 + x] & 0xFFFFFF) != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Tutorial, stage 5: the bar opens the upgrades; left/right browse with the position n of m. */
    @Test
    public void job1Browse() throws Exception {
        // Starts the one game that every later job continues.
        newGame();
        GameScreen2 list = open(7);
        // Group 0 holds the items listed on screen 7, one entry each.
        java.util.Vector group = World.gameState.itemGroups[0];
        assertEquals(group.size(), list.items.length);
        assertEquals(244, game().overlayId);
        // Waits for slot 2 to settle, so the first paint shows the final layout and not a frame of
        // the panel moving.
        Phone.waitUntil("the list panel is up", () -> GameScreen.isSlotSettled(2));
        int[] before = paint(list);
        // the counter sits at the right end of the item's first row
        assertTrue(drawnIn(before, 150, 110, 168, 121));
        Phone.press(Phone.RIGHT);
        Phone.waitUntil("the next item", () -> list.selected == 1);
        Thread.sleep(400);
        assertSame(group.elementAt(1), list.items[1].item);
        // A different frame after RIGHT shows that the selection change was drawn.
        assertFalse(java.util.Arrays.equals(before, paint(list)));
        // Two LEFT presses from item 1 go to item 0 and then wrap to the last item.
        Phone.press(Phone.LEFT);
        Thread.sleep(400);
        Phone.press(Phone.LEFT);
        Phone.waitUntil("the last item", () -> list.selected == group.size() - 1);
        Thread.sleep(400);
        // Opens detail screen 8 over the list, which stays below it on the stack and is painted
        // alone next.
        confirm(8);
        // below the detail screen the list shows no counter
        assertFalse(drawnIn(paint(list), 150, 110, 168, 121));
        toBar();
    }

    /**
     * Tutorial, stages 5 to 7: the fill level of an upgrade, buying in the shop, the amount of a
     * deal, each followed by its owned item.
     */
    @Test
    public void job2Detail() throws Exception {
        // Continues from the bar that job1 left.
        open(7);
        GameScreen2 detail = confirm(8);
        Item upgrade = detail.target;
        // Three seconds of held RIGHT run the fill level to its top, the capacity. Held LEFT stops
        // it at 15 percent, so a capacity of 120 would stop at 18.
        hold(Phone.RIGHT, 3000);
        assertEquals(upgrade.capacity(), upgrade.fillLevel);
        hold(Phone.LEFT, 3000);
        assertEquals(upgrade.capacity() * 15 / 100, upgrade.fillLevel);
        // FIRE on the detail opens the owned-item list that assign works through.
        Phone.press(Phone.FIRE);
        int money = World.gameState.money;
        Item token = assign();
        assertEquals(240, game().overlayId);
        assertSame(token, upgrade.subItem);
        // The fill level times 10 is charged, so a fill level of 18 costs 180.
        assertEquals(money - upgrade.fillLevel * 10, World.gameState.money);
        toBar();

        open(3);
        Item shop = confirm(4).target;
        hold(Phone.RIGHT, 3000);
        assertEquals(100, shop.cost);
        // Two FIREs try to buy at cost 100. The message that follows, overlay 573, carries
        // shop.limit as its argument.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the limit", () -> game().overlayId == 573);
        assertEquals(shop.limit, game().overlayArg);
        Phone.press(Phone.UP);
        hold(Phone.LEFT, 3000);
        assertEquals(0, shop.cost);
        // From cost 0, five RIGHT presses set a cost within the limit before the two FIREs buy.
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.RIGHT);
        }
        money = World.gameState.money;
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("bought", () -> game().overlayId == 236);
        assertTrue(shop.hidden && shop.owned);
        // The shop's price comes off the money, not the cost set on the slider.
        assertEquals(money - shop.price, World.gameState.money);
        toBar();

        open(9);
        Item deal = confirm(10).target;
        // Read before the slider moves, because with steps back at 0 only this base amount is
        // paid.
        int base = deal.baseAmount;
        hold(Phone.RIGHT, 3000);
        assertEquals(10, deal.steps);
        hold(Phone.LEFT, 3000);
        assertEquals(0, deal.steps);
        Phone.press(Phone.FIRE);
        money = World.gameState.money;
        assign();
        assertEquals(money - base, World.gameState.money);
        assertTrue(deal.owned);
    }

    /** The tutorial's day ends: what was bought and set runs in the round's rows. */
    @Test
    public void job3Round() throws Exception {
        // The tutorial day ends on its own. When screen 45 shows first, left soft moves on to
        // screen 14.
        Phone.waitUntil("the round", () -> Phone.screen() == 14 || Phone.screen() == 45);
        if (Phone.screen() == 45) {
            Phone.press(Phone.LEFT_SOFT);
            waitScreen(14);
        }
        World w = World.gameState;
        // Slot lists 0, 1 and 2 each hold the upgrade, shop and deal set in job2. The size sum
        // below checks that nothing else is there.
        Item upgrade = (Item) w.slotLists[0].elementAt(0);
        Item shop = (Item) w.slotLists[1].elementAt(0);
        Item deal = (Item) w.slotLists[2].elementAt(0);
        assertEquals(3, w.slotLists[0].size() + w.slotLists[1].size() + w.slotLists[2].size());
        // Waits for the upgrade to reach kind 7, the value rulesRoundRows steps a row to, and for
        // the shop to be at kind 1.
        Phone.waitUntil("the rows run", () -> upgrade.kind == 7 && shop.kind == 1);
        Phone.waitUntil("the last row", () -> !Phone.top().scrolling);
        assertTrue(upgrade.currentValue > 0 && shop.currentValue > 0 && deal.currentValue > 0);
        // the day is over for them: owned items free, the upgrade a tier up, a day and an offer used
        assertEquals(2, upgrade.tier);
        // A shop bought for duration days has one day used, so a duration of 3 leaves an amount of
        // 2.
        assertEquals(shop.duration - 1, shop.amount);
        assertTrue(shop.owned && !upgrade.owned && !deal.owned);
        // Every owned item has been released, and none keeps a receiver.
        for (int i = 0; i < w.ownedItems.size(); i++) {
            assertNull(((Item) w.ownedItems.elementAt(i)).receiver);
        }
        toBar();
    }

    /** Day 2: detach, an owned item of the wrong skill, the empty list and nothing left (40). */
    @Test
    public void job4OwnedItems() throws Exception {
        World w = World.gameState;
        // test shortcut: a morning and money enough for every step, so the day's end does not come between
        w.time = World.OPEN_TIME;
        w.money = 100000;
        // Gives the first upgrade an owned item, so that detaching has something to take off.
        open(7);
        Item upgrade = confirm(8).target;
        Phone.press(Phone.FIRE);
        assign();
        toBar();
        select(open(7), upgrade);
        GameScreen2 detail = confirm(8);
        // With an owned item in place, the detail's first entry is action 87, which FIRE uses to
        // detach.
        assertEquals(87, detail.items[0].actionId);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("detached", () -> game().overlayId == 241);
        // Money is back at 100000 because detaching refunds the fill-level charge that assign
        // paid, as rulesApplyAndDetach shows.
        assertEquals(100000, w.money);
        assertNull(upgrade.subItem);
        toBar();

        Item shop = null;
        // The shop bought in job2 is the hidden item of group 1. The loop needs one to exist, or
        // elementAt throws.
        for (int i = 0; shop == null; i++) {
            if (((Item) w.itemGroups[1].elementAt(i)).hidden) {
                shop = (Item) w.itemGroups[1].elementAt(i);
            }
        }
        select(open(3), shop);
        detail = confirm(4);
        // DOWN selects the second entry, action 83, which opens owned-item screen 11.
        Phone.press(Phone.DOWN);
        assertEquals(83, detail.items[1].actionId);
        GameScreen2 list = confirm(11);
        // Owned items of variant 1 are passed over, so the chosen one has another skill. The shop
        // refuses it with message 614 on screen 38 and sets no sub-item.
        while (list.items[list.selected].item.variant == 1) {
            Phone.press(Phone.RIGHT);
            Thread.sleep(400);
        }
        assertTrue(shop.equipped);
        confirm(12);
        Phone.press(Phone.FIRE);
        waitScreen(38);
        assertEquals(614, Phone.top().currentId);
        assertNull(shop.subItem);
        toBar();

        // g alternates between 0 and 2: upgrades on screen 7, deals on screen 9. An owned item is
        // assigned to each unowned selected item until screen 40 shows, and an already owned item
        // only sends the loop back to the bar.
        for (int g = 0; Phone.screen() != 40; g = 2 - g) {
            GameScreen2 items = open(g == 0 ? 7 : 9);
            if (((Item) w.itemGroups[g].elementAt(items.selected)).owned) {
                toBar();
                continue;
            }
            confirm(g == 0 ? 8 : 10);
            Phone.press(Phone.FIRE);
            assign();
            Phone.waitUntil("back on the bar or nothing left", () -> Phone.screen() == 1 || Phone.screen() == 40);
        }
        // Every entry left in ownedItems now counts as owned.
        for (int i = 0; i < w.ownedItems.size(); i++) {
            assertTrue(((Item) w.ownedItems.elementAt(i)).owned);
        }
        toBar();
        // With no free owned item left, the deal's owned-item list opens empty.
        open(9);
        confirm(10);
        Phone.press(Phone.FIRE);
        assertEquals(0, confirm(11).items.length);
        toBar();
    }

    /** Day 2: a building's sliders, collect, the ticks, the bonus on confirm, back resets. */
    @Test
    public void job5Buildings() throws Exception {
        World w = World.gameState;
        w.time = World.OPEN_TIME;
        // From the bar, RIGHT_SOFT opens screen 2, and DOWN with two confirms reaches building
        // screen 20.
        Phone.press(Phone.RIGHT_SOFT);
        waitScreen(2);
        Phone.press(Phone.DOWN);
        confirm(18);
        GameScreen2 screen = confirm(20);
        Item building = w.buildings[0];
        // Screen 20 opens on the entry after the slot sliders, at index slotCount.
        assertEquals(building.slotCount, screen.selected);
        Phone.press(Phone.UP);
        // Four seconds of held RIGHT run slider 1 to its top of 50000.
        hold(Phone.RIGHT, 4000);
        assertEquals(50000, building.costs[1]);
        // Money below the slider makes starting cut the cost to what there is, in whole hundreds:
        // 12345 pays 12300 and leaves 45.
        w.money = 12345;
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("started", () -> building.active);
        assertEquals(12300, building.costs[1]);
        assertEquals(45, w.money);
        Phone.press(Phone.RIGHT_SOFT);
        Thread.sleep(300);
        assertEquals("back is refused while it works", 20, Phone.screen());
        // kind 7 marks the end of the building's ticks; rulesBuildingTickAndBonus needs 60 of
        // them.
        Phone.waitUntil("done", () -> building.kind == 7);
        int score = w.score;
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitUntil("replaced", () -> w.buildings[0] != building);
        // Confirming pays the bonus into the score at 2 percent of slot 1 here, so 12300 × 2 / 100
        // = 246.
        assertEquals(score + 12300 * 2 / 100, w.score);
        // A slider moved on the replacement building is set back to 0 by back, because that
        // building never started.
        Phone.press(Phone.UP);
        hold(Phone.RIGHT, 500);
        assertTrue(w.buildings[0].costs[1] > 0);
        Phone.press(Phone.RIGHT_SOFT);
        waitScreen(18);
        assertEquals(0, w.buildings[0].costs[1]);
    }

    /** A World of its own as the current game, the frame loop of a started MIDlet stopped. */
    private static World world(int money) throws Exception {
        // Destroying the running MIDlet stops its frame loop so it no longer changes
        // World.gameState. The pause gives it time to stop.
        if (MainApp.instance != null) {
            MainApp.instance.destroyApp(true);
            Thread.sleep(200);
        }
        World w = new World();
        World.gameState = w;
        w.money = money;
        return w;
    }

    /**
     * duration is counted in days, and count is the stock, which each buy takes one copy from.
     */
    private static Item shopItem(int price, int limit, int days, int stock) {
        Item item = new Item(1);
        item.price = price;
        item.limit = limit;
        item.duration = days;
        item.count = stock;
        return item;
    }

    /**
     * quantity is the power and variant the skill that the rules tests read. The item is added to
     * the current world's ownedItems, so world must have set that world first.
     */
    private static Item token(int power, int skill) {
        Item token = new Item(4);
        token.quantity = power;
        token.variant = skill;
        World.gameState.ownedItems.addElement(token);
        return token;
    }

    @Test
    public void rulesBuyResultCodes() throws Exception {
        World w = world(400);
        Item item = shopItem(500, 60, 1, 1);
        // Result codes: 0 bought, 1 too little money (400 against a price of 500), 2 out of stock,
        // 3 sale price above the limit.
        assertEquals("too little money", 1, item.buy(50));
        w.money = 1000;
        assertEquals("sale price above the limit", 3, item.buy(61));
        // The price of 500 is paid, not the sale price of 60, so 1000 leaves 500.
        assertEquals(0, item.buy(60));
        assertEquals(500, w.money);
        assertTrue(item.hidden && item.owned && item.active);
        assertEquals(1, item.amount);
        // one day used it up: on sale again, and the used-up flag the hand check reads
        item.kind = 0;
        item.finish();
        assertFalse(item.hidden || item.owned);
        assertTrue(item.active && item.amount <= 0);
        assertEquals("the one copy in stock is gone", 2, item.buy(60));
        assertEquals(500, w.money);
    }

    @Test
    public void rulesApplyAndDetach() throws Exception {
        World w = world(1000);
        Item upgrade = new Item(0);
        upgrade.fillLevel = 30;
        Item a = token(3, 2);
        Item b = token(4, 1);
        assertEquals(0, upgrade.apply(a));
        assertEquals("fill level × 10 is paid", 700, w.money);
        assertSame(a, upgrade.subItem);
        assertTrue(upgrade.owned && a.owned && a.isBought());
        // The upgrade already holds a, so b is refused.
        assertEquals("one owned item per item", 1, upgrade.apply(b));
        // Detaching refunds the 300 and frees both items.
        upgrade.detach();
        assertEquals(1000, w.money);
        assertNull(upgrade.subItem);
        assertFalse(upgrade.owned || a.owned || a.isBought());

        Item shop = shopItem(0, 100, 3, 1);
        assertEquals(0, shop.buy(10));
        shop.equipped = true;
        // a has skill 2 and b has skill 1, and the equipped shop takes only b.
        assertEquals("only the shop's skill can be used", 4, shop.apply(a));
        assertEquals(0, shop.apply(b));
        shop.detach();
        assertTrue("a bought item stays in the round", shop.owned);

        Item deal = new Item(2);
        deal.baseAmount = 900;
        deal.steps = 2;
        // Investing costs baseAmount plus 100 per step: 900 + 2 × 100 = 1100 is more than 1000.
        // One step costs exactly 1000, which is refused while the deal is locked and takes all the
        // money once it is unlocked.
        assertEquals("1100 to invest", 1, deal.apply(a));
        deal.steps = 1;
        deal.locked = true;
        assertEquals(1, deal.apply(a));
        deal.locked = false;
        assertEquals(0, deal.apply(a));
        assertEquals(0, w.money);
    }

    /** A row earns by its item's values and its owned item's power, and ends the item's day. */
    @Test
    public void rulesRoundRows() throws Exception {
        world(100000);
        Item upgrade = new Item(0);
        upgrade.typeIndex = 2;
        upgrade.fillLevel = 20;
        Item a = token(3, 0);
        upgrade.apply(a);
        upgrade.upgraded = true;
        // Each step is one frame, and a fill level of 20 runs the row for 20 frames.
        int frames = 0;
        while (upgrade.kind != 7) {
            upgrade.step();
            frames++;
        }
        assertEquals(20, frames);
        // 20 places × (8 + tier 1 + power 3 doubled for the matching skill)
        assertEquals(20 * 15, upgrade.currentValue);
        assertEquals("upgraded rises a tier", 2, upgrade.tier);
        // The images follow the new tier.
        assertEquals(Item.imageTable[1][2][0], upgrade.imageA);
        assertEquals(120, upgrade.capacity());
        assertFalse(upgrade.owned || a.owned);

        Item deal = new Item(2);
        deal.baseAmount = 500;
        deal.steps = 5;
        deal.count = 1;
        deal.apply(a);
        deal.finish();
        // Investment 500 + 5 × 100 = 1000; the percent is 100 + 10 + power 3 × 3 = 119, giving
        // 1190.
        assertEquals(1000 * (100 + 10 + 3 * 3) / 100, deal.currentValue);
        assertTrue("its one offer is used", deal.locked);
        // the next round starts the row again
        deal.kind = 0;
        deal.step();
        assertEquals(1, deal.kind);
    }

    @Test
    public void rulesBuildingTickAndBonus() throws Exception {
        World w = world(10000);
        // Item(3, 1) is building 1, with three slots.
        Item building = new Item(3, 1);
        assertEquals(3, building.slotCount);
        building.costs[0] = 1000;
        building.costs[1] = 2000;
        building.costs[2] = 3000;
        // Collecting pays the 6000 in the slots out of 10000.
        building.collect();
        assertEquals(4000, w.money);
        // slot s of building 1 pays (s + 2) %
        assertEquals(20 + 60 + 120, building.bonus);
        building.reset();
        assertEquals("an active building keeps its slots", 3000, building.costs[2]);
        // After 59 ticks it is still working, and the 60th tick sets kind 7.
        for (int i = 1; i < 60; i++) {
            building.tick();
        }
        assertTrue(building.active && building.kind != 7);
        building.tick();
        assertEquals(7, building.kind);

        Item other = new Item(3, 0);
        other.costs[0] = 30000;
        other.costs[1] = 10000;
        // 40000 asked against 4000 of money is cut in proportion: 30000 becomes 3000 and 10000
        // becomes 1000.
        other.collect();
        assertEquals("cut to the money there is", 3000, other.costs[0]);
        assertEquals(1000, other.costs[1]);
        assertEquals(0, w.money);
        Item idle = new Item(3, 0);
        idle.costs[1] = 500;
        // A building that never collected is not active, so reset clears its slots.
        idle.reset();
        assertEquals(0, idle.costs[1]);
    }

    @Test
    public void rulesInitFillsANewGameOnly() throws Exception {
        World w = world(0);
        // On an empty game, init fills five items into each of the three groups and six owned
        // items.
        Item.init();
        assertEquals(5, w.itemGroups[0].size());
        assertEquals(5, w.itemGroups[1].size());
        assertEquals(5, w.itemGroups[2].size());
        assertEquals(6, w.ownedItems.size());
        Item first = (Item) w.itemGroups[1].elementAt(0);
        // A second call on a filled world adds nothing and keeps the same items.
        Item.init();
        assertEquals(6, w.ownedItems.size());
        assertSame(first, w.itemGroups[1].elementAt(0));
        // With no current world, init must still return without throwing.
        World.gameState = null;
        Item.init();
    }
}
