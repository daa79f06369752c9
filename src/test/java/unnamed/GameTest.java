/*
 * Plays the game through a simulated phone, from launch to the stored high-score table. The tests
 * run in name order and share one running MIDlet and one game, so each test starts where the one
 * before it stopped. The helpers wait on GameScreen.instance and Phone until a screen or page is
 * showing and nothing is loading, then press keys. Some tests write static World fields such as
 * levelCosts, score and lives between presses to force an outcome, like a lost life or the end of
 * the game.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game played in order on one phone, from the main menu: a new game, a round, events and the
 * level advance, the pay-off and the cash-out, pause and continue, the game's end.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    /**
     * Runs once for the whole class, because no setup runs per test, so every test after the first
     * begins on the screen the previous test left.
     */
    @BeforeClass
    public static void start() throws Exception {
        toMainMenu();
    }

    /** From the start of the MIDlet through the language and sound questions to the main menu. */
    static void toMainMenu() throws Exception {
        Phone.start("app.jad");
        // The first FIRE is pressed only once subStep reaches 0; pressing it earlier could be
        // lost.
        Phone.waitUntil("the key prompt", () -> GameScreen.instance.subStep == 0);
        Phone.press(Phone.FIRE);
        waitScreen(31);
        Phone.choose(491);
        waitScreen(30);
        Phone.choose(21);
        // The logo phase waits for FIRE; the next wait needs both state 3 and screen 0.
        Phone.waitUntil("the logo phase", () -> GameScreen.instance.state == 1 && GameScreen.instance.phase == 1);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the main menu", () -> GameScreen.instance.state == 3 && Phone.screen() == 0);
    }

    /** Play from the main menu: the intro, page 611, pages 599 and 631, then screen 1 with money. */
    static void newGame(int mode) throws Exception {
        // gameMode is static and is set before the menu choice that starts the game.
        World.gameMode = mode;
        Phone.choose(570);
        // Waits for pendingCommands to empty, so FIRE is not pressed while commands are still
        // queued.
        Phone.waitUntil("the intro", () -> GameScreen.instance.state == 6 && GameScreen.instance.pendingCommands == null);
        Phone.press(Phone.FIRE);
        waitPage(17, 611);
        Phone.press(Phone.FIRE);
        waitPage(23, 599);
        Phone.press(Phone.FIRE);
        waitPage(45, 631);
        Phone.press(Phone.FIRE);
        // Screen 1 alone is not enough: the wait also needs a positive money, which a_ then checks
        // is 3000.
        Phone.waitUntil("the budget", () -> Phone.screen() == 1 && World.gameState.money > 0);
    }

    /** Running, with nothing left to load. */
    static boolean ready() {
        // Every wait ends on this check, so no key press lands while a state change, queued
        // commands or the loading display are still in progress.
        return GameScreen.instance.state == 3 && GameScreen.instance.pendingCommands == null && !World.showLoading;
    }

    static void waitScreen(int id) throws Exception {
        Phone.waitUntil("screen " + id, () -> Phone.screen() == id && ready());
        // A fixed 100 ms pause follows every successful wait, before the caller's next key press.
        Thread.sleep(100);
    }

    static void waitPage(int screen, int page) throws Exception {
        // Also checks the top page's currentId, because several pages share screen 23 (2, 577, 649
        // and 582 below).
        Phone.waitUntil("page " + page, () -> Phone.screen() == screen && Phone.top().currentId == page && ready());
        Thread.sleep(100);
    }

    /** Options, end day, yes: the round runs to its summary. */
    private static void endDay() throws Exception {
        Phone.press(Phone.RIGHT_SOFT);
        waitScreen(2);
        Phone.choose(433);
        waitScreen(39);
        Phone.choose(20);
        waitScreen(14);
        // The summary counts as shown once the top has stopped scrolling and soft label 0 reads
        // 530.
        Phone.waitUntil("the summary", () -> !Phone.top().scrolling && KeyCanvas.getSoftLabel(0) == 530);
    }

    /**
     * Sets all three stats to 20, below 30, so the round that follows costs a life: in c_ the
     * lives go from 3 to 2.
     */
    private static void statsBelow30() {
        for (int i = 0; i < 3; i++) {
            World.levelCosts[i] = 20;
        }
    }

    @Test
    public void a_playStartsANewGameOnScreen1() throws Exception {
        newGame(1);
        World game = World.gameState;
        GameScreen2 play = Phone.top();
        // The fourth item starts hidden; c_ checks that it shows after the first cash-out.
        assertEquals(5, play.items.length);
        assertFalse(play.items[3].visible);
        assertEquals(play.items[play.selected].actionId, GameScreen.instance.highlightId);
        assertEquals(222, KeyCanvas.getSoftLabel(1));
        assertEquals(3000, game.money);
        assertEquals(0, game.level);
        assertEquals(1, game.day);
        assertEquals(1989, game.calendarYear);
        assertEquals(50, World.levelCosts[2]);
        Phone.waitUntil("the view behind the panels", () -> Hud.bottomY == 165);
        assertEquals(Hud.maxHeight, Hud.visibleHeight);
    }

    @Test
    public void b_aRoundPaysTheRowsAndTurnsTheDay() throws Exception {
        // buy a shop item, so the round has a row
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        waitScreen(3);
        // The item is captured before the purchase so the wait can watch its owned flag.
        Item item = Phone.top().items[Phone.top().selected].item;
        Phone.press(Phone.FIRE);
        waitScreen(4);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("bought", () -> item.owned);
        // it sells for the whole test, so no "used up" page comes between
        item.amount = 99;
        // Read after the purchase, so it must equal the day's cashStart.
        int money = World.gameState.money;
        Phone.press(Phone.RIGHT_SOFT);
        waitScreen(1);

        endDay();
        World game = World.gameState;
        assertEquals(money, game.cashStart);
        // The day's result is start cash plus what the row earned minus a fixed 100, as in 1000 +
        // 650 - 100 in the rules test.
        assertEquals(money + item.currentValue - 100, game.dayResult);
        assertTrue(item.currentValue > 0);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the next day", () -> Phone.screen() == 1 && GameScreen.instance.hasBonusB);
        assertEquals(2, game.day);
        assertEquals(game.dayResult, game.money);
        // The stats start at 50: the bought item sits in group 1, and its one row raises stat 1 by
        // 6 to 56, while idle group 0 drops by 10 to 40.
        assertEquals(56, World.levelCosts[1]);
        assertEquals(40, World.levelCosts[0]);

        Phone.press(Phone.RIGHT_SOFT);
        waitScreen(2);
        Phone.choose(226);
        waitScreen(13);
        assertTrue(game.slotLists[1].contains(item));
        // planResult is the projection for the coming day, built the same way from today's money.
        assertEquals(game.money + item.currentValue - 100, game.planResult);
        Phone.press(Phone.RIGHT_SOFT);
        waitScreen(1);
    }

    @Test
    public void c_eventPagesThenTheCashOutAndTheNextLevel() throws Exception {
        World game = World.gameState;
        endDay();
        // The stats are lowered after the summary is up and before FIRE, and the lost life shows
        // on the pages that come after it.
        statsBelow30();
        Phone.press(Phone.FIRE);
        // all three stats below 30: a life is lost and page 2 says so
        waitPage(23, 2);
        assertEquals(2, game.lives);
        Phone.press(Phone.FIRE);
        waitScreen(50);
        // the cash-out: the money goes, the stats come back at baseCost and the level is done
        waitPage(23, 577);
        // After the cash-out the money is 0, level 0 is done, stat 0 is back at 30 and baseCost
        // reads 125.
        assertEquals(0, game.money);
        assertEquals(1, game.level);
        assertEquals(30, World.levelCosts[0]);
        assertEquals(125, World.baseCost);
        Phone.press(Phone.FIRE);
        // The budget is 3000 + 1000 × level, so level 1 gets 4000; the barsPayOff test checks the
        // same formula.
        Phone.waitUntil("the new budget", () -> Phone.screen() == 1 && game.money == 4000);
        assertTrue(World.hasSavedGame);
        assertTrue(Phone.top().items[3].visible);
    }

    @Test
    public void d_payOffTakesTheShareForItsScore() throws Exception {
        World game = World.gameState;
        // A large score is set so the pay-off can be charged against it.
        game.score = 2000000;
        endDay();
        statsBelow30();
        Phone.press(Phone.FIRE);
        waitPage(23, 2);
        int money = game.money;
        Phone.press(Phone.FIRE);
        waitScreen(41);
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.UP);
        }
        assertEquals(15, Phone.top().items[Phone.top().selected].actionId);
        // The offer is half the money: with 4000, overlayArg is 2000.
        assertEquals((100 - 50) * money / 100, GameScreen.instance.overlayArg);
        Phone.press(Phone.FIRE);
        waitPage(23, 649);
        // half the money costs 50 % of it at level 1's 100 points a unit
        assertEquals(2000000 - 50 * money, game.score);
        // Integer division: with an odd money such as 4001, 2000 is taken and 2001 stays.
        assertEquals(money - money * 50 / 100, game.money);
        Phone.press(Phone.FIRE);
        waitScreen(50);
        Phone.waitUntil("the restart", () -> Phone.screen() == 1 && GameScreen.instance.hasBonusB && game.money > 0);
        // what was left did not repay the budget, so the score stays
        assertEquals(2000000 - 50 * money, game.score);
        assertEquals(30, World.levelCosts[0]);
    }

    @Test
    public void d_theBarsPayOffDuringADayLendsTheNextBudget() throws Exception {
        World game = World.gameState;
        // Presses RIGHT at most five times, until the selected item has action id 54; FIRE then
        // acts on whatever is selected.
        for (int i = 0; i < 5 && Phone.top().items[Phone.top().selected].actionId != 54; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        waitScreen(41);
        // keep all: the drain repays the budget, and the restart lends the next one
        Phone.press(Phone.FIRE);
        waitScreen(23);
        Phone.press(Phone.FIRE);
        waitScreen(50);
        Phone.waitUntil("the next budget", () -> Phone.screen() == 1 && game.money == 3000 + 1000 * game.level);
    }

    @Test
    public void e_pauseThenContinueAfterARestart() throws Exception {
        // Key code 42 opens screen 15 and sets isExiting; FIRE goes back to screen 1 and clears
        // it.
        Phone.press(42);
        waitScreen(15);
        assertTrue(GameScreen.instance.isExiting);
        Phone.press(Phone.FIRE);
        waitScreen(1);
        assertFalse(GameScreen.instance.isExiting);
        Phone.press(42);
        waitScreen(15);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        waitScreen(16);
        Phone.choose(435);
        waitScreen(0);

        // the store is read as at a new start, then the main menu continues the game
        World saved = World.gameState;
        Item token = (Item) saved.ownedItems.elementAt(0);
        Item shop = (Item) saved.itemGroups[1].elementAt(0);
        // The token and the shop item point at each other before saving, so the load must rebuild
        // both links as the same objects.
        token.receiver = shop;
        shop.subItem = token;
        World.save();
        // With gameState cleared, loadGameData has to build the game from the store, as it would
        // at a new start.
        World.gameState = null;
        World.loadGameData();
        World game = World.gameState;
        assertTrue(World.hasSavedGame);
        assertEquals(saved.level, game.level);
        assertEquals(saved.day, game.day);
        assertEquals(saved.money, game.money);
        assertEquals(saved.score, game.score);
        assertEquals(saved.itemGroups[2].size(), game.itemGroups[2].size());
        Item loadedShop = (Item) game.itemGroups[1].elementAt(0);
        assertEquals(shop.price, loadedShop.price);
        assertEquals(shop.owned, loadedShop.owned);
        assertSame(game.ownedItems.elementAt(0), loadedShop.subItem);
        assertSame(loadedShop, loadedShop.subItem.receiver);
        // The links are removed after the check, so later tests do not carry them.
        loadedShop.subItem.receiver = null;
        loadedShop.subItem = null;

        Phone.choose(570);
        // Because a saved game exists, choice 570 now leads to screen 22 instead of the intro.
        waitScreen(22);
        Phone.choose(428);
        waitScreen(1);
        assertSame(game, World.gameState);
        assertTrue(World.canPlay);
    }

    @Test
    public void f_theEndGoesThroughNameEntryIntoTheStoredTable() throws Exception {
        World game = World.gameState;
        endDay();
        statsBelow30();
        // With one life left and every stat below 30, this round ends the game on page 582.
        game.lives = 1;
        Phone.press(Phone.FIRE);
        waitPage(23, 582);
        Phone.press(Phone.FIRE);
        waitScreen(42);
        assertEquals(4, World.scoreSlot);
        // One '2' press and DOWN give the name that is stored as "A  ", padded to three
        // characters.
        Phone.press('2');
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        waitScreen(43);
        assertEquals(game.score, World.highScores[4]);
        assertEquals("A  ", World.highScoreNames[4]);
        assertFalse(World.hasSavedGame);
        // The end clears the saved-game flag and switches the mode to 2.
        assertEquals(2, World.gameMode);

        // read back as at the next start
        World.highScores[4] = 0;
        World.highScoreNames[4] = "---";
        World.gameMode = 0;
        World.loadGameData();
        assertEquals(game.score, World.highScores[4]);
        assertEquals("A  ", World.highScoreNames[4]);
        assertEquals(2, World.gameMode);
        // No game is loaded, since the end cleared the saved game.
        assertEquals(null, World.gameState);
    }
}
