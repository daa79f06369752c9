package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The poker screen, and the two card helpers PokerHand uses. The screen plays one hand of
 * five-card draw against the dealer: a bet round, one draw, a second bet round and the showdown,
 * then after a win the offer to double or half the winnings. A chip is a hundredth of the stake,
 * and the hand's result in chips changes the score by that share of the stake.
 */
public final class HandUtil extends KeyCanvas {
    /**
     * Set when the poker starts from page 652. That page has no way back, so the play screen
     * follows the poker, as it follows page 611.
     */
    public static boolean pending = false;

    /** Chips in a full bet. The dealer's bets are multiples of LEVEL, at most MAX. */
    private static final int MAX = 100;
    private static final int LEVEL = 10;
    /** The dealer's turn in tenths of a second, charged to the clock ahead. */
    private static final int DEALER_TIME = 10;
    static final int BET = 0, HOLD = 1, OFFER = 2, DONE = 3;
    private static final String[] FACES = {"2", "3", "4", "5", "6", "7", "8", "9", "10", "J", "Q", "K", "A"};
    private static final String SUITS = "CDHS";
    /** Text ids: RANKS + rank names the hand, LEFT + phase is the left soft label. */
    private static final int RANKS = 177, LEFT = 186, FOLD = 190, DEALER = 191, SWAPPED = 192, TIME = 193,
            YOUR_BET = 194, RAISE = 195, MARK = 196, GAMBLE = 197, SCORE = 198, SCORE_UP = 199, CHECKS = 200,
            BETS = 201, PICK = 202, AT_MOST = 203, DOUBLE_LOST = 204, DOUBLE_WON = 205, HALF_LOST = 206,
            HALF_WON = 207, FOLDS = 208, WIN = 209, TIE = 210, YOU_FOLD = 211, DEALER_WINS = 212;

    private final int stake;
    private final int[][] deck = new int[52][];
    private int top;
    final PokerHand player;
    final PokerHand dealer;
    int phase;
    private int round;
    private int cursor;
    private long roundStart;
    int dealerBet;
    /** The chips each side has in the pot. */
    int inPot;
    /** The chips a win pays before the offer. */
    int won;
    /** The hand's final result in chips. */
    int paid;
    /** What the result changed the score by, after the floor at 0. */
    private int change;
    private int dealerSwaps = -1;
    /** The text id of the message line. */
    private int message;
    private final byte[] number = new byte[12];

    /**
     * Shuffles the deck, deals both hands and puts the ante (bet) in; the dealer bets first.
     */
    public HandUtil(int stake) {
        this.stake = stake;
        // The dealer's odds tables follow the level. startTimeout also runs without a game.
        int odds = World.gameState != null ? World.gameState.level : 0;
        player = new PokerHand(LEVEL, MAX, LEVEL, odds);
        dealer = new PokerHand(LEVEL, MAX, LEVEL, odds);
        for (int i = 0; i < 52; i++) {
            deck[i] = new int[]{i & 3, i >> 2};
        }
        for (int i = 51; i > 0; i--) {
            int k = World.randomInt(i + 1);
            int[] card = deck[i];
            deck[i] = deck[k];
            deck[k] = card;
        }
        for (int i = 0; i < 5; i++) {
            player.addCard(deck[top++]);
            dealer.addCard(deck[top++]);
        }
        player.scoreHand();
        inPot = player.bet;
        startBets();
    }

    /**
     * True when both are the same card.
     */
    public static boolean matches(int[] a, int[] b) {
        return a != null && b != null && a[0] == b[0] && a[1] == b[1];
    }

    /**
     * The winnings after a won gamble: mode 0 doubles them, mode 1 (half) stakes only half of
     * them, so it adds half. PokerHand returns -1 instead when the gamble is lost.
     */
    public static int gamble(int payout, int mode) {
        return mode == 0 ? payout << 1 : payout + (payout >> 1);
    }

