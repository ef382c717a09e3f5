/*
 * Robolectric tests of the verse-card screen, ShareVerseActivity, each launched through the shared
 * launch helper with or without a verse carried in its intent extras. Tests seed or empty the
 * bless table through database(), click views by id, then check the texts shown and the intents
 * the screen starts. Ad tests turn ad networks on in AppGlobals, cut the network on each context
 * the ad stubs check, and read the ad failures back from the FirebaseAnalytics log. The last test
 * ties the verse text size to the height left for the ad area.
 */
package selsatec.bible.free.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;

import java.io.InputStream;

import selsatec.bible.free.english.jrdomiz.ChapterActivity;
import selsatec.bible.free.english.jrdomiz.ShareVerseActivity;

public class VerseCardTest extends AppTest {

    private static ShareVerseActivity card(Intent intent) {
        return launch(ShareVerseActivity.class, intent);
    }

    private static String shown(ShareVerseActivity card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    @Test
    public void randomShowsASampleVerseAndRefreshShowsAnother() {
        android.database.sqlite.SQLiteDatabase bless = database().getWritableDatabase();
        // Puts book 10's rows at sent 0 and every other row at 5, so the first card is drawn from
        // a known state of the table.
        bless.execSQL("UPDATE bless SET sent = CASE book WHEN 10 THEN 0 ELSE 5 END");
        ShareVerseActivity card = card(new Intent(app(), ShareVerseActivity.class));
        String first = shown(card, R.id.hkjqVbo);
        // A single-word book name, then chapter:verse, as in "John 3:16".
        assertTrue(first, first.matches("\\w+ \\d+:\\d+"));
        assertTrue(shown(card, R.id.vpjsoGjysw).startsWith("\""));
        // Gives book 190 rows at sent 0 as well, so the refresh below can land on a reference
        // different from the first.
        bless.execSQL("UPDATE bless SET sent = 0 WHERE book = 190");
        card.findViewById(R.id.ecgvmYxrik).performClick();
        assertNotEquals(first, shown(card, R.id.hkjqVbo));
        card.findViewById(R.id.vpjsoGjysw).performClick();
        // Tapping the verse text opens the reader with a ChapQuant extra of 2.
        assertEquals(2, shadowOf(card).getNextStartedActivity().getIntExtra("ChapQuant", 0));
    }

    @Test
    public void aRandomCardOpensWhenNoVerseIsLeftToGive() {
        database().getWritableDatabase().execSQL("DELETE FROM bless");
        // With the table empty the screen must still open rather than finish.
        assertFalse(card(new Intent(app(), ShareVerseActivity.class)).isFinishing());
    }

    @Test
    public void aDailyVerseShowsWhatItCarries() {
        database();
        ShareVerseActivity card = card(new Intent(app(), ShareVerseActivity.class).putExtra("v_text", "For God so loved the world")
                .putExtra("b_name", "John").putExtra("c_number", 2).putExtra("v_number", 1).putExtra("b_id", 6)
                .putExtra("ChapQuant", 3).putExtra("imgBg", 2).putExtra("from", "daily"));
        assertEquals("\"For God so loved the world\"", shown(card, R.id.vpjsoGjysw));
        assertEquals("John 2:1", shown(card, R.id.hkjqVbo));
        // A daily card keeps its carried verse: refresh leaves "John 2:1" in place.
        card.findViewById(R.id.ecgvmYxrik).performClick();
        assertEquals("John 2:1", shown(card, R.id.hkjqVbo));

        card.findViewById(R.id.vpjsoGjysw).performClick();
        Intent reader = shadowOf(card).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), reader.getComponent().getClassName());
        // Book carries the b_id extra (6) and Ver carries v_number (1).
        assertEquals(6, reader.getIntExtra("Book", 0));
        assertEquals(1, reader.getIntExtra("Ver", 0));
        card.findViewById(R.id.cguvMhe).performClick();
        assertEquals(NextScreenActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharingSendsAJpegOfTheCard() throws Exception {
        database();
        ResolveInfo photos = new ResolveInfo();
        photos.activityInfo = new ActivityInfo();
        photos.activityInfo.packageName = "org.example.photos";
        photos.activityInfo.name = "Share";
        // Registers an app that accepts image/jpeg sends, so the share intent resolves to a
        // target.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), photos);
        ShareVerseActivity card = card(new Intent(app(), ShareVerseActivity.class));
        card.findViewById(R.id.tigpucDyw).performClick();
        // The started intent is a chooser; the actual send is wrapped in its EXTRA_INTENT.
        Intent send = shadowOf(card).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = app().getContentResolver().openInputStream(image)) {
            // 0xFF 0xD8 is the JPEG start-of-image marker, so the shared stream is a JPEG.
            assertEquals(0xFF, in.read());
            assertEquals(0xD8, in.read());
        }
    }

