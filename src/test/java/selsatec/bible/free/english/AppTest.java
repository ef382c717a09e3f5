package selsatec.bible.free.english;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.bible.BibleDatabaseHelper;
import selsatec.bible.free.english.ui.StartActivity;

/**
 * Starts the app as the system would under Robolectric and waits for its background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void freshProcess() throws Exception {
        Field instance = BibleDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppGlobals.databaseReady = false;
        AppGlobals.blessingAttempts = 0;
    }

    protected static BibleApp app() {
        return (BibleApp) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, and lets background tasks and loaders finish, until done or 10 s. */
    protected static void settle(BooleanSupplier done) {
        settle(done, 2000);
    }

    /** The same for at most the given number of 5 ms rounds, each moving the clock by 20 ms. */
    protected static void settle(BooleanSupplier done, int rounds) {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Launches the app from its launcher and hands back the screen it opens next. */
    protected static Intent startApp() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        settle(() -> start.isFinishing());
        return shadowOf(start).getNextStartedActivity();
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        settle(() -> false, 60);
        return activity;
    }

    /** The open database, prepared as the launcher prepares it. */
    protected static BibleDatabaseHelper database() {
        BibleDatabaseHelper helper = BibleDatabaseHelper.getInstance(app());
        helper.ensureDatabase();
        settle(() -> AppGlobals.databaseReady);
        if (!helper.isOpen()) helper.openDatabase();
        return helper;
    }
}
