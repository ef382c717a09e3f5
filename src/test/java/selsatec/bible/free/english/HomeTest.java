/*
 * Drives the home screen that the launcher opens: the book grid and its tabs, tapping a book, the
 * options menu, the daily verse, night mode, run counting and the exit dialog. home() marks the
 * intro as done, runs the launcher and launches HomeActivity with the intent the launcher started.
 * Each test reads the result from the next started intent, the preferences, the grid's adapter
 * count, the latest shadow dialog or the scheduled alarms.
 */
package selsatec.bible.free.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.widget.GridView;

import androidx.appcompat.view.menu.MenuBuilder;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import selsatec.bible.free.english.activities.HighlightsActivity;
import selsatec.bible.free.english.activities.RemoveAdsActivity;
import selsatec.bible.free.english.jrdomiz.ChapterActivity2;
import selsatec.bible.free.english.jrdomiz.ShareVerseActivity;
import selsatec.bible.free.english.jrdomiz.VerseListActivity;
import selsatec.bible.free.english.support.AppUtils;
import selsatec.bible.free.english.support.SettingsActivity;
import selsatec.bible.free.english.ui.FavoritesActivity;

public class HomeTest extends AppTest {

    private SharedPreferences prefs() {
        return AppUtils.INSTANCE.getPreferences(app());
    }

    private HomeActivity home() {
        // With introDone set, the launcher goes to the home screen rather than the intro, and its
        // intent, extras included, is reused to launch HomeActivity.
        prefs().edit().putBoolean("introDone", true).apply();
        return launch(HomeActivity.class, startApp());
    }

    private static int books(HomeActivity home) {
        return ((GridView) home.findViewById(R.id.epossessForeve)).getAdapter().getCount();
    }

