/*
 * On any broadcast with a non-null action, reschedules alarms through AppUtils. It then calls
 * scheduleAlarm with id 1 and the verTime and verFreq values from the default shared preferences,
 * or their defaults when unset.
 */
package selsatec.bible.free.english.therebycwtp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import selsatec.bible.free.english.BibleApp;
import selsatec.bible.free.english.support.AppUtils;

public class VerseScheduleReceiver extends BroadcastReceiver {
	public VerseScheduleReceiver() {}

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

		if(intent.getAction() != null) {
			AppUtils appUtils = AppUtils.INSTANCE;
			// Rescheduling uses the BibleApp application instance, while the preferences and
			// scheduleAlarm use the receiver's context.
			appUtils.rescheduleAlarms(BibleApp.getInstance());

			// The default time is "H:M" without padding, such as "8:0". The default frequency is
			// "day".
			appUtils.scheduleAlarm(1, preferences.getString("verTime", appUtils.getDefaultVerseTime()), context,
					preferences.getString("verFreq", "day"), "therebycwtp.XrigpEziq", 1, "verTime");
		}
	}
}
