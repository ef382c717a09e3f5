/*
 * Runs the launcher path once and prints what the home screen shows, asserting only that the
 * launcher opened a screen. If the launcher picked another screen, it builds a HomeActivity intent
 * carrying the Ref extra the intro sends, so home still opens. Each of the three tabs is clicked
 * in turn, and the book names come from the nombre column of the cursors behind the GridView.
 */
package selsatec.bible.free.english;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;

/**
 * The README's start command (not part of the suite): starts the app from its launcher under
 * Robolectric, as the system would, and prints what the home screen shows.
 */
public class StartApp extends AppTest {

    @Test
    public void start() {
        Intent next = startApp();
        assertNotNull("the launcher opened no screen", next);
        System.out.println("Launcher opened: " + next.getComponent().getShortClassName());
        if (!HomeActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = new Intent(app(), HomeActivity.class).putExtra("Ref", "IntroActivity");
        }
        HomeActivity home = launch(HomeActivity.class, next);
        TextView title = home.getSupportActionBar().getCustomView().findViewById(R.id.yrwbTijqd);
        System.out.println("Title: " + title.getText());
        int[] tabs = {R.id.dzwqUnloose, R.id.ehikmgFtu, R.id.hwrboPerceiv};
        for (int tab : tabs) {
            home.findViewById(tab).performClick();
            // Waits before reading the grid so the clicked tab's book list has time to load.
            settle(() -> false, 60);
            GridView grid = home.findViewById(R.id.epossessForeve);
            StringBuilder books = new StringBuilder();
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                android.database.Cursor row = (android.database.Cursor) grid.getAdapter().getItem(i);
                // Joins names with commas, with no separator before the first.
                books.append(i == 0 ? "" : ", ").append(row.getString(row.getColumnIndexOrThrow("nombre")));
            }
            System.out.println("Tab " + ((TextView) home.findViewById(tab)).getText() + ": " + books);
        }
    }
}
