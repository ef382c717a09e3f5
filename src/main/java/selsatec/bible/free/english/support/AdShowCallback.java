package selsatec.bible.free.english.support;

import selsatec.bible.free.english.BibleApp;

import z2.j_2;

/**
 * Reaches the manager, the context and the ad unit id through the load callback it was created
 * with.
 */
class AdShowCallback extends j_2 {
	final AdLoadCallback loadCallback;

	AdShowCallback(AdLoadCallback callback) {
		loadCallback = callback;
	}

	@Override
	public void e() {}

	@Override
	public void a() {
		loadCallback.manager.analytics.trackEvent(loadCallback.context, "Admob", "Interstitial", "Clicked");
		BibleApp.admobAdLoaded = false;
	}

	@Override
	public void b() {
		// With the reference cleared, showInterstitial does nothing until a new ad arrives.
		loadCallback.manager.interstitialAd = null;
		loadCallback.manager.analytics.trackEvent(loadCallback.context, "Admob", "Interstitial", "Closed");
		BibleApp.admobAdLoaded = false;
	}

	@Override
	public void c(z2.a_2 adError) {
		loadCallback.manager.interstitialAd = null;

		// Shares admobAdAttempts with AdLoadCallback, so load failures and these failures count
		// toward one limit.
		if(++BibleApp.admobAdAttempts <= 3) {
			loadCallback.manager.loadInterstitial(loadCallback.context, loadCallback.adUnitId);
		}

		loadCallback.manager.analytics.trackEvent(loadCallback.context, "Admob", "Interstitial", "Failed: " + adError);
	}
}
