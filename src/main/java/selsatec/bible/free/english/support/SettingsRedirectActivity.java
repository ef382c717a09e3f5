/*
 * Opened from a notification, it applies the saved night mode, records the open in analytics and
 * launches SettingsActivity; pressing back simply finishes it.
 */
package selsatec.bible.free.english.support;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatDelegate;
import selsatec.bible.free.english.BaseActivity;

public class SettingsRedirectActivity extends BaseActivity {

    int modType;

    @Override
    public void onBackPressed() {

        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState);
        // prefs comes from BaseActivity; without a saved value, night mode stays off.
        modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        AppCompatDelegate.setDefaultNightMode(modType);
        // Track events
        AnalyticsTracker.INSTANCE.trackEvent(SettingsRedirectActivity.this, "Settings", "Open", "From notification");
        Intent intent = new Intent(this, SettingsActivity.class);
        // NO_HISTORY keeps the settings screen out of the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }
}
