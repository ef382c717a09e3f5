/*
 * Posts the daily verse notification or reschedules alarms, depending on the broadcast action. Any
 * non-empty action first reschedules alarms if areAlarmsScheduled returns false. Action "1", only
 * when the isUpgraded preference is true, reads a verse from getBlessing, stores it under
 * dailyVerse and posts a custom-layout notification that opens ShareVerseActivity. Action "2"
 * calls rescheduleAlarms. The layouts and icon depend on the API level.
 */
package selsatec.bible.free.english.therebycwtp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import app.bible.BibleDatabaseHelper;

import java.util.ArrayList;

import selsatec.bible.free.english.R;
import selsatec.bible.free.english.BibleApp;
import selsatec.bible.free.english.jrdomiz.ShareVerseActivity;
import selsatec.bible.free.english.support.AppUtils;
import selsatec.bible.free.english.support.SettingsRedirectActivity;

public class XrigpEziq extends BroadcastReceiver {
	public String channelId;
	private RemoteViews bigView;

	@Override
	public void onReceive(Context context, Intent intent) {
		channelId = context.getResources().getString(R.string.channel_id_base);
		// Keeps only the first four characters of channel_id_base; a shorter string throws
		// StringIndexOutOfBoundsException.
		channelId = channelId.substring(0, 4);
		String action = intent.getAction();
		
		if(action != null && !action.equals("")) {
			AppUtils appUtils = AppUtils.INSTANCE;
			SharedPreferences prefs = appUtils.getPreferences(context);
			boolean upgraded = prefs.getBoolean("isUpgraded", false);
			
			if(!appUtils.areAlarmsScheduled(context)) {
				appUtils.rescheduleAlarms(BibleApp.getInstance());
			}
			
			// If isUpgraded is false, action "1" matches neither branch and nothing is posted.
			if(action.equals("1") && upgraded) {
				BibleDatabaseHelper helper = BibleDatabaseHelper.getInstance(context);
				helper.openDatabase();

				// The fields are read by index: 0 verse number, 1 book id, 2 chapter number, 3
				// book name, 4 text. An empty list skips the notification.
				ArrayList<String> blessingNode = helper.getBlessing();
				if(blessingNode.size() > 0) {
					String text = blessingNode.get(4);
					String book = blessingNode.get(3);
					int verseNum = Integer.parseInt(blessingNode.get(0));
					int chapNum = Integer.parseInt(blessingNode.get(2));
					int bookId = Integer.parseInt(blessingNode.get(1));
					int chapQuant = helper.getChapterCount(bookId);
					// For example, book John, chapter 3 and verse 16 give John 3:16 "text", which
					// becomes the plain content text.
					String complete = book + " " + chapNum + ":" + verseNum + " \""
							+ text + "\"";

					int imgBg = appUtils.getRandomBackgroundId(context);

					PendingIntent pIntent;
					// Eight fields are joined with '|': book id, the getBookNumber result,
					// chapter, verse, background id, chapter count, book name and text.
					String url = bookId + "|" + helper.getBookNumber(bookId) + "|" +
							chapNum + "|" + verseNum + "|" + imgBg +
							"|" + chapQuant + "|" + book + "|" + text;

					prefs.edit().putString("dailyVerse", url).apply();

					Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					
					Intent verseIntent = new Intent(context, ShareVerseActivity.class);

					verseIntent.putExtra("ChapQuant", chapQuant);
					verseIntent.putExtra("v_text", text);
					verseIntent.putExtra("b_name", book);
					verseIntent.putExtra("v_number", verseNum);
					verseIntent.putExtra("c_number", chapNum);
					verseIntent.putExtra("b_id", bookId);
					verseIntent.putExtra("imgBg", imgBg);
					verseIntent.putExtra("from", "daily");
					// A unique action for each broadcast makes this intent differ under
					// Intent.filterEquals, so the PendingIntent is not matched to an earlier one
					// that carries old extras.
					verseIntent.setAction(Long.toString(System.currentTimeMillis()));

					Intent redirectIntent = new Intent(context, SettingsRedirectActivity.class);
					redirectIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
					redirectIntent.putExtra("Daily", 1);

					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
						// API 31 and above require a mutability flag, so FLAG_IMMUTABLE is added.
						// The request code is the current time truncated to an int.
						pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), verseIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
						PendingIntent.getActivity(context, (int) System.currentTimeMillis(), redirectIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
					} else {
						pIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), verseIntent, PendingIntent.FLAG_ONE_SHOT);
						PendingIntent.getActivity(context, (int) System.currentTimeMillis(), redirectIntent, PendingIntent.FLAG_ONE_SHOT);
					}

					NotificationManager notifyManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

					int icon;
					int view = R.layout.notification_verse_legacy;

					// API 31 and above use ic_notification and the v31 layout; API 21 to 30 use
					// the launcher icon and the v21 layout; below 21 it is the launcher icon and
					// the legacy layout.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
						icon = R.drawable.ic_notification;
						view = R.layout.notification_verse_v31;
					} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						icon = R.drawable.ic_launcher;
						view = R.layout.notification_verse_v21;
					} else {
						icon = R.drawable.ic_launcher;
					}

					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						bigView = new RemoteViews(context.getPackageName(), R.layout.notification_verse_big);

						bigView.setTextViewText(R.id.verse_text, "\"" + text + "\"");
						bigView.setTextViewText(R.id.verse_reference, book + " " + chapNum + ":" + verseNum);
						bigView.setImageViewBitmap(R.id.verse_background, appUtils.toBitmap(appUtils.getBackgroundDrawable(context, imgBg)));
					}

					RemoteViews notifyView = new RemoteViews(context.getPackageName(), view);

					// The collapsed text ends with " (+)", which the expanded view leaves out.
					notifyView.setTextViewText(R.id.verse_text, "\"" + text + "\" (+)");
					notifyView.setTextViewText(R.id.verse_reference, book + " " + chapNum + ":" + verseNum);
					notifyView.setImageViewBitmap(R.id.verse_background, appUtils.toBitmap(appUtils.getBackgroundDrawable(context, imgBg)));

					NotificationCompat.Builder b = new NotificationCompat.Builder(context, channelId)
							.setSmallIcon(icon)
							.setContentTitle(context.getResources().getString(R.string.daily_verse_title))
							.setContentText(complete)
							.setAutoCancel(true)
							.setContent(notifyView)
							.setPriority(NotificationCompat.PRIORITY_HIGH)
							.setSound(alarmSound);

					// From API 24 the expanded view is set on the builder; older versions assign
					// it after build.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						b.setCustomBigContentView(bigView);
					}

					b.setContentIntent(pIntent);

					// API 26 and above need a channel, created here with the package name as its
					// name and high importance before its id is set on the builder.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						NotificationChannel chan = new NotificationChannel(channelId, context.getPackageName(), NotificationManager.IMPORTANCE_HIGH);

						if(notifyManager != null) {
							notifyManager.createNotificationChannel(chan);
						}

						b.setChannelId(channelId);
					}

					Notification notify = b.build();

					// Only API 21 to 23 reach this, where the expanded view is assigned on the
					// Notification directly.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N &&
							Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						notify.bigContentView = bigView;
					}

					if(notifyManager != null) {
						// A fixed id of 3010 means a new verse replaces an earlier one that is
						// still showing instead of adding another.
						notifyManager.notify(3010, notify);
					}
				}
			} else if(action.equals("2")) {
				appUtils.rescheduleAlarms(BibleApp.getInstance());
			}
		}
	}
}
