package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules of the game in progress, without a phone: what screen 1 reports after a round, the
 * round's arithmetic, the cycle's budget and cash-out, and the calendar.
 */
public class GameRulesTest {
    private GameScreen screen;
    private World game;

    @Before
    public void newGame() {
        screen = new GameScreen();
        GameScreen.instance = screen;
        World.gameMode = 1;
        World.resetAll();
        game = new World();
        game.newGame();
    }

    private void stats(int a, int b, int c) {
        World.levelCosts[0] = a;
        World.levelCosts[1] = b;
        World.levelCosts[2] = c;
    }

    /** A row of group g that earned value in the round. */
    private Item row(int g, int value) {
        Item item = new Item(g);
        item.owned = true;
        item.currentValue = value;
        game.itemGroups[g].addElement(item);
        return item;
    }

    @Test
    public void resultsComeInTheirOrder() {
        // level 5 first, even with every stat at 0
        game.level = 5;
        stats(0, 0, 0);
        assertEquals(4, screen.evaluateHand());
        game.level = 2;
        assertEquals(11, screen.evaluateHand());
        stats(40, 40, 40);
        game.ended = true;
        assertEquals(11, screen.evaluateHand());
        assertFalse(game.ended);
        game.lives = 0;
        game.calendarYear = 1990;
        assertEquals(3, screen.evaluateHand());
        game.lives = 1;
        assertEquals(9, screen.evaluateHand());
        game.calendarYear = 1989;
        game.pendingReward = new Integer(10);
        World.bonusCounts[0] = 1550;
        assertEquals(1, screen.evaluateHand());
        assertEquals(0, game.bonus);
        game.pendingReward = null;
        assertEquals(1, screen.evaluateHand());
        assertEquals(36, game.bonus);
        World.bonusCounts[0] = 1125;
        stats(100, 100, 100);
        assertEquals(2, screen.evaluateHand());
        stats(20, 20, 20);
        assertEquals(10, screen.evaluateHand());
        assertTrue(game.travelled);
        // then each of these at most once per round
        assertEquals(7, screen.evaluateHand());
        assertEquals(12, screen.evaluateHand());
        Item used = row(1, 0);
        used.active = true;
        screen.bonusFlagC = true;
        assertEquals(6, screen.evaluateHand());
        assertEquals(0, screen.evaluateHand());
        assertTrue(screen.hasBonusB);
    }

    @Test
    public void aRoundMovesStatsMoneyAndTheCalendar() {
        game.money = 1000;
        row(0, 300);
        row(0, 200);
        row(2, 150);
        game.itemGroups[1].addElement(new Item(1));
        stats(50, 50, 95);
        game.setup();
        assertEquals(2, game.slotLists[0].size());
        assertEquals(0, game.slotLists[1].size());
        assertEquals(0, ((Item) game.slotLists[0].elementAt(0)).currentValue);
        ((Item) game.slotLists[0].elementAt(0)).currentValue = 300;
        ((Item) game.slotLists[0].elementAt(1)).currentValue = 200;
        ((Item) game.slotLists[2].elementAt(0)).currentValue = 150;
        game.advance();
        game.advance();
        // two rows raise stat 0 by 12, the idle group loses 10, stat 2 stops at the target
        assertEquals(62, World.levelCosts[0]);
        assertEquals(40, World.levelCosts[1]);
        assertEquals(100, World.levelCosts[2]);
        assertEquals(500, World.bonusCounts[0]);
        assertEquals(1000 + 650 - 100, game.dayResult);
        game.day = 31;
        game.month = 12;
        game.finishRound();
        assertEquals(1550, game.money);
        assertEquals(1, game.day);
        assertEquals(1, game.month);
        assertEquals(1990, game.calendarYear);
        assertEquals(3, game.lives);
        assertNull(game.pendingReward);

        // a better day is a record: a tenth more; every stat below 30 costs a life
        stats(10, 10, 10);
        game.setup();
        ((Item) game.slotLists[0].elementAt(0)).currentValue = 700;
        game.finishRound();
        assertEquals(1550 + 700 - 100 + 70, game.money);
        assertEquals(new Integer(70), game.pendingReward);
        assertEquals(2, game.lives);

        // a day that leaves the money below 0 ends the game
        game.money = 50;
        for (int g = 0; g < 3; g++) {
            game.itemGroups[g].removeAllElements();
        }
        game.setup();
        game.finishRound();
        assertEquals(-50, game.money);
        assertTrue(game.ended);
    }

    @Test
    public void theTutorialEndsWithItsFirstRound() {
        World.gameMode = 0;
        World.stage = World.TUTORIAL_END;
        game.setup();
        game.finishRound();
        assertEquals(1, World.gameMode);
        assertEquals(-1, World.stage);
    }

    @Test
    public void aCycleLendsItsBudgetAndTheCashOutRepaysItFirst() {
        World.stage = 5;
        game.next();
        assertEquals(3000, game.money);
        assertEquals(-1, World.stage);
        game.next();
        assertEquals(3000, game.money);
        // 3500 counted out on screen 50: 3000 repay the budget, 500 go in at 10 a unit (level 0)
        game.spend(1);
        game.spend(3499);
        assertEquals(5000, game.score);
        game.bonus = 12;
        World.resetStats();
        assertEquals(5600, game.score);
        assertEquals(0, game.bonus);
        // the next cycle at level 2 gets 5000 and banks at 1000 a unit
        game.money = 0;
        game.level = 2;
        game.next();
        assertEquals(5000, game.money);
        game.spend(5002);
        assertEquals(5600 + 2000, game.score);
    }

    @Test
    public void theCalendarKnowsMonthsAndWeekdays() {
        // 1 January 1989 was a Sunday, 1 February 1988 a Monday
        assertEquals(6, game.firstWeekday());
        assertEquals(31, game.daysInMonth());
        game.calendarYear = 1988;
        game.month = 2;
        assertEquals(0, game.firstWeekday());
        assertEquals(29, game.daysInMonth());
        game.calendarYear = 1989;
        assertEquals(28, game.daysInMonth());
    }

    @Test
    public void theLivesBarFollowsTheLives() {
        assertEquals(44, World.livesBarWidth(44));
        assertEquals(0x00AEFF, World.livesBarColor());
        game.lives = 1;
        assertEquals(14, World.livesBarWidth(44));
        game.lives = 0;
        assertEquals(0, World.livesBarWidth(44));
    }
}
