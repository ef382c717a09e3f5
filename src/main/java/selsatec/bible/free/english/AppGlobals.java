package selsatec.bible.free.english;

/**
 * Process-wide values shared by the screens.
 */
public final class AppGlobals {
    /**
     * The text key read from the "zosmcGuoir" preference.
     */
    public static String textKey;
    public static int blessingAttempts;
    public static boolean databaseReady;
    /**
     * Per-screen counter, reset to 0 when a list or chapter screen is created.
     */
    public static int screenCounter;
    public static int backPressCount;
    public static boolean resumed;
    public static int lastOrientation;
    public static int launchCount;
    public static boolean admobEnabled, facebookEnabled;
    public static int adCycle;

    private AppGlobals() {
    }
}
