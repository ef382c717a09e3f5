/*
 * Manages one SQLite Bible database file copied from the app's assets, and serves verses, books,
 * chapters, notes, bookmarks, highlight marks, subheadings, commentary and a rotating blessing
 * verse from it. At startup ensureDatabase decides whether the background InitTask must copy the
 * asset file or run the bless.sql script. When that task finishes, it sets the ready flag in
 * preferences and in AppGlobals. One shared SQLiteDatabase handle is opened and closed through a
 * reference count in openDatabase and releaseDatabase, and many query methods use that handle
 * directly, so it must be opened first. Book numbers, chapter counts, book names and book ids are
 * cached in SharedPreferences under per-key prefixes, and stored text is passed through
 * appUtils.decodeText with AppGlobals.textKey before most callers see it.
 */
package app.bible;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import selsatec.bible.free.english.AppGlobals;
import selsatec.bible.free.english.R;
import selsatec.bible.free.english.support.AnalyticsTracker;
import selsatec.bible.free.english.support.AppUtils;

public class BibleDatabaseHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	/**
	 * Lazily created by getInstance, which keeps the first Context it is given for the rest of the
	 * process.
	 */
	private static BibleDatabaseHelper instance;
	private final AppUtils appUtils = AppUtils.INSTANCE;
	private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
	/**
	 * Counts openDatabase calls not yet matched by releaseDatabase, so the shared handle is closed
	 * only when the last user releases it.
	 */
	private AtomicInteger openCount = new AtomicInteger();
	private Context context;
	/**
	 * Cached copy of the "isUpgraded" preference, read here and read again in runBlessUpgrade and
	 * getBlessing, since InitTask writes it from another thread.
	 */
	private boolean upgraded;
	/**
	 * Opened by path in openDatabase rather than through SQLiteOpenHelper. It stays null until the
	 * first successful open, and the query methods use it directly.
	 */
	private SQLiteDatabase database;
	private SharedPreferences prefs;

	public BibleDatabaseHelper(Context context) {
		super(context, "bible.db", null, DATABASE_VERSION);
		this.context = context;
		prefs = appUtils.getPreferences(context);
		upgraded = prefs.getBoolean("isUpgraded", false);
		// AppGlobals.textKey is process-wide, so every helper constructed overwrites it with the
		// stored key, or with "DEFAULT" when none is saved.
		AppGlobals.textKey = prefs.getString("zosmcGuoir", "DEFAULT");
	}

	/**
	 * Creates the "bless" table and fills it from the bundled bless.sql script
	 */
	private synchronized void runBlessUpgrade() {
		// The flag is re-read because InitTask and getBlessing can both reach this method, one at a
		// time. It is written in finally, so the script runs at most once even if reading bless.sql
		// fails.
		upgraded = prefs.getBoolean("isUpgraded", false);
		if (!upgraded) {
			try {
				openDatabase();
				// The CREATE and every script statement share this transaction, which is committed
				// in the finally block.
				database.beginTransactionNonExclusive();
				database.execSQL("CREATE TABLE IF NOT EXISTS bless (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, book int(11) NOT NULL, chapter int(11) NOT NULL, verse TEXT NOT NULL, sent int(4) NOT NULL);");
				// The whole asset is read into memory and split by line, and execSQL runs each
				// line on its own, so every line of bless.sql must hold one complete statement.
				String script = readStream(context.getResources().getAssets().open("bless.sql"));
				Scanner s = new Scanner(script);
				while (s.hasNextLine()) {
					String line = s.nextLine();
					database.execSQL(line);
				}
				s.close();
			} catch (IOException e) {
				analytics.trackEvent(context, "DB Helper", "Add update", "Error: " + e);
				e.printStackTrace();
			} finally {
				// On an IOException, the table created and any lines already run are still
				// committed.
				database.setTransactionSuccessful();
				database.endTransaction();
				releaseDatabase();
				prefs.edit().putBoolean("isUpgraded", true).apply();
			}
		}
	}

	/**
	 * Synchronized so two threads cannot both see null and build two helpers with separate handles
	 * and counters.
	 */
	public static synchronized BibleDatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new BibleDatabaseHelper(context);
		}
		return instance;
	}

	/**
	 * Decodes the stream as UTF-8 in 2048-char chunks into a StringWriter, and closes the
	 * InputStream in finally even when a read fails.
	 */
	private static String readStream(InputStream is) throws IOException {
		Writer writer = new StringWriter();
		char[] buffer = new char[2048];
		try {
			Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			int n;
			while ((n = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, n);
			}
		} finally {
			is.close();
		}
		return writer.toString();
	}

	/**
	 * Left empty because the schema and data come from the asset file that copyDatabaseFromAssets
	 * writes to the database path.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	/**
	 * Overwrites any file already at the database path, creating its parent directory first. An
	 * IOException is reported to analytics and rethrown as an Error, which ends InitTask's
	 * background work.
	 */
	private void copyDatabaseFromAssets() {
		try {
			InputStream assetsDB = context.getAssets().open("bible.db");
			context.getDatabasePath("bible.db").getParentFile().mkdirs();
			OutputStream dbOut = new FileOutputStream(context.getDatabasePath("bible.db"));
			byte[] buffer = new byte[1024];
			int length;
			// Stops when read returns -1 at end of stream; a read of 0 bytes would also end the
			// copy.
			while ((length = assetsDB.read(buffer)) > 0) {
				dbOut.write(buffer, 0, length);
			}
			dbOut.flush();
			dbOut.close();
			assetsDB.close();
		} catch (IOException e) {
			analytics.trackEvent(context, "DB Helper", "Copy db file", "Error: " + e);
			throw new Error("Problem copying database from resource file: " + e.getMessage());
		}
	}

	/**
	 * Returns true only when the file exists, is not a directory and opens read-write. An
	 * SQLiteException leaves checkDB null, so a corrupt file counts as missing. Opening the file
	 * also sets its locale, locking and version as a side effect.
	 */
	private boolean databaseExists() {
		SQLiteDatabase checkDB = null;
		try {
			File file = context.getDatabasePath("bible.db");
			if (file.exists() && !file.isDirectory()) {
				checkDB = SQLiteDatabase.openDatabase(context.getDatabasePath("bible.db").getPath(),
						null, SQLiteDatabase.OPEN_READWRITE);
				checkDB.setLocale(Locale.getDefault());
				checkDB.setLockingEnabled(true);
				// Stamps user_version with DATABASE_VERSION.
				checkDB.setVersion(DATABASE_VERSION);
			} else {
				return false;
			}
		} catch (SQLiteException e) {
			analytics.trackEvent(context, "DB Helper", "Db exists?", "Error: " + e);
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB != null;
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Looks up the name in sqlite_master with a bound argument. DISTINCT collapses the index and
	 * trigger rows that share tbl_name, and any row at all means true.
	 */
	public boolean tableExists(SQLiteDatabase db, String tableName) {
		Cursor cursor = db.rawQuery(
				"select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{tableName});
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.close();
				return true;
			}
			cursor.close();
		}
		return false;
	}

	// --------------------------- QUERIES ---------------------------- //
	public Cursor getVerseById(int Id) {
		String[] columns = new String[]{
				"_id", "numero",
				"capitulo", "libro",
				"texto", "bis"
		};
		// Uses the shared handle without opening it, so openDatabase must have been called. The
		// cursor comes back moved to its first row (empty when the id is absent) and the caller
		// must close it.
		Cursor c = database.query("versiculos", columns, "_id = " + Id,
				null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	public int getBookNumber(int id) {
		// 0 doubles as "not cached": id 5 reads key "fjroCstaz_5", and a stored 0 or a missing
		// book sends the lookup to the database each time.
		int book_number = prefs.getInt("fjroCstaz_" + id, 0);
		if (book_number == 0) {
			// Opens the shared handle when it is missing or closed and leaves it open for the
			// queries that follow.
			if (database == null || !database.isOpen()) {
				openDatabase();
			}
			if (database != null && database.isOpen()) {
				Cursor c = database.rawQuery("SELECT book_number FROM libros WHERE _id = " + id, null);
				if (c != null && c.moveToFirst()) {
					book_number = c.getInt(0);
					prefs.edit().putInt("fjroCstaz_" + id, book_number).apply();
				}
				if (c != null) {
					c.close();
				}
			}
		}
		return book_number;
	}

	public Cursor getVerseByReference(int book_number, int chapter, int verse) {
		// Callers pass the book_number used by notes and bless; it is turned into the libro id
		// that versiculos is keyed by. That lookup may itself open the database.
		int libro = getBookIdFromNumber(book_number);

		String[] columns = new String[]{"_id", "numero",
				"capitulo", "libro",
				"texto", "bis", "mark"};

		// texto is returned as stored, not decoded; getBlessing decodes it itself.
		Cursor c = database.query("versiculos", columns,
				"libro = " + libro + " AND " +
						"capitulo = " + chapter + " AND " +
						"numero = " + verse, null, null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	public int getChapterCount(int Id) {
		// Cached under "yneighboUjkvw_" plus the libro id. The count of distinct capitulo values
		// is the chapter count, so a book with chapters 1 to 50 caches 50.
		int cnt = prefs.getInt("yneighboUjkvw_" + Id, 0);
		if (cnt == 0) {
			if (database == null || !database.isOpen()) {
				openDatabase();
			}
			if (database != null && database.isOpen()) {
				Cursor c = database.rawQuery("SELECT count(DISTINCT capitulo) FROM versiculos WHERE libro = " + Id, null);
				if (c != null && c.moveToFirst()) {
					cnt = c.getInt(0);
					prefs.edit().putInt("yneighboUjkvw_" + Id, cnt).apply();
				}
				if (c != null) {
					c.close();
				}
			}
		}
		return cnt;
	}

	public int getBookCount() {
		int cnt = 0;
		// Does not open the database and returns 0 when the handle is null. InitTask wraps its
		// call in openDatabase and releaseDatabase.
		if (database != null) {
			Cursor c = database.rawQuery("SELECT count(DISTINCT _id) FROM libros", null);
			if (c != null && c.moveToFirst()) {
				cnt = c.getInt(0);
			}
			if (c != null) {
				c.close();
			}
		}
		return cnt;
	}

	public String getBookName(int Id) {
		// The decoded name is cached, so it reflects the textKey in force at the first lookup. It
		// returns null when no libro row has this _id.
		String libro = prefs.getString("qmultitCallet_" + Id, null);
		if (libro == null) {
			if (database == null || !database.isOpen()) {
				openDatabase();
			}
			if (database != null && database.isOpen()) {
				Cursor c = database.rawQuery("SELECT nombre FROM libros WHERE _id = " + Id, null);
				if (c != null && c.moveToFirst()) {
					libro = appUtils.decodeText(c.getString(0), AppGlobals.textKey);
					prefs.edit().putString("qmultitCallet_" + Id, libro).apply();
				}
				if (c != null) {
					c.close();
				}
			}
		}
		return libro;
	}

	public String getBookNameByNumber(int bookNumber) {
		// Same as getBookName, but keyed by book_number under "obzwRsj_" plus the number.
		String libro = prefs.getString("obzwRsj_" + bookNumber, null);
		if (libro == null) {
			if (database == null || !database.isOpen()) {
				openDatabase();
			}
			if (database != null && database.isOpen()) {
				Cursor c = database.rawQuery("SELECT nombre FROM libros WHERE book_number = " + bookNumber, null);
				if (c != null && c.moveToFirst()) {
					libro = appUtils.decodeText(c.getString(0), AppGlobals.textKey);
					prefs.edit().putString("obzwRsj_" + bookNumber, libro).apply();
				}
				if (c != null) {
					c.close();
				}
			}
		}
		return libro;
	}

	public int getBookIdFromNumber(int bookNumber) {
		// Returns 0 when no libro row has this book_number. That 0 is not cached, so the query is
		// repeated on the next call.
		int Id = prefs.getInt("wgkremQaob_" + bookNumber, 0);
		if (Id == 0) {
			if (database == null || !database.isOpen()) {
				openDatabase();
			}
			if (database != null && database.isOpen()) {
				Cursor c = database.rawQuery("SELECT _id FROM libros WHERE book_number = " + bookNumber, null);
				if (c != null && c.moveToFirst()) {
					Id = c.getInt(0);
					prefs.edit().putInt("wgkremQaob_" + bookNumber, Id).apply();
				}
				if (c != null) {
					c.close();
				}
			}
		}
		return Id;
	}

	/**
	 * Copies each row into a MatrixCursor so that texto reaches the caller already decoded. The
	 * source cursor is closed, and the result starts before its first row, so callers must move it
	 * first.
	 */
	public Cursor getVerses(int libro, int capitulo) {
		prefs = appUtils.getPreferences(context);
		MatrixCursor matrixCursor = new MatrixCursor(new String[]{
				"_id", "numero", "capitulo",
				"libro", "texto", "bis",
				"mark"
		});
		String[] columns = new String[]{
				"_id", "numero", "capitulo",
				"libro", "texto", "bis",
				"mark"
		};
		String where = "libro = " + libro + " AND " +
				"capitulo = " + capitulo;
		Cursor cursor = database.query("versiculos", columns, where,
				null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				String verse = appUtils.decodeText(cursor.getString(cursor.getColumnIndexOrThrow("texto")), AppGlobals.textKey);
				int Id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
				int numero = cursor.getInt(cursor.getColumnIndexOrThrow("numero"));
				int capitulo2 = cursor.getInt(cursor.getColumnIndexOrThrow("capitulo"));
				int libro2 = cursor.getInt(cursor.getColumnIndexOrThrow("libro"));
				int bis = cursor.getInt(cursor.getColumnIndexOrThrow("bis"));
				int mark = cursor.getInt(cursor.getColumnIndexOrThrow("mark"));
				matrixCursor.addRow(new Object[]{Id, numero, capitulo2, libro2, verse, bis, mark});
				cursor.moveToNext();
			}
			cursor.close();
		}
		return matrixCursor;
	}

	public Cursor searchVerses(int bookId, int chapter, String q) {
		// The & 0xffffff drops the alpha byte, leaving only the RGB bits for the HTML colour
		// attributes.
		String tagColor = Integer.toHexString(ContextCompat.getColor(context, R.color.searchHighlightText) & 0xffffff);
		String tagBackgroundColor = Integer.toHexString(ContextCompat.getColor(context, R.color.searchHighlightBackground) & 0xffffff);
		int cnt = 0;
		int id, libro, capitulo, numero, bis, mark;
		String verse;
		MatrixCursor matrixCursor = new MatrixCursor(new String[]{
				"_id", "numero", "capitulo",
				"libro", "texto", "bis", "mark"
		});
		Cursor verses = getVerses(bookId, chapter);
		if (verses != null) {
			verses.moveToFirst();
			while (!verses.isAfterLast()) {
				String text = verses.getString(verses.getColumnIndexOrThrow("texto"));
				// Pattern.quote makes q a literal, (?i) makes the match case-insensitive, and $0
				// puts back the matched text in its original case. For q "lord", "The LORD is"
				// becomes "The <span…><font…>LORD</font></span> is". An empty q matches at every
				// position, so every verse changes.
				verse = text.replaceAll("(?i)" + Pattern.quote(q), "<span style='background-color: #" + tagBackgroundColor + "'><font color='#" + tagColor + "'>$0</font></span>");
				id = verses.getInt(verses.getColumnIndexOrThrow("_id"));
				numero = verses.getInt(verses.getColumnIndexOrThrow("numero"));
				capitulo = verses.getInt(verses.getColumnIndexOrThrow("capitulo"));
				libro = verses.getInt(verses.getColumnIndexOrThrow("libro"));
				bis = verses.getInt(verses.getColumnIndexOrThrow("bis"));
				mark = verses.getInt(verses.getColumnIndexOrThrow("mark"));
				// A verse is kept only when the replacement changed it, which means it contained q
				// at least once.
				if (!verse.equals(text)) {
					matrixCursor.addRow(new Object[]{id, numero, capitulo, libro, verse, bis, mark});
					cnt++;
				}
				verses.moveToNext();
			}
			// With no matches the cursor is closed but still returned, so callers cannot read it
			// as an ordinary empty result.
			if (cnt == 0) {
				matrixCursor.close();
			}
		}
		return matrixCursor;
	}

	public Cursor getBooksInRange(int start, int end) {
		String[] columns = new String[]{
				"_id", "nombre"
		};
		Cursor c = null;
		if (database == null || !database.isOpen()) {
			openDatabase();
		}
		if (database != null && database.isOpen()) {
			// BETWEEN is inclusive at both ends, so start 1 and end 5 returns five books when ids
			// are contiguous. nombre is returned undecoded, and the result is null when the
			// database cannot be opened.
			c = database.query("libros", columns, "_id BETWEEN " + start + " AND " + end, null, null, null, null);
			if (c != null) {
				c.moveToFirst();
			}
		}
		return c;
	}

	public Cursor getChapters(int Id) {
		String[] columns = new String[]{
				"_id", "capitulo"
		};
		// Grouping by capitulo yields one row per chapter; _id comes from one of that chapter's
		// rows.
		Cursor c = database.query("versiculos", columns, "libro = " + Id, null,
				"capitulo", null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	public Cursor getBookmarkedVerses() {
		String[] columns = new String[]{
				"_id", "numero",
				"capitulo", "libro",
				"texto", "bis", "mark"
		};
		// bis holds 1 for bookmarked verses, as written by toggleBis.
		Cursor c = database.query("versiculos", columns, "bis = 1", null,
				null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	public Cursor getNotesCursor() {
		MatrixCursor matrixCursor = new MatrixCursor(new String[]{
				"_id", "numero", "capitulo",
				"libro", "texto", "bis",
				"mark", "notas", "date"
		});
		String notes = null;
		Cursor verseCursor = null;
		String[] columns = new String[]{
				"_id", "book_number",
				"chapter", "verse",
				"text", "date"
		};
		// Notes are walked in _id order, and each one's verse row is fetched so the result carries
		// verse fields next to the note text and date.
		Cursor c = database.query("notas", columns, null, null, null, null, "_id");
		if (c != null) {
			c.moveToFirst();
			while (!c.isAfterLast()) {
				int book_number = c.getInt(c.getColumnIndexOrThrow("book_number"));
				int chapter = c.getInt(c.getColumnIndexOrThrow("chapter"));
				int verse = c.getInt(c.getColumnIndexOrThrow("verse"));
				// The note stores book_number, and getVerseByReference converts it to the libro id
				// used by versiculos. The previous verse's cursor is closed first.
				if (verseCursor != null) {
					verseCursor.close();
				}
				verseCursor = getVerseByReference(book_number, chapter, verse);
				int Id = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("_id"));
				int numero = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("numero"));
				int capitulo = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("capitulo"));
				int libro = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("libro"));
				String texto = verseCursor.getString(verseCursor.getColumnIndexOrThrow("texto"));
				int bis = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("bis"));
				int mark = verseCursor.getInt(verseCursor.getColumnIndexOrThrow("mark"));
				notes = c.getString(c.getColumnIndexOrThrow("text"));
				String when = appUtils.formatDate(c.getString(c.getColumnIndexOrThrow("date")));
				// The formatted date is wrapped in parentheses before it goes into the date
				// column.
				String wholeDate = "(" + when + ")";
				matrixCursor.addRow(new Object[]{Id, numero, capitulo, libro, texto, bis, mark, notes, wholeDate});
				c.moveToNext();
			}
			c.close();
		}
		if (verseCursor != null) {
			verseCursor.close();
		}
		return matrixCursor;
	}

	public String getNoteText(int book_number, int chapter, int verse) {
		String text = null;
		Cursor c = database.rawQuery("SELECT _id,text,date FROM notas WHERE book_number = " + book_number +
				" AND chapter = " + chapter + " AND verse = " + verse, null);
		if (c != null) {
			if (c.moveToFirst()) {
				// Packs three fields as "text|date|_id", so a note "Pray" with _id 7 gives
				// "Pray|<date>|7". A caller that splits on "|" will misread text that itself
				// contains "|". Returns null when there is no note.
				text = c.getString(1) + "|" + c.getString(2) + "|" + c.getString(0);
			}
			c.close();
		}
		return text;
	}

	/**
	 * Takes the notas _id, as returned by getNoteId or the last field of getNoteText.
	 */
	public void deleteNote(int id) {
		try {
			database.beginTransaction();
			database.delete("notas", "_id = " + id, null);
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
	}

	public boolean toggleBis(String id) {
		// Reads the current state first and writes its opposite, returning the new state. An
		// unknown id reads as not bookmarked, writes to no rows and still returns true.
		boolean bookmarked = !isBookmarked(id);
		ContentValues values = new ContentValues();
		if (bookmarked) {
			values.put("bis", "1");
		} else {
			values.put("bis", "0");
		}
		try {
			database.beginTransaction();
			database.update("versiculos", values, "_id = ?", new String[]{id});
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		return bookmarked;
	}

	public boolean isBookmarked(String Id) {
		boolean bookmarked = false;
		String[] columns = new String[]{"bis"};
		Cursor c = database.query("versiculos", columns, "_id = ?", new String[]{Id},
				null, null, null);
		if (c != null && c.moveToFirst()) {
			// bis is compared as the string "1", so only that exact value counts as bookmarked.
			if (c.getString(0).equals("1")) {
				bookmarked = true;
			}
		}
		if (c != null) {
			c.close();
		}
		return bookmarked;
	}

	public boolean toggleMark(String id, int color) {
		ContentValues values = new ContentValues();
		// Marking stores the given colour and unmarking stores 0, so passing a colour of 0 leaves
		// the verse reading as unmarked.
		boolean marked = !isMarked(id);
		if (marked) {
			values.put("mark", color);
		} else {
			values.put("mark", "0");
		}
		try {
			database.beginTransaction();
			database.update("versiculos", values, "_id = ?", new String[]{id});
			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		return marked;
	}

	public Cursor getMarkedVerses() {
		String[] columns = new String[]{
				"_id", "numero", "capitulo",
				"libro", "texto", "bis", "mark"
		};
		// Any nonzero mark, such as a stored colour, counts as marked.
		Cursor c = database.query("versiculos", columns, "mark != 0", null,
				null, null, null);
		if (c != null) {
			c.moveToFirst();
		}
		return c;
	}

	public boolean isMarked(String Id) {
		boolean marked = false;
		String[] columns = new String[]{"mark"};
		Cursor c = database.query("versiculos", columns, "_id = ?", new String[]{Id},
				null, null, null);
		if (c != null && c.moveToFirst()) {
			// Any value other than the string "0" counts as marked.
			if (!c.getString(0).equals("0")) {
				marked = true;
			}
		}
		if (c != null) {
			c.close();
		}
		return marked;
	}

	public boolean isOpen() {
		if (database != null) {
			return database.isOpen();
		} else {
			return false;
		}
	}

	public void openDatabase() {
		// Reference-counted open: the call that raises the count from 0 to 1 opens the file, as does
		// any call that finds it missing or closed, and releaseDatabase closes it only when the
		// count drops back to 0. Each openDatabase must therefore be paired with one
		// releaseDatabase, or the handle stays open.
		if (openCount.incrementAndGet() == 1 || database == null || !database.isOpen()) {
			try {
				database = SQLiteDatabase.openDatabase(context.getDatabasePath("bible.db").getPath(),
						null, SQLiteDatabase.OPEN_READWRITE);
				// WAL lets readers continue while one writer commits. If the open throws, the
				// count has already been raised, so the caller still owes a releaseDatabase.
				database.execSQL("PRAGMA journal_mode=WAL;");
			} catch (SQLiteException e) {
				analytics.trackEvent(context, "DB Helper", "Open db", "Error: " + e);
			}
		}
	}

	public int getNoteId(int book_number, int chapter, int verse) {
		// 0 means there is no note for the verse; saveNote uses it to choose between insert and
		// update.
		int id = 0;
		Cursor c = database.rawQuery("SELECT _id FROM notas WHERE book_number = " + book_number +
				" AND chapter = " + chapter + " AND verse = " + verse, null);
		if (c != null) {
			if (c.moveToFirst()) {
				id = c.getInt(0);
			}
			c.close();
		}
		return id;
	}

	/**
	 * Returns the subheading (cabezal) stored for the given verse, or null if
	 * there is none. The cabezales table is created first if it is missing.
	 */
	public String getSubheading(int book_number, int chapter, int verse) {
		String heading = null;
		// Creating the table when it is missing makes lookups on a file without cabezales return
		// null rather than throw, but it needs the handle to be writable.
		database.execSQL("CREATE TABLE IF NOT EXISTS cabezales (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number int(11) NOT NULL, " +
				"chapter int(11) NOT NULL, verse int(11) NOT NULL, subheading text NOT NULL);");
		Cursor c = database.rawQuery("SELECT subheading FROM cabezales WHERE book_number = " +
				book_number + " AND chapter = " + chapter + " AND verse = " + verse, null);
		if (c != null) {
			if (c.moveToFirst()) {
				heading = appUtils.decodeText(c.getString(0), AppGlobals.textKey);
			}
			c.close();
		}
		return heading;
	}

	public String getCommentary(int book_number, int chapter, int verse) {
		String comentario = null;
		// Unlike cabezales, this table is only checked, never created. The lookup matches only a
		// commentary's starting chapter and verse, so a verse inside a range but not at its start
		// gets null.
		boolean exists = tableExists(database, "comentarios");
		if (exists) {
			Cursor c = database.rawQuery("SELECT text FROM comentarios WHERE book_number = " +
					book_number + " AND chapter_number_from = " + chapter + " AND verse_number_from = " + verse, null);
			if (c != null) {
				if (c.moveToFirst()) {
					comentario = appUtils.decodeText(c.getString(0), AppGlobals.textKey);
				}
				c.close();
			}
		}
		return comentario;
	}

	/**
	 * Returns numero, libro id, capitulo, book name and decoded text, in that order, or an empty
	 * list. When the flag is unset or the bless table is missing, the only step is
	 * runBlessUpgrade, run when the table is absent. The list is then empty, including the case
	 * where the table exists but the flag is unset.
	 */
	public ArrayList<String> getBlessing() {
		ArrayList<String> values = new ArrayList<>();
		upgraded = prefs.getBoolean("isUpgraded", false);
		if (database != null) {
			if (upgraded && tableExists(database, "bless")) {
				int book_number, chapter, verse;
				try {
					Cursor c = null;
					// Picks among the rows with the lowest sent count, at random among ties. With
					// counts 0, 0 and 1, one of the two 0 rows is chosen; it rises to 1, so the
					// other 0 row comes next.
					Cursor data = database.rawQuery("SELECT * FROM bless ORDER BY sent ASC, RANDOM() ASC LIMIT 1", null);
					if (data != null) {
						if (data.moveToFirst()) {
							// Columns are read by position, following the CREATE TABLE in
							// runBlessUpgrade: 0 id, 1 book, 2 chapter, 3 verse, 4 sent.
							book_number = data.getInt(1);
							chapter = data.getInt(2);
							verse = data.getInt(3);
							c = getVerseByReference(book_number, chapter, verse);
							if (c != null) {
								if (c.moveToFirst()) {
									values.add(c.getString(c.getColumnIndexOrThrow("numero")));
									values.add(c.getString(c.getColumnIndexOrThrow("libro")));
									values.add(c.getString(c.getColumnIndexOrThrow("capitulo")));
									values.add(getBookName(Integer.parseInt(c.getString(c.getColumnIndexOrThrow("libro")))));
									values.add(appUtils.decodeText(c.getString(c.getColumnIndexOrThrow("texto")), AppGlobals.textKey));
									ContentValues args = new ContentValues();
									// Raising sent after each use rotates the picks through every
									// row before any row is repeated.
									args.put("sent", data.getInt(4) + 1);
									String[] index = new String[]{String.valueOf(data.getInt(0))};
									try {
										database.beginTransaction();
										database.update("bless", args, "id=?", index);
										database.setTransactionSuccessful();
									} finally {
										database.endTransaction();
									}
								}
							}
						}
					}
					if (c != null) {
						c.close();
					}
					if (data != null) {
						data.close();
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				// Retries by recursion while the list is empty. The counter is global and not
				// reset in this class, so at most nine retries happen across all calls.
				if (values.isEmpty() && ++AppGlobals.blessingAttempts < 10) {
					values = getBlessing();
				}
			} else {
				if (!tableExists(database, "bless")) {
					runBlessUpgrade();
				}
			}
		}
		return values;
	}

	public void saveNote(int book_number, int chapter, int verse, String text) {
		// Stores the save time in local time; the same book/chapter/verse key either inserts a new
		// note or updates the existing one.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		int noteId = getNoteId(book_number, chapter, verse);
		ContentValues values = new ContentValues();
		values.put("book_number", book_number);
		values.put("chapter", chapter);
		values.put("verse", verse);
		values.put("text", text);
		values.put("date", dateFormat.format(date));
		if (noteId == 0) {
			try {
				database.beginTransaction();
				database.insert("notas", null, values);
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		} else {
			try {
				database.beginTransaction();
				database.update("notas", values, "_id = " + noteId, null);
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
		}
	}

	public void ensureDatabase() {
		// databaseExists opens and stamps the file as a side effect. When work is needed,
		// databaseReady stays unset until InitTask's onPostExecute runs on the main thread.
		if (!databaseExists() || !upgraded) {
			new InitTask(this).execute();
		} else {
			prefs.edit().putBoolean("ngxznkLepers", true).apply();
			AppGlobals.databaseReady = true;
		}
	}

	public void releaseDatabase() {
		// The handle is closed only when the last outstanding open is released.
		if (openCount.decrementAndGet() == 0 && database != null) {
			database.close();
		}
	}

	/**
	 * Closes the handle whatever openCount holds, and leaves the count unchanged.
	 */
	@Override
	public synchronized void close() {
		if (database != null) {
			database.close();
		}
		super.close();
	}

	private class InitTask extends AsyncTask<Void, Void, Void> {
		InitTask(BibleDatabaseHelper helper) {
			new WeakReference<>(helper);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// A freshly copied file is marked upgraded without running bless.sql. An existing file
			// goes through runBlessUpgrade, which does nothing once the flag is set.
			if (!databaseExists()) {
				copyDatabaseFromAssets();
				prefs.edit().putBoolean("isUpgraded", true).apply();
			} else {
				runBlessUpgrade();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			prefs.edit().putBoolean("ngxznkLepers", true).apply();
			AppGlobals.databaseReady = true;
			// The book total is computed once and cached. A result of 0 leaves it to be recomputed
			// the next time the task runs.
			if (prefs.getInt("bookTotal", 0) == 0) {
				openDatabase();
				prefs.edit().putInt("bookTotal", getBookCount()).apply();
				releaseDatabase();
			}
		}
	}
}
