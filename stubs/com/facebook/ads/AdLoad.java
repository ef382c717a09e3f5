/* Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt): a load succeeds with a plain
 * placeholder ad while the host reports a network connection and fails with a network error while it does not. */
package com.facebook.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

/** The stand-in's one load rule, shared by its ad types: answered on the main looper after a round trip. */
final class AdLoad {
    /** A load is answered after this network round trip, in milliseconds. */
    private static final long LATENCY_MS = 1000;

    private AdLoad() {}

    static void answer(final Context context, final Ad ad, final AdListener listener, final Runnable onLoaded) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    onLoaded.run();
                    if (listener != null) listener.onAdLoaded(ad);
                } else if (listener != null) {
                    listener.onError(ad, AdError.NETWORK_ERROR);
                }
            }
        }, LATENCY_MS);
    }
}
