/*
 * Shows the favourites list. A CursorLoader queries BibleProvider's favoritesUri, and
 * onLoadFinished swaps the result into a VerseCursorAdapter. The adapter's getView decodes each
 * verse, colours the row by its mark and adds commentary and note text. A long press or a row's
 * menu icon opens a context menu; its handler reads the tapped row through the ViewHolder and the
 * cursor, then shares, copies, toggles a favourite, opens a note or changes the highlight.
 * Highlighting takes two steps: showColorSheet saves the verse to SharedPreferences and opens a
 * bottom sheet, and onColorSelected reads those keys back to apply the chosen colour. Favourite
 * and highlight changes end with restartLoader on id 112, so the list re-queries.
 */
package selsatec.bible.free.english.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import adapters.VerseCursorAdapter;
import dialogs.NoteDialog;
import selsatec.bible.free.english.activities.RemoveAdsActivity;
import selsatec.bible.free.english.AppGlobals;
import selsatec.bible.free.english.BaseActivity;
import selsatec.bible.free.english.HomeActivity;
import selsatec.bible.free.english.R;
import selsatec.bible.free.english.support.BibleProvider;
import selsatec.bible.free.english.support.SettingsActivity;
import selsatec.bible.free.english.activities.HighlightsActivity;
import selsatec.bible.free.english.jrdomiz.VerseListActivity;
import selsatec.bible.free.english.jrdomiz.ShareVerseActivity;

/**
 * Acts as its own loader callback. Every initLoader and restartLoader call passes id 112 and this
 * activity, so onCreateLoader, onLoadFinished and onLoaderReset all serve that one query.
 */
