/*
 * Turns an incoming push message into an action chosen by its title: "URI" and "WEB" open a link,
 * "FOR" hands off to forced-push handling, "ALA" reschedules the verse-of-the-day alarm, and any
 * other title becomes a system notification. In that last case handleMessage calls
 * loadPictureAndNotify. That method downloads the optional big picture with Volley, then calls
 * showNotification with the bitmap, or with null when there is no picture URL or the download
 * fails. handleMessage must run first on each message because it sets the preferences and
 * notificationManager fields that showNotification reads.
 */
package selsatec.bible.free.english.messaging;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

import selsatec.bible.free.english.BibleApp;
import selsatec.bible.free.english.R;
import selsatec.bible.free.english.support.AnalyticsTracker;
import selsatec.bible.free.english.support.AppUtils;
import selsatec.bible.free.english.ui.StartActivity;

public enum NotificationHelper {
    INSTANCE;

    /**
     * Static, and assigned by handleMessage on each message before any branch can reach
     * showNotification.
     */
    private static NotificationManager notificationManager;
    /**
     * Reloaded from the default preferences on every handleMessage call, even for messages later
     * dropped for a null title or content; showNotification reads the verTime key from it.
     */
    private SharedPreferences preferences;
    private final AppUtils appUtils = AppUtils.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;

    /**
     * Builds one notification from the message fields; bigPic decides between the big-picture and
     * big-text expanded styles.
     */
    private void showNotification(Context context, String msgUrl, String msgTitle, String msgContent, String msgInfo, Bitmap bigPic) {

        int smallIcon = R.drawable.ic_launcher;
        // From Lollipop on, a separate drawable is used for the small icon, and the same resource
        // id is decoded into the large icon a few lines below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            smallIcon = R.drawable.fziqw_doctr;
        }

        // Create pending intent link
        Intent intentLink;
        // A null or empty link makes a tap open StartActivity instead of viewing the URL.
        if (msgUrl != null && !msgUrl.equals("")) {
            intentLink = new Intent(Intent.ACTION_VIEW, Uri.parse(msgUrl));
        } else {
            intentLink = new Intent().setClass(context, StartActivity.class);
        }
        // The title travels as an extra so the opened screen can read it back under this exact
        // key.
        intentLink.putExtra("extranptificationmsg", msgTitle);
        // Android 12 and later reject a PendingIntent without an explicit mutability flag, so
        // FLAG_IMMUTABLE is added there. FLAG_UPDATE_CURRENT with request code 0 makes a matching
        // earlier PendingIntent take the new extras instead of keeping the old ones.
        int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent =
                PendingIntent.getActivity(context, 0,
                        intentLink, flag);

        // Get Ringtone
        final Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Build notification
        Bitmap bigIcon = BitmapFactory.decodeResource(context.getResources(), smallIcon);
        // The content is parsed as HTML once and used for both the collapsed text and the big-text
        // style.
        Spanned msgSpanned = Html.fromHtml(msgContent);
        Notification.Builder mBuilder = new Notification.Builder(context)
                .setContentIntent(pendingIntent)
                .setSmallIcon(smallIcon)
                .setLargeIcon(bigIcon)
                .setAutoCancel(true)
                .setSound(notificationSound)
                .setPriority(Notification.PRIORITY_MAX)
                .setContentTitle(msgTitle)
                .setStyle(new Notification.BigTextStyle().bigText(msgSpanned))
                .setContentText(msgSpanned);
        // Picture
        if(bigPic != null) {
            // A builder holds only one style, so a downloaded picture replaces the big-text style
            // and the expanded view shows the picture instead of the full text.
            mBuilder.setStyle(new Notification.BigPictureStyle().bigPicture(bigPic));
        }

