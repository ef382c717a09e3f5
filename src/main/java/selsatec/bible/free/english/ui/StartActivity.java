/*
 * Marks the app open, logs a notification open when one launched it, starts preparing the Bible
 * database, then polls on the main thread until the database is flagged ready. It then routes to
 * the intro on a first run, or to the home screen otherwise.
 */
package selsatec.bible.free.english.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import app.bible.BibleDatabaseHelper;
import selsatec.bible.free.english.AppGlobals;
import selsatec.bible.free.english.HomeActivity;
import selsatec.bible.free.english.support.AnalyticsTracker;
import selsatec.bible.free.english.support.AppUtils;

/**
 * The launcher: prepares the database, then opens the intro on a first run or the home screen.
 */
public class StartActivity extends AppCompatActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AppUtils appUtils = AppUtils.INSTANCE;
        final SharedPreferences prefs = appUtils.getPreferences(this);
        appUtils.setAppOpen(this, true);
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.getString("extranptificationmsg") != null) {
            AnalyticsTracker.INSTANCE.trackEvent(this, "Notification", "Open", extras.getString("extranptificationmsg"));
        }
        BibleDatabaseHelper.getInstance(getApplicationContext()).ensureDatabase();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Rechecks every 100 ms; the loop has no limit and ends only when the flag turns
                // true or the activity is destroyed.
                if (!AppGlobals.databaseReady) {
                    handler.postDelayed(this, 100);
                    return;
                }
                // A first run shows the intro: with neither flag stored, both defaults are false
                // and intro is true; either flag set skips it.
                boolean intro = !prefs.getBoolean("introDone", false) && !prefs.getBoolean("neverPermissions", false);
                Intent next = new Intent(StartActivity.this, intro ? IntroActivity.class : HomeActivity.class);
                if (!intro) next.putExtra("Ref", "Splash");
                startActivity(next);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops any pending recheck so no activity is started after this one is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
