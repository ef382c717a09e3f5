/*
 * Checks the launcher path once the intro is marked done: the launcher must send HomeActivity with
 * Ref set to Splash and leave the database ready, and home must list seven books with Genesis
 * first.
 */
package selsatec.bible.free.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

import selsatec.bible.free.english.support.AppUtils;

public class StartTest extends AppTest {

    @Test
    public void launcherPreparesTheDatabaseAndHomeListsTheBooks() {
        AppUtils.INSTANCE.getPreferences(app()).edit().putBoolean("introDone", true).apply();
        Intent next = startApp();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Splash", next.getStringExtra("Ref"));
        assertTrue(AppGlobals.databaseReady);

        HomeActivity home = launch(HomeActivity.class, next);
        GridView grid = home.findViewById(R.id.epossessForeve);
        assertEquals(7, grid.getAdapter().getCount());
        // A GridView creates no child views until measured and laid out, so the first row can only
        // be read after this 1000 by 2000 layout.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        TextView first = grid.getChildAt(0).findViewById(R.id.eehpyxZxe);
        assertEquals("Genesis", first.getText().toString());
    }
}
