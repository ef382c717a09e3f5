/*
 * Foreground service that keeps a silent, persistent notification with a custom layout of six
 * buttons, each sending its action to ToolbarActionService; a tap elsewhere opens HomeActivity.
 * Both onCreate and onStartCommand call startForegroundNotification, and the foregroundStarted
 * flag lets only the first successful call build and post the notification. Success marks the
 * toolbar active in AppUtils and stops ToolbarServiceStopper, and onDestroy and onTaskRemoved
 * clear that flag again.
 */
package selsatec.bible.free.english.support;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import selsatec.bible.free.english.HomeActivity;
import selsatec.bible.free.english.R;

public class ToolbarService extends Service {

    private final AppUtils appUtils = AppUtils.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    /**
     * Set in startForegroundNotification just before createNotificationChannel, which reads it,
     * and used again as the builder's channel.
     */
    public String channelId;
    /**
     * Becomes true only after startForeground succeeds, so a failed start is tried again on the
     * next onStartCommand.
     */
    private boolean foregroundStarted = false;

    private void startForegroundNotification(Context context) {
        if(foregroundStarted) {
            // No need to start foreground twice
            return;
        }
        // Channel ID
        channelId = getPackageName() + ".toolbarService";
        // Runs before the notification is built so that the channel exists when it is posted on
        // Android 8 and later.
        createNotificationChannel();

        // Show app
        Intent startApp = new Intent(context, HomeActivity.class);

        // Layout depends on the Android version
        int layout;
        // Android 12 and later, Lollipop through 11, and older versions each get their own layout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            layout = R.layout.bfd_nzyax;
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            layout = R.layout.nhvg_yecpj;
        } else {
            layout = R.layout.tkae_fxmew;
        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layout);

        // All six intents target the same service and differ only by action, which keeps their
        // PendingIntents distinct; the request codes 0 to 5 below also differ.
        Intent bibleIntent = new Intent(this, ToolbarActionService.class);
        Intent favoritesIntent = new Intent(this, ToolbarActionService.class);
        Intent notesIntent = new Intent(this, ToolbarActionService.class);
        Intent dailyIntent = new Intent(this, ToolbarActionService.class);
        Intent randomIntent = new Intent(this, ToolbarActionService.class);
        Intent settingsIntent = new Intent(this, ToolbarActionService.class);

        bibleIntent.setAction("Bible");
        favoritesIntent.setAction("Favorites");
        notesIntent.setAction("Notes");
        dailyIntent.setAction("Daily");
        randomIntent.setAction("Random");
        settingsIntent.setAction("Settings");

        // Create PendingIntent according to Android ver
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        // Android 12 and later require an explicit mutability flag, here FLAG_MUTABLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flag = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        }

        remoteViews.setOnClickPendingIntent(R.id.oytucHkuxj,
                PendingIntent.getService(this, 0, bibleIntent, flag));
        remoteViews.setOnClickPendingIntent(R.id.snfbaAfkj,
                PendingIntent.getService(this, 1, favoritesIntent, flag));
        remoteViews.setOnClickPendingIntent(R.id.ayamwFwiyj,
                PendingIntent.getService(this, 2, notesIntent, flag));
        remoteViews.setOnClickPendingIntent(R.id.vbkaHuj,
                PendingIntent.getService(this, 3, dailyIntent, flag));
        remoteViews.setOnClickPendingIntent(R.id.rwghXmvgo,
                PendingIntent.getService(this, 4, randomIntent, flag));
        remoteViews.setOnClickPendingIntent(R.id.zsubtlFnc,
                PendingIntent.getService(this, 5, settingsIntent, flag));


        // Start app if click on toolbars space
        PendingIntent openActivity;
        // Before Android 12 a flag value of 0 is enough; from 12 on, a mutability flag is
        // mandatory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            openActivity = PendingIntent.getActivity(context, 0, startApp,
                    PendingIntent.FLAG_MUTABLE);
        } else {
            openActivity = PendingIntent.getActivity(context, 0, startApp, 0);
        }

        // setSound(null) and the low-importance channel keep the notification silent, and the
        // title string doubles as the big-text body.
        Notification notification = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(getResources().getString(R.string.mbovIaep))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(openActivity)
                .setSound(null)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContent(remoteViews)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(getResources().getString(R.string.mbovIaep)))
                .setContentIntent(openActivity)
                .build();

        // Add custom layout
        notification.bigContentView = remoteViews;

        // The same RemoteViews also serves as the expanded view. startForeground can throw, for
        // example when the system blocks a foreground start; the error is then tracked and the
        // method returns before marking the toolbar active.
        try {
            // Change notification
            startForeground(1, notification);
            foregroundStarted = true;
        } catch (Exception e) {
            analytics.trackEvent(context, "Tool service", "User country", "Error: " + e);
            return;
        }

        appUtils.setToolbarActive(getApplicationContext(), true);

        // Stop the companion service
        stopService(new Intent(this, ToolbarServiceStopper.class));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForegroundNotification(ToolbarService.this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForegroundNotification(ToolbarService.this);
        if(intent == null) {
            // The system passes a null intent when it recreates a sticky service after killing it;
            // returning START_NOT_STICKY in that case stops further automatic restarts.
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the active flag whenever the service stops.
        appUtils.setToolbarActive(getApplicationContext(), false);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Called when the user removes the app's task; both flags are cleared, but the service
        // itself is not stopped here.
        appUtils.setToolbarActive(getApplicationContext(), false);
        appUtils.setTaskActive(getApplicationContext(), false);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }


    public void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Low importance means no sound and no heads-up display; the channel's visible name is
            // the package name plus ".service".
            int importance = NotificationManager.IMPORTANCE_LOW;
            CharSequence name = getPackageName() + ".service";
            NotificationChannel channel = new NotificationChannel(channelId, name, importance);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            if(notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
