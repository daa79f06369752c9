package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

/**
 * The very first game is the tutorial (game mode 0): one entry of screen 1 at a time, a page after
 * each step, and the day ends after the last one.
 */
public class TutorialTest {

    /** The one live entry of screen 1. */
    private static int liveEntry() {
        GameScreen2 play = Phone.top();
        int live = -1;
        for (int i = 0; i < play.items.length; i++) {
            if (play.items[i].enabled) {
                assertEquals(-1, live);
                live = i;
            }
        }
        return live;
    }

    /** An owned item goes to work on the chosen item: its menu, then "choose item", "use". */
    private static void putToWork(int browse, int details) throws Exception {
        Phone.press(Phone.FIRE);
        GameTest.waitScreen(browse);
        Phone.press(Phone.FIRE);
        GameTest.waitScreen(details);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        GameTest.waitScreen(11);
        Phone.press(Phone.FIRE);
        GameTest.waitScreen(12);
        Phone.press(Phone.FIRE);
    }

    private static void nextStep(int page, int stage) throws Exception {
        GameTest.waitPage(45, page);
        assertEquals(stage, World.stage);
        Phone.press(Phone.FIRE);
        GameTest.waitScreen(1);
    }

    @Test
    public void theTutorialLightsOneEntryPerStepUntilTheFirstRound() throws Exception {
        GameTest.toMainMenu();
        GameTest.newGame(0);
        assertEquals(0, liveEntry());
        assertEquals(-1, KeyCanvas.getSoftLabel(1));
        putToWork(7, 8);
        nextStep(632, 6);
        assertEquals(1, liveEntry());
        Phone.press(Phone.FIRE);
        GameTest.waitScreen(3);
        Phone.press(Phone.FIRE);
        GameTest.waitScreen(4);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        nextStep(633, 7);
        assertEquals(2, liveEntry());
        putToWork(9, 10);
        GameTest.waitPage(45, 634);
        assertEquals(World.TUTORIAL_END, World.stage);
        // after the last step the day closes and the round starts
        Phone.press(Phone.FIRE);
        GameTest.waitScreen(14);
        assertEquals(3, World.gameState.slotLists[0].size() + World.gameState.slotLists[1].size()
                + World.gameState.slotLists[2].size());
        Phone.waitUntil("the summary", () -> !Phone.top().scrolling && KeyCanvas.getSoftLabel(0) == 530);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the tutorial's end", () -> World.gameMode == 1);
        assertEquals(-1, World.stage);
        // back on screen 1 every entry but pay-off (level 0) is live
        GameScreen2 play = GameScreen.instance.slots[0];
        Phone.waitUntil("the full bar", () -> play.items[2].enabled && play.items[0].enabled);
        assertFalse(play.items[3].enabled);
    }
}