    /**
     * One frame: the clock runs while the player decides, and the keys act on the phase.
     */
    public void update() {
        boolean ok = isPressed(131088) != 0;
        if (phase <= HOLD) {
            int time = (int) (System.currentTimeMillis() - roundStart) / 100;
            // The dealer's turn was charged ahead, so the clock waits until that time has passed.
            if (time >= player.elapsed) {
                player.updateElapsed(time);
            }
            // When the time is up the player folds.
            if (player.timeLeft <= 0) {
                player.lockedHand = true;
                showdown();
                return;
            }
        }
        switch (phase) {
            case BET:
                if (isPressed(1 << 18) != 0) {
                    player.lockedHand = true;
                    showdown();
                } else if (ok || isPressed(1) != 0) {
                    put(dealerBet);
                    if (isPressed(1) != 0) {
                        // The dealer calls a raise only after its raise roll, and folds otherwise.
                        if (dealer.bonusDone) {
                            put(LEVEL);
                        } else {
                            dealer.lockedHand = true;
                        }
                    }
                    if (round == 1 || dealer.lockedHand) {
                        showdown();
                    } else {
                        phase = HOLD;
                        message = PICK;
                    }
                }
                break;
            case HOLD:
                if (isPressed(1 << 2) != 0) {
                    cursor = (cursor + 4) % 5;
                }
                if (isPressed(1 << 3) != 0) {
                    cursor = (cursor + 1) % 5;
                }
                if (isPressed(1 << 4) != 0 && !player.toggleHold(cursor)) {
                    message = AT_MOST;
                }
                if (isPressed(1 << 17) != 0) {
                    draw();
                }
                break;
            case OFFER:
                if (isPressed(1 << 2) != 0) {
                    int result = player.gambleDouble(won, inPot);
                    message = result < 0 ? DOUBLE_LOST : DOUBLE_WON;
                    settle(result < 0 ? 0 : result);
                } else if (isPressed(1 << 3) != 0) {
                    int result = player.gambleHalf(won, inPot);
                    message = result < 0 ? HALF_LOST : HALF_WON;
                    settle(result < 0 ? won - (won >> 1) : result);
                } else if (ok) {
                    settle(won);
                }
                break;
            default:
                if (ok) {
                    MainApp.showScreen(this, false);
                    if (pending) {
                        GameScreen.instance.navigateTo(1);
                        GameScreen.instance.slots[GameScreen.instance.slotIndex].onAction(null, 15, null);
                    } else {
                        // the bar's Poker cell shows this level's hand as used
                        GameScreen.instance.slots[GameScreen.instance.slotIndex].prepare();
                    }
                }
                break;
        }
    }

    /**
     * Each side puts chips in, up to MAX each.
     */
    private void put(int chips) {
        inPot = Math.min(inPot + chips, MAX);
    }

    /**
     * The dealer rates its hand and bets: a raise on a bluff (drawA), a low bet on a strong hand
     * (drawC), else a bet in its range. Its turn is charged to the clock ahead.
     */
    private void startBets() {
        player.clearRoundState();
        dealer.clearRoundState();
        roundStart = System.currentTimeMillis();
        player.advanceSegment(DEALER_TIME, 0);
        dealer.scoreHand();
        dealer.generateOutcome();
        dealerBet = dealer.drawA ? dealer.drawB : dealer.drawC ? dealer.drawD
                : dealer.minTarget + LEVEL * World.randomInt((dealer.maxTarget - dealer.minTarget) / LEVEL + 1);
        message = dealerBet == 0 ? CHECKS : BETS;
        phase = BET;
    }

    /**
     * The marked cards are swapped. The dealer keeps a straight or better, and otherwise swaps
     * the card its draw leaves out. Then the second bet round starts.
     */
    private void draw() {
        player.releaseHeld();
        while (player.addCard(deck[top])) {
            top++;
        }
        if (dealer.rank < 4) {
            dealer.holdMatchingCard();
        }
        dealerSwaps = dealer.heldCount;
        dealer.releaseHeld();
        while (dealer.addCard(deck[top])) {
            top++;
        }
        player.scoreHand();
        round = 1;
        startBets();
    }

    /**
     * compareWith checks a folded (locked) hand first, so a fold is compared from its own side.
     */
    private void showdown() {
        int result = dealer.lockedHand ? 3 - dealer.compareWith(player) : player.compareWith(dealer);
        if (result == 2) {
            won = inPot;
            message = dealer.lockedHand ? FOLDS : WIN;
            phase = OFFER;
        } else {
            message = result == 0 ? TIE : player.lockedHand ? YOU_FOLD : DEALER_WINS;
            settle(result == 0 ? 0 : -inPot);
        }
    }

