/*
 * Tests the poker side game in two ways. The rule tests build PokerHand objects straight from card
 * text and check ranking, comparison, marking cards and the dealer's random outcome, all without a
 * MIDlet. The job tests share one MIDlet, started lazily by toPlayScreen, and rely on name order.
 * Each job test leaves the game on the play screen (screen 1), either through foldAndLeave or by
 * finishing a hand. A poker round shows as a HandUtil on the Display, and its phase, inPot,
 * dealerBet, won and paid fields are read to check that chips moved and that the game score
 * changed by ten times the payout.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The jobs run in name order on one MIDlet; the rules tests need none. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PokerTest {
    /**
     * Set on first use, so the MIDlet starts only once for all the job tests.
     */
    private static boolean started;
    /** One hand of each rank 0..8. */
    private static final String[] RANKED = {"AS JH 9D 6C 3S", "8S 8H KD 5C 2S", "8S 8H 5D 5C KS",
            "7S 7H 7D KC 2S", "9S 8H 7D 6C 5S", "KH 9H 7H 4H 2H", "4S 4H 4D 9C 9S", "QS QH QD QC 3S",
            "9H 8H 7H 6H 5H"};
    /**
     * Index is the card value, so 2 is 0 and A is 12, matching the value slot of the cards that
     * hand builds.
     */
    private static final java.util.List<String> VALUES =
            java.util.Arrays.asList("2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A");

    /** A hand from text such as "AS KS QS JS 10S": value, then suit letter C, D, H or S. */
    private static PokerHand hand(String text) {
        PokerHand hand = new PokerHand(10, 100, 10, 0);
        for (String card : text.split(" ")) {
            // Suit index 0 to 3 comes from C, D, H, S; the value is everything before the last
            // character, so 10 takes two characters.
            int suit = "CDHS".indexOf(card.charAt(card.length() - 1));
            hand.addCard(new int[]{suit, VALUES.indexOf(card.substring(0, card.length() - 1))});
        }
        // Must run before rank is read or compareWith is called.
        hand.scoreHand();
        return hand;
    }

    private static int compare(String a, String b) {
        return hand(a).compareWith(hand(b));
    }

    private static Displayable current() {
        // The poker screen replaces the game on the Display, so the type of the current
        // Displayable tells which one is showing.
        return Display.getDisplay(MainApp.midlet).getCurrent();
    }

    /**
     * Start, new game from the main menu, on to the play screen. Test shortcut: the tutorial
     * stage is set to 8, the poker step, so the bar shows the poker entry.
     */
    private static GameScreen toPlayScreen() throws Exception {
        if (!started) {
            started = true;
            Phone.start("app.jad");
            Phone.waitUntil("the key prompt", () -> GameScreen.instance.subStep == 0);
            Phone.press(Phone.FIRE);
            Phone.waitUntil("loading ends", () -> GameScreen.instance.state == 3);
            // Presses FIRE through the screens after loading, up to 30 times; stage 8 is set as
            // soon as a game state exists, so it is in force before the play screen appears.
            for (int i = 0; i < 30 && Phone.screen() != 1; i++) {
                if (World.gameState != null) {
                    World.stage = 8;
                }
                Phone.press(Phone.FIRE);
            }
        }
        assertEquals(1, Phone.screen());
        return GameScreen.instance;
    }

    /** Fold (the ante is lost) and leave the poker. */
    private static void foldAndLeave() throws Exception {
        // RIGHT_SOFT then FIRE folds; the wait ensures the game is showing again before the next
        // step.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the game comes back", () -> !(current() instanceof HandUtil));
    }

    @Test
    public void job1PokerEntryNeedsTheScoreAndRunsOncePerLevel() throws Exception {
        GameScreen game = toPlayScreen();
        GameScreen2 bar = game.slots[game.slotIndex];
        assertEquals(650, bar.items[bar.selected].actionId);
        // 999 is refused with overlay 598, while 1000 is enough to open the poker.
        World.gameState.score = 999;
        Phone.press(Phone.FIRE);
        Phone.waitUntil("overlay 598", () -> game.overlayId == 598);
        World.gameState.score = 1000;
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the poker shows", () -> current() instanceof HandUtil);
        foldAndLeave();
        assertEquals(1, Phone.screen());
        // Folding took 100 off the score of 1000.
        assertEquals(900, World.gameState.score);
        Phone.press(Phone.FIRE);
        // A second try in the same level shows 597 instead of the poker.
        Phone.waitUntil("message 597", () -> game.overlayId == 597);
    }

    @Test
    public void job2Page652StartsThePokerAndLeadsToThePlayScreen() throws Exception {
        GameScreen game = toPlayScreen();
        // No menu entry holds action 33 yet, so the test runs it.
        game.slots[game.slotIndex].onAction(null, 33, null);
        // Screen 17 carrying page 652 is the page that leads into the poker.
        Phone.waitUntil("page 652", () -> Phone.screen() == 17 && game.slots[game.slotIndex].currentId == 652);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the poker shows", () -> current() instanceof HandUtil);
        assertTrue(HandUtil.pending);
        foldAndLeave();
        // After leaving, the page is gone and the play screen is the root again, at slotIndex 0.
        Phone.waitUntil("the play screen as the root", () -> Phone.screen() == 1 && game.slotIndex == 0);
    }

    /** Hands until two are won: each one swaps three cards, bets, and pays its result. */
    @Test
    public void job3AHandSwapsBetsAndPaysItsResult() throws Exception {
        toPlayScreen();
        boolean doubled = false;
        boolean halved = false;
        // Runs until a second win has been halved, or for at most 40 hands, since wins are random.
        for (int hands = 0; hands < 40 && !halved; hands++) {
            int score = World.gameState.score;
            GameScreen.startTimeout();
            Phone.waitUntil("the poker shows", () -> current() instanceof HandUtil);
            HandUtil poker = (HandUtil) current();
            Phone.press(Phone.FIRE);
            Phone.waitUntil("the swap", () -> poker.phase == HandUtil.HOLD);
            // Four RIGHT plus FIRE pairs mark cards 1, 2 and 3 and try card 4, which is refused
            // because three are already marked.
            for (int i = 0; i < 4; i++) {
                Phone.press(Phone.RIGHT);
                Phone.press(Phone.FIRE);
            }
            assertEquals(3, poker.player.heldCount);
            // clone copies only the references, so the identity checks below tell kept cards from
            // new ones.
            int[][] before = poker.player.cards.clone();
            Phone.press(Phone.LEFT_SOFT);
            Phone.waitUntil("the second bets", () -> poker.phase == HandUtil.BET && poker.player.heldCount == 0);
            java.util.List<int[]> after = java.util.Arrays.asList(poker.player.cards);
            assertTrue(after.contains(before[0]) && after.contains(before[4]));
            assertFalse(after.contains(before[1]) || after.contains(before[2]) || after.contains(before[3]));
            PokerHand dealer = poker.dealer;
            // The dealer's bet follows generateOutcome: drawB when drawA is set, drawD when drawC
            // is set, otherwise a value in minTarget..maxTarget.
            assertTrue(dealer.drawA ? poker.dealerBet == dealer.drawB : dealer.drawC ? poker.dealerBet == dealer.drawD
                    : poker.dealerBet >= dealer.minTarget && poker.dealerBet <= dealer.maxTarget);
            int inPot = poker.inPot;
            Phone.press(Phone.FIRE);
            Phone.waitUntil("the showdown", () -> poker.phase >= HandUtil.OFFER);
            int result = poker.player.compareWith(dealer);
            // The dealer's bet joins the pot, and the pot is capped at 100.
            assertEquals(Math.min(inPot + poker.dealerBet, 100), poker.inPot);
            if (result == 2) {
                // the first win is doubled, the next one halved; a small bet never wins the gamble
                assertEquals(HandUtil.OFFER, poker.phase);
                int won = poker.won;
                Phone.press(doubled ? Phone.RIGHT : Phone.LEFT);
                Phone.waitUntil("the gamble", () -> poker.phase == HandUtil.DONE);
                int paid = poker.paid;
                // Doubling pays 0 or twice the win, while halving pays half less or half more; for
                // example, won 40 gives 0 or 80, then 20 or 60.
                assertTrue(doubled ? paid == won - won / 2 || paid == won + won / 2 : paid == 0 || paid == 2 * won);
                // With an inPot below 25 the gamble cannot pay more than the win, matching
                // gambleDouble(40, 24) returning -1.
                assertTrue(poker.inPot >= 25 || paid < won);
                halved = doubled;
                doubled = true;
            } else {
                // A tie (0) pays nothing; a loss (1) costs the whole pot.
                assertEquals(result == 0 ? 0 : -poker.inPot, poker.paid);
            }
            Phone.press(Phone.FIRE);
            Phone.waitUntil("the game comes back", () -> !(current() instanceof HandUtil));
            // The score moves by ten times paid and never drops below 0.
            assertEquals(Math.max(0, score + poker.paid * 10), World.gameState.score);
        }
        assertTrue(halved);
    }

    @Test
    public void scoreHandGivesEachRank() {
        for (int rank = 0; rank < RANKED.length; rank++) {
            assertEquals(RANKED[rank], rank, hand(RANKED[rank]).rank);
        }
        // the ace also counts low in a straight, and a wheel in one suit is a straight flush
        assertEquals(4, hand("AS 2H 3D 4C 5S").rank);
        assertEquals(8, hand("AD 2D 3D 4D 5D").rank);
        // Ace-high also makes a straight, while one card off leaves only rank 0.
        assertEquals(4, hand("AS KH QD JC 10S").rank);
        assertEquals(0, hand("AS KH QD JC 9S").rank);
    }

    @Test
    public void compareWithTiesAndKickers() {
        // 1: this hand is lower, 2: the other is lower, 0: the same values
        assertEquals(2, compare("8S 8H 5D 5C 2S", "AS AH KD QC JS"));
        // Same pair of kings, so the ace kicker beats the queen.
        assertEquals(2, compare("KS KH AD 3C 2S", "KD KC QD JC 9S"));
        assertEquals(1, compare("KS KH 7D 7C 2S", "KD KC 7S 7H 3D"));
        // Two pairs are compared by the second pair first: the sevens win despite the other hand's
        // ace.
        assertEquals(2, compare("KS KH 7D 7C 2S", "KD KC 6S 6H AD"));
        // Full houses are decided by the three of a kind, not the pair.
        assertEquals(2, compare("9S 9H 9D 4C 4S", "5S 5H 5D AC AS"));
        assertEquals(1, compare("KH 9H 7H 4H 2H", "KS 9S 7S 5S 2S"));
        assertEquals(0, compare("AS JH 9D 6C 3S", "AH JD 9C 6S 3D"));
        // Four of a kind is decided by its value before the kicker.
        assertEquals(2, compare("QS QH QD QC 3S", "JS JH JD JC AS"));
    }

    @Test
    public void atMostThreeMarkedCardsAreSwapped() {
        PokerHand hand = hand("AS JH 9D 6C 3S");
        int[][] before = hand.cards.clone();
        assertTrue(hand.toggleHold(0));
        assertTrue(hand.toggleHold(1));
        assertTrue(hand.toggleHold(2));
        // With three cards marked, a fourth mark is refused.
        assertFalse(hand.toggleHold(3));
        // Unmarking card 1 frees a place, so card 4 can then be marked.
        assertTrue(hand.toggleHold(1));
        assertTrue(hand.toggleHold(4));
        // Empties the marked slots 0, 2 and 4, while cards 1 and 3 keep their references.
        hand.releaseHeld();
        assertNull(hand.cards[0]);
        assertTrue(hand.cards[1] == before[1] && hand.cards[3] == before[3]);
        int added = 0;
        // addCard fills empty slots and returns false once the hand is full, so exactly three
        // cards are added.
        while (hand.addCard(new int[]{0, added})) {
            added++;
        }
        assertEquals(3, added);
        assertEquals(0, hand.heldCount);
    }

    @Test
    public void generateOutcomeStaysInItsRanges() {
        // Entry per rank, times 10, bounds the dealer's targets; count[flags + 1] is read up to
        // rank 8, so the table has at least ten entries.
        int[] count = PokerHand.COUNT_TABLE;
        for (int flags = 0; flags < RANKED.length; flags++) {
            for (int i = 0; i < 200; i++) {
                PokerHand hand = hand(RANKED[flags]);
                hand.generateOutcome();
                int min = hand.minTarget;
                int max = hand.maxTarget;
                // minTarget lies from count times 10 to (count + 2) times 10, each capped at 100;
                // for example, a count of 3 gives 30 to 50.
                assertTrue(min >= Math.min(count[flags] * 10, 100) && min <= Math.min((count[flags] + 2) * 10, 100));
                assertTrue(max >= min && max >= Math.min(Math.max((count[flags + 1] + 1) * 10, min), 100) && max <= 100);
                assertFalse(hand.drawA && hand.drawC);
                assertTrue(!hand.drawA || hand.drawB >= count[flags] * 10 && hand.drawB <= 100);
                assertTrue(!hand.drawC || hand.drawD < Math.max(count[flags], 1) * 10);
                // strong hands always call a raise in the default tables
                assertTrue(flags < 3 || hand.bonusDone);
                // once a round
                hand.minTarget = -1;
                // With minTarget set to -1, a second call in the same round must leave it
                // unchanged.
                hand.generateOutcome();
                assertEquals(-1, hand.minTarget);
            }
        }
    }

    @Test
    public void doubleOrHalfPaysOnlyOnAWinAndABigEnoughBet() {
        PokerHand hand = hand("AS JH 9D 6C 3S");
        boolean[] seen = new boolean[4];
        for (int i = 0; i < 400; i++) {
            // A stake below 25 never gambles and always returns -1.
            assertEquals(-1, hand.gambleDouble(40, 24));
            int result = hand.gambleDouble(40, 25);
            // Doubling 40 either loses with -1 or pays 80; halving 40 gives -1 or 60.
            assertTrue(result == -1 || result == 80);
            seen[result < 0 ? 0 : 1] = true;
            result = hand.gambleHalf(40, 25);
            assertTrue(result == -1 || result == 60);
            seen[result < 0 ? 2 : 3] = true;
        }
        // 400 rounds make each of the four outcomes appear at least once.
        assertTrue(seen[0] && seen[1] && seen[2] && seen[3]);
    }
}
