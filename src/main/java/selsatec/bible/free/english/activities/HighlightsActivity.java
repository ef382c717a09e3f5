/*
 * Shows the user's highlighted verses in a list, filled from the highlights content URI through a
 * CursorLoader that always uses id 112 and a VerseCursorAdapter whose getView override draws each
 * row. onLoadFinished swaps each new cursor into the adapter and hides the loading overlay built
 * in onCreate. Rows open a verse reader when tapped, and a context menu offers bookmarking, mark
 * toggling, sharing, copying and notes. After a bookmark or mark change the loader is restarted so
 * the list is queried again. defaultColor is shared: getView paints unmarked rows with it, and
 * onCreateContextMenu compares row backgrounds against it to tell marked from unmarked.
 */
package selsatec.bible.free.english.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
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

import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;

import com.facebook.share.model.ShareLinkContent;

import adapters.VerseCursorAdapter;
import selsatec.bible.free.english.AppGlobals;
import selsatec.bible.free.english.BaseActivity;
import selsatec.bible.free.english.HomeActivity;
import selsatec.bible.free.english.R;
import selsatec.bible.free.english.support.BibleProvider;
import selsatec.bible.free.english.support.SettingsActivity;
import dialogs.NoteDialog;
import androidx.loader.content.Loader;
import androidx.loader.content.CursorLoader;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import com.facebook.share.widget.ShareDialog;
import selsatec.bible.free.english.ui.FavoritesActivity;
import selsatec.bible.free.english.jrdomiz.VerseListActivity;
import selsatec.bible.free.english.jrdomiz.ShareVerseActivity;

