/*
 * Holds one five-card hand, ranks it like poker, and runs a timed round with random targets around
 * it. Each card is an int pair: element 0 is compared as a suit from 0 to 3, and element 1 is a
 * value where 12 is highest and can also act as a low ace. Cards enter through addCard, into empty
 * slots or slots marked with toggleHold, and releaseHeld empties the marked slots. scoreHand must
 * run on a full hand before compareWith, because it sorts and regroups the cards and sets rank,
 * handType, score and bestCards. generateOutcome then reads rank and handType once per round until
 * clearRoundState clears ready, while updateElapsed and advanceSegment count down timeLeft.
 */
package unnamed;

public final class PokerHand {
    /**
     * Scratch output of the draw finders, holding the card left outside the pattern found. Each
     * finder overwrites it, so evaluateHand copies it after every call.
     */
    private int[] kicker;
    /**
     * Made-hand class from scoreHand, from 0 (nothing) up to 8 (a straight whose cards also share
     * a suit).
     */
    public int rank;
    /**
     * Draw class from evaluateHand: 0 means none, 1 a one-gap or ace-bound straight draw, and 2 an
     * open-ended draw. 3 means four cards sharing a suit, and 4 or 5 mean the suit draw combined
     * with draw 1 or 2 when both leave out the same card.
     */
    public int handType;
    public int score;
    /**
     * The card outside the chosen draw, which holdMatchingCard marks for replacement.
     */
    public int[] bestCards;
    private int level;
    /**
     * Caps minTarget and maxTarget, and times 10 gives the starting timeLeft.
     */
    private int maxValue;
    public boolean ready;
    public int bet;
    public int timeLeft;
    public int elapsed;
    public int total;
    public int minTarget;
    public int maxTarget;
    public boolean bonusDone;
    public boolean drawA;
    public int drawB;
    public boolean drawC;
    public int drawD;
    private int[] rateTable;
    private int[] dropTable;
    private int[] raiseTable;
    public int[][] cards;
    /**
     * Marks slots whose card is to be replaced: addCard overwrites them and releaseHeld clears
     * them.
     */
    public boolean[] held;
    public boolean lockedHand;
    /**
     * heldCount never goes above 3, and freeSlots counts the slots without a card.
     */
    public int heldCount;
    public int freeSlots;
    public static final int[] BET_ODDS_A;
    public static final int[] BET_ODDS_B;
    public static final int[] BET_ODDS_C;
    public static final int[] BET_ODDS_D;
    public static final int[] BET_ODDS_E;
    public static final int[] RAISE_TABLE_A;
    public static final int[] RAISE_TABLE_B;
    public static final int[] RAISE_TABLE_C;
    public static final int[] PAYOUT_TABLE;
    public static final int[] COUNT_TABLE;

    static {
        // These tables are indexed by the outcome class flags (0 to 8) in generateOutcome, and
        // each entry is a threshold tested against World.randomInt(100).
        BET_ODDS_A = new int[]{1, 3, 5, 10, 0, 0, 0, 0, 0};
        BET_ODDS_B = new int[]{2, 5, 10, 25, 0, 0, 0, 0, 0};
        BET_ODDS_C = new int[]{5, 10, 20, 35, 0, 0, 0, 0, 0};
        BET_ODDS_D = new int[]{0, 2, 5, 10, 20, 20, 20, 20, 20};
        BET_ODDS_E = new int[]{10, 20, 30, 40, 50, 50, 50, 50, 50};
        // built but never used
        int[] spareTable = new int[]{20, 35, 40, 50, 60, 60, 60, 60, 60};
        RAISE_TABLE_A = new int[]{5, 20, 50, 70, 100, 100, 100, 100, 100};
        RAISE_TABLE_B = new int[]{10, 30, 65, 100, 100, 100, 100, 100, 100};
        RAISE_TABLE_C = new int[]{20, 40, 100, 100, 100, 100, 100, 100, 100};
        PAYOUT_TABLE = new int[]{0, 851, 1702, 1915, 2553, 3191};
        // Steps that are multiplied by level to form targets. generateOutcome reads up to index
        // flags + 1, which is at most 9.
        COUNT_TABLE = new int[]{0, 1, 2, 3, 4, 5, 6, 8, 10, 10};
    }

