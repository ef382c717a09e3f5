/*
 * Exercises the settings screen through its SettingsFragment and checks that each preference
 * reaches the part of the app it controls: the verse alarm, night mode, the toolbar service,
 * speech settings, permission switches and the remove-ads flow. Every test calls database() first,
 * launches SettingsActivity and finds the fragment hosted in android.R.id.content. Alarm checks
 * read the next scheduled alarm from the Robolectric shadow of the system AlarmManager, so the
 * assertions see whatever was scheduled last.
 */
package selsatec.bible.free.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.SeekBarPreference;
import androidx.preference.TwoStatePreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import billing.Store;
import selsatec.bible.free.english.activities.RemoveAdsActivity;
import selsatec.bible.free.english.jrdomiz.ChapterActivity;
import selsatec.bible.free.english.support.AppUtils;
import selsatec.bible.free.english.support.SettingsActivity;
import selsatec.bible.free.english.support.ToolbarService;
import settings.SettingsFragment;

public class SettingsTest extends AppTest {

    private static SettingsFragment settings(SettingsActivity activity) {
        // The fragment is looked up by the container id android.R.id.content, so it must have been
        // added there rather than into a layout of its own.
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm() {
        // Peeks without removing, so two calls in a row return the same alarm.
        return shadowOf(alarms()).peekNextScheduledAlarm();
    }

    private static AlarmManager alarms() {
        return (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
    }

    @Test
    public void aPickedTimeSetsTheDailyAlarmAndNeverCancelsIt() {
        database();
        SettingsFragment settings = settings(launch(SettingsActivity.class, new Intent(app(), SettingsActivity.class)));
        settings.findPreference("btnDateFilter").performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets 7:30 before confirming; verTime is stored as "7:30" with no zero padding, and the
        // alarm must trigger at 07:30 local time and repeat daily.
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("7:30", PreferenceManager.getDefaultSharedPreferences(app()).getString("verTime", null));
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm().triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm().interval);

        ((ListPreference) settings.findPreference("pref_daily_verses")).setValue("1");
        // Value 1 switches to weekly, so the interval becomes 7 × INTERVAL_DAY and verFreq reads
        // week; value 2 then leaves no alarm scheduled and verFreq reads never.
        assertEquals(AlarmManager.INTERVAL_DAY * 7, alarm().interval);
        assertEquals("week", PreferenceManager.getDefaultSharedPreferences(app()).getString("verFreq", null));
        ((ListPreference) settings.findPreference("pref_daily_verses")).setValue("2");
        assertTrue(shadowOf(alarms()).getScheduledAlarms().isEmpty());
        assertEquals("never", PreferenceManager.getDefaultSharedPreferences(app()).getString("verFreq", null));
    }

    @Test
    public void theNightSwitchSavesAndAppliesTheMode() {
        database();
        SettingsFragment settings = settings(launch(SettingsActivity.class, new Intent(app(), SettingsActivity.class)));
        ((TwoStatePreference) settings.findPreference("pref_night_mode")).performClick();
        // After one click modType reads 2 (the read falls back to 1), and night mode is applied at
        // once as the default.
        assertEquals(2, AppUtils.INSTANCE.getPreferences(app()).getInt("modType", 1));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // Reset to day mode so the redirect below can show that the saved mode is applied again on
        // launch; the reset after it keeps later tests starting from day mode.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);

        // Launching the redirect screen must reapply the saved night mode and then forward to
        // SettingsActivity.
        selsatec.bible.free.english.support.SettingsRedirectActivity redirect = launch(
                selsatec.bible.free.english.support.SettingsRedirectActivity.class, new Intent());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals(SettingsActivity.class.getName(), shadowOf(redirect).getNextStartedActivity().getComponent().getClassName());
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Test
    public void theToolbarSwitchStartsAndStopsTheToolbar() {
        database();
        SettingsFragment settings = settings(launch(SettingsActivity.class, new Intent(app(), SettingsActivity.class)));
        TwoStatePreference toolbar = settings.findPreference("pref_toolbar");
        // The switch must be visible; the first click starts ToolbarService and the second stops
        // it, each read from the application's shadow queue.
        assertTrue(toolbar.isVisible());
        toolbar.performClick();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(ToolbarService.class.getName(), started.getComponent().getClassName());
        toolbar.performClick();
        assertEquals(ToolbarService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theVoiceSettingsComeFromTheSpeechEngineAndReachTheReader() {
        database();
        // French is made available to the shadow engine before the screen opens, so the list built
        // after init can offer fr_FR.
        ShadowTextToSpeech.addLanguageAvailability(Locale.FRENCH);
        SettingsFragment settings = settings(launch(SettingsActivity.class, new Intent(app(), SettingsActivity.class)));
        ListPreference languages = settings.findPreference("pref_audio_lang");
        languages.performClick();
        settle(() -> false, 5);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine reports success only when the test calls onInit by hand, so the list
        // entries are filled after this call rather than on the click.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertNotNull(languages.getEntries());
        assertTrue(java.util.Arrays.asList(languages.getEntryValues()).contains("fr_FR"));
        // With no saved choice the selected value stays en_US.
        assertEquals("en_US", languages.getValue());
        // Pausing and resuming the first tracked screen must leave the latest engine running.
        screens.get(0).pause().resume();
        assertFalse(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());

        ((SeekBarPreference) settings.findPreference("pref_audio_speed")).setValue(15);
        ((SeekBarPreference) settings.findPreference("pref_audio_voice")).setValue(12);
        // The reader is opened with ChapterTest's arguments, and pressing sound creates a new
        // engine whose init also has to be triggered by hand.
        ChapterActivity reader = launch(ChapterActivity.class, ChapterTest.reader(6, 2, 3, "John"));
        reader.findViewById(R.id.sound).performClick();
        TextToSpeech speech = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(speech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Reads the engine's private mParams bundle by reflection.
        android.os.Bundle params = ReflectionHelpers.getField(speech, "mParams");
        // The seek bar values 15 and 12 show up as a rate of 150 and a pitch of 120, ten times the
        // stored values.
        assertEquals(150, params.getInt("rate"));
        assertEquals(120, params.getInt("pitch"));
    }

    @Test
    public void aDeniedPermissionTurnsItsSwitchOff() {
        database();
        SettingsFragment settings = settings(launch(SettingsActivity.class, new Intent(app(), SettingsActivity.class)));
        // The switch is forced on after launch so the denial callback has something to turn off;
        // the request code 35 is passed as it stands.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("pref_perm_state", true).apply();
        settings.onPermissionsDenied(35, Collections.singletonList(Manifest.permission.READ_PHONE_STATE));
        // Reading with true as the default makes the check fail if the key were removed rather
        // than set to false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("pref_perm_state", true));
    }

    @Test
    public void removingAdsStaysUnpaidWhileTheStoreSaysSo() {
        database();
        SettingsFragment settings = settings(launch(SettingsActivity.class, new Intent(app(), SettingsActivity.class)));
        // The subscribe preference opens RemoveAdsActivity; the test then launches that intent
        // itself.
        settings.findPreference("pref_subscribe").performClick();
        Intent offer = shadowOf(settings.getActivity()).getNextStartedActivity();
        assertEquals(RemoveAdsActivity.class.getName(), offer.getComponent().getClassName());
        RemoveAdsActivity removeAds = launch(RemoveAdsActivity.class, offer);
        // Takes the first Button found under the decor view as the buy button.
        Button buy = find(removeAds.getWindow().getDecorView(), Button.class);
        // While the store reports unpaid, a click leaves isPurchased false; after
        // setPaidForTest(true) the same click sets it.
        buy.performClick();
        assertFalse(AppUtils.INSTANCE.getPreferences(app()).getBoolean("isPurchased", false));
        Store.setPaidForTest(true);
        try {
            buy.performClick();
            assertTrue(AppUtils.INSTANCE.getPreferences(app()).getBoolean("isPurchased", false));
        } finally {
            // Cleared in finally so the paid state does not leak into other tests.
            Store.setPaidForTest(false);
        }
    }
}
