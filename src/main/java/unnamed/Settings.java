package unnamed;

/**
 * Display settings shared by the screens.
 */
public final class Settings {
    /** Index into GameScreen.iconTable of the logo whose height sets the menu bar height. */
    public static int logoIndex = 0;
}
