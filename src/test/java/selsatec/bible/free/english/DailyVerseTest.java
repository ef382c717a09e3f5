/*
 * Checks the daily verse: the notification posted when its alarm fires, the stored verse read back
 * as a list, and the receivers that set the alarm again. Notifications and alarms are read from
 * Robolectric's shadows of the system services.
 */
package selsatec.bible.free.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import org.junit.Test;

import java.util.ArrayList;

import selsatec.bible.free.english.jrdomiz.ShareVerseActivity;
import selsatec.bible.free.english.support.AppUtils;
import selsatec.bible.free.english.therebycwtp.AlarmReceiver;
import selsatec.bible.free.english.therebycwtp.BootReceiver;
import selsatec.bible.free.english.therebycwtp.VerseScheduleReceiver;
import selsatec.bible.free.english.therebycwtp.XrigpEziq;

public class DailyVerseTest extends AppTest {
    private static final AppUtils UTILS = AppUtils.INSTANCE;

    private static AlarmManager alarms() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Delivers an intent with action "1" straight to XrigpEziq, then reads the notification posted
     * under id 3010.
     */
    private static Notification fire() {
        new XrigpEziq().onReceive(app(), new Intent("1"));
        return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(3010);
    }

    @Test
    public void theAlarmPostsTheVerseWhoseTapOpensTheCard() {
        database();
        Notification notification = fire();
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        ArrayList<String> daily = UTILS.getDailyVerseInfo(app());
        // The text is book name, chapter:verse, then the quoted text, taken from list indexes 3,
        // 5, 4 and 1; for the sample stored in the round-trip test it would read John 2:1 "A text
        // | with a bar".
        assertEquals(daily.get(3) + " " + daily.get(5) + ":" + daily.get(4) + " \"" + daily.get(1) + "\"", text);
        assertEquals(app().getString(R.string.daily_verse_title), notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ShareVerseActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(daily.get(1), tap.getStringExtra("v_text"));
        assertEquals("daily", tap.getStringExtra("from"));
        assertEquals(Integer.parseInt(daily.get(2)), tap.getIntExtra("b_id", 0));
        assertFalse(shadowOf(alarms()).getScheduledAlarms().isEmpty());
    }

    @Test
    public void theStoredVerseRoundTripsIntoTheListTheScreensRead() {
        // With no verse stored the list is empty rather than null.
        assertTrue(UTILS.getDailyVerseInfo(app()).isEmpty());
        UTILS.getPreferences(app()).edit().putString("dailyVerse", "6|500|2|1|3|3|John|A text | with a bar").apply();
        ArrayList<String> daily = UTILS.getDailyVerseInfo(app());
        // Fields come back reordered: stored book 6, chapter 2 and verse 1 land at indexes 2, 5
        // and 4, and the text's own " | " survives inside the last field.
        assertEquals("[3, A text | with a bar, 6, John, 1, 2, 500, 3]", daily.toString());
    }

    @Test
    public void bootTimeChangesAndAlarmsScheduleTheVerseAgain() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("verTime", "6:15").putString("verFreq", "week").apply();
        new BootReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        // A weekly frequency gives a repeat interval of seven days.
        assertEquals(AlarmManager.INTERVAL_DAY * 7, shadowOf(alarms()).peekNextScheduledAlarm().interval);
        assertTrue(UTILS.areAlarmsScheduled(app()));
        // Clearing the shadow's list shows that the time change alone schedules exactly one alarm
        // again.
        shadowOf(alarms()).getScheduledAlarms().clear();
        new VerseScheduleReceiver().onReceive(app(), new Intent(Intent.ACTION_TIME_CHANGED));
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
        new AlarmReceiver().onReceive(app(), new Intent());
        assertEquals("6:15", PreferenceManager.getDefaultSharedPreferences(app()).getString("verTime", null));
    }
}
