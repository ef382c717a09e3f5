package selsatec.bible.free.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import selsatec.bible.free.english.support.AppUtils;
import selsatec.bible.free.english.ui.IntroActivity;

public class IntroTest extends AppTest {

    private static IntroActivity intro() {
        Intent first = startApp();
        assertEquals(IntroActivity.class.getName(), first.getComponent().getClassName());
        return launch(IntroActivity.class, first);
    }

    private static void page(IntroActivity intro, int position) {
        ((ViewPager) intro.findViewById(R.id.intro_pager)).setCurrentItem(position);
        settle(() -> false, 30);
    }

    @Test
    public void pagingThroughAsksForThePhoneState() {
        IntroActivity intro = intro();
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
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView skip = pager.getChildAt(i).findViewById(R.id.slideSkip);
            if (skip.getText().toString().equals(intro.getString(R.string.neverPermissionsLabel))) never = skip;
        }
        never.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> false, 5);
        assertTrue(AppUtils.INSTANCE.getPreferences(app()).getBoolean("neverPermissions", false));
    }

    @Test
    public void finishingOpensHomeWithTheRunCountedAndTheNextStartSkipsTheIntro() {
        IntroActivity intro = intro();
        for (int i = 0; i < 7; i++) intro.findViewById(R.id.intro_next).performClick();
        Intent home = shadowOf(intro).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("IntroActivity", home.getStringExtra("Ref"));
        launch(HomeActivity.class, home);
        assertEquals(1, AppUtils.INSTANCE.getPreferences(app()).getInt("numRun", 0));
        assertEquals(HomeActivity.class.getName(), startApp().getComponent().getClassName());
    }
}