    public PokerHand(int level, int maxValue, int bet, int oddSet) {
        cards = new int[5][];
        held = new boolean[5];
        lockedHand = false;
        kicker = null;
        rank = 0;
        handType = 0;
        score = 0;
        bestCards = null;
        // reset runs before level, maxValue and bet are assigned, and it changes none of them.
        reset();
        this.level = level;
        this.maxValue = maxValue;
        this.bet = bet;
        timeLeft = this.maxValue * 10;
        elapsed = 0;
        total = 0;
        ready = false;
        // oddSet 1 and 2 share BET_ODDS_A, and any value other than 1, 2 or 3 takes the default
        // set.
        switch (oddSet) {
            default:
                rateTable = BET_ODDS_B;
                raiseTable = RAISE_TABLE_B;
                dropTable = BET_ODDS_E;
                break;
            case 1:
                rateTable = BET_ODDS_A;
                raiseTable = RAISE_TABLE_A;
                dropTable = BET_ODDS_D;
                break;
            case 2:
                rateTable = BET_ODDS_A;
                raiseTable = RAISE_TABLE_C;
                dropTable = BET_ODDS_E;
                break;
            case 3:
                rateTable = BET_ODDS_C;
                raiseTable = RAISE_TABLE_B;
                dropTable = BET_ODDS_E;
                break;
        }

    }

    /**
     * Walks the slots in order and decides on the first differing value: 1 if this hand's card is
     * lower, 2 if it is higher, and 0 if every value matches. The order is only meaningful after
     * scoreHand has moved grouped cards to the front.
     */
    private static int compareRanks(int[][] hand, int[][] opponent) {
        for (int slot = 0; slot < hand.length; slot++) {
            if (hand[slot][1] < opponent[slot][1]) {
                return 1;
            }
            if (opponent[slot][1] < hand[slot][1]) {
                return 2;
            }
        }

        return 0;
    }

    /**
     * 1 means this hand loses, 2 means it wins and 0 means a tie. A locked hand loses even to a
     * lower rank, and when both are locked this one loses because its own flag is tested first.
     */
    public final int compareWith(PokerHand otherHand) {
        if (rank < otherHand.rank || lockedHand) {
            return 1;
        }
        if (rank > otherHand.rank || otherHand.lockedHand) {
            return 2;
        }
        return compareRanks(cards, otherHand.cards);
    }

    public final void reset() {
        for (int i = 0; i < 5; i++) {
            cards[i] = null;
            held[i] = false;
        }

        lockedHand = false;
        freeSlots = 5;
        heldCount = 0;
        bonusDone = false;
        total = 0;
        clearRoundState();
    }

    public final boolean addCard(int[] card) {
        for (int slot = 0; slot < 5; slot++) {
            // A marked slot was counted as filled, so the increment here and the decrement below
            // leave freeSlots unchanged when its card is replaced. Filling an empty slot only
            // lowers freeSlots.
            if (held[slot]) {
                freeSlots++;
            }
            if (cards[slot] == null || held[slot]) {
                cards[slot] = card;
                held[slot] = false;
                freeSlots--;
                return true;
            }
        }

        // Reached only when every slot holds an unmarked card.
        return false;
    }

    public final boolean toggleHold(int slot) {
        // Marking is refused once three slots are marked, while unmarking always succeeds.
        if (!held[slot] && heldCount < 3) {
            held[slot] = true;
            heldCount++;
            return true;
        }
        if (held[slot]) {
            held[slot] = false;
            heldCount--;
            return true;
        }
        return false;
    }

