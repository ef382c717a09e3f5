/*
 * Receives Firebase Cloud Messaging data messages and also registers the device token with the
 * app's push server. onMessageReceived reads five data keys, turns each missing one into an empty
 * string and passes them to NotificationHelper.handleMessage. registerToken asks Firebase for the
 * current token and saves it with the app version in the preferences from AppUtils. It then hands
 * the token to PushRegistrar, whose callback records the outcome in analytics.
 */
package selsatec.bible.free.english.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Objects;

import selsatec.bible.free.english.support.AnalyticsTracker;
import selsatec.bible.free.english.support.AppUtils;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class PushMessagingService extends FirebaseMessagingService {

    /**
     * getInstance builds this as a plain object, separate from the instance the system creates to
     * deliver messages. registerToken uses only the passed context and the two singleton fields,
     * so it works on either instance.
     */
    private static PushMessagingService instance = null;
    private final AppUtils appUtils = AppUtils.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;

    public static PushMessagingService getInstance() {
        if(instance == null) {
            instance = new PushMessagingService();
        }
        return instance;
    }

    // Handles an incoming push message
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Get values from data object
        String msgTitle = remoteMessage.getData().get("Title") != null
                ? remoteMessage.getData().get("Title") : "";
        // Because every missing key becomes "", handleMessage never sees null here. A message
        // without "Title" reaches its default branch and is shown with an empty title, and a
        // missing "BigImg" skips the picture download.
        String msgContent = remoteMessage.getData().get("Description") != null
                ? remoteMessage.getData().get("Description") : "";
        String msgUrl = remoteMessage.getData().get("Link") != null
                ? remoteMessage.getData().get("Link") : "";
        String msgInfo = remoteMessage.getData().get("Extra") != null
                ? remoteMessage.getData().get("Extra") : "";
        String imgUrl = remoteMessage.getData().get("BigImg") != null
                ? remoteMessage.getData().get("BigImg") : "";

        // The service itself is the context for the notification and for any activity the message
        // starts.
        NotificationHelper.INSTANCE.handleMessage(this, msgTitle, msgContent, msgUrl, msgInfo, imgUrl);
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
    }

    public void registerToken(final Context context) {
        final SharedPreferences prefs = appUtils.getPreferences(context);

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure only the exception text is tracked; nothing is stored and the
                        // server is not contacted.
                        if (! task.isSuccessful()) {
                            // Error getting token
                            analytics.trackEvent(context, "Register FCM",
                                    "Fail", Objects.requireNonNull(task.getException()).toString());
                            return;
                        }
                        // Get the device token
                        String token = task.getResult();
                        int appVersion = appUtils.getAppVersion(context);
                        // Update the push ID and app version in the app's shared preference
                        final SharedPreferences.Editor editor = prefs.edit();
                        // apply writes asynchronously, so the stored token may not be on disk yet
                        // when the network registration starts.
                        editor.putString("registration_id", token);
                        editor.putInt("appVersion", appVersion);
                        editor.apply();
                        // Register gcm id in the background
                        PushRegistrar.INSTANCE.registerDevice(token, new RegistrationCallback() {
                            // Runs on the main thread once PushRegistrar's task ends; the result
                            // it receives is not examined here.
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
