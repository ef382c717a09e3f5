/*
 * Handles taps on the persistent toolbar notification built by ToolbarService, where each button
 * sends an intent whose action names the target screen. The IntentService queues these intents and
 * runs onHandleIntent on a worker thread, one at a time. Each tap closes the notification shade on
 * older Android and stores the action under "ExtraData". It then opens StartActivity if the app
 * still needs its start screen, otherwise the screen that matches the action.
 */
package selsatec.bible.free.english.support;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.ArrayList;

import selsatec.bible.free.english.HomeActivity;
import selsatec.bible.free.english.ui.FavoritesActivity;
import selsatec.bible.free.english.jrdomiz.ShareVerseActivity;
import selsatec.bible.free.english.ui.StartActivity;
import selsatec.bible.free.english.jrdomiz.VerseListActivity;

public class ToolbarActionService extends IntentService {

    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    private final AppUtils appUtils = AppUtils.INSTANCE;

    public ToolbarActionService() {
        // Name given to the worker thread.
        super("notificationIntentService");
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        // Clear notification panel
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            try {
                context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            } catch (Exception e) {
                analytics.trackEvent(context, "Tool service", "Close notification", "Error: " + e);
            }
        }
        String click = null;
        if(intent != null) {
            click = intent.getAction();
            analytics.trackEvent(context, "Toolbar", "Action", click);
        }
        SharedPreferences preferences = appUtils.getPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        // A null action is stored as well, and putString with null removes the key.
        editor.putString("ExtraData", click).apply();
        if (click != null) {
            Intent nextActivity = null;
            // When the app is not ready and needs its start screen, the action is passed to
            // StartActivity as the "Action" extra instead of the target being opened directly.
            if(!appUtils.isReady(context) && appUtils.needsStartScreen(context)) {
                nextActivity = new Intent(context, StartActivity.class);
                nextActivity.putExtra("Action", click);
            } else {
                // An action not listed here leaves nextActivity null, so nothing is opened.
                switch (click) {
                    case "Bible":
                        nextActivity = new Intent(context, HomeActivity.class);
                        break;
                    case "Favorites":
                        nextActivity = new Intent(context, FavoritesActivity.class);
                        break;
                    case "Notes":
                        nextActivity = new Intent(context, VerseListActivity.class);
                        break;
                    case "Random":
                        nextActivity = new Intent(context, ShareVerseActivity.class);
                        break;
                    case "Daily":
                        nextActivity = new Intent(context, ShareVerseActivity.class);
                        // Positions in the daily verse list: 0 chapter count, 1 verse text, 2 book
                        // id, 3 book name, 4 verse number, 5 chapter number and 7 background
                        // image; index 6 is not read. An empty list opens ShareVerseActivity
                        // without any verse extras.
                        ArrayList<String> dailyData = appUtils.getDailyVerseInfo(context);
                        if(dailyData.size()>0) {
                            int chapQuant = Integer.parseInt(dailyData.get(0));
                            String vText = dailyData.get(1);
                            int bID = Integer.parseInt(dailyData.get(2));
                            String bName = dailyData.get(3);
                            int vNum = Integer.parseInt(dailyData.get(4));
                            int cNum = Integer.parseInt(dailyData.get(5));
                            int imgBg = Integer.parseInt(dailyData.get(7));

                            nextActivity.putExtra("ChapQuant", chapQuant);
                            nextActivity.putExtra("v_text", vText);
                            nextActivity.putExtra("b_name", bName);
                            nextActivity.putExtra("v_number", vNum);
                            nextActivity.putExtra("c_number", cNum);
                            nextActivity.putExtra("b_id", bID);
                            nextActivity.putExtra("imgBg", imgBg);
                            nextActivity.putExtra("from", "daily");
                        }
                        break;
                    case "Settings":
                        nextActivity = new Intent(context, SettingsActivity.class);
                        break;
                }
            }
            if(nextActivity != null) {
                // NEW_TASK is required when starting an activity from a service. CLEAR_TOP reuses
                // an existing instance of the target by closing the activities above it.
                nextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(nextActivity);
            }
        }
    }
}
