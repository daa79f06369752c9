package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The game view behind the sliding panels, with its clock.
 */
public final class Hud {
    public static int visibleHeight = 0;
    public static int bottomY = 0;
    public static int maxHeight = 116;

    public Hud() {
    }

    public void reset() {
    }

    public void tick() {
    }

    public void update() {
    }

    public void loadStats() {
    }

    public void paint(Graphics g) {
    }
}
