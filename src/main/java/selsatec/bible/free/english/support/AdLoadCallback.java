/*
 * Receives the outcome of an AdMob interstitial load. On success it stores the ad on the manager
 * and attaches an AdShowCallback built from this callback; on failure it clears the stored ad, may
 * reload and logs the error.
 */
package selsatec.bible.free.english.support;

import android.content.Context;

import selsatec.bible.free.english.BibleApp;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

class AdLoadCallback extends InterstitialAdLoadCallback {
	final AdmobInterstitialManager manager;
	final Context context;
	final String adUnitId;

	AdLoadCallback(AdmobInterstitialManager manager, Context context, String adUnitId) {
		this.manager = manager;
		this.context = context;
		this.adUnitId = adUnitId;
	}

	@Override
	public void onAdFailedToLoad(LoadAdError adError) {
		manager.interstitialAd = null;

		// The attempt counter lives in BibleApp and is shared with AdShowCallback. Starting from
		// 0, the failures that raise it to 1, 2 and 3 each reload, and the one that raises it to 4
		// does not.
		if(++BibleApp.admobAdAttempts <= 3) {
			manager.loadInterstitial(context, adUnitId);
		}

		manager.analytics.trackEvent(context, "Admob", "Interstitial", "Failed: " + adError);
	}

	@Override
	public void onAdLoaded(InterstitialAd interstitialAd) {
		BibleApp.admobAdLoaded = true;
		manager.interstitialAd = interstitialAd;
		manager.interstitialAd.setFullScreenContentCallback(new AdShowCallback(this));
	}
}