    public final void releaseHeld() {
        for (int i = 0; i < 5; i++) {
            if (held[i]) {
                cards[i] = null;
                held[i] = false;
                freeSlots++;
            }
        }

        heldCount = 0;
    }

    /**
     * Selection sort into descending value: the largest remaining card is swapped into each slot
     * in turn. All five slots must hold cards.
     */
    private void sortCards() {
        for (int slot = 0; slot < 5; slot++) {
            int[] best = cards[slot];
            int bestIndex = slot;
            for (int check = slot + 1; check < 5; check++) {
                if (best[1] < cards[check][1]) {
                    bestIndex = check;
                    best = cards[check];
                }
            }

            if (bestIndex < 5) {
                cards[bestIndex] = cards[slot];
                cards[slot] = best;
            }
        }
    }

    /**
     * Moves cards start to start + count - 1 to the front, shifts the cards before start right by
     * count, and leaves later cards in place. For example, start 3 and count 2 turn 9,9,9,5,5 into
     * 5,5,9,9,9. start + count must not exceed 5.
     */
    private void rotateCards(int start, int count) {
        int[][] rotated = new int[5][];
        for (int i = 0; i < 5; i++) {
            if (i >= start && i < start + count) {
                rotated[i - start] = cards[i];
            } else if (i < start) {
                rotated[i + count] = cards[i];
            } else {
                rotated[i] = cards[i];
            }
        }

        cards = rotated;
    }

    /**
     * Applies the same reordering as rotateCards to an int array, so runCounts stays aligned with
     * cards.
     */
    private static int[] rotateArray(int[] values, int start, int count) {
        int[] rotated = new int[5];
        for (int i = 0; i < 5; i++) {
            if (i >= start && i < start + count) {
                rotated[i - start] = values[i];
            } else if (i < start) {
                rotated[i + count] = values[i];
            } else {
                rotated[i] = values[i];
            }
        }

        return rotated;
    }

    private boolean allSameSuit() {
        for (int slot = 0; slot < 4; slot++) {
            if (cards[slot][0] != cards[slot + 1][0]) {
                return false;
            }
        }

        return true;
    }

