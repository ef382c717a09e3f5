/*
 * Covers the notification toolbar: ToolbarService runs in the foreground with six shortcut
 * buttons, and ToolbarActionService turns each shortcut action into a screen. The foreground test
 * inflates the notification's RemoteViews into a FrameLayout so its buttons can be clicked, and
 * each click must start ToolbarActionService with the shortcut's action name. The other tests call
 * the action service directly and check whether it opens the target screen or goes through
 * StartActivity, depending on whether the database was prepared and whether the app was exited
 * first.
 */
package selsatec.bible.free.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import selsatec.bible.free.english.jrdomiz.ShareVerseActivity;
import selsatec.bible.free.english.jrdomiz.VerseListActivity;
import selsatec.bible.free.english.support.AppUtils;
import selsatec.bible.free.english.support.SettingsActivity;
import selsatec.bible.free.english.support.ToolbarActionService;
import selsatec.bible.free.english.support.ToolbarService;
import selsatec.bible.free.english.ui.FavoritesActivity;
import selsatec.bible.free.english.ui.StartActivity;

public class ToolbarTest extends AppTest {

    @Test
    public void theToolbarRunsInTheForegroundWithSixShortcuts() {
        ServiceController<ToolbarService> controller = Robolectric.buildService(ToolbarService.class).create();
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        // Creating the service alone sets toolbarActive; destroying it clears the flag, read later
        // with the opposite default so a missing key fails.
        assertTrue(AppUtils.INSTANCE.getPreferences(app()).getBoolean("toolbarActive", false));
        View bar = notification.contentView.apply(app(), new FrameLayout(app()));
        int[] buttons = {R.id.oytucHkuxj, R.id.snfbaAfkj, R.id.ayamwFwiyj, R.id.vbkaHuj, R.id.rwghXmvgo, R.id.zsubtlFnc};
        // Buttons and action names are paired by index, so both arrays must change together.
        String[] actions = {"Bible", "Favorites", "Notes", "Daily", "Random", "Settings"};
        for (int i = 0; i < buttons.length; i++) {
            bar.findViewById(buttons[i]).performClick();
            Intent sent = shadowOf(app()).getNextStartedService();
            assertEquals(ToolbarActionService.class.getName(), sent.getComponent().getClassName());
            assertEquals(actions[i], sent.getAction());
        }
        controller.destroy();
        assertFalse(AppUtils.INSTANCE.getPreferences(app()).getBoolean("toolbarActive", true));
    }

    @Test
    public void eachShortcutOpensItsScreen() {
        database();
        // Stores a pipe-separated daily verse; the Daily shortcut must pass its last field on as
        // the v_text extra.
        AppUtils.INSTANCE.getPreferences(app()).edit().putString("dailyVerse", "6|500|2|1|3|3|John|For God so loved the world").apply();
        String[] actions = {"Bible", "Favorites", "Notes", "Daily", "Random", "Settings"};
        Class<?>[] screens = {HomeActivity.class, FavoritesActivity.class, VerseListActivity.class, ShareVerseActivity.class,
                ShareVerseActivity.class, SettingsActivity.class};
        // Daily and Random both lead to ShareVerseActivity, and each action also records its own
        // name under ExtraData.
        for (int i = 0; i < actions.length; i++) {
            Intent action = new Intent(app(), ToolbarActionService.class).setAction(actions[i]);
            Robolectric.buildIntentService(ToolbarActionService.class, action).create().handleIntent();
            Intent opened = shadowOf(app()).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals(actions[i], AppUtils.INSTANCE.getPreferences(app()).getString("ExtraData", null));
            if (actions[i].equals("Daily")) assertEquals("For God so loved the world", opened.getStringExtra("v_text"));
        }
    }

    @Test
    public void afterTheExitDialogAShortcutReopensTheAppThroughTheLauncher() {
        AppUtils.INSTANCE.getPreferences(app()).edit().putBoolean("introDone", true).apply();
        String[] actions = {"Bible", "Settings"};
        for (String action : actions) {
            // Each round starts home from the launcher, presses back and confirms the exit dialog,
            // so the app has been closed before the shortcut fires.
            HomeActivity home = launch(HomeActivity.class, startApp());
            home.onBackPressed();
            ShadowDialog.getLatestDialog().findViewById(R.id.yes).performClick();
            Intent shortcut = new Intent(app(), ToolbarActionService.class).setAction(action);
            Robolectric.buildIntentService(ToolbarActionService.class, shortcut).create().handleIntent();
            Intent opened = shadowOf(app()).getNextStartedActivity();
            // After the exit, a shortcut goes through StartActivity instead of its own screen;
            // relaunching from that intent must keep home open, and for Settings home then
            // forwards to SettingsActivity.
            assertEquals(StartActivity.class.getName(), opened.getComponent().getClassName());
            HomeActivity reopened = launch(HomeActivity.class, startApp(opened));
            assertFalse(reopened.isFinishing());
            Intent next = shadowOf(reopened).getNextStartedActivity();
            if (action.equals("Settings")) assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void beforeTheDatabaseIsReadyAShortcutGoesThroughTheLauncher() {
        // Without a database() call, the action is routed through StartActivity and carried in the
        // Action extra.
        Intent action = new Intent(app(), ToolbarActionService.class).setAction("Notes");
        Robolectric.buildIntentService(ToolbarActionService.class, action).create().handleIntent();
        Intent opened = shadowOf(app()).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Notes", opened.getStringExtra("Action"));
    }
}
