package selsatec.bible.free.english;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;

import androidx.appcompat.app.AppCompatDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.bible.BibleDatabaseHelper;
import selsatec.bible.free.english.ui.StartActivity;

/**
 * Starts the app as the system would under Robolectric and waits for its background work.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void freshProcess() throws Exception {
        Field instance = BibleDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppGlobals.databaseReady = false;
        AppGlobals.blessingAttempts = 0;
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    /** Closes the screens a test opened, so a later night-mode change recreates none of them. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already closed by the test
            }
        }
        screens.clear();
    }

    protected static BibleApp app() {
        return (BibleApp) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, and lets background tasks and loaders finish, until done or 10 s. */
    protected static void settle(BooleanSupplier done) {
        settle(done, 2000);
    }

    /** The same for at most the given number of 10 ms rounds, each moving the clock by 20 ms. */
    protected static void settle(BooleanSupplier done, int rounds) {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Launches the app from its launcher and hands back the screen it opens next. */
    protected static Intent startApp() {
        return startApp(new Intent(app(), StartActivity.class));
    }

    /** The same for the launcher started with this intent. */
    protected static Intent startApp(Intent intent) {
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class, intent).setup();
        screens.add(controller);
        StartActivity start = controller.get();
        settle(() -> start.isFinishing());
        return shadowOf(start).getNextStartedActivity();
    }

    protected static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        T activity = controller.get();
        settle(() -> false, 60);
        return activity;
    }

    /** A quick swipe from right to left over the view, as a finger makes it. */
    protected static void swipeLeft(android.view.View view) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 900, 500, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 600, 505, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, android.view.MotionEvent.ACTION_UP, 200, 510, 0));
        settle(() -> false, 60);
    }

    /** The list with the id, laid out on a phone-sized screen so that its rows exist. */
    protected static ListView rows(Activity screen, int id) {
        ListView list = screen.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /** The first view of the type in the tree, depth first. */
    @SuppressWarnings("unchecked")
    protected static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return (T) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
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