    /**
     * Nulls the active network on each context given, because each ad stub reads connectivity from
     * the context it was built with.
     */
    private static void offline(android.content.Context... contexts) {
        for (android.content.Context context : contexts) {
            shadowOf((android.net.ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        }
    }

    private static java.util.List<String> adErrors() {
        java.util.List<String> errors = new java.util.ArrayList<>();
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            // Keeps the first word and the Action value: a message "Admob load Action=Banner
            // Error" gives "Admob Banner".
            java.util.regex.Matcher action = java.util.regex.Pattern.compile("^(\\w+) .*Action=(\\w+)").matcher(item.msg);
            if (item.msg.startsWith("Admob") && item.msg.contains("Error") && action.find()) errors.add(action.group(1) + " " + action.group(2));
        }
        return errors;
    }

    @Test
    public void failedAdsAlternateDownTheWaterfallAndStopAfterSixSteps() {
        database();
        AppGlobals.admobEnabled = true;
        AppGlobals.facebookEnabled = true;
        AppGlobals.launchCount = 0;
        selsatec.bible.free.english.support.AnalyticsTracker.INSTANCE.initFirebase(app());
        ShareVerseActivity card = org.robolectric.Robolectric.buildActivity(ShareVerseActivity.class,
                new Intent(app(), ShareVerseActivity.class)).setup().get();
        // Going offline after setup still fails the first loads, since the stubs answer only after
        // their 1000 ms latency on the main looper.
        offline(app(), card);
        settle(() -> false, 200);
        // Exactly four Admob failures, alternating native and banner.
        assertEquals(java.util.Arrays.asList("Admob Native", "Admob Banner", "Admob Native", "Admob Banner"), adErrors());
        settle(() -> false, 200);
        // A second wait adds no failure, so the chain has stopped.
        assertEquals(4, adErrors().size());
        assertEquals(android.view.View.GONE, card.findViewById(R.id.mcygIstyo).getVisibility());
    }

    @Test
    public void noAdsLoadOnceTheyWereBought() {
        database();
        AppGlobals.admobEnabled = true;
        // The purchase flag is written before launch, so the screen reads it during creation.
        selsatec.bible.free.english.support.AppUtils.INSTANCE.getPreferences(app()).edit().putBoolean("isPurchased", true).apply();
        ShareVerseActivity card = card(new Intent(app(), ShareVerseActivity.class));
        android.view.ViewGroup ads = card.findViewById(R.id.pndeFaeby);
        assertEquals(0, ads.getChildCount());
        assertEquals(android.view.View.GONE, card.findViewById(R.id.mcygIstyo).getVisibility());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void theVerseTextSizeFollowsTheRoomLeftForAds() {
        database();
        ShareVerseActivity card = card(new Intent(app(), ShareVerseActivity.class).putExtra("v_text", "Short verse")
                .putExtra("b_name", "John").putExtra("c_number", 1).putExtra("v_number", 1).putExtra("b_id", 6));
        android.view.View ads = card.findViewById(R.id.pndeFaeby);
        int dp = selsatec.bible.free.english.support.AppUtils.INSTANCE.convertToDp(app(), ads.getHeight());
        // Maps the ad area's height in dp to a text size in sp: for example 200 dp falls in the
        // 191–250 band and gives 16.
        int tier = dp <= 150 ? 10 : dp <= 190 ? 14 : dp <= 250 ? 16 : dp <= 350 ? 18 : dp <= 450 ? 22 : dp <= 550 ? 24 : 26;
        TextView verse = card.findViewById(R.id.vpjsoGjysw);
        // getTextSize is in pixels, so the expected sp size is converted with the screen's display
        // metrics; 0.5 px of rounding is allowed.
        float px = android.util.TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_SP, tier, card.getResources().getDisplayMetrics());
        assertEquals(px, verse.getTextSize(), 0.5f);
        // From a base of 24, a 250-character text gives 20 and a 2000-character text gives 16.
        assertEquals(20f, selsatec.bible.free.english.support.AppUtils.INSTANCE.calculateTextSize(24, "x".repeat(250)), 0.01f);
        assertEquals(16f, selsatec.bible.free.english.support.AppUtils.INSTANCE.calculateTextSize(24, "x".repeat(2000)), 0.01f);
    }
}
