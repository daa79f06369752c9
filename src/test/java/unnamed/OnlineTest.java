/*
 * Drives the game's online jobs end to end. A separate JVM runs stubs/server/ScoreServer.java on a
 * free port, and a generated JAD points Server-URL at it before the MIDlet is started once for the
 * whole class. Tests run in name order and depend on each other: the registered nickname, the
 * guest flag and the submitted score carry over from one test to the next. Most tests call a
 * screen's onAction through act and wait for the expected screen and message text id. withPhone
 * swaps the emulator behind MIDletBridge to answer properties and capture platform requests, and
 * the last test kills the server so that every job fails.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * The online jobs in partner mode against the stand-in server (stubs/server), started here on a
 * free port. One MIDlet runs per JVM, so the tests share it and run in name order, as a player's
 * session: unknown at start, register, welcomed back, guest, then the community jobs.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineTest {
    /**
     * The server's process, kept so that stopServer and z_jobsReportFailureWithoutServer can
     * destroy it.
     */
    private static Process server;
    /**
     * Chosen once, then passed both to the server's command line and to the JAD's Server-URL, so
     * the game talks to this server.
     */
    private static int port;
    /**
     * Screen id shown after the startup lookup, saved because later tests change the screen before
     * the first test reads it.
     */
    private static int startScreen;

    @BeforeClass
    public static void startServerAndGame() throws Exception {
        // Port 0 lets the OS pick a free port; the socket is closed at once so that the server
        // process can bind that number.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // Must come before the MIDlet starts, because the startup lookup contacts the server as
        // soon as loading ends.
        startServer();
        // UNITYDEPLOYED 1 with community SPR turns on partner mode with type 1 (see
        // r_partnerModeNeedsDeployedAndKnownCommunity); the lobby URI and game main make up the
        // URL checked in i_lobbyOpensTheJoinedUrl.
        File jad = new File("target/online-test.jad");
        try (FileWriter out = new FileWriter(jad)) {
            out.write("MIDlet-1: Game, , unnamed.MainApp\nMIDlet-Name: Game\nMIDlet-Vendor: unnamed\n"
                    + "MIDlet-Version: 1.0.0\nUNITYDEPLOYED: 1\nOPERATORCOMMUNITY: SPR\n"
                    + "Server-URL: http://127.0.0.1:" + port + "/\n"
                    + "PCS-Game-Lobby-URI: http://lobby/\nPCS-Game-Main: game\n");
        }
        Phone.start(jad.getPath());
        // subStep 0 is the splash's key prompt, and FIRE starts the loading.
        Phone.waitUntil("the key prompt", () -> GameScreen.instance.subStep == 0);
        Phone.press(Phone.FIRE);
        // state 3 means loading has ended; the lookup may land on 26, 28 or 32, so whichever one
        // appears is kept for the first test to check.
        Phone.waitUntil("the lookup answers", () -> GameScreen.instance.state == 3 && (Phone.screen() == 26 || Phone.screen() == 28 || Phone.screen() == 32));
        startScreen = Phone.screen();
    }

    private static void startServer() throws Exception {
        // Starts the server source file directly with the running Java installation, with the port
        // as its argument, and merges stderr into stdout so one reader sees all output.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/ScoreServer.java",
                String.valueOf(port)).redirectErrorStream(true).start();
        BufferedReader log = new BufferedReader(new InputStreamReader(server.getInputStream()));
        // Blocks until the server prints its first line, so no test runs before it listens; null
        // here means the process ended first.
        String first = log.readLine();
        assertTrue(first, first != null && first.startsWith("ScoreServer on"));
        // The background thread echoes the rest of the output with a prefix, which also keeps the
        // pipe drained; it ends when the stream closes after destroy.
        new Thread(() -> {
            try {
                for (String line; (line = log.readLine()) != null; ) {
                    System.out.println("server: " + line);
                }
            } catch (Exception e) {
            }
        }).start();
    }

    @AfterClass
    public static void stopServer() {
        // Also reached after the last test has already destroyed the process; destroying an ended
        // process has no effect.
        server.destroy();
    }

    /** Runs an online action as its menu entry does and waits for the screen it leads to. */
    private static void act(MenuItem entry, int action, int screen) throws Exception {
        // Reset to -1 so the wait below can tell when the job has set a new message title.
        GameScreen2.titleId = -1;
        Phone.top().onAction(entry, action, null);
        // pendingScreen -1 means no screen change is queued; for 32 and 34 the title must be set
        // anew as well, so the wait is for this job's message and not a screen left over from an
        // earlier job.
        Phone.waitUntil("screen " + screen, () -> GameScreen.instance.pendingScreen == -1 && Phone.screen() == screen
                && (screen != 32 && screen != 34 || GameScreen2.titleId != -1));
    }

    /** Answers the given application properties and records platform requests, around body. */
    private static void withPhone(Map<String, String> properties, List<String> requests, Runnable body) {
        // The proxy forwards each call to the real emulator except two: getAppProperty for keys in
        // properties, and platformRequest, whose URL is recorded and answered false.
        MicroEmulator real = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class<?>[]{MicroEmulator.class}, (proxy, method, args) -> {
                    // A key mapped to null still matches, so that property reads as absent.
                    if (method.getName().equals("getAppProperty") && properties.containsKey(args[0])) {
                        return properties.get(args[0]);
                    }
                    if (method.getName().equals("platformRequest")) {
                        requests.add((String) args[0]);
                        return false;
                    }
                    return method.invoke(real, args);
                }));
        try {
            body.run();
        } finally {
            // Restored in finally, so a failing body cannot leave the proxy in place for later
            // tests.
            MIDletBridge.setMicroEmulator(real);
        }
    }

    private static void type(String digits) throws Exception {
        for (char c : digits.toCharArray()) {
            // On the form's text fields, each digit pressed once gives the first letter on its
            // key, so 2345 types ADGJ.
            Phone.press(c);
        }
    }

    @Test
    public void a_unknownPlayerIsOfferedRegistration() {
        assertEquals(28, startScreen);
        assertTrue(NetworkTask.needsNickname());
    }

    /** Screen 28 → 29: name ADGJ and password ADGJ typed on the keys, then the submit entry. */
    @Test
    public void b_registeringStoresTheNickname() throws Exception {
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the form", () -> Phone.screen() == 29);
        type("2345");
        // DOWN moves from the name field to the password field, then on to the submit entry.
        Phone.press(Phone.DOWN);
        type("2345");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // 674 is the title id of a successful registration; s_registerAnswersEachRefusal expects
        // it again for type 3.
        Phone.waitUntil("the answer", () -> Phone.screen() == 32 && GameScreen2.titleId == 674);
        assertEquals("ADGJ", Storage.loadNickname());
        assertEquals("ADGJ", NetworkTask.nickname);
        assertFalse(NetworkTask.guest);
    }

    @Test
    public void c_knownPlayerIsWelcomedByName() throws Exception {
        // The lookup runs again, now finds the nickname stored by b_, and lands on screen 26.
        act(null, NetworkTask.CHOOSE_NICKNAME, 26);
        assertEquals("Play as ADGJ", Phone.top().items[1].label);
    }

    @Test
    public void d_playerCanPlayAsGuest() throws Exception {
        // Picks the entry below the selection, which turns the player into a guest named guest and
        // leads to screen 30.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitUntil("the sound question", () -> Phone.screen() == 30);
        assertTrue(NetworkTask.guest);
        assertEquals("guest", NetworkTask.nickname);
    }

    /** Rows of screen 33 carry the rating; 8 answers with its own row text 557. */
    @Test
    public void e_ratingIsThanked() throws Exception {
        MenuItem row = new MenuItem(MainApp.font, 102, 0, 557, 27, null, 0);
        // param carries the rating that the rate job sends.
        row.param = 8;
        act(row, NetworkTask.RATE_GAME, 34);
        assertEquals(557, GameScreen2.titleId);
    }

    @Test
    public void f_recommendingIsConfirmed() throws Exception {
        act(null, NetworkTask.RECOMMEND, 32);
        assertEquals(535, GameScreen2.titleId);
    }

    @Test
    public void g_emptyOnlineScoresShowPlaceholder() throws Exception {
        act(null, NetworkTask.SHOW_HIGH_SCORES, 36);
        assertEquals(657, Phone.top().items[0].actionId);
    }

    @Test
    public void h_submittedScoreIsListedOnline() throws Exception {
        // finalScore is the value the submit job sends; the score list shows it with grouping
        // commas.
        World.finalScore = 1234567;
        act(null, NetworkTask.SUBMIT_SCORE, 32);
        assertEquals(533, GameScreen2.titleId);
        act(null, NetworkTask.SHOW_HIGH_SCORES, 36);
        assertEquals("1) ADGJ: 1,234,567", Phone.top().items[0].label);
    }

    @Test
    public void i_lobbyOpensTheJoinedUrl() {
        List<String> requests = new ArrayList<>();
        withPhone(new HashMap<>(), requests, () -> Phone.top().onAction(null, 21, null));
        assertEquals("[http://lobby/game]", requests.toString());
    }

    /** Both properties must hold: a positive UNITYDEPLOYED and one of the three codes. */
    @Test
    public void r_partnerModeNeedsDeployedAndKnownCommunity() {
        // Each case gives UNITYDEPLOYED, OPERATORCOMMUNITY and the expected partnerType, or - when
        // partner mode is off; zero, non-numeric, missing, lower-case or absent values all turn it
        // off.
        String[][] cases = {{"1", "SPR", "1"}, {"2", "CNG", "2"}, {"7", "IPC", "3"}, {"0", "SPR", "-"},
                {"x", "SPR", "-"}, {null, "IPC", "-"}, {"1", "spr", "-"}, {"1", null, "-"}};
        try {
            for (String[] c : cases) {
                Map<String, String> properties = new HashMap<>();
                properties.put("UNITYDEPLOYED", c[0]);
                properties.put("OPERATORCOMMUNITY", c[1]);
                withPhone(properties, null, () -> NetworkTask.configure(MainApp.midlet));
                String got = NetworkTask.partnerMode ? String.valueOf(NetworkTask.partnerType) : "-";
                assertEquals(c[0] + "/" + c[1], c[2], got);
            }
        } finally {
            // Configures again from the JAD's own properties, so later tests keep partner type 1.
            NetworkTask.configure(MainApp.midlet);
        }
    }

    /** Each server refusal shows its own message and keeps the nickname; type 3 sends no password. */
    @Test
    public void s_registerAnswersEachRefusal() {
        // Each case gives name, password and expected title id: an empty name, a 13-letter name,
        // the already taken ADGJ, and a two-letter password.
        String[][] cases = {{"", "ABCD", "540"}, {"ABCDEFGHIJKLM", "ABCD", "542"}, {"ADGJ", "ABCD", "539"},
                {"NEW", "AB", "541"}};
        for (String[] c : cases) {
            // run() is called on the test thread, so the job has finished before the assertions.
            new NetworkTask(NetworkTask.REGISTER, c[0], c[1], 0).run();
            assertEquals(c[0], Integer.parseInt(c[2]), GameScreen2.titleId);
            assertEquals("ADGJ", Storage.loadNickname());
        }
        // Type 3 is what IPC selects; the job then registers without a password, and the finally
        // block restores type 1 to match the JAD.
        NetworkTask.partnerType = 3;
        try {
            new NetworkTask(NetworkTask.REGISTER, "IPC", null, 0).run();
        } finally {
            NetworkTask.partnerType = 1;
        }
        assertEquals(674, GameScreen2.titleId);
        assertEquals("IPC", Storage.loadNickname());
    }

    /** A row too wide for the screen loses letters of the name, which then ends in "...". */
    @Test
    public void t_longNamesAreShortenedOnTheScoreList() throws Exception {
        // Registers twelve wide letters so that the next score is submitted under this name.
        new NetworkTask(NetworkTask.REGISTER, "WWWWWWWWWWWW", "ABCD", 0).run();
        // 9999999 beats the earlier 1234567, so this row comes first and ADGJ moves to second
        // place.
        new NetworkTask(NetworkTask.SUBMIT_SCORE, null, null, 9999999).run();
        act(null, NetworkTask.SHOW_HIGH_SCORES, 36);
        String row = Phone.top().items[0].label;
        assertTrue(row, row.startsWith("1) WWW") && row.endsWith("...: 9,999,999"));
        assertTrue(row, MainApp.font.measureString(row) < MainApp.maxTextWidth);
        assertEquals("2) ADGJ: 1,234,567", Phone.top().items[1].label);
    }

    /**
     * With the server gone every job shows its failure message; register and the lookup fall back
     * to guest. The tasks run one after another here, so each waits until its message is shown.
     */
    @Test
    public void z_jobsReportFailureWithoutServer() throws Exception {
        // waitFor makes sure the process has ended, so each job's connection fails.
        server.destroy();
        server.waitFor();
        int[][] jobs = {{NetworkTask.RATE_GAME, 537}, {NetworkTask.RECOMMEND, 534}, {NetworkTask.SUBMIT_SCORE, 532},
                {NetworkTask.SHOW_HIGH_SCORES, 536}, {NetworkTask.REGISTER, 544}, {NetworkTask.CHOOSE_NICKNAME, 544}};
        for (int[] job : jobs) {
            new NetworkTask(job[0], "X", "ABCD", 1).run();
            assertEquals(job[1], GameScreen2.titleId);
            // Each job waits until its message screen has settled, so the next job's screen change
            // cannot overlap it.
            Phone.waitUntil("the message", () -> GameScreen.instance.pendingScreen == -1 && Phone.screen() == 32);
        }
        // The failed lookup makes its message the root, from which OK goes on to screen 30.
        assertTrue(NetworkTask.guest);
        // slotIndex 0 means the failure message is the only screen on the stack.
        assertEquals(0, GameScreen.instance.slotIndex);
    }
}
