package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    /** From the splash a key starts the loading, which ends on the language choice. */
    @Test
    public void firstStartReachesTheLanguageMenu() throws Exception {
        Phone.start("app.jad");
        Phone.waitUntil("the key prompt", () -> GameScreen.instance.subStep == 0);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("loading ends", () -> GameScreen.instance.state == 3);
        assertEquals(31, Phone.screen());
        GameScreen2 menu = GameScreen.instance.slots[0];
        int first = menu.selected;
        Phone.press(Phone.DOWN);
        Phone.waitUntil("the selection moves", () -> menu.selected == first + 1);
    }
}