public class HighlightsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Read once from the provider singleton when the activity is built. Every load queries this
     * URI, and the mark action sends its change notice on it.
     */
    private final Uri contentUri = BibleProvider.getInstance().highlightsUri;

    /**
     * Passed to the adapter together with toViews as paired arrays, so entries are matched by
     * index and both must keep the same length and order.
     */
    String[] fromColumns = {"texto","numero","capitulo"};
    int[] toViews = {R.id.hypaVyb, R.id.xescapBaptize, R.id.cwahuiPgot};
    /**
     * Shared by getView, which sets it to the adapter's cursor on every row it builds, and by
     * onContextItemSelected, which moves it to the clicked row. Its position depends on whichever
     * of them ran last.
     */
    private Cursor cursor;
    /**
     * Comes from the "Ver" extra and stays 0 when there is none, in which case no scroll happens.
     * It is used as a ListView position, so the header row counts too.
     */
    private int initialVerse;
    private VerseCursorAdapter verseAdapter;
    private ListView verseList;
    /**
     * Read from preferences in onCreate. onResume builds a scale from it by text: 2 gives "1.2f",
     * which is 1.2, and 15 gives "1.15f", which is 1.15.
     */
    private int fontSize;
    /**
     * Background for unmarked rows. onCreateContextMenu also uses it as the test for whether a row
     * is marked.
     */
    private int defaultColor;
    private ViewGroup rootView;
    /**
     * Set only when the note dialog is opened from the context menu. onDestroy then clears the
     * NoteDialog singleton.
     */
    private boolean notesChanged;
    /**
     * Full-screen spinner layer added over the content in onCreate. It is hidden on the first
     * finished load.
     */
    private RelativeLayout loadingOverlay;
    /**
     * Set to this in onCreate so the anonymous listeners can reach the LoaderManager without
     * naming the outer class.
     */
    private AppCompatActivity loaderOwner;
    /**
     * Holder of whichever row getView built most recently, overwritten for every row.
     */
    private VerseCursorAdapter.ViewHolder currentHolder;
    private TextView titleView;


    /**
     * Hides the spinner overlay before the null or closed check, so the overlay goes away even
     * when no usable cursor arrives. swapCursor leaves the previous cursor open, because the
     * loader owns the cursors it delivers and closes them itself. An empty result still gets
     * swapped in, then a long snackbar is shown.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        loadingOverlay.setVisibility(View.INVISIBLE);
        if (data == null || data.isClosed() )
        {
            return;
        }
        verseAdapter.swapCursor(data);
        if (data.getCount() == 0) {
            appUtils.showSnackbar(appContext, rootView,String.valueOf(getResources().getText(R.string.gofazxEbr)),
                    "LONG", 0);
        }
    }

    /**
     * Detaches the data from the adapter when the loader is reset, and closes the cursor the
     * adapter gave back, if there was one.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (verseAdapter != null) {
            Cursor oldCursor = verseAdapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    /**
     * Only passes to the base class.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reads what the long-pressed row is showing from the ViewHolder tagged on its view, builds
     * the share strings, then acts on the chosen item. Handled items return true. Ids not handled
     * here fall through to the base class, and so does an empty cursor. Id 7777 is the copy-note
     * item that onCreateContextMenu adds at run time.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int position = info.position;

        // The cursor is taken fresh from the adapter at click time, so the row read later for
        // "libro" is the clicked one, not the one getView last left it on. For example, the first
        // verse sits at list position 1 because of the header, so it maps to cursor row 0.
        cursor = verseAdapter.getCursor();
        // the list has a header view, so adapter positions are shifted by one
        cursor.moveToPosition(position - 1);

        // When the query returned no rows, the menu action is not handled here.
        if (cursor.getCount() == 0 || cursor == null)
            return super.onContextItemSelected(item);
        else {


            // The row's root view must be a LinearLayout carrying the adapter's ViewHolder as its
            // tag. Both casts throw otherwise.
            LinearLayout rowView = (LinearLayout) info.targetView;

            VerseCursorAdapter.ViewHolder viewHolder = (VerseCursorAdapter.ViewHolder) rowView.getTag();

            TextView tvNumber = viewHolder.verseNumber;
            TextView tvText = viewHolder.verseText;
            TextView tvComment = viewHolder.commentary;
            TextView tvNote = viewHolder.note;
            TextView tvChapter = viewHolder.chapter;
            TextView tvBookName = viewHolder.bookName;


            // For a CursorAdapter, info.id is the row's _id value. That same key is passed to
            // toggleBis, toggleMark and the note dialog.
            String id = String.valueOf(info.id);
            String verseNumber = String.valueOf(tvNumber.getText());
            // getView shows the chapter as "N:", so the colon is stripped here. For example "3:"
            // becomes "3", which share_as_img later parses as an int.
            String chapter = String.valueOf(tvChapter.getText()).replace(":", "");
            // This is the text after Html.fromHtml has rendered it, so any markup in the stored
            // verse is already gone.
            String verseText = String.valueOf(tvText.getText());
            String bookName = String.valueOf(tvBookName.getText());
            String verseComment = String.valueOf(tvComment.getText());
            String userNote = String.valueOf(tvNote.getText());
            // All three platform variants are built before the switch, whichever item was chosen.
            String fbString = appUtils.buildShareText(appContext, "FB", bookName, chapter, verseNumber, verseText);
            String shareString = appUtils.buildShareText(appContext, "Other", bookName, chapter, verseNumber, verseText);
            String whatsAppString = appUtils.buildShareText(appContext, "WA", bookName, chapter, verseNumber, verseText);

            switch (item.getItemId()) {
                case R.id.fav:
                    // toggleBis returns a boolean that picks one of two snackbar messages.
                    // Restarting loader 112 afterwards queries the rows again so the change shows.
                    if (bibleDatabase.toggleBis(id))
                        appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.uuhamNeithe)),
                                "SHORT", 1);
                    else
                        appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.hwhetherYobfu)),
                                "SHORT", 1);

                    LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                    return true;
                case R.id.share:
                    // Generic plain-text share through a system chooser, using the "Other" text
                    // variant.
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.wzojurTqgve));
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareString);
                    sendIntent.setType("text/plain");
                    startActivity(Intent.createChooser(sendIntent, getResources().
                            getString(R.string.fipfPjrq)));
                    return true;

                case R.id.whats:
                    // Runs only when the check says WhatsApp is installed. If no activity takes
                    // the targeted intent, the exception is caught and nothing else happens. The
                    // item is reported handled either way.
                    if (appUtils.isWhatsAppInstalled(appContext)) {
                        try {
                            if(analyticsTracker!=null) analyticsTracker.trackEvent(appContext,"Chapter", "Menu", "Whatsapp");
                            Intent sendIntent2 = new Intent();
                            sendIntent2.setAction(Intent.ACTION_SEND);
                            sendIntent2.setPackage("com.whatsapp");
                            sendIntent2.putExtra(Intent.EXTRA_TEXT, whatsAppString);
                            sendIntent2.setType("text/plain");
                            startActivity(sendIntent2);
                        }
                        catch (ActivityNotFoundException e){
                        }
                    }
                    return true;
                case R.id.face:
                    if(analyticsTracker!=null) analyticsTracker.trackEvent(appContext,"Chapter", "Menu", "Facebook");
                    // Links to this app's store page. The referrer pairs are percent-encoded so
                    // they stay inside one referrer query parameter.
                    final String link = "https://play.google.com/store/apps/details?id="+getPackageName()+"&referrer=" +
                            "utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"+getPackageName();
                    // The share text goes in as the quote and the store link as the content URL,
                    // and ShareDialog presents both.
                    ShareLinkContent linkContent = new ShareLinkContent.Builder()
                            .setQuote(fbString)
                            .setContentUrl(Uri.parse(link))
                            .build();
                    final ShareDialog share = new ShareDialog(this);
                    share.show(linkContent);
                    return true;
                case R.id.note:
                    // The long row id is parsed back to an int, so an id above Integer.MAX_VALUE
                    // would throw NumberFormatException. The flag lets onDestroy clear the
                    // dialog's state later.
                    NoteDialog.INSTANCE.show(appContext, Integer.parseInt(id), 3);
                    notesChanged = true;
                    return true;
                case R.id.copy:
                    // Copies the "Other" share text, labelled with the app name. The snackbar is
                    // shown only when the clipboard service was available.
                    ClipboardManager cb = (ClipboardManager)HighlightsActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cb != null) {
                        cb.setPrimaryClip(ClipData.newPlainText(getResources()
                                .getText(R.string.app_name), shareString));
                        appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.hbkxUpj)),
                                "SHORT", 0);
                    }
                    return true;
                case R.id.copycom:
                    // getView sets the commentary view to "" whenever it is hidden, so nothing is
                    // copied for rows without commentary. The item is still reported handled.
                    if(!verseComment.equals("")) {
                        ClipboardManager cbb = (ClipboardManager) HighlightsActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (cbb != null) {
                            cbb.setPrimaryClip(ClipData.newPlainText(getResources()
                                    .getText(R.string.app_name), verseComment));
                            appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.hbkxUpj)),
                                    "SHORT", 0);
                        }
                    }
                    return true;
                // Copies the note exactly as the row shows it, which is only the part before the
                // first '|'.
                case 7777:
                    ClipboardManager cbb = (ClipboardManager)HighlightsActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cbb != null) {
                        cbb.setPrimaryClip(ClipData.newPlainText(getResources()
                                .getText(R.string.app_name), userNote));
                        appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.hbkxUpj)),
                                "SHORT", 0);
                    }
                    return true;

                case R.id.mark:
                    // Toggles the row's mark with the second argument fixed at 0. The change
                    // notice on contentUri reaches observers of that URI, and the explicit restart
                    // of loader 112 reloads this list as well.
                    bibleDatabase.toggleMark(id, 0);
                    appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.bnazaretEjp)),
                            "SHORT", 0);
                    appContext.getContentResolver().notifyChange(contentUri, null);
                    LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                    return true;
                case R.id.share_as_img:
                    if(analyticsTracker!=null) analyticsTracker.trackEvent(appContext,"Chapter", "Menu", "Share with img");
                    // Reads "libro" from the cursor moved to the clicked row above, and passes it
                    // on as the book id and for the chapter count.
                    int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                    int chQuant = bibleDatabase.getChapterCount(bookId);
                    Intent shareImgIntent = new Intent(appContext, ShareVerseActivity.class);
                    shareImgIntent.putExtra("ChapQuant",chQuant);
                    shareImgIntent.putExtra("v_text",verseText);
                    shareImgIntent.putExtra("b_name",bookName);
                    // Both numbers are parsed from the view texts. Text that is not numeric throws
                    // NumberFormatException here.
                    shareImgIntent.putExtra("v_number",Integer.parseInt(verseNumber));
                    shareImgIntent.putExtra("c_number", Integer.parseInt(chapter));
                    shareImgIntent.putExtra("b_id", bookId);
                    shareImgIntent.putExtra("imgBg",appUtils.getRandomBackgroundId(appContext));
                    shareImgIntent.putExtra("ref", "Verses");
                    shareImgIntent.putExtra("from", "verse");
                    // Setting the current time as the action makes each launch's intent differ
                    // from the last.
                    shareImgIntent.setAction(Long.toString(System.currentTimeMillis()));
                    startActivity(shareImgIntent);
                    return true;
                default:
                    return super.onContextItemSelected(item);
            }

        }

    }
    /**
     * Sets up the action bar title, reads the font size and text key from preferences, and starts
     * loader 112. It then builds the loading overlay, the list header and the adapter, wires the
     * list listeners and, if asked, scrolls to a starting position.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.duwrk_pgzme);
       loaderOwner=this;
        appUtils.applyWindowStyle(appContext, getWindow());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            // Custom action bar view whose text view holds the screen title. The built-in title is
            // turned off just above.
            final View customNav = LayoutInflater.from(this).inflate(R.layout.uzc_spoken, null);
            titleView = customNav.findViewById(R.id.yrwbTijqd);
            actionBar.setCustomView(customNav);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        // Resets the shared counter to 0 each time this screen is created.
        AppGlobals.screenCounter=0;
        if (analyticsTracker != null) analyticsTracker.trackScreen(this, "Highlighted");
        titleView.setText(getResources().getString(R.string.rwkqVha));
        // The default comes from a string resource parsed as an int, so that resource must hold
        // digits.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.gapostleYoung)));
        // Stored globally because getView passes it to decodeText for every verse.
        AppGlobals.textKey = prefs.getString("zosmcGuoir", "DEFAULT");


        // forceLoad starts the query at once. The same id 112 is used by every restartLoader call
        // in this class.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
        // The same colour is used for the overlay background below and for unmarked row
        // backgrounds.
        defaultColor = getResources().getColor(R.color.tagevkBuqa);
        rootView = findViewById(android.R.id.content);
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            initialVerse = bundle.getInt("Ver");
        }
        verseList = findViewById(R.id.svaboOva);
        verseList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // Overlay added on top of the content view, holding a large indeterminate spinner centred
        // in a 100x100 pixel box. onLoadFinished hides the overlay.
        loadingOverlay = new RelativeLayout(this);
        loadingOverlay.setBackgroundColor(getResources().getColor(R.color.tagevkBuqa));
        ProgressBar spinner = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        spinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        spinner.setIndeterminate(true);
        // The list only switches the spinner's visibility as the adapter goes empty or non-empty.
        // The spinner stays a child of the overlay.
        verseList.setEmptyView(spinner);
        RelativeLayout.LayoutParams spinnerParams = new RelativeLayout.LayoutParams(100, 100); // Tamaño del indicador
        spinnerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingOverlay.addView(spinner, spinnerParams);
        rootView.addView(loadingOverlay);

        // Non-selectable title row at the top of the list: 34sp text with 15dp padding at the
        // start, top and bottom.
        TextView headerTextView = new TextView(this);
        headerTextView.setText(getResources().getString(R.string.rwkqVha));
        headerTextView.setTextSize(34);
        headerTextView.setTextColor(getResources().getColor(R.color.pofgBrqse));
        headerTextView.setPadding(appUtils.dpToPx(appContext, 15f), appUtils.dpToPx(appContext, 15f), 0, appUtils.dpToPx(appContext, 15f));
        headerTextView.setGravity(Gravity.START);

        // A new view has no layout params yet, so the else branch normally runs. List children
        // need AbsListView.LayoutParams.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) headerTextView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        headerTextView.setLayoutParams(layoutParams);

        // Passing false makes the header non-selectable. It shifts every adapter position by one,
        // which onContextItemSelected makes up for.
        verseList.addHeaderView(headerTextView, null, false);

        // Starts with no cursor until the first load arrives. FLAG_REGISTER_CONTENT_OBSERVER makes
        // the adapter watch the cursor for content changes.
        verseAdapter =
                new VerseCursorAdapter(
                        this,
                        R.layout.uabjz_rxbpt,
                        null,
                        fromColumns,
                        toViews,
                        CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER,
                        1
                ) {
                    // Lets the base adapter bind the row, then draws it again from the bound texts
                    // and cursor columns. It decodes and renders the verse, colours the row by its
                    // mark, sets italics from "bis", shows or hides commentary and note, and
                    // attaches the click listeners for this row. Every branch sets its views both
                    // ways, because rows are recycled and would otherwise keep an earlier row's
                    // look.
                    @Override
                    public View getView(final int position, final View convertView, final ViewGroup parent) {

                        View v = super.getView(position, convertView, parent);

                        currentHolder = (VerseCursorAdapter.ViewHolder) v.getTag();
                                    // The "libro", "mark" and "bis" reads below rely on this
                                    // cursor sitting on the row just bound by super.getView.
                                    cursor = getCursor();
                                    TextView verseText = currentHolder.verseText;
                                    TextView verseNumber = currentHolder.verseNumber;
                                    TextView chapterNumber = currentHolder.chapter;
                                    TextView bookNameView = currentHolder.bookName;
                                    TextView verseComment = currentHolder.commentary;
                                    TextView noteView = currentHolder.note;
                                    ImageView verseMenu = currentHolder.optionsButton;
                                    final ImageView imgFB = currentHolder.shareButton;


                                    // At this point the view still holds the bare chapter number
                                    // bound from the column, which is why it parses. The colon is
                                    // added only at the setText below.
                                    final String chapterText = chapterNumber.getText().toString();
                                    final int chapter = Integer.parseInt(chapterText);
                                    final String verseNumberText = verseNumber.getText().toString();
                                    final int verse = Integer.parseInt(verseNumberText);
                                    final String rawText = verseText.getText().toString();
                                    final int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                                    // Commentary and note lookups are keyed by this book number,
                                    // while names, chapter counts and openVerseReader use the raw
                                    // "libro" value.
                                    final int bookNumber = bibleDatabase.getBookNumber(bookId);
                                    // The stored text is decoded with the key saved from
                                    // preferences in onCreate. The decoded text is what is
                                    // rendered and what the share button sends.
                                    final String decodedText = appUtils.decodeText(rawText, AppGlobals.textKey);
                                    final String myMark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                                    final String myBis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
                                    final String bookName = bibleDatabase.getBookName(bookId);

                                    verseText.setText(Html.fromHtml(decodedText));
                                    bookNameView.setText(bookName);
                                    // Turns "3" into "3:". onContextItemSelected strips the colon
                                    // back off.
                                    chapterNumber.setText(String.format("%s:", chapterText));
                                    // A mark of "0" means not highlighted. Any other value is
                                    // turned into a colour through getColorName.
                                    if (!myMark.equals("0")) {
                                        v.setBackgroundColor(appUtils.resolveColor(appContext,
                                                appUtils.getColorName(Integer.parseInt(myMark))));
                                        // Only marked rows get night-mode tints, and only when the
                                        // "modType" preference equals MODE_NIGHT_YES. Otherwise
                                        // they keep the colours already on the views.
                                        if (prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO) == AppCompatDelegate.MODE_NIGHT_YES) {
                                            imgFB.setColorFilter(appContext.getResources().getColor(R.color.kghiysEither));
                                            verseMenu.setColorFilter(appContext.getResources().getColor(R.color.esightJvitm));
                                            chapterNumber.setTextColor(appContext.getResources().getColor(R.color.esightJvitm));
                                            verseNumber.setTextColor(appContext.getResources().getColor(R.color.esightJvitm));
                                            bookNameView.setTextColor(appContext.getResources().getColor(R.color.esightJvitm));
                                        }
                                    } else {
                                        // Unmarked rows are reset to the default background and
                                        // colours, so a recycled row drops a previous mark's
                                        // colours.
                                        v.setBackgroundColor(defaultColor);
                                        imgFB.setColorFilter(appContext.getResources().getColor(R.color.kjnxPqayh));
                                        verseMenu.setColorFilter(appContext.getResources().getColor(R.color.pofgBrqse));
                                        chapterNumber.setTextColor(appContext.getResources().getColor(R.color.kghiysEither));
                                        verseNumber.setTextColor(appContext.getResources().getColor(R.color.kghiysEither));
                                        bookNameView.setTextColor(appContext.getResources().getColor(R.color.kghiysEither));
                                    }
                                    // "1" gives italic and any other value gives normal.
                                    verseText.setTypeface(null, (myBis.equals("1") ? Typeface.ITALIC : Typeface.NORMAL));
                                    String commentary = null;
                                    // The lookup runs only when the resource flag is "1", because
                                    // && stops early. A null result, like the flag being off,
                                    // hides the view and blanks its text. The context menu relies
                                    // on that blank text.
                                    if (getResources().getString(R.string.psytjIafsc).equals("1")
                                            && (commentary = bibleDatabase.getCommentary(bookNumber, chapter, verse)) != null) {
                                        verseComment.setVisibility(View.VISIBLE);
                                        verseComment.setText(Html.fromHtml(commentary));
                                    } else {
                                        verseComment.setVisibility(View.GONE);
                                        verseComment.setText("");

                                    }
                                    String userNote = null;
                                    if (getResources().getString(R.string.lyhjsSvyo).equals("1")
                                            && (userNote = bibleDatabase.getNoteText(bookNumber, chapter, verse)) != null) {
                                        noteView.setVisibility(View.VISIBLE);
                                        // Only the part before the first '|' is shown. For example
                                        // "Keep this|more" shows "Keep this", and a note with no
                                        // '|' shows whole.
                                        String noteText = userNote.split("\\|")[0];
                                        noteView.setText(noteText);

                                    } else {
                                        noteView.setVisibility(View.GONE);
                                        noteView.setText("");
                                    }
                                    v.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The chapter count is looked up at tap time, not when
                                            // the row is built. The raw "libro" value is used as
                                            // the book id.
                                            appUtils.openVerseReader(appContext, bookName, chapter, bookId, verse, bibleDatabase.getChapterCount(bookId), 0);
                                        }
                                    });
                                    verseMenu.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The request bubbles up to the ListView, which
                                            // supplies the AdapterContextMenuInfo for this row, so
                                            // the same menu opens as on a long press.
                                            openContextMenu(v);
                                        }
                                    });
                                    imgFB.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Shares the decoded text given to Html.fromHtml, with
                                            // the raw chapter text (no colon). The context menu
                                            // instead shares the rendered view text.
                                            final String textFB = appUtils.buildShareText(appContext, "FB", bookName, chapterText, verseNumberText, decodedText);
                                            if(analyticsTracker!=null) analyticsTracker.trackEvent(appContext,"Verse", "Menu", "Facebook");
                                            final String link = "https://play.google.com/store/apps/details?id="+getPackageName()+"&referrer=" +
                                                    "utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D"+getPackageName();
                                            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                                    .setQuote(textFB)
                                                    .setContentUrl(Uri.parse(link))
                                                    .build();
                                            final ShareDialog share = new ShareDialog(HighlightsActivity.this);
                                            share.show(linkContent);
                                        }
                                    });

                        return v;
                    }

                };
        // Long-pressing any list row opens the menu built in onCreateContextMenu.
        registerForContextMenu(verseList);
        verseList.setAdapter(verseAdapter);
        verseList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                        // Marks the row selected in single-choice mode, then reloads the list with
                        // loader 112.
                        v.setSelected(true);
                        LoaderManager.getInstance(loaderOwner).restartLoader(112, null, HighlightsActivity.this);
                    }
                });
        if (initialVerse != 0) {
            // Posted so the selection runs after the list has been laid out. The position counts
            // the header row.
            verseList.post(new Runnable() {
                public void run() {
                    verseList.setSelection(initialVerse);
                }
            });
        }
    }

    /**
     * Builds the per-row context menu from what the row currently shows. The listen item is always
     * hidden. Commentary copy is hidden when its feature flag is "0" or the row's commentary is
     * blank. The note item is renamed, and a copy-note item with id 7777 is added, only when a
     * note is showing. WhatsApp appears only when installed, and the bookmark and mark titles
     * reflect the row's current state.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.written_solomon, menu);
        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem markItem = menu.findItem(R.id.mark);
        MenuItem whats = menu.findItem(R.id.whats);
        MenuItem noteItem = menu.findItem(R.id.note);
        MenuItem copycom = menu.findItem(R.id.copycom);
        MenuItem listenItem = menu.findItem(R.id.listen);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout rowView = (LinearLayout) info.targetView;
        VerseCursorAdapter.ViewHolder viewHolder = (VerseCursorAdapter.ViewHolder) rowView.getTag();
        TextView tvComment = viewHolder.commentary;
        TextView tvNote = viewHolder.note;
        String id = String.valueOf(info.id);
        String verseComment = String.valueOf(tvComment.getText());
        String userNote = String.valueOf(tvNote.getText());
        listenItem.setVisible(false);
        if (getResources().getString(R.string.psytjIafsc).equals("0"))
            copycom.setVisible(false);
        // The item is also hidden when the commentary text equals the string shown by the copy
        // snackbars.
        if (verseComment.equals("") || verseComment.contentEquals(appContext.getResources().getText(R.string.hbkxUpj)))
            copycom.setVisible(false);

        if (getResources().getString(R.string.lyhjsSvyo).equals("0"))
            noteItem.setVisible(false);
        else {
            // A row counts as having a note only when the text is not blank and is not the given
            // placeholder string. The added item uses id 7777 with order 9.
            if (!userNote.equals("") && !userNote.contentEquals(appContext.getResources().getText(R.string.nassemQhtgf))) {
                noteItem.setTitle(getResources().getText(R.string.wdjmsWcxzk));
                menu.add(Menu.NONE, 7777, 9, appContext.getResources().getText(R.string.cfqdPatien));
            }
        }
        whats.setVisible(appUtils.isWhatsAppInstalled(appContext));
        // The bookmark title is changed only for rows already bookmarked. Otherwise the inflated
        // title stays.
        if (bibleDatabase.isBookmarked(id)) {
            favItem.setTitle(getResources().getText(R.string.hkbfagNtzsy));
        }
        // The row background encodes its mark state. getView sets defaultColor only on rows
        // whose mark is "0", so any other colour means marked. This cast depends on getView always
        // giving rows a plain colour background.
        int verseColor = ((ColorDrawable) rowView.getBackground()).getColor();
        if (verseColor == defaultColor)
            markItem.setTitle(getResources().getText(R.string.xhpdHup));
        else
            markItem.setTitle(getResources().getText(R.string.dsroBom));
    }
    /**
     * Inflates the screen's option menu with group dividers. The highlights item is hidden because
     * this screen already shows highlights. Store and video entries appear only when their
     * features are enabled. Returning true shows the menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.itnak_phgbz, menu);
        MenuItem item_highlight = menu.findItem(R.id.menu_high);
        MenuItem item_store = menu.findItem(R.id.menu_store);
        MenuItem item_video = menu.findItem(R.id.menu_video);
        if(!appUtils.isFeatureEnabled(appContext, "str")) item_store.setVisible(false);
        if(!appUtils.isFeatureEnabled(appContext, "vid")) item_video.setVisible(false);
        item_highlight.setVisible(false);
        return true;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Release the cursor held by the adapter
        if (verseAdapter != null) {
            verseAdapter.swapCursor(null);
        }

        // Make sure the cursor is closed
        if (cursor != null) {
            cursor.close(); // Close the resource
        }

        // Detach the adapter from the list
        if (verseList != null) {
            verseList.setAdapter(null);
        }

        if (currentHolder != null) {
            currentHolder = null; // Clean holder
        }
// The NoteDialog singleton is cleared only when a note was opened from this screen.
if(notesChanged) NoteDialog.INSTANCE.clear();
    }
    /**
     * Navigation items only choose an intent, which is started at the end, and return true.
     * Feedback, store and video act directly and return at once. The remove-ads item is consumed
     * with nothing opened when either of its two string resources is empty. Unknown ids leave the
     * intent null and fall to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;

        int id = item.getItemId();
        if (id == R.id.menu_home) {
            if(analyticsTracker!=null) analyticsTracker.trackEvent(appContext,"High menu", "Click", "Home");
            intent = new Intent(this, HomeActivity.class);

        } else if (id == R.id.menu_fav) {
            if(analyticsTracker!=null) analyticsTracker.trackEvent(appContext,"High menu", "Click", "Favorites");
            intent = new Intent(this, FavoritesActivity.class);
        }

        else if (id == R.id.menu_notes) {
            if(analyticsTracker!=null) analyticsTracker.trackEvent(appContext,"High menu", "Click", "Notes");
            intent = new Intent(this, VerseListActivity.class);
        }
        else if (id == R.id.menu_settings) {
            if(analyticsTracker!=null) analyticsTracker.trackEvent(appContext,"High menu", "Click", "Settings");
            intent = new Intent(this, SettingsActivity.class);
        }
        else if (id == R.id.menu_feedback) {
            if(analyticsTracker!=null) analyticsTracker.trackEvent(appContext,"High menu", "Click", "Feedback");
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // Addressed email intent. The message/rfc822 type limits the chooser to apps that
            // handle mail.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.wwitnessFcsqb)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.cfytdSemyz)+": " + getPackageName());
            emailIntent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.ocjsavEyqpa)));
            return true;
        }
        else if (id == R.id.menu_store) {
            if(analyticsTracker!=null) analyticsTracker.trackEvent(appContext,"High menu", "Click", "Store");
            appUtils.openFeature(appContext, "str");

            return true;
        }

        else if (id == R.id.menu_video) {
            if(analyticsTracker!=null) analyticsTracker.trackEvent(appContext,"High menu", "Click", "Video");
            appUtils.openFeature(appContext, "vid");
            return true;
        }

        else if (id == R.id.menu_ads) {
            if(analyticsTracker!=null) analyticsTracker.trackEvent(appContext,"High menu", "Click", "Remove ads");
            if(appContext.getResources().getString(R.string.wnothinCbesn).equals("")||
                    appContext.getResources().getString(R.string.jfailingVcj).equals("")) return true;
            intent = new Intent(this, RemoveAdsActivity.class);

        }
        else if (item.getItemId() == android.R.id.home) {
            // Up navigation behaves like back, then the base class's result is returned.
            onBackPressed();
            return super.onOptionsItemSelected(item);
        }
        if (intent != null)
            startActivity(intent);
        else
            return super.onOptionsItemSelected(item);
        return true;

    }

    /**
     * Only passes to the base class.
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Reapplies the font scale each time the screen returns, then blanks the "ExtraData"
     * preference.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Builds the scale as text. A fontSize of 2 gives "1.2f", which Float.parseFloat reads as
        // 1.2.
        String fontS = "1." + fontSize + "f";
        appUtils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(fontS));
        prefs.edit().putString("ExtraData", "").apply();
    }

    /**
     * Only passes to the base class.
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Queries contentUri with no projection, selection or sort order, so the columns and row order
     * come from the provider. The id and args are not used.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new CursorLoader(
                appContext,
                contentUri,
                null,
                null,
                null,
                null
        );
    }

}
