/*
 * Loads and shows a Facebook interstitial and keeps the current ad in a public field. loadAd
 * builds the ad from the facebook_interstitial_id resource and attaches a listener that updates
 * BibleApp.facebookAdLoaded and retries on error. showAd checks the AppUtils skip rule before
 * showing anything.
 */
package selsatec.bible.free.english.support;

import android.content.Context;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import selsatec.bible.free.english.R;
import selsatec.bible.free.english.BibleApp;

/**
 * Enum singleton. Each loadAd call, including retries, destroys interstitialAd and replaces it with
 * a new object.
 */
public enum InterstitialAdManager {
	INSTANCE;

	public InterstitialAd interstitialAd;
	private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
	private final AppUtils appUtils = AppUtils.INSTANCE;

	public void loadAd(final Context context) {
		if (interstitialAd != null) {
			interstitialAd.destroy();
		}
		interstitialAd = new InterstitialAd(context, context.getResources().getString(R.string.facebook_interstitial_id));

		InterstitialAdListener listener = new InterstitialAdListener() {
			@Override
			public void onInterstitialDisplayed(Ad ad) {
			}

			@Override
			public void onAdClicked(Ad ad) {
				analytics.trackEvent(context, "Facebook Ads", "Interstitial", "Clicked");
				BibleApp.facebookAdLoaded = false;
			}

			@Override
			public void onInterstitialDismissed(Ad ad) {
				analytics.trackEvent(context,"Facebook Ads", "Interstitial", "Closed");
				BibleApp.facebookAdLoaded = false;
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				// retry loading a limited number of times
				if(++BibleApp.facebookAdAttempts < 3) {
					// Pre-increment with < 3 means that, from 0, the first two errors retry
					// (counts 1 and 2) and the third reaches 3 and stops. The count is kept
					// app-wide in BibleApp.
					loadAd(context);
				}

				analytics.trackEvent(context, "Facebook Ads", "Interstitial", "Error: " + adError.getErrorMessage());
			}

			@Override
			public void onAdLoaded(Ad ad) {
				BibleApp.facebookAdLoaded = true;
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}
		};

		interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(listener).build());
	}

	public boolean showAd(Context context) {
		if(appUtils.shouldSkipInterstitial(context)) {
			appUtils.onInterstitialSkipped(context, "");
			// A skip also returns true, so true means skipped or shown. Otherwise the result is
			// true only if an ad exists, is loaded and show() succeeds.
			return true;
		}

		return interstitialAd != null && interstitialAd.isAdLoaded() && interstitialAd.show();
	}
}
