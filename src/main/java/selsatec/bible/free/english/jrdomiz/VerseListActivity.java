/*
 * Shows a list of verses with notes in an Android screen, loaded from the provider's notes URI
 * through a CursorLoader with id 112. Each row is decoded, tinted by its mark color, set in italic
 * when its "bis" column is "1", and can show a commentary and the first part of a note. A context
 * menu per row toggles favorites and marks, shares, copies and opens notes. A mark color is picked
 * in a bottom sheet: showMarkSheet saves the row's data to SharedPreferences and onColorSelected
 * reads it back. After any change that alters rows, loader 112 is restarted so the list reloads.
 */
package selsatec.bible.free.english.jrdomiz;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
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

import java.lang.ref.WeakReference;

import adapters.VerseCursorAdapter;
import selsatec.bible.free.english.activities.RemoveAdsActivity;
import selsatec.bible.free.english.AppGlobals;
import selsatec.bible.free.english.BaseActivity;
import selsatec.bible.free.english.HomeActivity;
import selsatec.bible.free.english.R;
import selsatec.bible.free.english.support.BibleProvider;
import selsatec.bible.free.english.support.SettingsActivity;
import dialogs.NoteDialog;
import selsatec.bible.free.english.ui.FavoritesActivity;
import selsatec.bible.free.english.activities.HighlightsActivity;

/**
 * The activity is its own LoaderCallbacks, and every loader call in this class uses id 112, so
 * initLoader in onCreate and each restartLoader afterwards drive the same onCreateLoader,
 * onLoadFinished and onLoaderReset.
 */
