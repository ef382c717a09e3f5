/*
 * Read-only ContentProvider over BibleDatabaseHelper. Each content URI under the
 * selsatec.bible.free.english authority maps to an integer code, and query dispatches on that code
 * to a helper method that returns a Cursor. onCreate obtains the helper and query reopens it when
 * it is closed. The insert, update, delete and getType overrides do nothing.
 */
package selsatec.bible.free.english.support;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.bible.BibleDatabaseHelper;

import selsatec.bible.free.english.R;
import selsatec.bible.free.english.BibleApp;

public class BibleProvider extends ContentProvider {
    private static BibleProvider instance;
    BibleDatabaseHelper database;
    public final Uri booksUri = Uri.parse("content://selsatec.bible.free.english/books"),
            chaptersUri = Uri.parse("content://selsatec.bible.free.english/chaps"),
            versesUri = Uri.parse("content://selsatec.bible.free.english/vers"),
            favoritesUri = Uri.parse("content://selsatec.bible.free.english/favs"),
            notesUri = Uri.parse("content://selsatec.bible.free.english/nots"),
            highlightsUri = Uri.parse("content://selsatec.bible.free.english/high"),
	        oldBooksUri = Uri.parse("content://selsatec.bible.free.english/books_old"),
            newBooksUri = Uri.parse("content://selsatec.bible.free.english/books_new");
    /**
     * These are the codes returned by uriMatcher.match; any other URI yields UriMatcher.NO_MATCH,
     * and query returns null for it.
     */
    private static final int BOOKS_WHOLE_CODE = 1, CHAPTERS_CODE = 2, VERSES_CODE = 3, FAVORITES_CODE = 4,
            NOTES_CODE = 5, OLD_BOOKS_CODE = 6, NEW_BOOKS_CODE = 7, HIGH_CODE = 8;
    /**
     * Static, and reloaded from the book_limit string resource on every query; it sets where the
     * books split between the old and new URIs.
     */
    public static int bookLimit;
    private final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    public BibleProvider() {
        uriMatcher.addURI("selsatec.bible.free.english", "books", BOOKS_WHOLE_CODE);
        uriMatcher.addURI("selsatec.bible.free.english", "chaps", CHAPTERS_CODE);
        uriMatcher.addURI("selsatec.bible.free.english", "vers", VERSES_CODE);
        uriMatcher.addURI("selsatec.bible.free.english", "favs", FAVORITES_CODE);
        uriMatcher.addURI("selsatec.bible.free.english", "nots", NOTES_CODE);
        uriMatcher.addURI("selsatec.bible.free.english", "high", HIGH_CODE);
        uriMatcher.addURI("selsatec.bible.free.english", "books_old", OLD_BOOKS_CODE);
        uriMatcher.addURI("selsatec.bible.free.english", "books_new", NEW_BOOKS_CODE);
    }

    /**
     * An instance made here has not had onCreate run, so its database field stays null and its
     * query returns null until onCreate is called on it.
     */
    public static synchronized BibleProvider getInstance() {
        if(instance == null) {
            instance = new BibleProvider();
        }

        return instance;
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(@NonNull Uri uri) {
        return null;
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        database = BibleDatabaseHelper.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        int uriType = uriMatcher.match(uri);

        // Integer.parseInt throws NumberFormatException if book_limit is not a decimal integer,
        // and this happens before any URI is handled.
        bookLimit = Integer.parseInt(BibleApp.getInstance().getString(R.string.book_limit));

        // Reopens the helper whenever isOpen reports false, so a closed helper can be used again
        // on the next query.
        if(database != null && !database.isOpen()) {
            database.openDatabase();
        }

        if(database != null) {
            switch(uriType) {
                case BOOKS_WHOLE_CODE:
                    return database.getBooksInRange(0, 100);

                case CHAPTERS_CODE:
                    // Numbers arrive in the text parameters. For chaps, sortOrder is parsed as the
                    // single int; for vers, sortOrder and then selection are parsed. A null or
                    // non-numeric value throws NumberFormatException.
                    return database.getChapters(Integer.parseInt(sortOrder));

                case VERSES_CODE:
                    return database.getVerses(Integer.parseInt(sortOrder), Integer.parseInt(selection));

                case FAVORITES_CODE:
                    return database.getBookmarkedVerses();

                case NOTES_CODE:
                    return database.getNotesCursor();

                case OLD_BOOKS_CODE:
                    // With a book_limit of 39, old books request the range (0, 39) and new books
                    // request (40, 100), so bookLimit itself falls in the old call.
                    return database.getBooksInRange(0, bookLimit);

                case NEW_BOOKS_CODE:
                    return database.getBooksInRange(bookLimit + 1, 100);

                case HIGH_CODE:
	                return database.getMarkedVerses();

                default:
                    return null;
            }
        }

        return null;
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