    /**
     * Gives the class name for an explicit intent, the action for an implicit one, and null when
     * nothing was started; each call takes the intent off the queue.
     */
    private static String next(HomeActivity home) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        return intent == null ? null : intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction();
    }

    @Test
    public void tabsSplitTheBooksAndSwipesMoveBetweenThem() {
        HomeActivity home = home();
        // The tabs cycle through all 7 books, then 4, then 3, and then wrap back to 7; prev from
        // the all-books tab wraps to the last tab.
        assertEquals(7, books(home));
        home.navigateTab("next");
        settle(() -> false, 60);
        assertEquals(4, books(home));
        assertEquals("ehikmgFtu", prefs().getString("lastTab", null));
        home.navigateTab("next");
        settle(() -> false, 60);
        assertEquals(3, books(home));
        home.navigateTab("next");
        settle(() -> false, 60);
        assertEquals(7, books(home));
        home.navigateTab("prev");
        settle(() -> false, 60);
        assertEquals(3, books(home));
    }

    @Test
    public void aSwipeOverTheGridMovesToTheNextTab() {
        HomeActivity home = home();
        GridView grid = home.findViewById(R.id.epossessForeve);
        swipeLeft(grid);
        assertEquals("ehikmgFtu", prefs().getString("lastTab", null));
        assertEquals(4, books(home));
    }

    @Test
    public void aTappedBookOpensItsChapters() {
        HomeActivity home = home();
        GridView grid = home.findViewById(R.id.epossessForeve);
        // The grid needs a measure and layout before getChildAt(5) exists; position 5 is John,
        // book id 6, which is also saved as lastBook.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        grid.performItemClick(grid.getChildAt(5), 5, grid.getAdapter().getItemId(5));
        Intent chapters = shadowOf(home).getNextStartedActivity();
        assertEquals(ChapterActivity2.class.getName(), chapters.getComponent().getClassName());
        assertEquals(6, chapters.getIntExtra("Book", 0));
        assertEquals("John", chapters.getStringExtra("BookName"));
        assertEquals(6, prefs().getInt("lastBook", 0));
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        HomeActivity home = home();
        int[] items = {R.id.menu_fav, R.id.menu_notes, R.id.menu_high, R.id.menu_random, R.id.menu_settings, R.id.menu_ads};
        Class<?>[] screens = {FavoritesActivity.class, VerseListActivity.class, HighlightsActivity.class,
                ShareVerseActivity.class, SettingsActivity.class, RemoveAdsActivity.class};
        // Each menu item is paired by index with the screen it must start.
        for (int i = 0; i < items.length; i++) {
            shadowOf(home).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), next(home));
        }
        shadowOf(home).clickMenuItem(R.id.menu_share);
        // The started intent wraps the real share intent in EXTRA_INTENT, so that is where the
        // text is read.
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=selsatec.bible.free.english"));
        shadowOf(home).clickMenuItem(R.id.menu_feedback);
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        shadowOf(home).clickMenuItem(R.id.menu_more);
        assertEquals(home.getString(R.string.lshuttePuttin), shadowOf(home).getNextStartedActivity().getDataString());
        // A fresh menu filled by onCreateOptionsMenu must leave the store and home items hidden.
        Menu menu = new MenuBuilder(home);
        home.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_store).isVisible());
        assertFalse(menu.findItem(R.id.menu_home).isVisible());
    }

    @Test
    public void dailyOpensTheStoredVerse() {
        // The stored verse's fields reach the card: text, name, chapter 2, verse 1, book 6 and
        // background 3.
        prefs().edit().putString("dailyVerse", "6|500|2|1|3|3|John|For God so loved the world").apply();
        HomeActivity home = home();
        shadowOf(home).clickMenuItem(R.id.menu_daily);
        Intent card = shadowOf(home).getNextStartedActivity();
        assertEquals(ShareVerseActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("For God so loved the world", card.getStringExtra("v_text"));
        assertEquals("John", card.getStringExtra("b_name"));
        assertEquals(2, card.getIntExtra("c_number", 0));
        assertEquals(1, card.getIntExtra("v_number", 0));
        assertEquals(6, card.getIntExtra("b_id", 0));
        assertEquals(3, card.getIntExtra("imgBg", 0));
    }

    @Test
    public void nightModeIsSavedAndApplied() {
        HomeActivity home = home();
        shadowOf(home).clickMenuItem(R.id.menu_night);
        // The default passed is 1, so reading 2 shows the click stored the night setting, and the
        // process-wide mode switches to night.
        assertEquals(2, prefs().getInt("modType", 1));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The default night mode is process-wide, so it is set back to day before the test ends.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Test
    public void runsAreCountedWithTheAlarmOnceAndThePrompts() {
        // The first start counts run 1 and schedules the alarm once, recorded as isAlarm 1.
        HomeActivity first = home();
        assertEquals(1, prefs().getInt("numRun", 0));
        assertEquals(1, prefs().getInt("isAlarm", 0));
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        first.finish();

        Dialog before = ShadowDialog.getLatestDialog();
        // A start marked as coming from Splash counts run 2 and shows a new dialog.
        launch(HomeActivity.class, new Intent(app(), HomeActivity.class).putExtra("Ref", "Splash"));
        assertEquals(2, prefs().getInt("numRun", 0));
        Dialog tool = ShadowDialog.getLatestDialog();
        assertTrue(tool != before && tool.isShowing());

        // Coming back from Settings does not count a run, while coming from IntroActivity does,
        // making 3, and it still leaves a single alarm.
        launch(HomeActivity.class, new Intent(app(), HomeActivity.class).putExtra("Ref", "Settings"));
        assertEquals(2, prefs().getInt("numRun", 0));
        launch(HomeActivity.class, new Intent(app(), HomeActivity.class).putExtra("Ref", "IntroActivity"));
        assertEquals(3, prefs().getInt("numRun", 0));
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(ShadowDialog.getLatestDialog() != tool);
    }

    @Test
    public void backAsksBeforeClosing() {
        HomeActivity home = home();
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // No dismisses the dialog and keeps the screen open; Yes below finishes it, and
        // shouldClose then reports true.
        exit.findViewById(R.id.no).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
        assertTrue(home.isFinishing());
        assertTrue(AppUtils.INSTANCE.shouldClose(home));
    }

    @Test
    public void aPendingToolbarRequestOpensOnce() {
        // A pending "Notes" request makes the home screen open VerseListActivity at once and clear
        // ExtraData to an empty string.
        prefs().edit().putBoolean("introDone", true).putString("ExtraData", "Notes").apply();
        HomeActivity home = launch(HomeActivity.class, startApp());
        assertEquals(VerseListActivity.class.getName(), next(home));
        assertEquals("", prefs().getString("ExtraData", null));
        // Drops any further started intent, so the null check sees only what onResume starts; a
        // second resume must open nothing.
        shadowOf(home).getNextStartedActivity();
        home.onResume();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
