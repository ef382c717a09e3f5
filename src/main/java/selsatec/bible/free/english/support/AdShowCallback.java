/*
 * Reacts to display events of a loaded AdMob interstitial, reaching the manager, context and ad
 * unit id through the AdLoadCallback that created it. Dismissal and failure to show clear the
 * manager's stored ad, and clicks and dismissals reset BibleApp.admobAdLoaded.
 */
package selsatec.bible.free.english.support;

import selsatec.bible.free.english.BibleApp;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

class AdShowCallback extends FullScreenContentCallback {
	final AdLoadCallback loadCallback;

	AdShowCallback(AdLoadCallback callback) {
		loadCallback = callback;
	}

	@Override
	public void onAdShowedFullScreenContent() {}

	@Override
	public void onAdClicked() {
		loadCallback.manager.analytics.trackEvent(loadCallback.context, "Admob", "Interstitial", "Clicked");
		BibleApp.admobAdLoaded = false;
	}

	@Override
	public void onAdDismissedFullScreenContent() {
		loadCallback.manager.interstitialAd = null;
		loadCallback.manager.analytics.trackEvent(loadCallback.context, "Admob", "Interstitial", "Closed");
		BibleApp.admobAdLoaded = false;
	}

	@Override
	public void onAdFailedToShowFullScreenContent(AdError adError) {
		loadCallback.manager.interstitialAd = null;

		// Uses the same BibleApp.admobAdAttempts counter as load failures, so show and load
		// failures together draw on the same three reloads from a count of 0.
		if(++BibleApp.admobAdAttempts <= 3) {
			loadCallback.manager.loadInterstitial(loadCallback.context, loadCallback.adUnitId);
		}

		loadCallback.manager.analytics.trackEvent(loadCallback.context, "Admob", "Interstitial", "Failed: " + adError);
	}
}
