/*
 * Feeds push messages straight into PushMessagingService and checks what they cause: plain
 * messages become a notification, command titles set an alarm or open a link, and the device
 * registers its token with a local push server. deliver() builds the message intent with the four
 * extras the service reads, then runs create and one start command on a fresh service each time.
 * The registration test starts a PushServer, waits until it records a registration, and stops it
 * in finally so the server is shut down even when an assertion fails.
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

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import push.PushServer;
import selsatec.bible.free.english.messaging.PushMessagingService;
import selsatec.bible.free.english.support.AppUtils;

public class PushTest extends AppTest {

    private static void deliver(String title, String description, String link, String extra) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("Title", title)
                .putExtra("Description", description).putExtra("Link", link).putExtra("Extra", extra);
        // A new service object is built on every call, so only what a delivery writes to system
        // services or preferences carries over to the next.
        Robolectric.buildService(PushMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void aPlainMessageIsPostedAsANotification() {
        deliver("Good news", "A new reading plan", "", "news");
        // Both deliveries are read back under the same notification id, so the second post
        // replaces the first.
        Notification shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(168420);
        assertEquals("Good news", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("A new reading plan", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // This time the message carries a link, and the notification's content PendingIntent is
        // expected to be immutable.
        deliver("Good news", "A new reading plan", "https://example.org/plan", "news");
        shown = shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(168420);
        assertTrue(shadowOf(shown.contentIntent).isImmutable());
    }

    @Test
    public void commandsSetTheAlarmAndOpenTheLink() {
        // The title works as a command: ALA schedules an alarm, and WEB opens the Link extra in a
        // VIEW intent.
        deliver("ALA", "-", "", "");
        assertFalse(shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        deliver("WEB", "-", "https://example.org/plan", "");
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/plan", opened.getDataString());
    }

    @Test
    public void theDeviceRegistersWithThePushServer() throws Exception {
        PushServer server = new PushServer(8443, "stubs/push/push.p12", "changeit").start();
        try {
            AppUtils.INSTANCE.bindApp(app());
            PushMessagingService.getInstance().registerToken(app());
            // Registration happens off the test thread, so the test waits until the server has
            // recorded at least one request before reading it.
            settle(() -> !server.registrations().isEmpty());
            String token = AppUtils.INSTANCE.getPreferences(app()).getString("registration_id", null);
            // Only the first recorded registration is checked; its JSON body must carry the token
            // the service saved under registration_id and the app's package name.
            JSONObject registration = new JSONObject(server.registrations().get(0));
            assertEquals(token, registration.getString("gcm_regid"));
            assertEquals("selsatec.bible.free.english", registration.getString("package"));
        } finally {
            server.stop();
        }
    }
}
