/*
 * Sends analytics to Firebase and to the Facebook app-events logger. Each backend is used only
 * after its init method has set it, and calls made before that are dropped for that backend.
 * trackEvent also requires AppUtils.isAnalyticsEnabled, while trackScreen logs a Firebase
 * SCREEN_VIEW whenever Firebase is set.
 */
package selsatec.bible.free.english.support;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

public enum AnalyticsTracker {
    INSTANCE;

    private static AppEventsLogger facebookLogger;
    private FirebaseAnalytics firebaseAnalytics;

    public void trackScreen(Activity activity, String screenName) {
        if(firebaseAnalytics != null) {
            Bundle params = new Bundle();

            params.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
            params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, activity.getLocalClassName());

            firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, params);
        }
    }

    public void trackEvent(Context context, String vendor, String action, String label) {
        if(AppUtils.INSTANCE.isAnalyticsEnabled(context)) {
            if(firebaseAnalytics != null) {
                Bundle params = new Bundle();

                params.putString("Action", action);
                params.putString("Label", label);

                // The Firebase event name is the vendor with spaces replaced by underscores, so
                // "Facebook Ads" becomes Facebook_Ads, and Action and Label go in as parameters.
                firebaseAnalytics.logEvent(vendor.replaceAll(" ", "_"), params);
            }

            if(facebookLogger != null) {
                Bundle params = new Bundle();

                // Facebook instead keys the label by the action, such as Interstitial=Clicked,
                // under the unchanged vendor name.
                params.putString(action, label);

                facebookLogger.logEvent(vendor, params);
            }
        }
    }

    public void initFacebook(Context context) {
            facebookLogger = AppEventsLogger.newLogger(context);
    }

    public void initFirebase(Context context) {
        firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }
}
