package unnamed;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless phone inside the test JVM (one per JVM: surefire
 * forks a JVM per test class) and presses its keys.
 */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    private Phone() {
    }

    static void start(String jad) throws Exception {
        Headless.main(new String[]{"--logCallLocation", "false", "--appclassloader", "system",
                "--resizableDevice", "176", "208", "unnamed.MainApp", "--propertiesjad", jad});
        waitUntil("the MIDlet starts", () -> GameScreen.instance != null);
    }

    /** A key goes down for two frames, then up. */
    static void press(int code) throws Exception {
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyPressed(code);
        Thread.sleep(120);
        MIDletBridge.getMIDletAccess().getDisplayAccess().keyReleased(code);
        Thread.sleep(120);
    }

    interface Condition {
        boolean holds();
    }

    static void waitUntil(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting until " + what);
            }
            Thread.sleep(20);
        }
    }

    /** The screen on top of the stack. */
    static GameScreen2 top() {
        return GameScreen.instance.slots[GameScreen.instance.slotIndex];
    }

    /** Moves the top screen's selection to the entry with this text id and confirms it. */
    static void choose(int textId) throws Exception {
        for (int i = 0; i < 10 && top().items[top().selected].actionId != textId; i++) {
            press(DOWN);
        }
        if (top().items[top().selected].actionId != textId) {
            throw new AssertionError("no entry " + textId + " on screen " + screen());
        }
        press(FIRE);
    }

    /** The screen id on top of the stack, or -1 before the first screen or while one is pushed. */
    static int screen() {
        GameScreen game = GameScreen.instance;
        int index = game.slotIndex;
        GameScreen2 top = index < 0 ? null : game.slots[index];
        return top == null ? -1 : top.screenId;
    }
}
