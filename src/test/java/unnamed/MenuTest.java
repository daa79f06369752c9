/*
 * Walks through the menus outside a game on one emulated phone, in the order the a_ to j_ prefixes
 * give under NAME_ASCENDING. start brings the MIDlet to the language menu once. Each test then
 * leaves the phone where the next expects it, mostly on the main menu (screen 0), and puts back
 * the static flags it changed. h_ ends the MIDlet, so i_ and j_ build their own World, screen and
 * font.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import javax.microedition.lcdui.Graphics;

/**
 * The menus outside a game, played in order on one phone: language, sound, title, main menu.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start("app.jad");
        Phone.waitUntil("the key prompt", () -> GameScreen.instance.subStep == 0);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the language menu", () -> Phone.screen() == 31 && GameScreen.instance.state == 3);
    }

    @Test
    public void a_languageChoiceReloadsTheTextsAndIsStored() throws Exception {
        // Chooses entry 492, which then becomes World.language, and both fonts must reload their
        // texts in that language.
        Phone.choose(492);
        Phone.waitUntil("the sound question", () -> Phone.screen() == 30);
        Thread.sleep(300);
        assertEquals(492, World.language);
        assertEquals("Jouer", MainApp.font.getString(570));
        assertEquals("Jouer", MainApp.menuFont.getString(570));
        // The next start reads the stored choice back.
        World.language = 571;
        World.prepare();
        assertEquals(492, World.language);
    }

    @Test
    public void b_soundYesTurnsThePlayerOnAndTheTitleStarts() throws Exception {
        // Entry 20 turns sound on, and the title starts in state 1.
        Phone.choose(20);
        Phone.waitUntil("the title", () -> GameScreen.instance.state == 1);
        assertTrue(World.soundToggle);
        assertTrue(MainApp.midi.enabled);
        // A pause during the title shows the framed message, and a key goes on.
        MIDletBridge.getMIDletAccess().pauseApp();
        Phone.waitUntil("paused", () -> GameScreen.instance.isExiting);
        MIDletBridge.getMIDletAccess().startApp();
        Phone.waitUntil("the pause message", () -> GameScreen.instance.showingIntro && !GameScreen.instance.isExiting);
        // Soft label 0 is 115 while the pause message shows.
        assertEquals(115, KeyCanvas.getSoftLabel(0));
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the title goes on", () -> !GameScreen.instance.showingIntro);
        assertEquals(1, GameScreen.instance.state);
        // FIRE in the logo phase skips on to the main menu.
        Phone.waitUntil("the logo phase", () -> GameScreen.instance.phase == 1);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the main menu", () -> GameScreen.instance.state == 3 && Phone.screen() == 0);
    }

    @Test
    public void c_mainMenuToggleSwitchesTheSoundAndItsLabel() throws Exception {
        // Entry 116 turns the sound off, and the same entry then reads 117.
        Phone.choose(116);
        Phone.waitUntil("the sound goes off", () -> !World.soundToggle);
        assertEquals(117, Phone.top().items[Phone.top().selected].actionId);
        assertFalse(MainApp.midi.enabled);
        // Setting the flag back in memory and calling prepare shows that the off state was stored.
        World.soundToggle = true;
        World.prepare();
        assertFalse(World.soundToggle);
    }

    @Test
    public void d_helpPagesTurnWithinTheirRange() throws Exception {
        // Help pages run from 500 to 504. LEFT on the first page stays there, and six presses of
        // '6' from page 501 stop at 504.
        Phone.choose(423);
        Phone.waitUntil("the help page", () -> Phone.screen() == 17);
        assertEquals(500, Phone.top().currentId);
        Phone.press(Phone.LEFT);
        assertEquals(500, Phone.top().currentId);
        Phone.press(Phone.RIGHT);
        Phone.waitUntil("the next page", () -> Phone.top().currentId == 501);
        for (int i = 0; i < 6; i++) {
            Phone.press('6');
        }
        assertEquals(504, Phone.top().currentId);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil("back on the main menu", () -> Phone.screen() == 0);
    }

    @Test
    public void e_aboutAndTopFive() throws Exception {
        Phone.choose(425);
        Phone.waitUntil("the about page", () -> Phone.screen() == 17 && Phone.top().currentId == 548);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil("back on the main menu", () -> Phone.screen() == 0);
        assertEquals("1.0.0", MainApp.appVersion);
        // Only entry 4 is set, and the top five list shows it as its first row with thousands
        // grouped. selected is -1, so no row is selected.
        World.highScores[4] = 1234;
        World.highScoreNames[4] = "ABC";
        Phone.press(Phone.UP);
        Phone.choose(421);
        Phone.waitUntil("the top five", () -> Phone.screen() == 43);
        assertEquals("1) ABC: 1,234", Phone.top().items[0].label);
        assertEquals(-1, Phone.top().selected);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil("back on the main menu", () -> Phone.screen() == 0);
    }

    @Test
    public void f_moreGamesShowsOnlyWithAnExitUrl() {
        GameScreen2 menu = Phone.top();
        // loadMenu rebuilds the entries from the current static flags, so each change needs a
        // reload.
        menu.loadMenu(102, MainApp.font, 0);
        int without = menu.items.length;
        MainApp.moreGamesUrl = "http://127.0.0.1/more";
        menu.loadMenu(102, MainApp.font, 0);
        // A URL adds one entry, action 426, second to last.
        assertEquals(without + 1, menu.items.length);
        assertEquals(426, menu.items[menu.items.length - 2].actionId);
        // Cleared and reloaded so that later tests see the menu without it.
        MainApp.moreGamesUrl = null;
        menu.loadMenu(102, MainApp.font, 0);
    }

    @Test
    public void g_visibilityFollowsPartnerModeGuestAndFeature() {
        GameScreen2 menu = Phone.top();
        int[][] cases = {
            // partnerMode, guest, feature: then shown High scores (11), Community (3), Submit (3), Lobby (12)
            {0, 0, 1, 1, 0, 0, 0},
            {1, 0, 0, 0, 1, 1, 0},
            {1, 1, 0, 0, 0, 0, 0},
            {1, 0, 1, 0, 1, 1, 1},
        };
        for (int[] c : cases) {
            NetworkTask.partnerMode = c[0] == 1;
            NetworkTask.guest = c[1] == 1;
            MainApp.lobbyAvailable = c[2] == 1;
            menu.loadMenu(102, MainApp.font, 0);
            assertEquals(c[3] == 1, shows(menu, 421));
            assertEquals(c[4] == 1, shows(menu, 422));
            // The last two columns are checked on the menu loaded with 9 instead of 0.
            menu.loadMenu(102, MainApp.font, 9);
            assertEquals(c[5] == 1, shows(menu, 441));
            assertEquals(c[6] == 1, shows(menu, 442));
        }
        // Puts the flags back and reloads, leaving the menu as it was.
        NetworkTask.partnerMode = false;
        NetworkTask.guest = false;
        MainApp.lobbyAvailable = false;
        menu.loadMenu(102, MainApp.font, 0);
    }

    private static boolean shows(GameScreen2 menu, int textId) {
        // Finds an entry by actionId, the text id it was built from.
        for (int i = 0; i < menu.items.length; i++) {
            if (menu.items[i].actionId == textId) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void h_exitEndsTheMidlet() throws Exception {
        Phone.choose(427);
        // Done when there is no MIDlet access left, or when it belongs to another MIDlet than this
        // app.
        Phone.waitUntil("the MIDlet ends", () -> MIDletBridge.getMIDletAccess() == null
                || MIDletBridge.getMIDletAccess().midlet != MainApp.instance);
    }

    /** Held right on a building slider: one step at once, then every second frame faster along STYLE_C. */
    @Test
    public void i_aHeldSliderSpeedsUpAlongItsGrowthTable() throws Exception {
        // Builds its own World and screen 20 and steps them by hand, with no running MIDlet.
        World.gameState = new World();
        GameScreen2 screen = new GameScreen2(20, GameScreen.instance.slotIndex);
        screen.selected = 0;
        KeyCanvas keys = new KeyCanvas() {
            protected void paint(Graphics g) {
            }
        };
        keys.keyPressed(Phone.RIGHT);
        // The traced speed-up: steps of 100 held for two frames each up to 500, then steps of
        // 1000, capped at 50000 after the 400 frames that follow.
        int[] expected = {100, 100, 200, 200, 300, 300, 400, 400, 500, 500, 1500, 2500, 2500, 3500};
        for (int i = 0; i < expected.length; i++) {
            // updateKeys runs before update so that the screen sees RIGHT as held in that frame.
            KeyCanvas.updateKeys();
            screen.update();
            assertEquals("frame " + (i + 1), expected[i], World.gameState.buildings[0].costs[0]);
        }
        for (int i = 0; i < 400; i++) {
            KeyCanvas.updateKeys();
            screen.update();
        }
        assertEquals(50000, World.gameState.buildings[0].costs[0]);
        keys.keyReleased(Phone.RIGHT);
    }

    /** Lines break around an abbreviation where it stands, and the Spanish table's entry 136 is whole. */
    @Test
    public void j_textsWrapAroundTheirAbbreviations() {
        BitmapFont font = new BitmapFont(1, "/menufont.font");
        font.loadStrings("/EN-mt.dat");
        // Abbreviation 1 holds "4000", and the bytes 1, 1 after 'a' in the text below place it,
        // giving "a4000".
        font.abbreviations[1] = new byte[5];
        BitmapFont.copyString("4000", font.abbreviations[1], 0);
        // "You still have $4000 left." breaks after "have " when "$" fits and "4000" does not
        font.wrapWidth = font.measureString("You still have $") + 2;
        assertEquals(15, font.findLineStart(0, 0, 649, 1, 0));
        // centered, "a4000" fits and the b's go on the next line whole
        byte[] text = {'a', 1, 1, 'b', 'b', 'b', 'b', 'b', 'b', 'b', 'b'};
        int b = font.measureString("bbbbbbbb");
        // Half the width of the b's plus a quarter of "4000" fits "a4000" but not the eight b's.
        // The expected 2 matches the two lines described above.
        font.wrapWidth = (b >> 1) + (font.measureString("4000") >> 2);
        font.centered = true;
        assertEquals(2, font.drawBytes(null, 0, 0, text, 0));
        // Entry 136 of the Spanish table must load whole, all 83 characters.
        font.loadStrings("/ES-mt.dat");
        assertEquals(83, font.getString(136).length());
    }
}
