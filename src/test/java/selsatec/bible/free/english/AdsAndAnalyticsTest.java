/*
 * Robolectric tests for interstitial ads, analytics events, telemetry configuration and status
 * results, checked mostly through the log lines written under the FirebaseAnalytics and
 * AppEventsLogger tags. Ad tests reset the static ad counters and flags on BibleApp first, since
 * those would otherwise carry over between tests.
 */
package selsatec.bible.free.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.RootTelemetryConfiguration;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

import api.FlaggedStatusResult;
import api.StatusResult;
import gms.telemetry.result.RootTelemetryManager;
import gms.telemetry.result.StatusResultFactory;
import selsatec.bible.free.english.jrdomiz.ChapterActivity2;
import selsatec.bible.free.english.support.AdmobInterstitialManager;
import selsatec.bible.free.english.support.AnalyticsTracker;
import selsatec.bible.free.english.support.AppUtils;
import selsatec.bible.free.english.support.InterstitialAdManager;

public class AdsAndAnalyticsTest extends AppTest {

    private static long events(String text) {
        // Counts by substring, so a search for Closed also matches Label=Closed lines.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(item -> item.msg.contains(text)).count();
    }

    private static void freshAds() {
        BibleApp.admobAdAttempts = 0;
        BibleApp.facebookAdAttempts = 0;
        BibleApp.admobAdLoaded = false;
        BibleApp.facebookAdLoaded = false;
        AnalyticsTracker.INSTANCE.initFirebase(app());
    }

    @Test
    public void eachTitleTapInTheChapterGridShowsAnInterstitial() {
        database();
        freshAds();
        ChapterActivity2 grid = launch(ChapterActivity2.class,
                new Intent(app(), ChapterActivity2.class).putExtra("Book", 6).putExtra("BookName", "John"));
        for (int tap = 1; tap <= 3; tap++) {
            grid.getSupportActionBar().getCustomView().findViewById(R.id.yrwbTijqd).performClick();
            // Copied into a final local because the lambda below cannot capture the changing loop
            // variable.
            final int shown = tap;
            // Waits until at least one more Closed event has been logged for this tap.
            settle(() -> events("Closed") >= shown, 200);
            assertEquals(tap, events("Label=Closed"));
            assertEquals(tap, events("Action=Interstitial"));
        }
        // After the taps nothing stays loaded, so a direct show request returns false.
        assertFalse(BibleApp.admobAdLoaded);
        assertFalse(AdmobInterstitialManager.INSTANCE.showInterstitial(app(), grid));
    }

    @Test
    public void failedInterstitialLoadsRetryUpToTheirLimits() {
        freshAds();
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network every load fails, driving each manager through its retries.
        shadowOf(cm).setActiveNetworkInfo(null);
        AdmobInterstitialManager.INSTANCE.loadInterstitial(app(), "unit");
        InterstitialAdManager.INSTANCE.loadAd(app());
        // The condition is never true, so the retries get the whole settle budget.
        settle(() -> false, 400);
        // Four AdMob attempts and three Facebook attempts, each logging exactly one event whose
        // text starts with the network's name.
        assertEquals(4, BibleApp.admobAdAttempts);
        assertEquals(4, ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(i -> i.msg.startsWith("Admob ")).count());
        assertEquals(3, BibleApp.facebookAdAttempts);
        assertEquals(3, ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(i -> i.msg.startsWith("Facebook_Ads ")).count());
    }

    @Test
    public void aBuyerSkipsTheInterstitial() {
        freshAds();
        AppUtils.INSTANCE.getPreferences(app()).edit().putBoolean("isPurchased", true).apply();
        // With isPurchased set, both managers skip showing, and each skip logs one Skipped label,
        // giving 2.
        assertTrue(InterstitialAdManager.INSTANCE.showAd(app()));
        assertFalse(AdmobInterstitialManager.INSTANCE.showInterstitial(app(), null));
        assertEquals(2, events("Label=Skipped"));
    }

    @Test
    public void eventsReachTheAnalyticsOnlyWhileItIsEnabled() {
        AnalyticsTracker.INSTANCE.initFirebase(app());
        AnalyticsTracker.INSTANCE.initFacebook(app());
        AnalyticsTracker.INSTANCE.trackEvent(app(), "Home menu", "Click", "Notes");
        // The space in Home menu comes out as an underscore in the logged event name.
        assertEquals(1, events("Home_menu"));
        assertEquals(1, ShadowLog.getLogsForTag("AppEventsLogger").size());
        // With this generic sdk fingerprint tracking is off, so neither count rises from 1.
        ShadowBuild.setFingerprint("generic/sdk/generic:15/test");
        AnalyticsTracker.INSTANCE.trackEvent(app(), "Home menu", "Click", "Notes");
        assertEquals(1, events("Home_menu"));
        assertEquals(1, ShadowLog.getLogsForTag("AppEventsLogger").size());
    }

    @Test
    public void aHigherTelemetryVersionReplacesTheConfigurationAndNullResetsIt() {
        RootTelemetryManager telemetry = RootTelemetryManager.getInstance();
        RootTelemetryConfiguration five = new RootTelemetryConfiguration(5, true, true, 1, 1);
        telemetry.setConfig(five);
        // Version 3 is below the stored 5, so this call is ignored; 7 below is higher and replaces
        // it.
        telemetry.setConfig(new RootTelemetryConfiguration(3, false, false, 0, 0));
        assertSame(five, telemetry.getConfig());
        RootTelemetryConfiguration seven = new RootTelemetryConfiguration(7, false, false, 0, 0);
        telemetry.setConfig(seven);
        assertSame(seven, telemetry.getConfig());
        telemetry.setConfig(null);
        // Null does not leave the config null but resets it to one whose version is 0.
        assertEquals(0, telemetry.getConfig().getVersion());
    }

    @Test
    public void aStatusWithAResolutionIsFlagged() {
        PendingIntent resolution = PendingIntent.getActivity(app(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        Status resolvable = new Status(6, "resolve", resolution);
        // A status carrying a resolution PendingIntent is wrapped as flagged and keeps the same
        // status object; a plain Status(0) is not.
        StatusResult flagged = StatusResultFactory.fromStatus(resolvable);
        assertTrue(flagged instanceof FlaggedStatusResult);
        assertSame(resolvable, flagged.getStatus());
        assertFalse(StatusResultFactory.fromStatus(new Status(0)) instanceof FlaggedStatusResult);
    }
}
