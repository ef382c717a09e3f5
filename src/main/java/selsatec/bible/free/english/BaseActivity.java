/*
 * Sets the shared helpers, the preferences, the screen's own context and the Bible database for
 * every screen subclass, and opens the database if it is closed. All of this happens before
 * AppCompatActivity's onCreate, so the fields are ready for anything that base call triggers and
 * for the subclass code after super.onCreate.
 */
package selsatec.bible.free.english;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.bible.BibleDatabaseHelper;
import selsatec.bible.free.english.support.AnalyticsTracker;
import selsatec.bible.free.english.support.AppUtils;

/**
 * The fields every screen uses, set before the screen's own onCreate body runs.
 */
public class BaseActivity extends AppCompatActivity {
    protected final AppUtils appUtils = AppUtils.INSTANCE;
    protected final AnalyticsTracker analyticsTracker = AnalyticsTracker.INSTANCE;
    protected SharedPreferences prefs;
    protected Context appContext;
    protected BibleDatabaseHelper bibleDatabase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        appContext = this;
        prefs = appUtils.getPreferences(this);
        bibleDatabase = BibleDatabaseHelper.getInstance(getApplicationContext());
        if (!bibleDatabase.isOpen()) bibleDatabase.openDatabase();
        super.onCreate(savedInstanceState);
    }
}
