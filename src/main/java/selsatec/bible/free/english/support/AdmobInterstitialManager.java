package selsatec.bible.free.english.support;

import android.content.Context;

import selsatec.bible.free.english.BibleApp;

public enum AdmobInterstitialManager {
	INSTANCE;

	public k3.a_2 interstitialAd;
	final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
	private boolean shown;
	private final AppUtils settings = AppUtils.INSTANCE;

	/**
	 * Synchronized on the enum instance. It acts only when an ad is held and
	 * BibleApp.admobAdLoaded is set.
	 */
	public synchronized boolean showInterstitial(Context context, e.b_2 activity) {
		if(settings.shouldSkipInterstitial(context)) {
			settings.onInterstitialSkipped(context, "");
		} else {
			if(interstitialAd != null && BibleApp.admobAdLoaded) {
				shown = true;
				interstitialAd.d(activity);
			}
		}

		return shown;
	}

	public void loadInterstitial(Context context, String adUnitId) {
		// The callback keeps this manager, the context and the unit id so that failures reload the
		// same unit.
		k3.a_2.a(context, adUnitId, new z2.e_2.a_2().c(), new AdLoadCallback(this, context, adUnitId));
	}
}
