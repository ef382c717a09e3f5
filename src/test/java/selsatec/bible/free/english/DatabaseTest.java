/*
 * Checks the database helper and the content provider against the bundled bible.db: the
 * first-start copy, refilling a missing bless table, the blessing rotation, bookmarks, marks,
 * notes, search highlighting and the split of books between the provider's URIs. Several tests
 * open the same file directly with SQLiteDatabase, either to set up rows or to inspect what the
 * helper wrote.
 */
package selsatec.bible.free.english;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import app.bible.BibleDatabaseHelper;
import selsatec.bible.free.english.support.AppUtils;
import selsatec.bible.free.english.support.BibleProvider;

public class DatabaseTest extends AppTest {

    /**
     * Reads column 0 of the first row, so it only suits queries that return a single value.
     */
    private static int count(SQLiteDatabase db, String sql) {
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void firstStartCopiesTheBundledDatabase() {
        File file = app().getDatabasePath("bible.db");
        // Each test starts with no database file, so database() must copy it from the assets and
        // set isUpgraded.
        assertFalse(file.exists());
        BibleDatabaseHelper db = database();
        assertTrue(file.exists());
        assertTrue(AppUtils.INSTANCE.getPreferences(app()).getBoolean("isUpgraded", false));
        assertEquals(7, db.getBookCount());
        assertEquals("Psalms", db.getBookName(3));
        // Closing and opening again proves the copied file holds the books on its own.
        db.close();
        db.openDatabase();
        assertEquals(7, db.getBookCount());
    }

    @Test
    public void blessScriptFillsTheTableOfAnExistingDatabase() throws Exception {
        File file = app().getDatabasePath("bible.db");
        file.getParentFile().mkdirs();
        // The asset is copied by hand and its bless table dropped, so the helper finds an existing
        // database without that table and must create and fill it: six rows, all with sent 0.
        try (InputStream in = app().getAssets().open("bible.db"); FileOutputStream out = new FileOutputStream(file)) {
            in.transferTo(out);
        }
        try (SQLiteDatabase raw = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            raw.execSQL("DROP TABLE bless");
        }
        BibleDatabaseHelper db = database();
        try (SQLiteDatabase raw = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            assertEquals(6, count(raw, "SELECT count(*) FROM bless WHERE sent = 0"));
        }
        // A blessing has five fields; the next test reads them in order.
        assertEquals(5, db.getBlessing().size());
    }

    @Test
    public void blessingTakesTheLeastSentVerseAndCountsIt() {
        BibleDatabaseHelper db = database();
        File file = app().getDatabasePath("bible.db");
        try (SQLiteDatabase raw = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE)) {
            // Every row gets sent 3 except book 190, which gets 1, so that row is the least sent
            // and must be picked.
            raw.execSQL("UPDATE bless SET sent = 3");
            raw.execSQL("UPDATE bless SET sent = 1 WHERE book = 190");
        }
        ArrayList<String> verse = db.getBlessing();
        // The fields come back as verse 1, book 3, chapter 2, the book name and the verse text.
        assertEquals("1", verse.get(0));
        assertEquals("3", verse.get(1));
        assertEquals("2", verse.get(2));
        assertEquals("Psalms", verse.get(3));
        assertEquals("The Lord is my shepherd; I shall not want.", verse.get(4));
        try (SQLiteDatabase raw = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            // Picking the row raises its count from 1 to 2.
            assertEquals(2, count(raw, "SELECT sent FROM bless WHERE book = 190"));
        }
    }

    @Test
    public void favouritesAndMarksToggle() {
        BibleDatabaseHelper db = database();
        // toggleBis returns the new state: true when the bookmark is added, false when it is
        // removed.
        assertTrue(db.toggleBis("4"));
        assertTrue(db.isBookmarked("4"));
        assertFalse(db.toggleBis("4"));
        assertFalse(db.isBookmarked("4"));

        // The same colour given a second time removes the mark; the stored number maps back to its
        // name with getColorName.
        assertTrue(db.toggleMark("4", AppUtils.INSTANCE.getMarkColor("SoftBlue")));
        try (Cursor marked = db.getMarkedVerses()) {
            assertEquals(1, marked.getCount());
            assertEquals("SoftBlue", AppUtils.INSTANCE.getColorName(marked.getInt(marked.getColumnIndexOrThrow("mark"))));
        }
        assertFalse(db.toggleMark("4", AppUtils.INSTANCE.getMarkColor("SoftBlue")));
        try (Cursor marked = db.getMarkedVerses()) {
            assertEquals(0, marked.getCount());
        }
    }

    @Test
    public void oneNotePerVerseIsInsertedThenUpdated() {
        BibleDatabaseHelper db = database();
        // 0 means the verse has no note yet.
        assertEquals(0, db.getNoteId(10, 1, 1));
        db.saveNote(10, 1, 1, "first");
        int id = db.getNoteId(10, 1, 1);
        db.saveNote(10, 1, 1, "second");
        // A second save for the same book, chapter and verse keeps the id, so there is at most one
        // note per verse.
        assertEquals(id, db.getNoteId(10, 1, 1));
        // The note text is followed by a bar and more data, so only the start is compared.
        assertTrue(db.getNoteText(10, 1, 1).startsWith("second|"));
        try (Cursor notes = db.getNotesCursor()) {
            assertEquals(1, notes.getCount());
            notes.moveToFirst();
            assertEquals("second", notes.getString(notes.getColumnIndexOrThrow("notas")));
        }
        db.deleteNote(id);
        assertNull(db.getNoteText(10, 1, 1));
    }

    @Test
    public void searchHighlightsMatchesAndDropsTheRest() {
        BibleDatabaseHelper db = database();
        // Matching ignores case: "LIFE" finds "life", wraps it in font and span markup, and leaves
        // only verse 3 of the chapter.
        try (Cursor found = db.searchVerses(6, 1, "LIFE")) {
            assertEquals(1, found.getCount());
            found.moveToFirst();
            String text = found.getString(found.getColumnIndexOrThrow("texto"));
            assertTrue(text, text.contains("'>life</font></span>"));
            assertEquals(3, found.getInt(found.getColumnIndexOrThrow("numero")));
        }
    }

    @Test
    public void providerSplitsTheBooksAtTheLimit() {
        database();
        BibleProvider provider = BibleProvider.getInstance();
        assertEquals(7, books(provider.booksUri));
        assertEquals(4, books(provider.oldBooksUri));
        assertEquals(3, books(provider.newBooksUri));
        // The book id "6" goes in the sort-order argument of the chapters query, and John has
        // three chapters.
        try (Cursor chapters = app().getContentResolver().query(provider.chaptersUri, null, null, null, "6")) {
            assertEquals(3, chapters.getCount());
        }
    }

    private static int books(Uri uri) {
        try (Cursor c = app().getContentResolver().query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }
}
