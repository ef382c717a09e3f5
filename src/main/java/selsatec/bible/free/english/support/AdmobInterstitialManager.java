package selsatec.bible.free.english.support;

import android.content.Context;

import selsatec.bible.free.english.BibleApp;
import androidx.appcompat.app.AppCompatActivity;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.AdRequest;

public enum AdmobInterstitialManager {
	INSTANCE;

	public InterstitialAd interstitialAd;
	final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
	private boolean shown;
	private final AppUtils appUtils = AppUtils.INSTANCE;

	/**
	 * Synchronized on the enum instance. It acts only when an ad is held and
	 * BibleApp.admobAdLoaded is set, and returns whether this call showed one.
	 */
	public synchronized boolean showInterstitial(Context context, AppCompatActivity activity) {
		shown = false;
		if(appUtils.shouldSkipInterstitial(context)) {
			appUtils.onInterstitialSkipped(context, "");
		} else {
			if(interstitialAd != null && BibleApp.admobAdLoaded) {
				shown = true;
				interstitialAd.show(activity);
			}
		}

		return shown;
	}

	public void loadInterstitial(Context context, String adUnitId) {
		// The callback keeps this manager, the context and the unit id so that failures reload the
		// same unit.
		InterstitialAd.load(context, adUnitId, new AdRequest.Builder().build(), new AdLoadCallback(this, context, adUnitId));
	}
}
