package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: creates the game canvas and the first GameScreen, runs the frame loop and holds the
 * shared fonts, sound and application properties.
 */
public final class MainApp extends MIDlet implements Runnable {
    public static MainApp instance;
    public static MIDlet midlet;
    public static int screenWidth = 176;
    public static int screenHeight = 208;
    public static BitmapFont font;
    public static BitmapFont pokerFont;
    public static BitmapFont menuFont;
    public static MidiPlayer midi;
    /** The phone can play sound, so the sound question is asked at start. */
    public static boolean soundOn = true;
    public static boolean loadingDone = false;
    public static boolean anyKeyPressed = false;
    public static boolean pauseRequested = false;
    public static boolean resumeRequested = false;
    public static boolean lobbyAvailable = false;
    public static String moreGamesUrl;
    public static String appName;
    public static String appVersion;
    public static Alert pendingAlert;
    /** Text rows wider than this are shortened, leaving 4 px on each side of the screen. */
    public static int maxTextWidth = 168;
    /** The strip above the help pages that holds the page counter. */
    public static Header headerPanel = new Header();

    private static final String[] LANGUAGE_FILES = {"/EN-mt.dat", "/FR-mt.dat", "/IT-mt.dat", "/DE-mt.dat", "/ES-mt.dat"};
    private static String stringFile = LANGUAGE_FILES[0];

    public World world;
    private GameCanvas canvas;
    private HandUtil poker;
    private boolean running;

    public static final class Header {
        public int height = 14;
    }

    /**
     * The game canvas. The screens draw only what changed, so they draw into an image that keeps
     * the last frame, and the soft labels go on top.
     */
    private static final class GameCanvas extends KeyCanvas {
        private final Image frame = Image.createImage(176, 208);

        protected void paint(Graphics g) {
            if (GameScreen.instance != null) {
                GameScreen.instance.paint(frame.getGraphics());
            }
            g.drawImage(frame, 0, 0, Graphics.TOP | Graphics.LEFT);
            if (KeyCanvas.font != null) {
                KeyCanvas.paintSoftLabels(g);
            }
        }

        public void keyPressed(int key) {
            super.keyPressed(key);
            // The first key lets the loading go on past step 0.
            anyKeyPressed = true;
        }

        protected void hideNotify() {
            // The poker screen hides this canvas too, but the game only waits under it.
            if (instance.poker == null) {
                pauseRequested = true;
            }
        }

        protected void showNotify() {
            resumeRequested = true;
        }
    }

    public MainApp() {
        instance = this;
        midlet = this;
    }

    protected void startApp() {
        if (canvas != null) {
            resumeRequested = true;
            return;
        }
        appName = getAppProperty("MIDlet-Name");
        appVersion = getAppProperty("MIDlet-Version");
        moreGamesUrl = getAppProperty("More-Games-URL");
        lobbyAvailable = getAppProperty("PCS-Game-Lobby-URI") != null;
        NetworkTask.configure(this);
        canvas = new GameCanvas();
        new GameScreen(0);
        Display.getDisplay(this).setCurrent(canvas);
        running = true;
        new Thread(this).start();
    }

    /**
     * One frame: keys, then the shown screen's update, then the paint.
     */
    public void run() {
        while (running) {
            KeyCanvas.updateKeys();
            // poker.update() may end the poker and clear the field, so a local keeps the screen.
            HandUtil screen = poker;
            if (screen != null) {
                screen.update();
                screen.repaint();
                screen.serviceRepaints();
            } else {
                GameScreen.instance.update();
                canvas.repaint();
                canvas.serviceRepaints();
            }
        }
    }

    protected void pauseApp() {
        pauseRequested = true;
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
    }

    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }

    public static void useFont(BitmapFont f) {
        font = f;
        KeyCanvas.font = f;
    }

    /**
     * Picks the string table of a language code 491..495. Any other code keeps the first table.
     */
    public static void setLanguage(int code) {
        int i = code - 491;
        stringFile = LANGUAGE_FILES[i >= 0 && i < LANGUAGE_FILES.length ? i : 0];
    }

    public static void reloadResources() {
        pokerFont.loadStrings(stringFile);
        if (menuFont != null) {
            menuFont.strings = pokerFont.strings;
        }
    }

    /**
     * Reloads the texts and the left-column images of the current load mode.
     */
    public static void reloadAll() {
        reloadResources();
        for (int i = 0; i < 3; i++) {
            World.loadImage(GameScreen.iconIds[World.loadMode][i]);
        }
        World.loadImage(GameScreen.iconIdsAlt[World.loadMode]);
    }

    public static MidiPlayer createMidi() {
        MidiPlayer player = new MidiPlayer();
        player.setSoundCount(4);
        for (int i = 0; i < 4; i++) {
            player.loadSound(i, "/s" + i);
        }
        return player;
    }

    /**
     * Shows the poker screen over the game, or with show false brings the game screen back.
     */
    public static void showScreen(HandUtil screen, boolean show) {
        instance.poker = show ? screen : null;
        KeyCanvas.clearKeys();
        Display.getDisplay(instance).setCurrent(show ? screen : instance.canvas);
        if (!show) {
            GameScreen.instance.dirtyFrame = true;
            GameScreen.instance.dirtyBackground = true;
            GameScreen.instance.dirtyOverlay = true;
        }
    }

    public static void dispatch(Alert alert, boolean resume) {
        pendingAlert = null;
        if (resume) {
            Display.getDisplay(instance).setCurrent(alert, instance.canvas);
        } else {
            Display.getDisplay(instance).setCurrent(alert);
        }
    }
}