        // Channel for Android 8+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android 8 a notification needs a channel; its id comes from a string resource
            // and the package name is its visible name. Creating a channel whose id already exists
            // leaves the existing one in place, so repeating this on every message is harmless.
            String channelId = context.getResources().getString(R.string.eupacnRoaring);
            CharSequence name = context.getPackageName();
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
            mBuilder.setChannelId(channelId);
        }

        // Check time
        String verTime = preferences.getString("verTime", "9:99");

        // Post notification
        if((msgInfo!=null && !msgInfo.equals(""))||verTime.equals("9:99")) {
            // Posted only when msgInfo is non-empty or verTime still equals the fallback "9:99"
            // handed to getString, for example when the key has never been stored; otherwise the
            // built notification is discarded. The fixed id makes each new message replace the
            // previous one instead of stacking.
            notificationManager.notify(168420, mBuilder.build());
        }
    }

    // Loads the big picture first when a URL is given, then shows the notification
    private void loadPictureAndNotify(final Context context, final String msgUrl, final String msgTitle,
                           final String msgContent, final String msgInfo, String bigPictureImageUrl) {
        // An empty picture URL skips the download; PushMessagingService passes "" for a missing
        // image field.
        if(!bigPictureImageUrl.equals("")) {
            // A max width and height of 0 let Volley keep the decoded size, and RGB_565 uses two
            // bytes per pixel instead of four. Both listeners run on the main thread.
            Request<Bitmap> request = new ImageRequest(bigPictureImageUrl,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap bitmap) {
                            showNotification(context, msgUrl, msgTitle, msgContent, msgInfo, bitmap);
                        }
                    }, 0, 0, ImageView.ScaleType.CENTER, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A failed download still shows the message, just without the picture.
                    showNotification(context, msgUrl, msgTitle, msgContent, msgInfo, null);
                }
            });
            request.setTag(this);
            // A new request queue is built for each picture download.
            Volley.newRequestQueue(context).add(request);
        } else {
            showNotification(context, msgUrl, msgTitle, msgContent, msgInfo, null);
        }
    }

    /**
     * Entry point for every push message; after the preferences are loaded, a null title or
     * content drops the message silently.
     */
    public void handleMessage(Context context, String msgTitle, String msgContent,
                              String msgUrl, String msgInfo, String bigPictureImageUrl) {

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if(msgTitle == null || msgContent == null) {
            return;
        }
        notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The title doubles as a command word; the first two commands run only when push actions
        // are enabled in the app.
        switch (msgTitle) {
            case "URI": {
                if (appUtils.isPushActionEnabled(context)) {
                    analytics.trackEvent(context, "Notification", "Received",
                            msgTitle + " : " + msgUrl);
                    appUtils.openUrl(context, msgUrl);
                }
                break;
            }
            case "WEB": {
                if (appUtils.isPushActionEnabled(context)) {
                    analytics.trackEvent(context, "Notification", "Received",
                            msgTitle + " : " + msgUrl);
                    // The link is viewed directly rather than through openUrl.
                    // FLAG_ACTIVITY_NEW_TASK is needed because the context here can be a service
                    // rather than an activity.
                    Intent intentLink = new Intent(Intent.ACTION_VIEW, Uri.parse(msgUrl));
                    intentLink.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intentLink);
                }
                break;
            }
            case "FOR": {
                // Uses the application context instead of the one passed in.
                appUtils.handleForcedPush(BibleApp.getAppContext());
                break;
            }
            case "ALA": {
                // Set notification time of Verse of the day
                String vTime = preferences.getString("verTime", appUtils.getDefaultVerseTime());
                String vFreq = preferences.getString("verFreq", "day");
                // Re-arms the alarm with the stored time and frequency, falling back to the
                // default verse time and "day" when they are unset.
                appUtils.scheduleAlarm(1, vTime, context, vFreq, "therebycwtp.XrigpEziq", 1, "verTime");
                break;
            }

            // Any other title, including an empty one, is tracked and shown as a notification.
            default:
                analytics.trackEvent(context, "Notification", "Received",
                        msgTitle);
                loadPictureAndNotify(context, msgUrl, msgTitle, msgContent, msgInfo, bigPictureImageUrl);
        }

    }

}
