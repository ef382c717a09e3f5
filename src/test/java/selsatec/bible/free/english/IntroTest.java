/*
 * Drives the first-run intro screen under Robolectric and checks what its pages do: asking for the
 * phone-state permission, storing the never-ask choice, setting the start-in-background flag when
 * a matching permission editor resolves, and handing off to the home screen. Each test reaches the
 * intro through intro(), which asserts that the launcher chose the intro before launching it. A
 * test whose stored preferences skip the intro therefore fails at that assertion. Page turns go
 * through page(), which sets the pager position and then lets queued work run before the next
 * step.
 */
package selsatec.bible.free.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import selsatec.bible.free.english.support.AppUtils;
import selsatec.bible.free.english.ui.IntroActivity;

public class IntroTest extends AppTest {

    /**
     * Asserts that the launcher's first intent targets IntroActivity, then launches with that same
     * intent so the activity gets whatever extras the launcher set.
     */
    private static IntroActivity intro() {
        Intent first = startApp();
        assertEquals(IntroActivity.class.getName(), first.getComponent().getClassName());
        return launch(IntroActivity.class, first);
    }

    private static void page(IntroActivity intro, int position) {
        ((ViewPager) intro.findViewById(R.id.intro_pager)).setCurrentItem(position);
        // The condition passed is never true, so nothing but the count of 30 bounds this wait,
        // giving the page change's posted work a chance to run before the next page is set or the
        // pager is read.
        settle(() -> false, 30);
    }

    @Test
    public void pagingThroughAsksForThePhoneState() {
        IntroActivity intro = intro();
        // Visits pages 1 to 3 one after another rather than jumping, so every page passed gets its
        // selection handled; only the last permission request, and only its first entry, is then
        // checked.
        for (int i = 1; i <= 3; i++) page(intro, i);
        String[] asked = shadowOf(intro).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
    }

    @Test
    public void neverOnTheLastPageIsStored() {
        IntroActivity intro = intro();
        for (int i = 1; i <= 6; i++) page(intro, i);
        ViewPager pager = intro.findViewById(R.id.intro_pager);
        TextView never = null;
        // Scans every attached page rather than only the current one, because the pager keeps
        // neighbouring pages as children; if several labels match, the last one wins.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView skip = pager.getChildAt(i).findViewById(R.id.slideSkip);
            if (skip.getText().toString().equals(intro.getString(R.string.neverPermissionsLabel))) never = skip;
        }
        never.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs after the dialog opened by the never label is confirmed with its positive button;
        // only then is the flag expected to be stored.
        settle(() -> false, 5);
        // The flag is read from AppUtils' preferences, not the default shared preferences the
        // background-start test reads, so the two tests check different stores.
        assertTrue(AppUtils.INSTANCE.getPreferences(app()).getBoolean("neverPermissions", false));
    }

    /** Turns on Android's own check that a started screen exists, with the system screens a phone has. */
    private static void checkActivities() {
        PackageManager pm = app().getPackageManager();
        ComponentName grant = new ComponentName(pm.getPermissionControllerPackageName(), "GrantPermissionsActivity");
        ComponentName overlay = new ComponentName("com.android.settings", "OverlaySettingsActivity");
        IntentFilter grantFilter = new IntentFilter(PackageManager.ACTION_REQUEST_PERMISSIONS);
        IntentFilter overlayFilter = new IntentFilter(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        grantFilter.addCategory(Intent.CATEGORY_DEFAULT);
        overlayFilter.addCategory(Intent.CATEGORY_DEFAULT);
        overlayFilter.addDataScheme("package");
        shadowOf(pm).addActivityIfNotPresent(grant);
        shadowOf(pm).addIntentFilterForActivity(grant, grantFilter);
        shadowOf(pm).addActivityIfNotPresent(overlay);
        shadowOf(pm).addIntentFilterForActivity(overlay, overlayFilter);
        // Turned on only after both screens are registered; from here on, starting an activity
        // that nothing resolves throws instead of being recorded quietly.
        shadowOf(app()).checkActivities(true);
    }

    @Test
    public void theBackgroundStartSlideOpensMiuisEditorWhereItResolves() {
        // The editor component and its filter are registered before checkActivities() and intro(),
        // because the check applies to every start that follows and the background-start slide's
        // intent must resolve.
        ComponentName editor = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        IntentFilter editorFilter = new IntentFilter("miui.intent.action.APP_PERM_EDITOR");
        editorFilter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(editor);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(editor, editorFilter);
        checkActivities();
        IntroActivity intro = intro();
        for (int i = 1; i <= 6; i++) page(intro, i);
        // The flag is read from the default shared preferences and is expected to be set once
        // paging through 6 has passed the slide that opened the editor.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("pref_perm_startinbg", false));
    }

    @Test
    public void finishingOpensHomeWithTheRunCountedAndTheNextStartSkipsTheIntro() {
        checkActivities();
        // The next loop taps next until the activity finishes and has no page limit, so it relies
        // on the last page finishing the intro; with activity checks on, any permission or overlay
        // screen a page starts must resolve or the loop throws.
        IntroActivity intro = intro();
        while (!intro.isFinishing()) intro.findViewById(R.id.intro_next).performClick();
        Intent home = shadowOf(intro).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The Ref extra tells HomeActivity which screen sent it; on the plain launcher path
        // StartTest expects Splash instead.
        assertEquals("IntroActivity", home.getStringExtra("Ref"));
        // The run count is read only after HomeActivity has been launched, which is when the test
        // expects it to reach 1.
        launch(HomeActivity.class, home);
        assertEquals(1, AppUtils.INSTANCE.getPreferences(app()).getInt("numRun", 0));
        // A second launcher start must now go straight to home, since finishing the intro left its
        // state behind.
        assertEquals(HomeActivity.class.getName(), startApp().getComponent().getClassName());
    }
}
