package ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import selsatec.bible.free.english.BibleApp;
import selsatec.bible.free.english.R;
import selsatec.bible.free.english.support.AdmobInterstitialManager;
import selsatec.bible.free.english.support.InterstitialAdManager;

/**
 * Starts the two interstitial managers and shows the first interstitial that loads: AdMob's,
 * else Facebook's. Loading is checked every half second for up to ten seconds.
 */
public enum AdManager {
    INSTANCE;

    private static final int CHECKS = 20;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int checks;

    public void start(final Context context, int bookId) {
        stop();
        AdmobInterstitialManager.INSTANCE.loadInterstitial(context, context.getString(R.string.admob_interstitial_id));
        // loadAd replaces the Facebook ad with a new one that has not loaded yet.
        BibleApp.facebookAdLoaded = false;
        InterstitialAdManager.INSTANCE.loadAd(context);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (BibleApp.admobAdLoaded && context instanceof AppCompatActivity) {
                    AdmobInterstitialManager.INSTANCE.showInterstitial(context, (AppCompatActivity) context);
                } else if (BibleApp.facebookAdLoaded) {
                    InterstitialAdManager.INSTANCE.showAd(context);
                } else if (++checks < CHECKS) {
                    handler.postDelayed(this, 500);
                }
            }
        }, 500);
    }

    public void stop() {
        handler.removeCallbacksAndMessages(null);
        checks = 0;
    }
}