    /**
     * The hand's result in chips goes into the score, which a loss takes down to 0 at most, as
     * the fee of screen 38 does.
     */
    private void settle(int chips) {
        paid = chips;
        change = points(chips);
        if (World.gameState != null) {
            int score = World.gameState.score;
            World.gameState.score = Math.max(0, score + change);
            change = World.gameState.score - score;
        }
        phase = DONE;
    }

    private int points(int chips) {
        return chips * (stake / MAX);
    }

    protected void paint(Graphics g) {
        BitmapFont font = MainApp.font;
        int wrap = font.wrapWidth;
        int lines = font.maxLines;
        font.wrapWidth = MainApp.screenWidth;
        font.maxLines = 1;
        g.setClip(0, 0, MainApp.screenWidth, MainApp.screenHeight);
        g.setColor(0x006020);
        g.fillRect(0, 0, MainApp.screenWidth, MainApp.screenHeight);
        font.drawStringIndex(g, 4, 2, dealerSwaps < 0 ? DEALER : slot(font, SWAPPED, dealerSwaps), 0);
        int time = slot(font, TIME, Math.max(player.timeLeft, 0) / 10);
        font.drawStringIndex(g, MainApp.screenWidth - 4 - font.getStringWidth(time), 2, time, 0);
        drawHand(g, font, dealer, 16, phase >= OFFER, -1);
        if (phase >= OFFER) {
            font.drawStringIndex(g, 4, 60, RANKS + dealer.rank, 0);
        }
        // A message with a number shows the dealer's bet while betting, and the winnings after.
        font.drawStringIndex(g, 4, 78, slot(font, message, points(phase == BET ? dealerBet : won)), 0);
        font.drawStringIndex(g, 4, 92, slot(font, YOUR_BET, points(inPot)), 0);
        drawHand(g, font, player, 116, true, phase == HOLD ? cursor : -1);
        font.drawStringIndex(g, 4, 164, RANKS + player.rank, 0);
        int keys = phase == BET ? slot(font, RAISE, points(LEVEL)) : phase == HOLD ? MARK
                : phase == OFFER ? GAMBLE : slot(font, change > 0 ? SCORE_UP : SCORE, change);
        font.drawStringIndex(g, 4, 178, keys, 0);
        int y = MainApp.screenHeight - font.lineHeight - 1;
        font.drawStringIndex(g, 2, y, LEFT + phase, 0);
        if (phase == BET) {
            font.drawStringIndex(g, MainApp.screenWidth - 2 - font.getStringWidth(FOLD), y, FOLD, 0);
        }
        font.wrapWidth = wrap;
        font.maxLines = lines;
    }

    /**
     * Puts n into slot text 1 and gives back the text id, so a text with that slot shows n.
     */
    private int slot(BitmapFont font, int id, int n) {
        font.formatInt(n, number, 0);
        font.abbreviations[1] = number;
        return id;
    }

    /**
     * A card is a white box with its value and suit letter; a closed card shows no value. Cards
     * marked to swap sit higher, and the cursor is a bar under its card.
     */
    private static void drawHand(Graphics g, BitmapFont font, PokerHand hand, int y, boolean open, int cursor) {
        for (int i = 0; i < 5; i++) {
            int x = 4 + i * 34;
            int cardY = hand.held[i] ? y - 6 : y;
            int suit = hand.cards[i][0];
            g.setColor(0xFFFFFF);
            g.fillRect(x, cardY, 30, 40);
            // The font is light, so the value sits on a dark face: red for D and H.
            g.setColor(!open ? 0x204080 : suit == 1 || suit == 2 ? 0xA00000 : 0x0);
            g.fillRect(x + 2, cardY + 2, 26, 36);
            if (open) {
                font.drawString(g, x + 5, cardY + 5, FACES[hand.cards[i][1]], 0);
                font.drawString(g, x + 5, cardY + 21, SUITS.substring(suit, suit + 1), 0);
            }
            if (i == cursor) {
                g.setColor(0xFFFF00);
                g.fillRect(x, y + 43, 31, 3);
            }
        }
    }
}