public class FavoritesActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Built in onCreate with a null cursor, so it stays empty until onLoadFinished hands it the
	 * loaded cursor.
	 */
	private VerseCursorAdapter cursorAdapter;
	/**
	 * Background for rows whose mark is "0". onCreateContextMenu compares a row's background with
	 * this value to choose the mark item's title.
	 */
	private int defaultColor;
	/**
	 * List position to scroll to after layout, read from the "Ver" extra. Zero, which is also the
	 * default when the extra is absent, means no scroll.
	 */
	private int initialVerse;
	private TextView titleView;
	private ListView listView;
	/**
	 * Shared by getView, onContextItemSelected and onDestroy. Each of them reassigns it from the
	 * adapter before use, so it follows whatever cursor the adapter currently holds.
	 */
	private Cursor cursor;
	/**
	 * Holds the open colour sheet so that onPause, onDestroy and onColorSelected can dismiss it
	 * and clear the field.
	 */
	private BottomSheetDialog bottomSheet;
	/**
	 * Set to this activity in onCreate. It is the LoaderManager owner for restarts, and
	 * showColorSheet checks it so the sheet is not shown while the activity is finishing.
	 */
	private AppCompatActivity loaderOwner;
	private ViewGroup rootView;
	private RelativeLayout loadingLayout;
	/**
	 * Set when a note dialog is opened from this screen. onDestroy then calls
	 * NoteDialog.INSTANCE.clear().
	 */
	private boolean notesChanged;
	/**
	 * Font setting read once in onCreate. onResume turns it into a scale factor.
	 */
	private int fontSize;
	/**
	 * Holder of the row most recently built by getView; onDestroy sets it to null.
	 */
	private VerseCursorAdapter.ViewHolder currentHolder;

	// The columns we are interested in
	String[] fromColumns = { "texto",
							 "numero",
							 "capitulo" };

	// The views the columns are bound to (in the same order)
	int[] toViewIds = { R.id.hypaVyb,
						R.id.xescapBaptize,
						R.id.cwahuiPgot };

	/**
	 * Mostrar bottom sheet de colores
	 * @param id
	 * @param pos
	 * @param prior
	 * @param verse
	 * @param vtext
	 * @param book
	 * @param chapter
	 * @param libro
	 */
	public void showColorSheet(final String id, final int pos, final int prior, final String verse, final String vtext, final String book, final int chapter, final int libro) {
		// Saves the tapped verse to prefs, because onColorSelected runs later from the sheet's
		// layout and only has the clicked view. The keys written here must match the keys it reads
		// back.
		runOnUiThread(new Runnable() {
			// Runs on the UI thread, so the prefs write, the inflation and dialog creation all
			// happen on the main thread whichever thread called showColorSheet.
			@Override
			public void run() {
				SharedPreferences.Editor edit;
				// Grabamos para referencia futura
				edit = prefs.edit();
				// The position saved here is the raw list position, header included.
				// onColorSelected passes it straight to getViewByPosition.
				edit.putString("ver_id_color", id);
				edit.putInt("ver_position_color", pos);
				// prior is the row's current background colour. onColorSelected uses it as the
				// start or end point of the colour animation.
				edit.putInt("ver_prior_color", prior);
				edit.putInt("ver_capitulo", chapter);
				edit.putInt("ver_id_libro", libro);
				edit.putString("xescapBaptizeber", verse);
				edit.putString("ver_text", vtext);
				edit.putString("ver_nombre_libro", book);
				// apply() writes asynchronously, but the in-memory prefs are updated at once, so
				// onColorSelected reads the new values even if the disk write has not finished.
				edit.apply();
				// Pick the layout for the API level
				int fileToLoad = R.layout.mykf_hbjar;
				// Devices at API 21 or above get the alternate sheet layout; older ones keep the
				// first.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					fileToLoad = R.layout.spirit_mat;
				}
				View view = getLayoutInflater().inflate(fileToLoad, null);
				// A new dialog is built on every call and replaces the field, so only the latest
				// sheet can be dismissed through bottomSheet.
				bottomSheet = new BottomSheetDialog(FavoritesActivity.this);
				bottomSheet.setContentView(view);
				// Showing a dialog for an activity that is finishing can fail because its window
				// is going away, so the show is skipped in that case.
				if (loaderOwner != null && !loaderOwner.isFinishing()) {
					bottomSheet.show();
				}
			}
		});
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if (cursorAdapter != null) {
			// swapCursor returns the previous cursor instead of closing it. This method closes it
			// itself, and only when the adapter actually held one.
			Cursor oldCursor = cursorAdapter.swapCursor(null);
			if (oldCursor != null) {
				oldCursor.close();
			}
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The overlay is hidden on every load result, including a null or closed cursor, so the
		// spinner never stays up after a load completes.
		loadingLayout.setVisibility(View.INVISIBLE);
		// A null or already closed cursor is ignored, and the adapter keeps whatever it had
		// before.
		if (data != null && !data.isClosed()) {
			cursorAdapter.swapCursor(data);
			// Zero rows leave the list blank, so a long snackbar with a resource message is shown.
			// Mode 0 is passed through to showSnackbar unchanged.
			if (data.getCount() == 0) {
				String msg = String.valueOf(getResources().getText(R.string.gtdofGva));
				appUtils.showSnackbar(appContext, rootView, msg, "LONG", 0);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
    public boolean onContextItemSelected(MenuItem item) {
    	// info.position counts the header view added in onCreate, so the first verse row is
    	// position 1.
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	int position = info.position;
    	cursor = cursorAdapter.getCursor();
    	// Subtracts one to skip the header. For example, list position 3 maps to cursor row 2. The
    	// later reads of libro and mark rely on the cursor sitting on this row.
    	cursor.moveToPosition(position - 1);
        if (cursor.getCount() != 0 && cursor != null) {
            // Rows are LinearLayouts tagged with their ViewHolder by the adapter. The displayed
            // text is read from those views, not from the cursor.
            LinearLayout parentView = (LinearLayout)info.targetView;
            VerseCursorAdapter.ViewHolder holder = (VerseCursorAdapter.ViewHolder)parentView.getTag();
            TextView verseView = holder.verseNumber;
            TextView textView = holder.verseText;	
            TextView commentaryView = holder.commentary;
            TextView noteView = holder.note;
            TextView chapterView = holder.chapter;
            TextView bookView = holder.bookName;
            // vcap removes the ":" that getView appends to the chapter, so "12:" becomes "12" and
            // Integer.parseInt can read it. id is the adapter row id, which the database calls use
            // as the verse id.
            String libro, id = String.valueOf(info.id), verse = String.valueOf(verseView.getText()), vcap = String.valueOf(chapterView.getText()).replace(":", ""), vtext = String.valueOf(textView.getText()), book = String.valueOf(bookView.getText()), comment = String.valueOf(commentaryView.getText()), note = String.valueOf(noteView.getText());
            // Three share strings are built, one each for the "FB", "Other" and "WA" targets,
            // before the switch. So they exist even for items that never use them.
            String textFB = appUtils.buildShareText(appContext, "FB", book, vcap, verse, vtext);
            String textOther = appUtils.buildShareText(appContext, "Other", book, vcap, verse, vtext);
            String textWA = appUtils.buildShareText(appContext, "WA", book, vcap, verse, vtext);
            switch (item.getItemId()) {
            case R.id.share_as_img:
                if (analyticsTracker != null) {
                    analyticsTracker.trackEvent(appContext, "Chapter", "Menu", "Share with img");
                }
                Intent shareImageIntent;
                // The book id comes from the cursor's libro column, not from the displayed book
                // name. getChapterCount and the b_id extra need that numeric id.
                int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                shareImageIntent=new Intent(appContext, ShareVerseActivity.class);
                shareImageIntent.putExtra("ChapQuant",bibleDatabase.getChapterCount(bookId));
                shareImageIntent.putExtra("v_text", vtext);
                shareImageIntent.putExtra("b_name", book);
                // verse and vcap are parsed from the row's text views. The verse view must
                // therefore hold a plain number, and the chapter must have had its colon removed
                // above.
                shareImageIntent.putExtra("v_number", Integer.parseInt(verse));
                shareImageIntent.putExtra("c_number", Integer.parseInt(vcap));
                shareImageIntent.putExtra("b_id", bookId);
                shareImageIntent.putExtra("imgBg", appUtils.getRandomBackgroundId(appContext));
                shareImageIntent.putExtra("ref", "Verses");
                shareImageIntent.putExtra("from", "verse");
                // Sets the action to the current time in milliseconds, so each launch carries a
                // different action string.
                shareImageIntent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(shareImageIntent);
                return true;
            case R.id.share:
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.wzojurTqgve));
                intent.putExtra(Intent.EXTRA_TEXT, textOther);
                intent.setType("text/plain");
                // Goes through a chooser titled from a resource, so the user picks the receiving
                // app for this plain-text share.
                startActivity(Intent.createChooser(intent, getResources().getString(R.string.fipfPjrq)));
                return true;
            case R.id.whats:
                // Nothing is sent unless the check passes. If that package has no matching
                // activity, the exception is swallowed, and the item still reports true as
                // handled.
                if (appUtils.isWhatsAppInstalled(appContext)) {
                    try {
                        if (analyticsTracker != null) {
                            analyticsTracker.trackEvent(appContext, "Chapter", "Menu", "Whatsapp");
                        }
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setPackage("com.whatsapp");
                        shareIntent.putExtra(Intent.EXTRA_TEXT, textWA);
                        shareIntent.setType("text/plain");
                        startActivity(shareIntent);
                    } catch (android.content.ActivityNotFoundException ex) {
                    }
                }         	
                return true;
            case R.id.face:
                if (analyticsTracker != null) {
                    analyticsTracker.trackEvent(appContext, "Chapter", "Menu", "Facebook");
                }
                // The Facebook share dialog gets the verse as its quote and a store link built
                // from this app's package name. The referrer parameters are already
                // percent-encoded inside the string.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(textFB)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()
                                + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                        .build();
                new ShareDialog(FavoritesActivity.this).show(content);
                return true;
            case R.id.fav:
                // toggleBis's boolean result only chooses which of two resource messages the
                // snackbar shows.
                if (bibleDatabase.toggleBis(id)) {
                    String msg = String.valueOf(getResources().getText(R.string.uuhamNeithe));
                    appUtils.showSnackbar(appContext, rootView, msg, "SHORT", 1);
                } else {
                    String msg = String.valueOf(getResources().getText(R.string.hwhetherYobfu));
                    appUtils.showSnackbar(appContext, rootView, msg, "SHORT", 1);
                }
                // Re-queries the favourites URI so the list picks up the changed state. The loader
                // owner is the activity stored in loaderOwner.
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                return true;
            case R.id.note:
                // Parses the adapter row id as the verse id, so that id must be numeric. The flag
                // makes onDestroy call NoteDialog.INSTANCE.clear().
                NoteDialog.INSTANCE.show(appContext, Integer.parseInt(id), 1);
                notesChanged = true;
                return true;
            case R.id.copy:
                ClipboardManager chipCopy = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (chipCopy != null) {
                    chipCopy.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), textOther));
                    String msg = String.valueOf(getResources().getText(R.string.hbkxUpj));
                    appUtils.showSnackbar(appContext, rootView, msg, "SHORT", 0);
                }
                return true;
            case R.id.copycom:
                // An empty commentary copies nothing and shows no snackbar. onCreateContextMenu
                // also hides this item in that case.
                if (!comment.equals("")) {
                    ClipboardManager chipCopy2 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (chipCopy2 != null) {
                        chipCopy2.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), comment));
                        String msg = String.valueOf(getResources().getText(R.string.hbkxUpj));
                        appUtils.showSnackbar(appContext, rootView, msg, "SHORT", 0);
                    }
                }
                return true;
            // Item added at runtime by onCreateContextMenu with this same id, 7777. It copies the
            // note text shown in the row, which getView cut at the first "|".
            case 7777:
                ClipboardManager chipCopy3 = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (chipCopy3 != null) {
                    chipCopy3.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), note));
                    String msg = String.valueOf(getResources().getText(R.string.hbkxUpj));
                    appUtils.showSnackbar(appContext, rootView, msg, "SHORT", 0);
                }
                return true;
            case R.id.mark:
                // The cast needs the row background to be a solid colour, which getView sets
                // through setBackgroundColor.
                int lastColor = ((ColorDrawable) parentView.getBackground()).getColor();
                String tag = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                libro = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
                int libroId = Integer.parseInt(libro);
                // A mark of "0" means no highlight, so the colour sheet opens to pick one. Any
                // other value clears the mark to 0 and fades the row back to defaultColor.
                if (tag.equals("0")) { //NO ESTA MARCADO ==> colocar marca
                    // Gives showColorSheet everything onColorSelected will need later, including
                    // the raw list position and the row's current colour as the prior colour.
                    showColorSheet(id, position, lastColor, verse, vtext, book, Integer.parseInt(vcap), libroId);
                } else {
                    // Writes mark 0, then animates the row from its current colour to defaultColor
                    // over 300 ms.
                    bibleDatabase.toggleMark(id, 0);
                    appUtils.animateBackground(appContext, parentView, lastColor, defaultColor, 300, 0);
                    String msg = String.valueOf(getResources().getText(R.string.bnazaretEjp));
                    appUtils.showSnackbar(appContext, rootView, msg, "SHORT", 3);
                }
                // Runs in both branches. When the sheet was opened, the list reloads before a
                // colour is chosen, and onColorSelected restarts the loader again afterwards.
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                return true;
            default:
                // Items this switch does not handle are passed on to the base class.
                return super.onContextItemSelected(item);
            }
        }
        return super.onContextItemSelected(item);
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.thd_gospel);
		// Resets a counter shared through AppGlobals.
		AppGlobals.screenCounter = 0;
		loaderOwner = this;
		appUtils.applyWindowStyle(appContext, getWindow());
        // Setup action bar
        ActionBar ab = getSupportActionBar();
        if(ab != null){
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            // Set custom view
            LayoutInflater inflater = LayoutInflater.from(this);
            View v = inflater.inflate(R.layout.uzc_spoken, null);
            titleView = v.findViewById(R.id.yrwbTijqd);
            ab.setCustomView(v);
            // Show the custom view
            ab.setDisplayShowCustomEnabled(true);
        }

		if (analyticsTracker != null) {
			analyticsTracker.trackScreen(this, "Favorites");
		}
		titleView.setText(getResources().getString(R.string.xvcbrLazar));
		// The default font size comes from a string resource parsed as an int, so that resource
		// must hold digits.
		fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.gapostleYoung)));
		// getView decodes each verse with this key, so it must be set before the adapter renders
		// any rows.
		AppGlobals.textKey = prefs.getString("zosmcGuoir", "DEFAULT");
		// Starts the favourites query with forceLoad so it runs now, before the views below exist.
		// onLoadFinished uses loadingLayout, rootView and cursorAdapter, which are all assigned
		// later in this method.
		LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
		// getColor(int) without a theme; this value is also the overlay background below.
		defaultColor = getResources().getColor(R.color.tagevkBuqa);
		rootView = findViewById(android.R.id.content);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt returns 0 when "Ver" is missing, which leaves initialVerse at its no-scroll
			// value.
			initialVerse = extras.getInt("Ver");
		}
		listView = findViewById(R.id.svaboOva);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		// Create a new ProgressBar and style it as a loader
		loadingLayout = new RelativeLayout(this);
		// The overlay uses the same colour resource as defaultColor, so it blends with unmarked
		// rows while it covers the content.
		loadingLayout.setBackgroundColor(getResources().getColor(R.color.tagevkBuqa));
		ProgressBar pbar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
	    ViewGroup.LayoutParams lparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	    pbar.setLayoutParams(lparams);
	    pbar.setIndeterminate(true);
	    // The spinner also serves as the list's empty view, so the list shows it whenever it has
	    // no rows.
	    listView.setEmptyView(pbar);

	    // Must add the ProgressBar to the layout
	    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
	    params.addRule(RelativeLayout.CENTER_IN_PARENT);
	    loadingLayout.addView(pbar, params);
	    // android.R.id.content is the activity's content frame. Adding the overlay last draws it
	    // on top of the layout until onLoadFinished hides it.
	    rootView.addView(loadingLayout);

	    // Creamos una cabecera para el listview que vamos a utilizar como contexto de los marcadores
		TextView headerText = new TextView(this);
        String markTitle = getResources().getString(R.string.xvcbrLazar);
	    headerText.setText(markTitle);
	    headerText.setTextSize(34);
	    headerText.setTextColor(getResources().getColor(R.color.pofgBrqse));
	    headerText.setPadding(appUtils.dpToPx(appContext, 15), appUtils.dpToPx(appContext, 15), 0, appUtils.dpToPx(appContext, 15));
	    headerText.setGravity(Gravity.START); //left
	    // A TextView that has not been added anywhere has no layout params, so the else branch
	    // usually supplies AbsListView params, the type ListView uses for its children.
	    AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) headerText.getLayoutParams();
	    if (layoutParams != null) {
	        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
	        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
	    } else {
	        layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	    }
	    headerText.setLayoutParams(layoutParams);
	    // The header cannot be selected and takes list position 0. This shift is why
	    // onContextItemSelected subtracts one before moving the cursor.
	    listView.addHeaderView(headerText, null, false);

	    // Four columns map to three views in order: texto, numero and capitulo. The adapter starts
	    // with a null cursor and gets its data through swapCursor in onLoadFinished.
	    cursorAdapter = new VerseCursorAdapter(this, R.layout.uabjz_rxbpt, null, fromColumns, toViewIds, 0, 0) {

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// Refreshes the shared cursor field. super.getView binds this row, and the
					// mark and libro reads below depend on the cursor then being on this row's
					// position.
					cursor = getCursor();
					View row = super.getView(position, convertView, parent);
					// The holder comes from the row's tag; each row must carry a
					// VerseCursorAdapter.ViewHolder.
					currentHolder = (VerseCursorAdapter.ViewHolder)row.getTag();
					TextView textView = currentHolder.verseText;
					TextView verseView = currentHolder.verseNumber;
					TextView chapterView = currentHolder.chapter;
					TextView bookView = currentHolder.bookName;
					TextView commentaryView = currentHolder.commentary;
					TextView noteView = currentHolder.note;
					ImageView menuIcon = currentHolder.optionsButton;
					ImageView shareIcon = currentHolder.shareButton;
					// Chapter and verse are read from the views super.getView just bound, before
					// the ":" suffix is added below. So "7" here is shown as "7:".
					String vcap = chapterView.getText().toString();
					String vnumber = verseView.getText().toString();
					// The stored verse text is decoded with the shared key and then rendered as
					// HTML a few lines below.
					String vtext = appUtils.decodeText(textView.getText().toString(), AppGlobals.textKey);
					String tag = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
					//Extraemos datos para la actualización de los controles
					int chapter = Integer.parseInt(vcap);
					int verse = Integer.parseInt(vnumber);
					String lib = cursor.getString(cursor.getColumnIndexOrThrow("libro"));
					int bookId = Integer.parseInt(lib);
					// The commentary and note lookups take a book number, which is mapped from the
					// libro id. The display name and the reader also use the raw id.
					int bookNumber = bibleDatabase.getBookNumber(bookId);
					String book = bibleDatabase.getBookName(bookId);
					textView.setText(Html.fromHtml(vtext));
					bookView.setText(book);
					chapterView.setText(String.format("%s:", vcap));
					// The numeric mark selects a colour name through getColorName. The string "0"
					// is the unmarked case handled first.
					int marcador = Integer.parseInt(tag);
					if (tag.equals("0")) {
						row.setBackgroundColor(defaultColor);
						shareIcon.setColorFilter(appContext.getResources().getColor(R.color.kjnxPqayh));
						menuIcon.setColorFilter(appContext.getResources().getColor(R.color.pofgBrqse));
						chapterView.setTextColor(appContext.getResources().getColor(R.color.kghiysEither));
						verseView.setTextColor(appContext.getResources().getColor(R.color.kghiysEither));
						bookView.setTextColor(appContext.getResources().getColor(R.color.kghiysEither));
					} else {
						row.setBackgroundColor(appUtils.resolveColor(appContext,  appUtils.getColorName(marcador)));
						// Marked rows get alternate icon and text colours only when the saved
						// modType is MODE_NIGHT_YES. Otherwise they keep whatever colours the view
						// already had.
						if(prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES){
							shareIcon.setColorFilter(appContext.getResources().getColor(R.color.kghiysEither));
							menuIcon.setColorFilter(appContext.getResources().getColor(R.color.esightJvitm));
							chapterView.setTextColor(appContext.getResources().getColor(R.color.esightJvitm));
							verseView.setTextColor(appContext.getResources().getColor(R.color.esightJvitm));
							bookView.setTextColor(appContext.getResources().getColor(R.color.esightJvitm));
						}
					}
					//Si se ha configurado la opcion de mostrar los comentarios
					String mostrarComentario = getResources().getString(R.string.psytjIafsc);
					// Commentary display is switched by a string resource holding "1". It is
					// looked up per row by book number, chapter and verse.
					if (mostrarComentario.equals("1")) {
						//Obtenemos los comentarios de la DB
						String comentario = bibleDatabase.getCommentary(bookNumber, chapter, verse);
						if (comentario != null) {
							commentaryView.setVisibility(View.VISIBLE);
							commentaryView.setText(Html.fromHtml(comentario));
						} else {
							commentaryView.setVisibility(View.GONE);
							// Clearing the text matters for recycled rows and for the context
							// menu, which hides its copy-commentary item when this text is empty.
							commentaryView.setText("");
						}
					} else {
						commentaryView.setVisibility(View.GONE);
						commentaryView.setText("");
					}
					//Si se ha configurado la opcion de mostrar las notas
					String mostrarNota = getResources().getString(R.string.lyhjsSvyo);
					if (mostrarNota.equals("1")) {
						//Obtenemos las notas de la DB
						String nota = bibleDatabase.getNoteText(bookNumber, chapter, verse);
						if (nota != null) {
							noteView.setVisibility(View.VISIBLE);
							// Only the part before the first "|" is shown. For example,
							// "first|second" displays "first", and a note without "|" displays
							// whole.
							noteView.setText(nota.split("\\|")[0]);
						} else {
							noteView.setVisibility(View.GONE);
							noteView.setText("");
						}
					} else {
						noteView.setVisibility(View.GONE);
					}
					// A fresh listener is set on every bind. It captures this row's values, so a
					// recycled view always opens the verse it currently shows.
					row.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View rowView) {
							// Opens the reader at this verse, passing the book's chapter count
							// from the database.
							appUtils.openVerseReader(appContext, book, chapter, bookId, verse, bibleDatabase.getChapterCount(bookId), 0);
						}
					});
					menuIcon.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							// Opens the same menu a long press would, built from this icon's
							// position in the list.
							openContextMenu(view);
						}
					});
					shareIcon.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							// The share text is built at click time from the decoded verse
							// captured at bind.
							String textFB = appUtils.buildShareText(appContext, "FB", book, vcap, vnumber, vtext);
                            if (analyticsTracker != null) {
                                analyticsTracker.trackEvent(appContext, "Verse", "Menu", "Facebook");
                            }
                            ShareLinkContent content = new ShareLinkContent.Builder()
                                    .setQuote(textFB)
                                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id="
                                            + getPackageName()
                                            + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"
                                            + getPackageName()))
                                    .build();
                            new ShareDialog(FavoritesActivity.this).show(content);
						}
					});
					return row;
				}
			};

	    // Registering the list makes a long press on any row call onCreateContextMenu.
	    registerForContextMenu(listView);
	    listView.setAdapter(cursorAdapter);
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        @Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            view.setSelected(true);
				// A tap marks the row selected and re-runs the favourites query.
				LoaderManager.getInstance(loaderOwner).restartLoader(112, null, FavoritesActivity.this);
	        }
	    });
	    if (initialVerse != 0) {
	    	// Posted so the selection runs after the list has been laid out. initialVerse is used
	    	// as a raw list position, header included.
	    	listView.post(new Runnable() {
	    		@Override
	    		public void run() {
	    			listView.setSelection(initialVerse);
	    		}
	    	});
	    }
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Inflates the full item set, then hides or retitles items to match the pressed row.
		getMenuInflater().inflate(R.menu.written_solomon, menu);
		MenuItem favItem = menu.findItem(R.id.fav);
		MenuItem markItem = menu.findItem(R.id.mark);
        MenuItem whatsItem = menu.findItem(R.id.whats);
        MenuItem noteItem = menu.findItem(R.id.note);
        MenuItem copyCommentaryItem = menu.findItem(R.id.copycom);
        MenuItem listenItem = menu.findItem(R.id.listen);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout parentView = (LinearLayout)info.targetView;
        // Reads commentary and note from the row's views, so the menu reflects what getView
        // displayed.
        VerseCursorAdapter.ViewHolder holder = (VerseCursorAdapter.ViewHolder)parentView.getTag();
        TextView commentaryView = holder.commentary;
        TextView noteView = holder.note;
        String id = String.valueOf(info.id), comment = String.valueOf(commentaryView.getText()), note = String.valueOf(noteView.getText());
        // The listen item is always hidden on this screen.
        listenItem.setVisible(false);
        //Si se ha configurado la opcion de mostrar los comentarios
        String mostrarComentario = getResources().getString(R.string.psytjIafsc);
        if (mostrarComentario.equals("0")) {
            copyCommentaryItem.setVisible(false);
        }
        // Copy-commentary is also hidden when the commentary is empty or equals a specific
        // resource string.
        if (comment.equals("") || comment.contentEquals(appContext.getResources().getText(R.string.hbkxUpj))) {
            copyCommentaryItem.setVisible(false);
        }
        //Si se ha configurado la opcion de mostrar las notas
        String mostrarNota = getResources().getString(R.string.lyhjsSvyo);
        if (mostrarNota.equals("0")) {
            noteItem.setVisible(false);
        } else {
            // With notes enabled, a row showing a real note renames the note item and adds item
            // 7777, at order 9, to copy that note. onContextItemSelected handles that id.
            if (!note.equals("") && !note.contentEquals(appContext.getResources().getText(R.string.nassemQhtgf))) {
                noteItem.setTitle(getResources().getText(R.string.wdjmsWcxzk));
                menu.add(Menu.NONE,7777,9,appContext.getResources().getText(R.string.cfqdPatien));
            }
        }
		//Whatsapp
		whatsItem.setVisible(appUtils.isWhatsAppInstalled(appContext));

		// A bookmarked verse swaps the favourite item's title; others keep the inflated title.
		if(bibleDatabase.isBookmarked(id)){
            favItem.setTitle(getResources().getText(R.string.hkbfagNtzsy));
		}
		Drawable background = parentView.getBackground();
		// Same solid-background rule as in onContextItemSelected. The defaultColor background
		// marks an unmarked row and picks the "mark" title.
		int color = ((ColorDrawable)background).getColor();
		// The exact int comparison only matches a row drawn with defaultColor. Any other colour,
		// including one caught mid-animation, gets the second title.
		if (color == defaultColor) {
			markItem.setTitle(getResources().getText(R.string.xhpdHup));
		}else{
			markItem.setTitle(getResources().getText(R.string.dsroBom));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        // Group dividers are enabled before inflating, so the menu's groups render with
        // separators.
        MenuCompat.setGroupDividerEnabled(menu, true);
        getMenuInflater().inflate(R.menu.itnak_phgbz, menu);
		MenuItem menuFav = menu.findItem(R.id.menu_fav);
		MenuItem menuStore = menu.findItem(R.id.menu_store);
		MenuItem menuVideo = menu.findItem(R.id.menu_video);
		// Store and video entries stay visible only when isFeatureEnabled returns true for their
		// keys.
		if (!appUtils.isFeatureEnabled(appContext, "str")) {
			menuStore.setVisible(false);
		}
		if (!appUtils.isFeatureEnabled(appContext, "vid")) {
			menuVideo.setVisible(false);
		}
		// The favourites entry is always hidden on this screen.
		menuFav.setVisible(false);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The adapter drops its cursor first. Then the shared field, which holds the adapter's
		// cursor as of its last refresh, is closed.
		if (cursorAdapter != null) {
			cursorAdapter.swapCursor(null);
		}
		if (cursor != null) {
			cursor.close();
		}
		if (listView != null) {
			listView.setAdapter(null);
		}
		if (currentHolder != null) {
			currentHolder = null;
		}
		// The note cache is cleared only if a note dialog was opened from this screen.
		if (notesChanged) {
            NoteDialog.INSTANCE.clear();
		}
		if (bottomSheet != null) {
			// The sheet is dismissed and cancelled, and the field is set to null so later calls
			// see no sheet.
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;
	    int id = item.getItemId();
		// Each branch either sets an intent, which the single startActivity at the end launches,
		// or returns early.
		if (id == R.id.menu_notes) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Fav menu", "Click", "Notes");
            }
			intent = new Intent(this, VerseListActivity.class);
		}else if (id == R.id.menu_high) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Fav menu", "Click", "Marked");
            }
            intent = new Intent(this, HighlightsActivity.class);
	    } else if (id == R.id.menu_feedback) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Fav menu", "Click", "Feedback");
            }
            Intent i = new Intent(Intent.ACTION_SEND);
	    	// The recipient comes from a resource. The message/rfc822 type is the conventional
	    	// type for email, and the chooser lists apps that accept it.
	    	i.putExtra(Intent.EXTRA_EMAIL, new String[] { getResources().getString(R.string.wwitnessFcsqb) });
		    i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.cfytdSemyz) + ": " + getPackageName());
            i.setType("message/rfc822");
			intent = Intent.createChooser(i, getResources().getString(R.string.ocjsavEyqpa));
	    } else if (id == R.id.menu_settings) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Fav menu", "Click", "Settings");
            }
			intent = new Intent(this, SettingsActivity.class);
		}else if (id == R.id.menu_store) {
			if (analyticsTracker != null) {
				analyticsTracker.trackEvent(appContext, "Fav menu", "Click", "Store");
			}
			appUtils.openFeature(appContext, "str");
			return true;
		}else if (id == R.id.menu_video) {
			if (analyticsTracker != null) {
				analyticsTracker.trackEvent(appContext, "Fav menu", "Click", "Video");
			}
			appUtils.openFeature(appContext, "vid");
			return true;
		}else if (id == R.id.menu_ads) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Fav menu", "Click", "Remove ads");
            }
			String version = appContext.getResources().getString(R.string.wnothinCbesn);
			String appId = appContext.getResources().getString(R.string.jfailingVcj);
			// If either resource string is empty, no screen opens and the item is still reported
			// as handled.
			if (version.equals("") || appId.equals("")) return true;
			intent = new Intent(this, RemoveAdsActivity.class);
	    } else if (id == R.id.menu_home) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Fav menu", "Click", "Home");
            }
	    	intent = new Intent(this, HomeActivity.class);
	    } else if (id == android.R.id.home) {
            // Up navigation behaves like Back, then the item is still passed to the base class.
            onBackPressed();
            return super.onOptionsItemSelected(item);
	    } else {
	        return super.onOptionsItemSelected(item);
	    }
		if (intent != null) {
			startActivity(intent);
		}
	    return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// The sheet is closed on pause, so returning to the screen never shows a stale sheet whose
		// prefs keys may have changed.
		if (bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Builds the scale from the font setting: fontSize 2 gives "1.2f", and 15 gives "1.15f".
		// Float.parseFloat accepts the trailing f.
		String result = "1." + fontSize + "f";
		appUtils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(result));

        // Reset the stored extra data
        prefs.edit().putString("ExtraData", "").apply();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Ignores id and args. No projection, selection or sort order is given, so the provider
		// returns its default columns and order for the favourites URI.
		Uri uri = BibleProvider.getInstance().favoritesUri;
		return new CursorLoader(appContext, uri, null, null, null, null);
	}

	public void onColorSelected(View view) {
		// The sheet is closed before the choice is handled, so one pick closes it whatever the
		// button.
		if (bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}
		// Reads back the keys showColorSheet wrote. If they are missing, the defaults are verse id
		// "1", position 0 and defaultColor as the prior colour.
		String verseId = prefs.getString("ver_id_color", "1");
		String number = prefs.getString("xescapBaptizeber", "1");
		String text = prefs.getString("ver_text", "");
		String book = prefs.getString("ver_nombre_libro", "");
		int position = prefs.getInt("ver_position_color",0);
		int priorColor = prefs.getInt("ver_prior_color", defaultColor);
		int chapter = prefs.getInt("ver_capitulo", 0);
		int libro = prefs.getInt("ver_id_libro", 0);
		// position is the list position saved from the context menu, header included, which is
		// what getViewByPosition receives.
		View verseView = appUtils.getViewByPosition(position, listView);
		// The "Other" share text is rebuilt from the saved values, with the chapter turned back
		// into a string.
		String textOther = appUtils.buildShareText(appContext, "Other", book, String.valueOf(chapter), number, text);
        // Unknown view ids fall through the switch and reach only the selection and reload at the
        // end.
        switch (view.getId()) {
            case R.id.snfbaAfkj:
                if (analyticsTracker != null) {
                    analyticsTracker.trackEvent(appContext, "Chapter", "Bottom menu", "Favorites");
                }
                if (bibleDatabase.toggleBis(verseId)) {
                    String msg = String.valueOf(getResources().getText(R.string.uuhamNeithe));
                    appUtils.showSnackbar(appContext, rootView, msg, "SHORT", 1);
                } else {
                    String msg = String.valueOf(getResources().getText(R.string.hwhetherYobfu));
                    appUtils.showSnackbar(appContext, rootView, msg, "SHORT", 1);
                }
                break;
            case R.id.nwroughIch:
                if (analyticsTracker != null) {
                    analyticsTracker.trackEvent(appContext, "Chapter", "Menu", "Copy");
                }
                ClipboardManager chipCopy = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (chipCopy != null) {
                    chipCopy.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), text));
                    String msg = String.valueOf(getResources().getText(R.string.hbkxUpj));
                    appUtils.showSnackbar(appContext, rootView, msg, "SHORT", 0);
                }
                break;
            case R.id.vnfhIhv:
				if (analyticsTracker != null) {
					analyticsTracker.trackEvent(appContext, "Chapter", "Menu", "Share as img");
				}
				Intent intent;
				intent =new Intent(appContext, ShareVerseActivity.class);
				intent.putExtra("ChapQuant",bibleDatabase.getChapterCount(libro));
				intent.putExtra("v_text", text);
				intent.putExtra("b_name", book);
				// The saved verse number came from the row's text view and must parse as an int
				// here.
				intent.putExtra("v_number", Integer.parseInt(number));
				intent.putExtra("c_number", chapter);
				intent.putExtra("b_id", libro);
				intent.putExtra("imgBg", appUtils.getRandomBackgroundId(appContext));
				intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");
                intent.setAction(Long.toString(System.currentTimeMillis()));
				startActivity(intent);
				break;
            case R.id.tigpucDyw:
                if (analyticsTracker != null) {
                    analyticsTracker.trackEvent(appContext, "Chapter", "Menu", "Share");
                }
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.wzojurTqgve));
                shareIntent.putExtra(Intent.EXTRA_TEXT, textOther);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.fipfPjrq)));
                break;
            case R.id.xsaintsTnseh:
                if (analyticsTracker != null) {
                    analyticsTracker.trackEvent(appContext, "Chapter", "Bottom menu", "Notes");
                }
                // Parses the saved verse id as an int, and sets notesChanged so onDestroy calls
                // NoteDialog.INSTANCE.clear().
                NoteDialog.INSTANCE.show(appContext, Integer.parseInt(verseId), 1);
                notesChanged = true;
                break;
            //Editar el marcador
            case R.id.gray:
                // Each colour case toggles the mark to that colour's code. A false result animates
                // the row from the colour back to the saved prior colour; a true result animates
                // from the prior colour to the new one and shows a snackbar. Every case takes 300
                // ms.
                if(!bibleDatabase.toggleMark(verseId, appUtils.getMarkColor("SoftGray"))){
                    appUtils.animateBackground(appContext, verseView, appUtils.resolveColor(appContext, "SoftGray"), priorColor, 300, 0);
                }else{
                    appUtils.animateBackground(appContext, verseView, priorColor, appUtils.resolveColor(appContext, "SoftGray"), 300, 0);
                    String msg = String.valueOf(getResources().getText(R.string.faoeStb));
                    appUtils.showSnackbar(appContext, rootView, msg, "SHORT", 3);
                }
                break;
            case R.id.blue:
                if(!bibleDatabase.toggleMark(verseId, appUtils.getMarkColor("SoftBlue"))){
                    appUtils.animateBackground(appContext, verseView, appUtils.resolveColor(appContext, "SoftBlue"), priorColor, 300, 0);
                }else{
                    appUtils.animateBackground(appContext, verseView, priorColor, appUtils.resolveColor(appContext, "SoftBlue"), 300, 0);
                    String msg = String.valueOf(getResources().getText(R.string.faoeStb));
                    appUtils.showSnackbar(appContext, rootView, msg, "SHORT", 3);
                }
                break;
            case R.id.pink:
                if(!bibleDatabase.toggleMark(verseId, appUtils.getMarkColor("SoftPink"))){
                    appUtils.animateBackground(appContext, verseView, appUtils.resolveColor(appContext, "SoftPink"), priorColor, 300, 0);
                }else{
                    appUtils.animateBackground(appContext, verseView, priorColor, appUtils.resolveColor(appContext, "SoftPink"), 300, 0);
                    String msg = String.valueOf(getResources().getText(R.string.faoeStb));
                    appUtils.showSnackbar(appContext, rootView, msg, "SHORT", 3);
                }
                break;
            case R.id.skyblue:
                if(!bibleDatabase.toggleMark(verseId, appUtils.getMarkColor("SoftSkyblue"))){
                    appUtils.animateBackground(appContext, verseView, appUtils.resolveColor(appContext, "SoftSkyblue"), priorColor, 300, 0);
                }else{
                    appUtils.animateBackground(appContext, verseView, priorColor, appUtils.resolveColor(appContext, "SoftSkyblue"), 300, 0);
                    String msg = String.valueOf(getResources().getText(R.string.faoeStb));
                    appUtils.showSnackbar(appContext, rootView, msg, "SHORT", 3);
                }
                break;
            case R.id.marineblue:
                if(!bibleDatabase.toggleMark(verseId, appUtils.getMarkColor("SoftMarineblue"))){
                    appUtils.animateBackground(appContext, verseView, appUtils.resolveColor(appContext, "SoftMarineblue"), priorColor, 300, 0);
                }else{
                    appUtils.animateBackground(appContext, verseView, priorColor, appUtils.resolveColor(appContext, "SoftMarineblue"), 300, 0);
                    String msg = String.valueOf(getResources().getText(R.string.faoeStb));
                    appUtils.showSnackbar(appContext, rootView, msg, "SHORT", 3);
                }
                break;
            case R.id.yellow:
                if(!bibleDatabase.toggleMark(verseId, appUtils.getMarkColor("SoftYellow"))){
                    appUtils.animateBackground(appContext, verseView, appUtils.resolveColor(appContext, "SoftYellow"), priorColor, 300, 0);
                }else{
                    appUtils.animateBackground(appContext, verseView, priorColor, appUtils.resolveColor(appContext, "SoftYellow"), 300, 0);
                    String msg = String.valueOf(getResources().getText(R.string.faoeStb));
                    appUtils.showSnackbar(appContext, rootView, msg, "SHORT", 3);
                }
                break;
            case R.id.orange:
                if(!bibleDatabase.toggleMark(verseId, appUtils.getMarkColor("SoftOrange"))){
                    appUtils.animateBackground(appContext, verseView, appUtils.resolveColor(appContext, "SoftOrange"), priorColor, 300, 0);
                }else{
                    appUtils.animateBackground(appContext, verseView, priorColor, appUtils.resolveColor(appContext, "SoftOrange"), 300, 0);
                    String msg = String.valueOf(getResources().getText(R.string.faoeStb));
                    appUtils.showSnackbar(appContext, rootView, msg, "SHORT", 3);
                }
                break;
            case R.id.violet:
                if(!bibleDatabase.toggleMark(verseId, appUtils.getMarkColor("SoftViolet"))){
                    appUtils.animateBackground(appContext, verseView, appUtils.resolveColor(appContext, "SoftViolet"), priorColor, 300, 0);
                }else{
                    appUtils.animateBackground(appContext, verseView, priorColor, appUtils.resolveColor(appContext, "SoftViolet"), 300, 0);
                    String msg = String.valueOf(getResources().getText(R.string.faoeStb));
                    appUtils.showSnackbar(appContext, rootView, msg, "SHORT", 3);
                }
                break;
            case R.id.green:
                if(!bibleDatabase.toggleMark(verseId, appUtils.getMarkColor("SoftGreen"))){
                    appUtils.animateBackground(appContext, verseView, appUtils.resolveColor(appContext, "SoftGreen"), priorColor, 300, 0);
                }else{
                    appUtils.animateBackground(appContext, verseView, priorColor, appUtils.resolveColor(appContext, "SoftGreen"), 300, 0);
                    String msg = String.valueOf(getResources().getText(R.string.faoeStb));
                    appUtils.showSnackbar(appContext, rootView, msg, "SHORT", 3);
                }
                break;
            case R.id.brown:
                if(!bibleDatabase.toggleMark(verseId, appUtils.getMarkColor("SoftBrown"))){
                    appUtils.animateBackground(appContext, verseView, appUtils.resolveColor(appContext, "SoftBrown"), priorColor, 300, 0);
                }else{
                    appUtils.animateBackground(appContext, verseView, priorColor, appUtils.resolveColor(appContext, "SoftBrown"), 300, 0);
                    String msg = String.valueOf(getResources().getText(R.string.faoeStb));
                    appUtils.showSnackbar(appContext, rootView, msg, "SHORT", 3);
                }
                break;
        }
		view.setSelected(true);
		// Re-queries after any choice, so the list redraws rows from the stored marks once the
		// animation has been started.
		LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
	}

}
