/* Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): a load succeeds with a plain
 * placeholder ad while the host reports a network connection and fails with a network error while it does not. */
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
