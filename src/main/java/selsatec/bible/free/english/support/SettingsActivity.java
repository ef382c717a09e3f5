/*
 * Shows the settings fragment full-screen and makes the action bar's up arrow act as back.
 */
package selsatec.bible.free.english.support;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

import selsatec.bible.free.english.BaseActivity;
import settings.SettingsFragment;

/**
 * Hosts the preference screen under an action bar whose up arrow goes back.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) actionBar.setDisplayHomeAsUpEnabled(true);
        // Only on a first creation; after a recreation the fragment manager brings back the
        // existing fragment with its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new SettingsFragment()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks the up navigation as handled.
        onBackPressed();
        return true;
    }
}
