/*
 * Passes every broadcast it receives to AppUtils.onAlarm with the receiving context, without
 * reading the intent's action or extras.
 */
package selsatec.bible.free.english.therebycwtp;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import selsatec.bible.free.english.support.AppUtils;

public class AlarmReceiver extends BroadcastReceiver {
	private final AppUtils appUtils = AppUtils.INSTANCE;

	@SuppressLint("UnsafeProtectedBroadcastReceiver")
	@Override
	public void onReceive(Context context, Intent i) {
		appUtils.onAlarm(context);
	}
}