@SuppressLint("SetTextI18n")
@SuppressWarnings("deprecation")
public class VerseListActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Built while the activity is constructed, so this Handler uses that thread's looper;
     * onNewIntent posts the delayed snackbar here, and onPause and onDestroy remove it.
     */
    private final WeakHandler handler = new WeakHandler(VerseListActivity.this);
    /**
     * Paired by index with viewIds: column "texto" is bound to the first view id, "numero" to the
     * second, and so on, so both arrays must keep the same length and order.
     */
    String[] columnNames = new String[]{"texto",
            "numero",
            "capitulo",
            "notas",
            "date"};
    int[] viewIds = new int[]{R.id.hypaVyb,
            R.id.xescapBaptize,
            R.id.cwahuiPgot,
            R.id.wgdtSfdm,
            R.id.cusjcvXpva};
    private ListView verseList;
    private VerseCursorAdapter cursorAdapter;
    private TextView titleView;
    /**
     * startVerse is the list position from the "Ver" extra, where 0 means no scroll; fontSize is
     * the stored size digit that onResume turns into a font scale.
     */
    private int startVerse, fontSize;
    private RelativeLayout loadingLayout;
    private int defaultColor;
    private ViewGroup rootView;
    private BottomSheetDialog bottomSheet;
    /**
     * Holder of the row bound most recently in getView; onDestroy sets it back to null.
     */
    private VerseCursorAdapter.ViewHolder currentHolder;
    /**
     * Set once a note dialog has been opened, so onDestroy knows to clear NoteDialog.
     */
    private boolean notesUpdated;
    /**
     * Shared by getView and onContextItemSelected, which both set it to the adapter's current
     * cursor before reading the "mark", "bis" and "libro" columns; onDestroy closes it.
     */
    private Cursor cursor;
    private AppCompatActivity activity;
    /**
     * The last snackbar scheduled by onNewIntent, kept so onPause and onDestroy can cancel it
     * before it runs.
     */
    private Runnable pendingToast;

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (cursorAdapter != null) {
            Cursor oldCursor = cursorAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    /**
     * Saves the tapped verse's id, list position, current background color, chapter, book id,
     * number, text and book name to SharedPreferences, then opens the color sheet; onColorSelected
     * reads these keys back, so the two must use the same key names. Runs on the UI thread because
     * it inflates and shows a dialog.
     */
    public void showMarkSheet(final String verseId, final int position, final int prior_color, final String
            pnumber, final String ptexto, final String pbook_name, final int capitulo, final int bookId) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Remembered for the bottom sheet's click handler
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", verseId);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", prior_color);
                editor.putInt("ver_capitulo", capitulo);
                editor.putInt("ver_id_libro", bookId);
                editor.putString("xescapBaptizeber", pnumber);
                editor.putString("ver_text", ptexto);
                editor.putString("ver_nombre_libro", pbook_name);
                editor.apply();

                int layout;

                // From API 21 the sheet uses one layout and below it another; both are expected to
                // hold the button ids that onColorSelected checks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    layout = R.layout.spirit_mat;
                } else {
                    layout = R.layout.mykf_hbjar;
                }

                @SuppressLint("InflateParams") final View markSheet = getLayoutInflater().inflate(layout, null);

                bottomSheet = new BottomSheetDialog(VerseListActivity.this);
                bottomSheet.setContentView(markSheet);

                // The dialog is shown only while the activity is not finishing; a dialog shown on
                // a finishing activity has no window to attach to.
                if (activity != null && !activity.isFinishing()) {
                    bottomSheet.show();
                }

            }
        });
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        loadingLayout.setVisibility(View.INVISIBLE);

        if (data != null && !data.isClosed()) {
            cursorAdapter.swapCursor(data);

            if (data.getCount() == 0) {
                appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.lrszehWzx)), "LONG", 0);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemId = item.getItemId();
        int position = info.position;
        cursor = cursorAdapter.getCursor();
        // The list has a header view, so cursor rows are one position behind
        cursor.moveToPosition(position - 1);

        if (cursor.getCount() != 0 && cursor != null) {
            LinearLayout infoView = (LinearLayout) info.targetView;
            VerseCursorAdapter.ViewHolder holder = (VerseCursorAdapter.ViewHolder) infoView.getTag();
            TextView vnumberTextView = holder.verseNumber;
            TextView textTextView = holder.verseText;
            TextView comTextView = holder.commentary;
            TextView noteView = holder.note;
            TextView chapterTextView = holder.chapter;
            TextView bookNameView = holder.bookName;
            String verseId = String.valueOf(info.id);
            String vnumber = String.valueOf(vnumberTextView.getText());
            // getView writes the chapter as "12:", so the colon is removed here to get "12" back
            // before the chapter is used in share text or parsed as an int.
            String capitulo = String.valueOf(chapterTextView.getText()).replace(":", "");
            String texto = String.valueOf(textTextView.getText());
            String book_name = String.valueOf(bookNameView.getText());
            String comText = String.valueOf(comTextView.getText());
            String noteText = String.valueOf(noteView.getText());
            // Share text is built three times with different targets ("FB", "Other", "WA"), one
            // per share channel below, because the menu item that will be used is not known until
            // the checks that follow.
            String textFB = appUtils.buildShareText(appContext, "FB", book_name, capitulo, vnumber, texto);
            String textOther = appUtils.buildShareText(appContext, "Other", book_name, capitulo, vnumber, texto);
            String textWA = appUtils.buildShareText(appContext, "WA", book_name, capitulo, vnumber, texto);

            if (menuItemId == R.id.fav) {
                // toggleBis returns true when the verse was added and false when it was removed,
                // and the snackbar message is chosen from that result.
                boolean added = bibleDatabase.toggleBis(verseId);

                if (added) {
                    appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.uuhamNeithe)), "SHORT", 1);
                } else {
                    appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.hwhetherYobfu)), "SHORT", 1);
                }

                // Reloads the list so the row's italic style follows the new "bis" value.
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            }

            if (menuItemId == R.id.share) {

                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.wzojurTqgve));
                share.putExtra(Intent.EXTRA_TEXT, textOther);
                share.setType("text/plain");
                startActivity(Intent.createChooser(share, getResources()
                        .getString(R.string.fipfPjrq)));
                return true;
            }

            if (menuItemId == R.id.whats) {

                // The menu item is already hidden when the app is not installed, and this second
                // check plus the catch of ActivityNotFoundException keep a stale menu from
                // crashing the activity.
                if (appUtils.isWhatsAppInstalled(appContext)) {
                    try {

                        if (analyticsTracker != null) {
                            analyticsTracker.trackEvent(appContext, "Chapter", "Menu", "Whatsapp");
                        }

                        Intent whats = new Intent();
                        whats.setAction(Intent.ACTION_SEND);
                        whats.setPackage("com.whatsapp");
                        whats.putExtra(Intent.EXTRA_TEXT, textWA);
                        whats.setType("text/plain");
                        startActivity(whats);
                    } catch (ActivityNotFoundException ignored) {
                    }
                }

                return true;
            }

            if (menuItemId == R.id.face) {

                if (analyticsTracker != null) {
                    analyticsTracker.trackEvent(appContext, "Chapter", "Menu", "Facebook");
                }

                // The Facebook share dialog gets the verse as a quote and a store link to this
                // app's package, with referrer parameters marking the source as the app and the
                // medium as fb.
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(textFB)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() +
                                "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                        .build();

                ShareDialog shareDialog = new ShareDialog(this);
                shareDialog.show(content);
                return true;
            }

            if (menuItemId == R.id.note) {
                // Opens the note editor for this verse id; notesUpdated makes onDestroy call
                // NoteDialog.clear.
                NoteDialog.INSTANCE.show(appContext, Integer.parseInt(verseId), 2);
                notesUpdated = true;

                return true;
            }

            if (menuItemId == R.id.copy) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), textOther);
                    clipboard.setPrimaryClip(clip);
                    appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.hbkxUpj)), "SHORT", 0);
                }
                return true;
            }

            if (menuItemId == R.id.copycom) {

                // An empty commentary copies nothing, but the item still reports the event as
                // handled.
                if (!comText.equals("")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), comText);
                        clipboard.setPrimaryClip(clip);
                        appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.hbkxUpj)), "SHORT", 0);
                    }
                }

                return true;
            }

            // Copies the note; the item is added in onCreateContextMenu
            if (menuItemId == 7777) {

                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), noteText);
                    clipboard.setPrimaryClip(clip);
                    appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.hbkxUpj)), "SHORT", 0);
                }

                return true;
            }

            if (menuItemId == R.id.mark) {

                // Rows get their color through setBackgroundColor, so the background is a
                // ColorDrawable and its color is the row's current mark or default color.
                int current_color = ((ColorDrawable) infoView.getBackground()).getColor();
                String dbmark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));

                // A mark of "0" means the verse is unmarked, so the color sheet opens; any other
                // mark is cleared at once by writing 0 and fading the row back to defaultColor
                // over 300 ms.
                if (dbmark.equals("0")) {
                    showMarkSheet(verseId, position, current_color, vnumber, texto, book_name, Integer.parseInt(capitulo), bookId);
                } else {
                    bibleDatabase.toggleMark(verseId, 0);
                    appUtils.animateBackground(appContext, infoView, current_color, defaultColor, 300, 0);
                    appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.bnazaretEjp)), "SHORT", 3);

                }

                // Restarts the loader in both branches, so the cursor's "mark" column matches what
                // the row now shows.
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                return true;
            }

            if (menuItemId == R.id.share_as_img) {

                if (analyticsTracker != null) {
                    analyticsTracker.trackEvent(appContext, "Chapter", "Menu", "Share with img");
                }

                // The book id comes from the cursor's "libro" column because the row shows only
                // the book name.
                int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));

                Intent intent = new Intent(appContext, ShareVerseActivity.class);
                intent.putExtra("ChapQuant", bibleDatabase.getChapterCount(bookId));
                intent.putExtra("v_text", texto);
                intent.putExtra("b_name", book_name);
                intent.putExtra("v_number", Integer.parseInt(vnumber));
                intent.putExtra("c_number", Integer.parseInt(capitulo));
                intent.putExtra("b_id", bookId);
                intent.putExtra("imgBg", appUtils.getRandomBackgroundId(appContext));
                intent.putExtra("ref", "Verses");
                intent.putExtra("from", "verse");
                // The current time in milliseconds becomes the intent's action, so each launch
                // carries a different action string.
                intent.setAction(Long.toString(System.currentTimeMillis()));
                startActivity(intent);
                return true;
            }

        }

        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.childr_hqpfx);
        activity = this;
        appUtils.applyWindowStyle(appContext, getWindow());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater mInflater = LayoutInflater.from(this);
            @SuppressLint("InflateParams") View mCustomView = mInflater.inflate(R.layout.uzc_spoken, null);
            titleView = mCustomView.findViewById(R.id.yrwbTijqd);
            actionBar.setCustomView(mCustomView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        AppGlobals.screenCounter = 0;

        if (analyticsTracker != null) {
            analyticsTracker.trackScreen(VerseListActivity.this, "Notes");
        }

        titleView.setText(getResources().getString(R.string.dmzkjeMirac));

        // The default font size comes from a string resource parsed as an int; a non-numeric value
        // would throw here.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.gapostleYoung)));

        // getView passes this key to decodeText for every verse, so it is read before the loader
        // starts.
        AppGlobals.textKey = prefs.getString("zosmcGuoir", "DEFAULT");
        // forceLoad makes the CursorLoader start at once instead of waiting for onStartLoading.
        LoaderManager.getInstance(VerseListActivity.this).initLoader(112, null, this).forceLoad();

        defaultColor = getResources().getColor(R.color.tagevkBuqa);
        rootView = findViewById(android.R.id.content);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Read only when extras exist; without them startVerse stays 0 and no scroll happens.
            startVerse = extras.getInt("Ver");
        }

        verseList = findViewById(R.id.svaboOva);
        verseList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The overlay is added on top of android.R.id.content and stays until onLoadFinished makes
        // it INVISIBLE.
        loadingLayout = new RelativeLayout(this);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.tagevkBuqa));

        ProgressBar progressBar = new ProgressBar(this, null,
                android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // The same progress bar is set as the list's empty view and placed in the overlay,
        // centered through params.
        verseList.setEmptyView(progressBar);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progressBar, params);
        rootView.addView(loadingLayout);

        TextView headerText = new TextView(this);
        headerText.setText(getResources().getString(R.string.dmzkjeMirac));
        headerText.setTextSize(34);
        headerText.setTextColor(getResources().getColor(R.color.pofgBrqse));

        int pad_px = appUtils.dpToPx(appContext, 15);

        headerText.setPadding(pad_px, pad_px, 0, pad_px);
        headerText.setGravity(Gravity.START);

        // A TextView that was just created has no layout params yet, so the else branch normally
        // runs and builds AbsListView params, which ListView needs for header views.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) headerText.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        headerText.setLayoutParams(layoutParams);

        // The header takes list position 0 and is not selectable, so list positions are one ahead
        // of cursor rows; onContextItemSelected subtracts 1 for this.
        verseList.addHeaderView(headerText, null, false);

        // The adapter starts with no cursor and gets one in onLoadFinished;
        // FLAG_REGISTER_CONTENT_OBSERVER lets it react to changes in that cursor.
        cursorAdapter = new VerseCursorAdapter(this, R.layout.inherit_aohi, null,
                columnNames, viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 2) {

            @Override
            public View getView(final int position, final View convertView, ViewGroup parent) {
                // The cursor is read after super.getView, which for a CursorAdapter moves it to
                // this row, so the "mark", "bis" and "libro" values belong to the row being drawn.
                cursor = getCursor();
                View view = super.getView(position, convertView, parent);
                currentHolder = (VerseCursorAdapter.ViewHolder) view.getTag();
                final TextView verseTextField = currentHolder.verseText;
                final TextView vnumberTextView = currentHolder.verseNumber;
                final TextView chapterTextView = currentHolder.chapter;
                final TextView bookNameView = currentHolder.bookName;
                final TextView comTextView = currentHolder.commentary;
                final TextView noteView = currentHolder.note;
                final ImageView verse_options = currentHolder.optionsButton;
                final ImageView verse_share = currentHolder.shareButton;
                // Chapter and verse number are read before this method writes "chapter:" into the
                // view, so parseInt below sees plain digits.
                final String capitulo = chapterTextView.getText().toString();
                final String vnumber = vnumberTextView.getText().toString();
                // The stored verse text is decoded with AppGlobals.textKey and then shown as HTML.
                String decodedText = appUtils.decodeText(verseTextField.getText().toString(),
                        AppGlobals.textKey);
                String dbmark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                String dbBis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));

                final int icapitulo = Integer.parseInt(capitulo);
                final int vnumberi = Integer.parseInt(vnumber);
                int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                int bookNumber = bibleDatabase.getBookNumber(bookId);
                final String book_name = bibleDatabase.getBookName(bookId);

                verseTextField.setText(Html.fromHtml(decodedText));
                bookNameView.setText(book_name);
                chapterTextView.setText(String.format("%s:", capitulo));

                // A mark other than "0" becomes a color name, then a color; for example a mark of
                // 3 gives whatever color name getColorName(3) returns, resolved through
                // resolveColor.
                if (!dbmark.equals("0")) {
                    view.setBackgroundColor(appUtils.resolveColor(appContext, appUtils.getColorName(Integer.parseInt(dbmark))));

                    // Marked rows in night mode get their icons and labels recolored to stay
                    // readable on the mark color; unmarked rows reset to the default colors in the
                    // else branch, which matters because rows are reused.
                    if (prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES) {
                        verse_share.setColorFilter(appContext.getResources().getColor(R.color.kghiysEither));
                        verse_options.setColorFilter(appContext.getResources().getColor(R.color.esightJvitm));
                        chapterTextView.setTextColor(appContext.getResources().getColor(R.color.esightJvitm));
                        vnumberTextView.setTextColor(appContext.getResources().getColor(R.color.esightJvitm));
                        bookNameView.setTextColor(appContext.getResources().getColor(R.color.esightJvitm));
                    }

                } else {
                    view.setBackgroundColor(defaultColor);
                    verse_share.setColorFilter(appContext.getResources().getColor(R.color.kjnxPqayh));
                    verse_options.setColorFilter(appContext.getResources().getColor(R.color.pofgBrqse));
                    chapterTextView.setTextColor(appContext.getResources().getColor(R.color.kghiysEither));
                    vnumberTextView.setTextColor(appContext.getResources().getColor(R.color.kghiysEither));
                    bookNameView.setTextColor(appContext.getResources().getColor(R.color.kghiysEither));
                }

                // Setting the typeface both ways matters because a reused view may still be italic
                // from a row with "bis" set to "1".
                verseTextField.setTypeface(null, dbBis.equals("1") ? Typeface.ITALIC : Typeface.NORMAL);

                // Commentary is looked up only when the string resource psytjIafsc is "1"; in
                // every other case the view is hidden and emptied, and onCreateContextMenu reads
                // that empty text to hide the copy-commentary item.
                if (getResources().getString(R.string.psytjIafsc).equals("1")) {
                    String comText = bibleDatabase.getCommentary(bookNumber,
                            icapitulo, vnumberi);
                    if (comText != null) {
                        comTextView.setVisibility(View.VISIBLE);
                        comTextView.setText(Html.fromHtml(comText));
                    } else {
                        comTextView.setVisibility(View.GONE);
                        comTextView.setText("");
                    }
                } else {
                    comTextView.setVisibility(View.GONE);
                    comTextView.setText("");
                }

                if (getResources().getString(R.string.lyhjsSvyo).equals("1")) {
                    String noteText = bibleDatabase.getNoteText(bookNumber,
                            icapitulo, vnumberi);
                    if (noteText != null) {
                        noteView.setVisibility(View.VISIBLE);
                        // Only the part before the first "|" is shown, in quotes: a note "Pray
                        // daily|extra" is shown as "Pray daily" with quote marks around it.
                        noteView.setText(String.format("\"%s\"", noteText.split("\\|")[0]));
                    } else {
                        noteView.setVisibility(View.GONE);
                    }
                } else {
                    noteView.setVisibility(View.GONE);
                }

                // Tapping a row opens the reader at this verse's book, chapter and number, passing
                // the book's chapter count.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        appUtils.openVerseReader(appContext, book_name, icapitulo, bookId, vnumberi, bibleDatabase.getChapterCount(bookId), 0);
                    }
                });

                verse_options.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The options icon opens the same context menu as a long press; the list
                        // is registered for context menus in onCreate.
                        openContextMenu(v);

                    }
                });

                verse_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The share button builds the Facebook quote from the decoded text, so
                        // HTML tags in the stored text are kept as written in the quote.
                        String fbMsg = appUtils.buildShareText(appContext, "FB", book_name, capitulo, vnumber, decodedText);

                        if (analyticsTracker != null) {
                            analyticsTracker.trackEvent(appContext, "Verse", "Menu", "Facebook");
                        }

                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(fbMsg)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() +
                                        "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();

                        ShareDialog shareDialog = new ShareDialog(VerseListActivity.this);
                        shareDialog.show(content);

                    }
                });
                return view;
            }

        };

        // Long presses on any row now call onCreateContextMenu and then onContextItemSelected.
        registerForContextMenu(verseList);

        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With CHOICE_MODE_SINGLE set, this marks the tapped row as selected; each row
                // also has its own click listener from getView.
                view.setSelected(true);
            }
        });
        verseList.setAdapter(cursorAdapter);

        // setSelection is posted so it runs after the list has its adapter and a layout pass; the
        // position counts the header as 0.
        if (startVerse != 0) {
            verseList.post(new Runnable() {
                @Override
                public void run() {
                    verseList.setSelection(startVerse);
                }
            });
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.written_solomon, menu);

        MenuItem favMenu = menu.findItem(R.id.fav);
        MenuItem markMenu = menu.findItem(R.id.mark);
        MenuItem waMenu = menu.findItem(R.id.whats);
        MenuItem noteMenu = menu.findItem(R.id.note);
        MenuItem copycMenu = menu.findItem(R.id.copycom);
        MenuItem listenMenu = menu.findItem(R.id.listen);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout infoView = (LinearLayout) info.targetView;
        VerseCursorAdapter.ViewHolder holder = (VerseCursorAdapter.ViewHolder) infoView.getTag();
        TextView comTextView = holder.commentary;
        TextView noteView = holder.note;
        String verseId = String.valueOf(info.id);
        String comText = String.valueOf(comTextView.getText());
        String noteText = String.valueOf(noteView.getText());

        listenMenu.setVisible(false);

        if (getResources().getString(R.string.psytjIafsc).equals("0")) {
            copycMenu.setVisible(false);
        }

        // The copy-commentary item is also hidden when the commentary view's text equals string
        // resource hbkxUpj, the same text as the snackbar shown after copying.
        if (comText.equals("") || comText
                .contentEquals(appContext.getResources().getText(R.string.hbkxUpj))) {
            copycMenu.setVisible(false);
        }

        if (getResources().getString(R.string.lyhjsSvyo).equals("0")) {
            noteMenu.setVisible(false);
        } else {
            // A row that already shows a note gets the note item relabeled and a copy-note item at
            // order 9, which onContextItemSelected handles by its id 7777.
            if (!noteText.equals("")) {
                noteMenu.setTitle(getResources().getText(R.string.wdjmsWcxzk));
                menu.add(Menu.NONE, 7777, 9, appContext.getResources().getText(R.string.cfqdPatien));
            }
        }

        // The WhatsApp item is shown only when the app is installed.
        waMenu.setVisible(appUtils.isWhatsAppInstalled(appContext));

        if (bibleDatabase.isBookmarked(verseId)) {
            favMenu.setTitle(getResources().getText(R.string.hkbfagNtzsy));
        }

        // A row whose background equals defaultColor is treated as unmarked; any other color,
        // including a night-mode tint, counts as marked.
        int current_color = ((ColorDrawable) infoView.getBackground()).getColor();

        if (current_color == defaultColor) {
            markMenu.setTitle(getResources().getText(R.string.xhpdHup));
        } else {
            markMenu.setTitle(getResources().getText(R.string.dsroBom));
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.itnak_phgbz, menu);

        MenuItem saveMenu = menu.findItem(R.id.menu_notes);
        MenuItem storeMenu = menu.findItem(R.id.menu_store);
        MenuItem videoMenu = menu.findItem(R.id.menu_video);

        if (!appUtils.isFeatureEnabled(appContext, "str")) {
            storeMenu.setVisible(false);
        }
        if (!appUtils.isFeatureEnabled(appContext, "vid")) {
            videoMenu.setVisible(false);
        }

        saveMenu.setVisible(false);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (handler != null && pendingToast != null) handler.removeCallbacks(pendingToast);

        // The adapter lets go of the cursor first, so no getView can read the cursor field after
        // it is closed below.
        if (cursorAdapter != null) {
            cursorAdapter.swapCursor(null);
        }

        if (cursor != null) {
            cursor.close();
        }

        if (verseList != null) {
            verseList.setAdapter(null);
        }

        if (currentHolder != null) {
            currentHolder = null;
        }

        // NoteDialog is cleared only if this screen opened it.
        if (notesUpdated) {
            NoteDialog.INSTANCE.clear();
        }

        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see this launch's extras.
        setIntent(intent);

        Bundle extras = intent.getExtras();
        if (extras != null) {

            int from = extras.getInt("From");

            if (from != 0) {

                LoaderManager.getInstance(activity).restartLoader(112, null, this);

                final int messageId;

                if (from == 1) {
                    messageId = R.string.fpvyxIoxg;
                } else {
                    messageId = R.string.nfohruHfr;
                }

                pendingToast = new Runnable() {
                    @Override
                    public void run() {
                        appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(messageId)), "LONG", 0);
                    }
                };
                // The delay lets the reload start before the message appears; the runnable is
                // stored so onPause can cancel it.
                handler.postDelayed(pendingToast, 300);

            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        Intent intent;

        if (id == R.id.menu_fav) {

            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Note menu", "Click", "Favorites");
            }
            intent = new Intent(this, FavoritesActivity.class);
            startActivity(intent);
            return true;

        } else if (id == R.id.menu_high) {

            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Note menu", "Click", "Marked");
            }

            intent = new Intent(this, HighlightsActivity.class);
            startActivity(intent);
            return true;

        } else if (id == R.id.menu_feedback) {

            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Note menu", "Click", "Feedback");
            }

            Intent i = new Intent(Intent.ACTION_SEND);

            i.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.wwitnessFcsqb)});
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.cfytdSemyz) + ": " + getPackageName());

            i.setType("message/rfc822");
            startActivity(Intent.createChooser(i, getResources().getString(R.string.ocjsavEyqpa)));
            return true;

        } else if (id == R.id.menu_settings) {

            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Note menu", "Click", "Settings");
            }

            intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            return true;

        } else if (id == R.id.menu_store) {

            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Note menu", "Click", "Store");
            }

            appUtils.openFeature(appContext, "str");
            return true;

        } else if (id == R.id.menu_video) {

            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Note menu", "Click", "Video");
            }

            appUtils.openFeature(appContext, "vid");
            return true;

        } else if (id == R.id.menu_ads) {

            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Note menu", "Click", "Remove ads");
            }

            // Does nothing when either of the two string resources is empty, while still reporting
            // the item as handled.
            if (appContext.getResources().getString(R.string.wnothinCbesn).equals("") ||
                    appContext.getResources().getString(R.string.jfailingVcj).equals("")) {
                return true;
            }

            intent = new Intent(this, RemoveAdsActivity.class);
            startActivity(intent);
            return true;

        } else if (id == R.id.menu_home) {

            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Note menu", "Click", "Home");
            }
            intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            return true;

        } else if (id == android.R.id.home) {
            onBackPressed();
            return super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (handler != null && pendingToast != null) handler.removeCallbacks(pendingToast);

        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The size digit is appended after "1.", so fontSize 5 gives "1.5f", parsed as 1.5, and
        // fontSize 12 gives "1.12f", parsed as 1.12; Float.parseFloat accepts the trailing f.
        String fSize = "1." + fontSize + "f";
        appUtils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fSize));
        prefs.edit().putString("ExtraData", "").apply();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri uri = BibleProvider.getInstance().notesUri;
        return new CursorLoader(appContext, uri, null, null, null, null);
    }

    public void onColorSelected(View v) {

        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        // Defaults apply when no verse was saved: id "1", number "1", position 0, chapter 0, book
        // 0 and defaultColor as the prior color.
        String verseId = prefs.getString("ver_id_color", "1");
        String number = prefs.getString("xescapBaptizeber", "1");
        String texto = prefs.getString("ver_text", "");
        String book_name = prefs.getString("ver_nombre_libro", "");
        int position = prefs.getInt("ver_position_color", 0);
        int prior_color = prefs.getInt("ver_prior_color", defaultColor);
        int capitulo = prefs.getInt("ver_capitulo", 0);
        int bookId = prefs.getInt("ver_id_libro", 0);

        // The row view is found from the saved list position, which includes the header, so it
        // matches the view that was long-pressed if the list has not moved since.
        View listItemView = appUtils.getViewByPosition(position, verseList);

        String textOther = appUtils.buildShareText(appContext, "Other", book_name,String.valueOf(capitulo),number,texto);

        String colorName = "";
        boolean addMark = false;

        // Each color button calls toggleMark with its own color value; the returned boolean tells
        // whether the mark was set, and colorName records the choice for the animation below.
        if (v.getId() == R.id.gray) {
            addMark = bibleDatabase.toggleMark(verseId, appUtils.getMarkColor("SoftGray"));
            colorName = "SoftGray";
        } else if (v.getId() == R.id.blue) {
            addMark = bibleDatabase.toggleMark(verseId, appUtils.getMarkColor("SoftBlue"));
            colorName = "SoftBlue";
        } else if (v.getId() == R.id.pink) {
            addMark = bibleDatabase.toggleMark(verseId, appUtils.getMarkColor("SoftPink"));
            colorName = "SoftPink";
        } else if (v.getId() == R.id.skyblue) {
            addMark = bibleDatabase.toggleMark(verseId, appUtils.getMarkColor("SoftSkyblue"));
            colorName = "SoftSkyblue";
        } else if (v.getId() == R.id.marineblue) {
            addMark = bibleDatabase.toggleMark(verseId, appUtils.getMarkColor("SoftMarineblue"));
            colorName = "SoftMarineblue";
        } else if (v.getId() == R.id.yellow) {
            addMark = bibleDatabase.toggleMark(verseId, appUtils.getMarkColor("SoftYellow"));
            colorName = "SoftYellow";
        } else if (v.getId() == R.id.orange) {
            addMark = bibleDatabase.toggleMark(verseId, appUtils.getMarkColor("SoftOrange"));
            colorName = "SoftOrange";
        } else if (v.getId() == R.id.violet) {
            addMark = bibleDatabase.toggleMark(verseId, appUtils.getMarkColor("SoftViolet"));
            colorName = "SoftViolet";
        } else if (v.getId() == R.id.green) {
            addMark = bibleDatabase.toggleMark(verseId, appUtils.getMarkColor("SoftGreen"));
            colorName = "SoftGreen";
        } else if (v.getId() == R.id.brown) {
            addMark = bibleDatabase.toggleMark(verseId, appUtils.getMarkColor("SoftBrown"));
            colorName = "SoftBrown";
        } else if (v.getId() == R.id.snfbaAfkj) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Chapter", "Bottom menu", "Favorites");
            }

            boolean added = bibleDatabase.toggleBis(verseId);

            if (added) {
                appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.uuhamNeithe)), "SHORT", 1);
            } else {
                appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.hwhetherYobfu)), "SHORT", 1);
            }

        } else if (v.getId() == R.id.tigpucDyw) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Chapter", "Menu", "Share");
            }
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.wzojurTqgve));
            share.putExtra(Intent.EXTRA_TEXT, textOther);
            share.setType("text/plain");
            startActivity(Intent.createChooser(share, getResources()
                    .getString(R.string.fipfPjrq)));

        } else if (v.getId() == R.id.nwroughIch) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Chapter", "Menu", "Copy");
            }
            ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), texto);
                clipboard.setPrimaryClip(clip);
                appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.hbkxUpj)), "SHORT", 0);
            }

        } else if (v.getId() == R.id.xsaintsTnseh) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Chapter", "Bottom menu", "Notes");
            }
            NoteDialog.INSTANCE.show(appContext, Integer.parseInt(verseId), 2);
            notesUpdated = true;
        } else if (v.getId() == R.id.vnfhIhv) {

            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Chapter", "Menu", "Share as img");
            }

            Intent intent = new Intent(appContext, ShareVerseActivity.class);
            intent.putExtra("ChapQuant", bibleDatabase.getChapterCount(bookId));
            intent.putExtra("v_text", texto);
            intent.putExtra("b_name", book_name);
            intent.putExtra("v_number", Integer.parseInt(number));
            // Here the chapter is passed as the int read from preferences, while the verse number
            // is parsed from its saved string.
            intent.putExtra("c_number", capitulo);
            intent.putExtra("b_id", bookId);
            intent.putExtra("imgBg", appUtils.getRandomBackgroundId(appContext));
            intent.putExtra("ref", "Verses");
            intent.putExtra("from", "verse");
            intent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(intent);
        }

        // A color was picked: animate towards it when the mark was set, back to the prior color when it was removed
        if (!colorName.equals("")) {
            if (addMark) {
                appUtils.animateBackground(appContext, listItemView, prior_color, appUtils.resolveColor(appContext, colorName), 300, 0);
                appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.faoeStb)), "SHORT", 3);
            } else {
                appUtils.animateBackground(appContext, listItemView, appUtils.resolveColor(appContext, colorName), prior_color, 300, 0);
            }
        }

        // The loader restarts after every button, so the row is redrawn from the database once the
        // animation or action is done.
        v.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
    }

    /**
     * A Handler with only a constructor; messages and runnables posted to it run as a plain
     * Handler on the looper of the thread that created it.
     */
    private static class WeakHandler extends Handler {
        public WeakHandler(VerseListActivity activity) {
            WeakReference<VerseListActivity> mActivity = new WeakReference<VerseListActivity>(activity);
        }
    }
}
