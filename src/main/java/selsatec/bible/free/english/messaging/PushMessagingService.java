package selsatec.bible.free.english.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

import selsatec.bible.free.english.support.AnalyticsTracker;
import selsatec.bible.free.english.support.AppUtils;

import v4.d_2;
import v4.i_2;

public class PushMessagingService extends FirebaseMessagingService {

    private static PushMessagingService instance = null;
    private final AppUtils appPrefs = AppUtils.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;

    public static PushMessagingService getInstance() {
        if(instance == null) {
            instance = new PushMessagingService();
        }
        return instance;
    }

    // Handles an incoming push message
    @Override
    public void q(RemoteMessage remoteMessage) {

        // Get values from data object
        String msgTitle = remoteMessage.I().get("Title") != null
                ? remoteMessage.I().get("Title") : "";
        String msgContent = remoteMessage.I().get("Description") != null
                ? remoteMessage.I().get("Description") : "";
        String msgUrl = remoteMessage.I().get("Link") != null
                ? remoteMessage.I().get("Link") : "";
        String msgInfo = remoteMessage.I().get("Extra") != null
                ? remoteMessage.I().get("Extra") : "";
        String imgUrl = remoteMessage.I().get("BigImg") != null
                ? remoteMessage.I().get("BigImg") : "";

        NotificationHelper.INSTANCE.handleMessage(this, msgTitle, msgContent, msgUrl, msgInfo, imgUrl);
    }

    @Override
    public void s(String token) {
        super.s(token);
    }

    public void registerToken(final Context context) {
        final SharedPreferences prefs = appPrefs.getPreferences(context);

        FirebaseMessaging.l().o()
                .c(new d_2<String>() {
                    @Override
                    public void a(i_2<String> task) {
                        if (! task.o()) {
                            // Error getting token
                            analytics.trackEvent(context, "Register FCM",
                                    "Fail", Objects.requireNonNull(task.j()).toString());
                            return;
                        }
                        // Get the device token
                        String token = task.k();
                        int appVersion = appPrefs.getAppVersion(context);
                        // Update the push ID and app version in the app's shared preference
                        final SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("registration_id", token);
                        editor.putInt("appVersion", appVersion);
                        editor.apply();
                        // Register gcm id in the background
                        PushRegistrar.INSTANCE.registerDevice(token, new RegistrationCallback() {
                            @Override
                            public void onRegistered(String result) {
                                // Track successful registration
                                analytics.trackEvent(context, "Register FCM", "Ok", "Fine");
                            }
                        });
                    }
                });
    }
}
