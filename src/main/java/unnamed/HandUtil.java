package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The poker screen, and the two card helpers PokerHand uses.
 */
public final class HandUtil extends KeyCanvas {
    public static boolean pending = false;

    private final int stake;

    public HandUtil(int stake) {
        this.stake = stake;
    }

    /**
     * True when both are the same card.
     */
    public static boolean matches(int[] a, int[] b) {
        return a != null && b != null && a[0] == b[0] && a[1] == b[1];
    }

    public static int gamble(int payout, int mode) {
        return -1;
    }

    public void update() {
        MainApp.showScreen(this, false);
    }

    protected void paint(Graphics g) {
    }
}