    private boolean isStraight() {
        for (int slot = 0; slot < 4; slot++) {
            // Each value must be one below the previous one, except that 12 at slot 0 may be
            // followed by 3, so 12,3,2,1,0 passes as a low straight.
            if (cards[slot][1] != cards[slot + 1][1] + 1 && (slot != 0 || cards[0][1] != 12 || cards[1][1] != 3)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Looks for four cards sharing element 0, the value allSameSuit compares. It returns the
     * highest value among those four and leaves the fifth card in kicker, or returns 100 when no
     * four match.
     */
    private int findFourOfKind() {
        int[] suitCounts = new int[]{0, 0, 0, 0};
        int best = -1;
        int suit = -1;
        for (int slot = 0; slot < 5; slot++) {
            suitCounts[cards[slot][0]]++;
            if (suitCounts[cards[slot][0]] == 4) {
                suit = cards[slot][0];
            }
        }

        if (suit != -1) {
            for (int slot = 0; slot < 5; slot++) {
                if (cards[slot][0] != suit) {
                    kicker = cards[slot];
                } else if (cards[slot][1] > best) {
                    best = cards[slot][1];
                }
            }

            return best;
        }
        return 100;
    }

    /**
     * Expects cards sorted from high to low, and needs at least four distinct values. It records
     * the slot of a repeated value as the card to leave out. It then tests each window of four
     * consecutive distinct values from the top: a span of 4 (one gap, such as 11,10,9,7) counts,
     * and so does a span of 3 touching the ace at either end (12,11,10,9 or 3,2,1 plus the low
     * ace). It returns the top value of the first window that counts, or 100.
     */
    private int findStraight() {
        int[] uniqueValues = new int[6];
        int uniqueCount = 0;
        int kickerIndex = 100;
        boolean found = false;
        for (int slot = 0; slot < uniqueValues.length - 1; slot++) {
            boolean duplicate = false;
            for (int prev = 0; prev < uniqueCount; prev++) {
                if (cards[slot][1] == uniqueValues[prev]) {
                    kickerIndex = slot;
                    duplicate = true;
                    break;
                }
            }

            if (!duplicate) {
                uniqueValues[uniqueCount] = cards[slot][1];
                uniqueCount++;
            }
        }

        if (uniqueCount < 4) {
            return 100;
        }
        // an ace (12) also counts as the lowest value
        if (uniqueValues[0] == 12) {
            uniqueValues[uniqueCount] = -1;
            uniqueCount++;
        }
        for (int times = 0; times < uniqueCount; times++) {
            if (times >= 3) {
                if (uniqueValues[times - 3] - uniqueValues[times] == 4) {
                    found = true;
                }
                if (uniqueValues[times - 3] - uniqueValues[times] == 3 && (uniqueValues[times] == -1 || uniqueValues[times - 3] == 12)) {
                    found = true;
                }
                if (found) {
                    if (kickerIndex == 100) {
                        // With no repeated value, the leftover card is the distinct value outside
                        // the window: index 4 when the window starts at 0, otherwise index times -
                        // 4. For 11,10,9,7,2 the window is found at times 3, so the card with
                        // value 2 is chosen.
                        int kickerCard = times > 3 ? times - 4 : 4;
                        for (int suitIdx = 0; suitIdx < cards.length; suitIdx++) {
                            if (uniqueValues[kickerCard] == cards[suitIdx][1]) {
                                kicker = cards[suitIdx];
                                break;
                            }
                        }
                    } else {
                        kicker = cards[kickerIndex];
                    }

                    return uniqueValues[times - 3];
                }
            }
        }

        return 100;
    }

    /**
     * Runs the same scan as findStraight but accepts only a span of 3 away from the ace ends,
     * which is an open-ended run. With 10,9,8,7,2 it returns 10 and leaves the card with value 2
     * in kicker.
     */
    private int findStraightAlt() {
        int[] checks = new int[6];
        int i = 0;
        int dupSlot = 0;
        int kickIdx = 100;
        boolean found = false;
        for (int slot = 0; slot < checks.length - 1; slot++) {
            boolean dup = false;
            for (int k = 0; k < dupSlot; k++) {
                if (cards[slot][1] == checks[k]) {
                    kickIdx = slot;
                    dup = true;
                    break;
                }
            }
            if (!dup) {
                checks[dupSlot] = cards[slot][1];
                dupSlot++;
            }
        }
        if (dupSlot < 4) {
            return 100;
        }
        if (checks[0] == 12) {
            checks[dupSlot] = -1;
            dupSlot++;
        }
        for (int j = 0; j < dupSlot; j++) {
            if (j >= 3 && checks[j - 3] - checks[j] == 3 && checks[j] != -1 && checks[j - 3] != 12) {
                found = true;
            }
            if (!found) continue;
            if (kickIdx == 100) {
                int startIdx = j > 3 ? j - 4 : 4;
                for (int slot = 0; slot < cards.length; slot++) {
                    if (checks[startIdx] != cards[slot][1]) continue;
                    kicker = cards[slot];
                    break;
                }
            } else {
                kicker = cards[kickIdx];
            }
            return checks[j - 3];
        }
        return 100;
    }

    /**
     * Runs the three finders in a fixed order and copies kicker after each one, because each call
     * overwrites it. Later checks override earlier ones, so handType ends as the last case that
     * applies.
     */
    private int evaluateHand() {
        int[] sixRun = null;
        int[] wheelRun = null;
        int[] quadKicker = null;
        int sixVal = findStraight();
        int[] sixKicker = kicker;
        int wheelVal = findStraightAlt();
        int[] wheelKicker = kicker;
        int quadVal = findFourOfKind();
        int[] photoKicker = kicker;
        boolean straight = isStraight();
        if (sixVal != 100) {
            handType = 1;
            bestCards = sixKicker;
            score = sixVal;
        }
        if (wheelVal != 100) {
            handType = 2;
            bestCards = wheelKicker;
            if (wheelVal > score) {
                score = wheelVal;
            }
        }
        if (quadVal != 100) {
            handType = 3;
            bestCards = photoKicker;
            score = quadVal;
        }
        if (quadVal != 100 && sixVal != 100 && HandUtil.matches(photoKicker, sixKicker)) {
            handType = 4;
            bestCards = sixKicker;
            score = sixVal;
        }
        if (quadVal != 100 && wheelVal != 100 && HandUtil.matches(photoKicker, wheelKicker)) {
            handType = 5;
            bestCards = wheelKicker;
            if (wheelVal > score) {
                score = wheelVal;
            }
        }
        if (straight && quadVal != 100) {
            score = wheelVal;
        }
        return 0;
    }

    public final int scoreHand() {
        // Sorting comes first because the finders and the run counting below assume descending
        // values.
        sortCards();
        rank = 0;
        handType = 0;
        score = 0;
        bestCards = null;
        evaluateHand();
        boolean made = isStraight();
        boolean flush = allSameSuit();
        // count how many later cards share each card's value
        int[] runCounts = new int[5];
        boolean[] visited = new boolean[5];
        // Only first occurrences are counted, so 9,9,9,5,5 gives runCounts 2,0,0,1,0. A count of 1
        // marks a pair, 2 trips and 3 quads.
        for (int slot = 0; slot < 4; slot++) {
            if (!visited[slot]) {
                int[] first = cards[slot];
                for (int check = slot + 1; check < 5; check++) {
                    if (first[1] == cards[check][1]) {
                        runCounts[slot]++;
                        visited[check] = true;
                    }
                }
            }
        }

        boolean pair = false;
        boolean twoPair = false;
        boolean trips = false;
        boolean quads = false;
        int pairSlot = 0;
        // move pairs, then trips, then quads to the front of the hand
        for (int scan = 4; scan >= 0; scan--) {
            // A pair starting below index pairSlot * 2 is already at the front and is skipped, and
            // scan restarts after each move. For example, 8,8,6,6,2 first becomes 6,6,8,8,2 and
            // then 8,8,6,6,2, with pairSlot ending at 2.
            if (runCounts[scan] != 1 || scan < pairSlot << 1) continue;
            pair = true;
            pairSlot++;
            rotateCards(scan, 2);
            runCounts = rotateArray(runCounts, scan, 2);
            scan = 4;
        }
        // Trips are moved in front of any pair, so 5,5,9,9,9 becomes 9,9,9,5,5 and compareRanks
        // looks at the trips first.
        for (int scan = 0; scan < 5; scan++) {
            if (runCounts[scan] != 2) continue;
            trips = true;
            rotateCards(scan, 3);
            runCounts = rotateArray(runCounts, scan, 3);
        }
        for (int scan = 0; scan < 5; scan++) {
            if (runCounts[scan] != 3) continue;
            quads = true;
            rotateCards(scan, 4);
            runCounts = rotateArray(runCounts, scan, 4);
        }
        if (pairSlot > 1) {
            twoPair = true;
        }
        // A straight whose cards share a suit ranks 8, and trips together with a pair ranks 6.
        rank = flush && made ? 8 : (quads ? 7 : (trips && pair ? 6 : (flush ? 5 : (made ? 4 : (trips ? 3 : (twoPair ? 2 : (pair ? 1 : 0)))))));
        return 0;
    }

    /**
     * bonusDone and total are left alone here, and only reset clears them.
     */
    public final void clearRoundState() {
        elapsed = 0;
        minTarget = 0;
        maxTarget = 0;
        drawA = false;
        drawC = false;
        drawB = 0;
        drawD = 0;
        ready = false;
    }

    /**
     * Calls HandUtil.gamble with mode 0 only when the roll is at most 50 and bonus is at least a
     * quarter of maxValue (maxValue 200 needs 50). Otherwise it returns -1.
     */
    public final int gambleDouble(int payout, int bonus) {
        int chance = World.randomInt(100);
        if (chance <= 50 && bonus >= maxValue >> 2) {
            return HandUtil.gamble(payout, 0);
        }
        return -1;
    }

    /**
     * Uses the same gate as gambleDouble but passes mode 1.
     */
    public final int gambleHalf(int payout, int bonus) {
        int chance = World.randomInt(100);
        if (chance <= 50 && bonus >= maxValue >> 2) {
            return HandUtil.gamble(payout, 1);
        }
        return -1;
    }

    public final void generateOutcome() {
        // Runs once per round, because ready stays true until clearRoundState or reset clears it.
        if (ready) {
            return;
        }
        // flags is the rank, except that a hand with rank 0 and a handType above 1 is treated as
        // rank 1.
        int flags = rank < 1 && handType > 1 ? 1 : rank;
        minTarget = COUNT_TABLE[flags] * level;
        int low = World.randomInt(3);
        // Example: flags 2, level 10 and roll 1 give 2*10 + (2-1)*10 = 30, which is then clamped
        // into the range 0 to maxValue.
        minTarget += (2 - low) * level;
        if (minTarget > maxValue) {
            minTarget = maxValue;
        }
        if (minTarget < 0) {
            minTarget = 0;
        }
        // Uses the next table step, for example 3*10 + (2 - roll)*10. maxTarget is raised to
        // minTarget before the maxValue cap, so the cap wins if both apply.
        maxTarget = COUNT_TABLE[flags + 1] * level;
        low = World.randomInt(2);
        maxTarget += (2 - low) * level;
        if (maxTarget < minTarget) {
            maxTarget = minTarget;
        }
        if (maxTarget > maxValue) {
            maxTarget = maxValue;
        }
        int chance = World.randomInt(100);
        if (chance <= rateTable[flags]) {
            drawA = true;
            // drawB takes a step above flags: a roll of 0 is raised to 1 unless flags is 0, and
            // the index is lowered by one if it would pass 8.
            chance = World.randomInt(8 - flags);
            if (chance == 0 && 8 - flags != 8) {
                chance++;
            }
            if (flags + chance > 8) {
                --chance;
            }
            drawB = COUNT_TABLE[flags + chance] * level;
        }
        chance = World.randomInt(100);
        if (chance <= dropTable[flags]) {
            drawC = true;
            chance = World.randomInt(flags);
            if (chance == flags && flags != 0) {
                --chance;
            }
            // drawD takes a table step chosen by a roll over flags, so a lower rank gives fewer
            // choices.
            drawD = COUNT_TABLE[chance] * level;
        }
        // When both fire, a random pick keeps exactly one of them.
        if (drawA && drawC) {
            drawA = World.randomInt(2) == 0;
            drawC = !drawA;
        }
        int roll = World.randomInt(100);
        // Once set, bonusDone stays set across rounds until reset clears it.
        if (bonusDone || roll <= raiseTable[flags]) {
            bonusDone = true;
        }
        ready = true;
    }

    public final void holdMatchingCard() {
        for (int slot = 0; slot < 5; slot++) {
            if (HandUtil.matches(cards[slot], bestCards)) {
                toggleHold(slot);
                return;
            }
        }
    }

    /**
     * time is an absolute reading: the step since the last reading comes off timeLeft and is added
     * to total.
     */
    public final int updateElapsed(int time) {
        int delta = time - elapsed;
        elapsed = time;
        timeLeft -= delta;
        total += delta;
        return delta;
    }

    /**
     * Adds bonus to both the step and the stored reading. With elapsed 100, time 150 and bonus 20,
     * delta is 70 and elapsed becomes 170, so a later updateElapsed(180) counts only 10.
     */
    public final int advanceSegment(int bonus, int time) {
        int delta = time - elapsed + bonus;
        elapsed = time + bonus;
        timeLeft -= delta;
        total += delta;
        return delta;
    }
}
