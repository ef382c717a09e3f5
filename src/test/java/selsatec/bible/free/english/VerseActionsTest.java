/*
 * Checks what the reader does to single verses, namely colour marks, favourites, notes, copy and
 * share, and that each shows up on the Highlights, Favorites and Notes lists. Reader tests open
 * the same chapter through john2() and use choose() to fire a context-menu item on a row as a long
 * press would, then let posted work settle. The recycled-row test binds adapters by hand to see
 * that a reused row view loses its earlier note. The last two tests call AppUtils directly to pin
 * the mark-colour codes and the share-text formats.
 */
package selsatec.bible.free.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import app.bible.BibleDatabaseHelper;
import selsatec.bible.free.english.activities.HighlightsActivity;
import selsatec.bible.free.english.jrdomiz.ChapterActivity;
import selsatec.bible.free.english.jrdomiz.VerseListActivity;
import selsatec.bible.free.english.support.AppUtils;
import selsatec.bible.free.english.ui.FavoritesActivity;

public class VerseActionsTest extends AppTest {
    private static final AppUtils UTILS = AppUtils.INSTANCE;

    /** A context-menu choice on the list row at the position, as a long press makes it. */
    private static void choose(Activity screen, ListView list, int itemId, int position) {
        // getChildAt counts visible children, so the row matches the adapter position only while
        // the list is at its top.
        View row = list.getChildAt(position);
        // The overriding RoboMenuItem returns this info from getMenuInfo, carrying the row, its
        // position and its adapter id as a real long-press menu item would.
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, position, list.getAdapter().getItemId(position));
        screen.onContextItemSelected(new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        });
        settle(() -> false, 60);
    }

    private static ChapterActivity john2() {
        // Always opens the same chapter with the same arguments, so rows 0 and 1 are the same two
        // verses in every test.
        return launch(ChapterActivity.class, ChapterTest.reader(6, 2, 3, "John"));
    }

    @Test
    public void aVerseMarkedBlueInTheReaderShowsInHighlights() {
        BibleDatabaseHelper db = database();
        ChapterActivity reader = john2();
        ListView verses = rows(reader, android.R.id.list);
        // A tap on the first verse opens the colour dialog; picking blue must leave exactly one
        // marked verse whose mark is the SoftBlue code.
        verses.performItemClick(verses.getChildAt(0), 0, verses.getAdapter().getItemId(0));
        ShadowDialog.getLatestDialog().findViewById(R.id.blue).performClick();
        try (Cursor marked = db.getMarkedVerses()) {
            assertEquals(1, marked.getCount());
            assertEquals(UTILS.getMarkColor("SoftBlue"), marked.getInt(marked.getColumnIndexOrThrow("mark")));
        }
        HighlightsActivity highlights = launch(HighlightsActivity.class, new Intent(app(), HighlightsActivity.class));
        ListView list = rows(highlights, R.id.svaboOva);
        // The list holds two items with the marked verse at index 1; its background must be
        // SoftBlue resolved to a colour.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getChildAt(1);
        assertEquals(UTILS.resolveColor(app(), "SoftBlue"), ((ColorDrawable) row.getBackground()).getColor());
        assertEquals("John", ((TextView) row.findViewById(R.id.verse_book)).getText().toString());

        reader = john2();
        verses = rows(reader, android.R.id.list);
        // Tapping the marked verse again in a fresh reader is expected to clear the mark without
        // any colour being picked.
        verses.performItemClick(verses.getChildAt(0), 0, verses.getAdapter().getItemId(0));
        try (Cursor marked = db.getMarkedVerses()) {
            assertEquals(0, marked.getCount());
        }
    }

    @Test
    public void aFavouriteShowsInFavoritesAndOpensTheReader() {
        BibleDatabaseHelper db = database();
        ChapterActivity reader = john2();
        ListView verses = rows(reader, android.R.id.list);
        // Marking row 1 a favourite bookmarks it under its adapter id as a string, and once the
        // list redraws its text is shown in italics.
        choose(reader, verses, R.id.fav, 1);
        String id = String.valueOf(verses.getAdapter().getItemId(1));
        assertTrue(db.isBookmarked(id));
        TextView italic = rows(reader, android.R.id.list).getChildAt(1).findViewById(R.id.hypaVyb);
        assertEquals(Typeface.ITALIC, italic.getTypeface().getStyle());

        FavoritesActivity favorites = launch(FavoritesActivity.class, new Intent(app(), FavoritesActivity.class));
        ListView list = rows(favorites, R.id.svaboOva);
        assertEquals(2, list.getAdapter().getCount());
        TextView text = list.getChildAt(1).findViewById(R.id.hypaVyb);
        assertEquals("God did not send his Son to condemn the world.", text.getText().toString());
        list.getChildAt(1).performClick();
        Intent open = shadowOf(favorites).getNextStartedActivity();
        assertEquals(ChapterActivity.class.getName(), open.getComponent().getClassName());
        // Opening the favourite passes verse 2 of chapter 2 to the reader.
        assertEquals(2, open.getIntExtra("Ver", 0));
        assertEquals(2, open.getIntExtra("Chap", 0));

        // The same menu item on the same row toggles the bookmark off again.
        choose(reader, verses, R.id.fav, 1);
        assertTrue(!db.isBookmarked(id));
    }

    @Test
    public void aRecycledRowDropsTheNoteOfItsFormerVerse() {
        BibleDatabaseHelper db = database();
        // Both ids get a mark and a bookmark so both lists show them; one note is then saved by
        // book, chapter and verse numbers.
        for (String id : new String[]{"29", "30"}) {
            db.toggleMark(id, UTILS.getMarkColor("SoftBlue"));
            db.toggleBis(id);
        }
        db.saveNote(500, 2, 1, "God's love");
        for (Activity screen : new Activity[]{launch(HighlightsActivity.class, new Intent(app(), HighlightsActivity.class)),
                launch(FavoritesActivity.class, new Intent(app(), FavoritesActivity.class))}) {
            ListView list = rows(screen, R.id.svaboOva);
            // Binds position 2 into the view already bound at position 1, as a scrolling list
            // would reuse it; the note field must come back empty.
            View reused = list.getAdapter().getView(2, list.getChildAt(1), list);
            assertEquals("", ((TextView) reused.findViewById(R.id.wgdtSfdm)).getText().toString());
        }
        ListView verses = rows(john2(), android.R.id.list);
        // The reader's adapter gets the same check, binding position 1 into the view of position
        // 0.
        View reused = verses.getAdapter().getView(1, verses.getChildAt(0), verses);
        assertEquals("", ((TextView) reused.findViewById(R.id.wgdtSfdm)).getText().toString());
    }

    private static void writeNote(String text) {
        // Expects the latest dialog to be the note editor; writes into its first EditText and
        // confirms.
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        find(editor.getWindow().getDecorView(), EditText.class).setText(text);
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> false, 60);
    }

    @Test
    public void aSavedNoteShowsInNotesWithItsDateAndCanBeEdited() {
        database();
        ChapterActivity reader = john2();
        choose(reader, rows(reader, android.R.id.list), R.id.note, 0);
        writeNote("God's love");
        VerseListActivity notes = launch(VerseListActivity.class, new Intent(app(), VerseListActivity.class));
        ListView list = rows(notes, R.id.svaboOva);
        // The notes list holds two items with the saved note at index 1, and its date field starts
        // with an opening parenthesis.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getChildAt(1);
        assertTrue(((TextView) row.findViewById(R.id.wgdtSfdm)).getText().toString().contains("God's love"));
        assertTrue(((TextView) row.findViewById(R.id.cusjcvXpva)).getText().toString().startsWith("("));

        reader = john2();
        // Writing again on the same verse must replace the note text shown in the list.
        choose(reader, rows(reader, android.R.id.list), R.id.note, 0);
        writeNote("Love of God");
        notes = launch(VerseListActivity.class, new Intent(app(), VerseListActivity.class));
        row = rows(notes, R.id.svaboOva).getChildAt(1);
        assertTrue(((TextView) row.findViewById(R.id.wgdtSfdm)).getText().toString().contains("Love of God"));
    }

    @Test
    public void copyAndShareHandOnTheVerseText() {
        database();
        ChapterActivity reader = john2();
        ListView verses = rows(reader, android.R.id.list);
        choose(reader, verses, R.id.copy, 0);
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text uses the Other format; sharing must put the same text in the EXTRA_TEXT
        // of the intent wrapped by the chooser.
        String expected = UTILS.buildShareText(app(), "Other", "John", "2", "1", "For God so loved the world that he gave his only Son.");
        assertEquals(expected, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        choose(reader, verses, R.id.share, 0);
        Intent chooser = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(expected, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void markCodesAndColoursMapBothWays() {
        // Codes run from 1 for SoftGray to 10 for SoftBrown; code 0 maps to no name, and a null
        // name resolves to the app's fallback colour resource.
        assertEquals(1, UTILS.getMarkColor("SoftGray"));
        assertEquals(10, UTILS.getMarkColor("SoftBrown"));
        assertEquals("SoftBlue", UTILS.getColorName(UTILS.getMarkColor("SoftBlue")));
        assertEquals(null, UTILS.getColorName(0));
        assertEquals(app().getColor(R.color.SoftYellow), UTILS.resolveColor(app(), "SoftYellow"));
        assertEquals(app().getColor(R.color.tagevkBuqa), UTILS.resolveColor(app(), null));
    }

    @Test
    public void shareTextsFollowEachFormat() {
        String link = "https://play.google.com/store/apps/details?id=selsatec.bible.free.english";
        // FB puts the quoted text and reference on one line with no link; Other puts the reference
        // on its own line and adds the store link after a blank line; WA bolds the reference with
        // asterisks, italicises the text with underscores and adds the same link.
        assertEquals("\"Text\" Book 1:2", UTILS.buildShareText(app(), "FB", "Book", "1", "2", "Text"));
        assertEquals("\"Text\"\nBook 1:2\n\n" + link, UTILS.buildShareText(app(), "Other", "Book", "1", "2", "Text"));
        assertEquals("*Book 1:2*\n_Text_\n\n" + link, UTILS.buildShareText(app(), "WA", "Book", "1", "2", "Text"));
    }
}
