/*
 * Reschedules the app's alarms through AppUtils on any broadcast with a non-null action, passing
 * the application instance instead of the receiver's context.
 */
package selsatec.bible.free.english.therebycwtp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import selsatec.bible.free.english.BibleApp;
import selsatec.bible.free.english.support.AppUtils;

public class BootReceiver extends BroadcastReceiver {
	public BootReceiver() {}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction() != null) {
			AppUtils.INSTANCE.rescheduleAlarms(BibleApp.getInstance());
		}
	}
}
