package selsatec.bible.free.english;

import android.app.Application;
import android.content.Context;

/**
 * The application. Its context is handed out from attachBaseContext on, before any provider
 * starts.
 */
public class BibleApp extends Application {
    private static BibleApp instance;
    /**
     * Interstitial state shared by the ad managers and their callbacks.
     */
    public static int admobAdAttempts, facebookAdAttempts;
    public static boolean admobAdLoaded, facebookAdLoaded;
    private int currentSlideTitle;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        instance = this;
    }

    public static BibleApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public int getCurrentSlideTitle() {
        return currentSlideTitle;
    }

    public void setCurrentSlideTitle(int title) {
        currentSlideTitle = title;
    }
}
