/*
 * Shows the home screen: a grid of book names loaded through a CursorLoader from one of three
 * provider URIs, chosen by three tabs or by swiping. Each tab click saves the tab in prefs, sets
 * currentUri and restarts loader 112, whose onCreateLoader reads currentUri, so the tab must be
 * highlighted before the loader call. Tapping a book saves its id as lastBook and opens the
 * chapter screen, and the saved tab and book drive a delayed scroll on the next launch. onCreate
 * also counts launches for rating prompts and a one-time alarm. onResume replays a pending action
 * stored under ExtraData, and the options menu and the back dialog lead to other screens.
 */
package selsatec.bible.free.english;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.MenuCompat;
import androidx.preference.PreferenceManager;

import adapters.ListCursorAdapter;
import listeners.SwipeTouchListener;

import java.util.ArrayList;

import selsatec.bible.free.english.activities.HighlightsActivity;
import selsatec.bible.free.english.jrdomiz.ChapterActivity2;
import selsatec.bible.free.english.activities.RemoveAdsActivity;
import selsatec.bible.free.english.jrdomiz.ShareVerseActivity;
import selsatec.bible.free.english.jrdomiz.VerseListActivity;
import selsatec.bible.free.english.ui.FavoritesActivity;
import selsatec.bible.free.english.support.SettingsActivity;
import selsatec.bible.free.english.support.BibleProvider;

import pub.devrel.easypermissions.EasyPermissions;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.loader.content.CursorLoader;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

/**
 * Implements the loader callbacks itself, so the results of loader 112 go straight into
 * bookAdapter.
 */
public class HomeActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Shows the book names; single choice mode and a swipe listener are attached in onCreate.
     */
    private GridView bookGrid;
    /**
     * Starts with no cursor; onLoadFinished swaps in each new result, and onLoaderReset and
     * onDestroy swap it out.
     */
    private ListCursorAdapter bookAdapter;
    private TextView selectedBookLabel;
    private AppCompatActivity hostActivity;
    private SharedPreferences.Editor prefsEditor;
    private int fontSize;
    /**
     * Adapter item id of the last tapped book, restored from the lastBook pref; highlightTab turns
     * it into a scroll position for the visible tab.
     */
    private int lastBookIndex;
    /**
     * One of the AppCompatDelegate night modes, kept in step with the modType pref and flipped by
     * the night menu item.
     */
    private int modType;

    /**
     * Provider URI of the list the active tab shows; onCreateLoader queries it, and navigateTab
     * compares it by reference to find the current tab.
     */
    private Uri currentUri;
    private TextView firstTab;
    private TextView secondTab;
    private TextView thirdTab;
    private Dialog exitDialog;
    private Dialog playDialog;

    /**
     * Stays at the placeholder "nulo" unless the launching intent carries a non-empty Ref extra,
     * so the later equals calls never run on null.
     */
    private String referrer = "nulo";
    private TextView playTitleView;
    /**
     * Read from a string resource in onCreate; highlightTab uses it as the offset between the
     * second and third tab's positions, and a value below 30 hides the player card.
     */
    public static int gridLimit;
    private Dialog toolDialog;
    /**
     * Name of an action to replay once on resume, read from the ExtraData pref; set to null once
     * that action has been started.
     */
    private String pendingExtra;
    /**
     * Holds the most recently posted scroll so onPause and onDestroy can remove it from the grid's
     * message queue.
     */
    private Runnable pendingScroll;
    private ListCursorAdapter.Listener cursorListener;
    /**
     * Together with bookNameViews, maps the cursor column nombre onto the text view in each grid
     * cell, pairing entries by array index.
     */
    private final String[] bookNameColumns = {"nombre"};
    private final int[] bookNameViews = {R.id.eehpyxZxe};

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.cun_szg);

        hostActivity = this;

        appUtils.applyWindowStyle(appContext, getWindow());

        firstTab = findViewById(R.id.dzwqUnloose);
        secondTab = findViewById(R.id.ehikmgFtu);
        thirdTab = findViewById(R.id.hwrboPerceiv);

        // Integer.parseInt throws if this resource is not a plain integer, which would stop
        // onCreate here.
        gridLimit = Integer.parseInt(appContext.getString(R.string.sjkriQcm));

        LinearLayout playerCard = findViewById(R.id.zyzjUfhz);
        if(gridLimit < 30) playerCard.setVisibility(View.GONE);

        SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        AppGlobals.textKey = prefs.getString("zosmcGuoir", "DEFAULT");

        // The default size also comes from a string resource; onResume turns the stored value into
        // a font scale.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.gapostleYoung)));
        lastBookIndex = prefs.getInt("lastBook", 0);
        String lastTab = prefs.getString("lastTab", "dzwqUnloose");
        int numRun = prefs.getInt("numRun", 0);
        int isAlarm = prefs.getInt("isAlarm", 0);
        modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        // Read from the default preferences, unlike most values here, and expected as hours and
        // minutes split by a colon.
        String verTime = defaultPrefs.getString("verTime", appUtils.getDefaultVerseTime());
        // Picked up once here; onResume acts on it and then clears it.
        pendingExtra = prefs.getString("ExtraData", "");
        int rateMeNow = prefs.getInt("rateMeNow", 0);
        int rateMeTool = prefs.getInt("rateMeTool", 0);

        // The current grant state of two runtime permissions and of the overlay setting is written
        // to the default prefs on each creation, so the stored booleans follow changes made
        // outside the app.
        boolean locationPerms = EasyPermissions.hasPermissions(hostActivity.getApplicationContext(),
                Manifest.permission.ACCESS_COARSE_LOCATION);
        boolean statePerms = EasyPermissions.hasPermissions(hostActivity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
        boolean overlayPerms = false;
        // canDrawOverlays exists only from API 23, so older devices always store false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) overlayPerms = Settings.canDrawOverlays(appContext);

        defaultPrefs.edit().putBoolean("pref_perm_location", locationPerms).apply();
        defaultPrefs.edit().putBoolean("pref_perm_state", statePerms).apply();
        defaultPrefs.edit().putBoolean("pref_perm_overlay", overlayPerms).apply();

        // With readAgain set to false, the XML defaults are applied only the first time, leaving
        // values the user has already changed.
        PreferenceManager.setDefaultValues(this, R.xml.pref, false);

        prefsEditor = prefs.edit();

        // Applies the stored mode before the action bar and views are set up below.
        AppCompatDelegate.setDefaultNightMode(modType);

        // A missing or empty Ref extra, or a null from getString, all end as "nulo" after the next
        // check.
        Bundle extras = getIntent().getExtras();
        if(extras != null && !extras.isEmpty()){
            referrer = extras.getString("Ref");
        }
        if(referrer == null || referrer.isEmpty()) referrer = "nulo";

        appUtils.initAppState(appContext.getApplicationContext());

        appUtils.initAppServices(appContext.getApplicationContext());

        if(analyticsTracker != null) analyticsTracker.trackScreen(this, "Home");

        // Launch counting and prompts run only when the intent came from the splash or intro
        // screen, so coming back here from other screens does not count as a run.
        if(referrer.equals("Splash") || referrer.equals("IntroActivity")){

            // The pre-increment stores and uses the new count; the first launch goes from 0 to 1.
            prefs.edit().putInt("numRun", ++numRun).apply();

            // The isAlarm flag makes this happen at most once: after scheduling it is set to 1,
            // and this branch is skipped on later runs.
            if(isAlarm == 0){
                if(getResources().getString(R.string.zmtdbQsdj).equals("1")){
                    // Parsing drops leading zeros: a verTime of "07:05" becomes hor 7 and min 5
                    // and is passed on as "7:5". A value without a colon makes time[1] throw.
                    String[] time = verTime.split(":");
                    int min = Integer.parseInt(time[1]);
                    int hor = Integer.parseInt(time[0]);
                    appUtils.scheduleAlarm(1, hor + ":" + min,
                            appContext, "day", "therebycwtp.XrigpEziq",
                            1, "verTime");
                    prefs.edit().putInt("isAlarm", 1).apply();
                }
            }

            // The tool prompt shows on every even run from the second on while rateMeTool is 0, so
            // on runs 2, 4, 6 and so on, and never on odd runs.
            if(rateMeTool == 0 && (numRun >= 2 && numRun % 2 == 0)){
                toolDialog = appUtils.showPromptDialog(appContext, "tool");
            }

            // The rating dialog is limited to the listed run counts, for example run 3 or 11 but
            // not 4. It also needs rateMeNow at 0, canShowRating true and a non-null analytics
            // tracker.
            if(rateMeNow == 0 && (numRun == 3 || numRun == 5 || numRun == 7 || numRun == 11 || numRun == 15 || numRun == 19 || numRun == 23 ||
                    numRun == 27 || numRun == 33 || numRun == 39 || numRun == 45) && appUtils.canShowRating(appContext)){
                if(referrer != null && analyticsTracker != null) playDialog = appUtils.showRateDialog(appContext, this);
            }
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {

            LayoutInflater inflater = LayoutInflater.from(this);
            // The custom view replaces the default title, and its text view is also the tap target
            // set up further down.
            View titleView = inflater.inflate(R.layout.uzc_spoken, null);

            playTitleView = titleView.findViewById(R.id.yrwbTijqd);

            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(titleView);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setElevation(0.0f);

            playTitleView.setText(getResources().getString(R.string.mbovIaep));
        }

        bookGrid = findViewById(R.id.epossessForeve);
        bookGrid.setTextFilterEnabled(true);
        // Only one book stays selected at a time.
        bookGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

        // This must run before the loader call below, because onCreateLoader builds its loader from currentUri
        // and highlightTab is what sets it.
        highlightTab(lastTab, bookGrid);

        // Loader 112 is the only loader here. initLoader reuses an existing one, while the tab
        // handlers call restartLoader so that a new CursorLoader is built from the changed
        // currentUri.
        LoaderManager.getInstance(hostActivity).initLoader(112, null, this);
        // Starts with a null cursor and is filled when onLoadFinished swaps in the query result;
        // the flag makes the adapter register a content observer on each cursor it holds.
        bookAdapter = new ListCursorAdapter(
                appContext,
                R.layout.vrtgz_xha,
                null,
                bookNameColumns,
                bookNameViews,
                CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {

        };

        bookGrid.setAdapter(bookAdapter);

        firstTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tab handler keeps the same order: animate the grid, save the tab key,
                // highlight the tab and set currentUri, then restart the loader.
                appUtils.animateView(bookGrid, 1000);
                prefsEditor.putString("lastTab", "dzwqUnloose").apply();
                // The tab's currentUri has to be set before the loader call on id 112, so that
                // onCreateLoader picks up the new list.
                highlightTab("dzwqUnloose", bookGrid);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, HomeActivity.this);
            }
        });

        secondTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appUtils.animateView(bookGrid, 1000);
                prefsEditor.putString("lastTab", "ehikmgFtu").apply();
                // Same order as the first tab; the saved key is what onCreate passes to
                // highlightTab on the next launch.
                highlightTab("ehikmgFtu", bookGrid);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, HomeActivity.this);
            }
        });

        thirdTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appUtils.animateView(bookGrid, 1000);
                prefsEditor.putString("lastTab", "hwrboPerceiv").apply();
                highlightTab("hwrboPerceiv", bookGrid);
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, HomeActivity.this);
            }
        });

        bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // itemId is the adapter's id for the tapped row, and that id, not the grid position,
            // is what gets saved and passed on.
            public void onItemClick(AdapterView parent, View selectedView, int itemPosition, long itemId) {

                // The name passed on is read from the tapped cell's own text view, not from the
                // cursor.
                selectedBookLabel = selectedView.findViewById(R.id.eehpyxZxe);
                CharSequence text = selectedBookLabel.getText();
                String bookName = text.toString();

                // Set last selected book in prefs
                prefsEditor.putInt("lastBook", (int)itemId);
                prefsEditor.apply();
                // Also kept in memory, so a later tab switch on this screen scrolls to the new
                // book without reading prefs.
                lastBookIndex = (int)itemId;

                // Save selection for visual indication
                selectedView.setSelected(true);

                // The chapter screen receives the book id and its shown name as the extras Book
                // and BookName.
                Intent chapterList = new Intent(HomeActivity.this, ChapterActivity2.class);
                chapterList.putExtra("Book", (int)itemId);
                chapterList.putExtra("BookName", bookName);
                startActivity(chapterList);
            }
        });

        // Tapping the title logs an event and opens the rating dialog, but only when an analytics
        // tracker exists.
        playTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(analyticsTracker != null){
                    analyticsTracker.trackEvent(appContext, "Home title", "Click", "Play");
                    playDialog = appUtils.showRateDialog(appContext, HomeActivity.this);
                }
            }
        });

        // Set a listener that gets notified when the activity's view has been swiped from side to side.
        bookGrid.setOnTouchListener(new SwipeTouchListener(this) {

            @Override
            public void onSwipeLeft() {
                // A left swipe moves to the next tab in the order first, second, third, then back
                // to first, by clicking that tab.
                navigateTab("next");
            }

            @Override
            public void onSwipeRight() {
                // A right swipe goes the other way: first, third, second, then back to first.
                navigateTab("prev");
            }
        });

        appUtils.bindApp(BibleApp.getInstance());

    }

    /**
     * Styles the chosen tab as active and the other two as plain, points currentUri at that tab's
     * list and schedules a scroll to the last book. Any unknown key falls back to the first tab,
     * so an unexpected lastTab value still shows the full list. It does not restart the loader;
     * callers do that afterwards.
     */
    public void highlightTab(String tabName, GridView gridView){

        Resources resources = getResources();

        switch (tabName) {
            case "ehikmgFtu":
                secondTab.setBackgroundResource(R.drawable.today_david);
                thirdTab.setBackgroundResource(0);
                firstTab.setBackgroundResource(0);
                secondTab.setTextColor(resources.getColor(R.color.esightJvitm));
                thirdTab.setTextColor(Color.WHITE);
                firstTab.setTextColor(Color.WHITE);
                currentUri = BibleProvider.getInstance().oldBooksUri;
                // In the second tab, a saved index above gridLimit falls outside this list's
                // positions, so the grid stays at the top instead.
                if(lastBookIndex > gridLimit) scrollToPosition(gridView, 0);
                else scrollToPosition(gridView, lastBookIndex);
                break;
            case "dzwqUnloose":
                firstTab.setBackgroundResource(R.drawable.today_david);
                thirdTab.setBackgroundResource(0);
                secondTab.setBackgroundResource(0);
                firstTab.setTextColor(resources.getColor(R.color.esightJvitm));
                thirdTab.setTextColor(Color.WHITE);
                secondTab.setTextColor(Color.WHITE);
                currentUri = BibleProvider.getInstance().booksUri;
                scrollToPosition(gridView, lastBookIndex);
                break;
            case "hwrboPerceiv":
                thirdTab.setBackgroundResource(R.drawable.today_david);
                firstTab.setBackgroundResource(0);
                secondTab.setBackgroundResource(0);
                firstTab.setTextColor(Color.WHITE);
                thirdTab.setTextColor(resources.getColor(R.color.esightJvitm));
                secondTab.setTextColor(Color.WHITE);
                currentUri = BibleProvider.getInstance().newBooksUri;
                // In the third tab, positions are counted from gridLimit. With gridLimit 10 and
                // lastBookIndex 14 the grid scrolls to position 4, while an index below 10 leaves
                // it at the top.
                if(lastBookIndex < gridLimit) scrollToPosition(gridView, 0);
                else scrollToPosition(gridView, (lastBookIndex - gridLimit));
                break;
            // Reached for any key other than the three tab names, with the same result as the
            // first tab.
            default:
                firstTab.setBackgroundResource(R.drawable.today_david);
                thirdTab.setBackgroundResource(0);
                secondTab.setBackgroundResource(0);
                firstTab.setTextColor(resources.getColor(R.color.esightJvitm));
                thirdTab.setTextColor(Color.WHITE);
                secondTab.setTextColor(Color.WHITE);
                currentUri = BibleProvider.getInstance().booksUri;
                scrollToPosition(gridView, lastBookIndex);
                break;
        }
    }

    /**
     * Delays the scroll by 500 ms and keeps it in pendingScroll so onPause and onDestroy can
     * cancel it; a position of 0 or less does nothing. For position 5 the grid selects item 4 and
     * then smoothly brings item 3 to the top over 120 ms.
     */
    public void scrollToPosition(final GridView gridView, final int position){
        if (gridView != null){
            pendingScroll = new Runnable() {
                public void run() {
                    if (position > 0) {
                        gridView.setSelection(position - 1);
                        gridView.smoothScrollToPositionFromTop(position - 2, 0, 120);
                    }
                }
            };
            gridView.postDelayed(pendingScroll, 500);
        }
    }


    /**
     * Called for loader 112 on the first init and after each restartLoader. The query passes no
     * projection, selection or sort, so the provider decides the rows and their order for that
     * URI.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle params) {

        // This falls back to the full book list if onCreateLoader runs before any tab has set currentUri.
        if (currentUri == null) currentUri = BibleProvider.getInstance().booksUri;
        return new CursorLoader(hostActivity, currentUri, null, null, null, null);

    }

    /**
     * Only an open cursor is handed over; swapCursor returns the old cursor without closing it and
     * leaves that to the loader that owns it.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        if(data != null && !data.isClosed()) bookAdapter.swapCursor(data);

    }

    /**
     * Closes the cursor the adapter gave back once the loader drops its data.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        if (bookAdapter != null) {
            Cursor cursor = bookAdapter.swapCursor(null);
            if (cursor != null) cursor.close();
        }

    }

    /**
     * Store and video items are hidden when appUtils reports those features off, and the night
     * item's title changes while night mode is on, so the menu shows the state at the time it is
     * inflated.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuCompat.setGroupDividerEnabled(menu, true);

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.jvwe_refor, menu);

        MenuItem itemNight = menu.findItem(R.id.menu_night);
        MenuItem storeItem = menu.findItem(R.id.menu_store);
        MenuItem videoItem = menu.findItem(R.id.menu_video);

        boolean storeInstalled = appUtils.isFeatureEnabled(appContext, "str");
        if(!storeInstalled) storeItem.setVisible(false);

        boolean videoInstalled = appUtils.isFeatureEnabled(appContext, "vid");
        if(!videoInstalled) videoItem.setVisible(false);

        // The title is changed only for MODE_NIGHT_YES; every other mode keeps the title from the
        // menu XML.
        if(modType == AppCompatDelegate.MODE_NIGHT_YES) itemNight.setTitle(getResources().getString(R.string.ycsbpyKstvy));

        return true;
    }

    /**
     * Each branch logs a click if an analytics tracker exists, then starts its screen or action.
     * Every path returns true, unlisted ids included, so the event is always reported as handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Intent i;

        int id = item.getItemId();

        if(id == R.id.menu_night){

            if(analyticsTracker != null) analyticsTracker.trackEvent(appContext, "Home menu", "Click", "Night");

            // Any mode other than MODE_NIGHT_NO switches to NO; only NO switches to YES.
            if(modType != AppCompatDelegate.MODE_NIGHT_NO){
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = AppCompatDelegate.MODE_NIGHT_NO;
            }else{
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = AppCompatDelegate.MODE_NIGHT_YES;
            }

            // Saved before recreate so the rebuilt activity reads the new mode in onCreate.
            prefs.edit().putInt("modType", modType).apply();

            // Recreating rebuilds the screen, the menu title included, under the new mode; it is
            // skipped while the activity is finishing.
            if(hostActivity != null && !hostActivity.isFinishing()) hostActivity.recreate();

            return true;
        }

        else if (id == R.id.menu_fav) {
            if(analyticsTracker != null) analyticsTracker.trackEvent(appContext, "Home menu", "Click", "Favorites");
            i = new Intent(this, FavoritesActivity.class);
            startActivity(i);
            return true;
        }

        else if (id == R.id.menu_notes) {
            if(analyticsTracker != null) analyticsTracker.trackEvent(appContext, "Home menu", "Click", "Notes");
            i = new Intent(this, VerseListActivity.class);
            startActivity(i);
            return true;
        }

        else if (id == R.id.menu_high) {
            if(analyticsTracker != null) analyticsTracker.trackEvent(appContext, "Home menu", "Click", "Marked");
            i = new Intent(this, HighlightsActivity.class);
            startActivity(i);
            return true;
        }

        else if (id == R.id.menu_daily) {
            if(analyticsTracker != null) analyticsTracker.trackEvent(appContext, "Chapter menu", "Click", "Daily");
            i = new Intent(this, ShareVerseActivity.class);
            // The list is read by index: 0 chapter count, 1 verse text, 2 book id, 3 book name, 4
            // verse number, 5 chapter and 7 picture index, with index 6 unused. A non-empty list
            // must hold at least eight entries, with numbers wherever parseInt is applied.
            ArrayList<String> vInfo = appUtils.getDailyVerseInfo(appContext);
            if(vInfo.size() > 0){
                int chapterQuantity = Integer.parseInt(vInfo.get(0));
                String verse = vInfo.get(1);
                int book = Integer.parseInt(vInfo.get(2));
                String bookN = vInfo.get(3);
                int verseN = Integer.parseInt(vInfo.get(4));
                int chapter = Integer.parseInt(vInfo.get(5));
                int picIndex = Integer.parseInt(vInfo.get(7));
                i.putExtra("ChapQuant", chapterQuantity);
                i.putExtra("v_text", verse);
                i.putExtra("b_name", bookN);
                i.putExtra("v_number", verseN);
                i.putExtra("c_number", chapter);
                i.putExtra("b_id", book);
                i.putExtra("imgBg", picIndex);
                i.putExtra("from", "daily");
            }

            // With an empty list the share screen still starts, only without extras, as for the
            // random item.
            startActivity(i);
            return true;
        }

        else if (id == R.id.menu_random) {
            if(analyticsTracker != null) analyticsTracker.trackEvent(appContext, "Chapter menu", "Click", "Random");
            i = new Intent(this, ShareVerseActivity.class);
            startActivity(i);
            return true;
        }

        else if (id == R.id.menu_settings) {
            if(analyticsTracker != null) analyticsTracker.trackEvent(appContext, "Home menu", "Click", "Settings");
            i = new Intent(this, SettingsActivity.class);
            startActivity(i);
            return true;
        }

        else if (id == R.id.menu_share) {
            if(analyticsTracker != null) analyticsTracker.trackEvent(appContext, "Home menu", "Click", "Share app");
            // Builds a plain text share from a resource message plus the store page for this
            // package name, offered through a chooser.
            i = new Intent();
            i.setAction(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.qfaithBdjqv));
            i.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.uzhjBelov)
                    + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
            i.setType("text/plain");
            i = Intent.createChooser(i, getResources().getString(R.string.zpdkumHsc));
            startActivity(i);
            return true;
        }

        else if (id == R.id.menu_ads) {
            if(analyticsTracker != null) analyticsTracker.trackEvent(appContext, "Home menu", "Click", "Remove ads");

            // If either of these two string resources is empty the item does nothing, though the
            // click is still reported as handled.
            if(getResources().getString(R.string.wnothinCbesn).equals("") ||
                    getResources().getString(R.string.jfailingVcj).equals("")) return true;

            i = new Intent(this, RemoveAdsActivity.class);
            startActivity(i);
            return true;
        }

        else if (id == R.id.menu_store) {
            if(analyticsTracker != null) analyticsTracker.trackEvent(appContext, "Home menu", "Click", "Store");
            appUtils.openFeature(appContext, "str");
            return true;
        }

        else if (id == R.id.menu_video) {
            if(analyticsTracker != null) analyticsTracker.trackEvent(appContext, "Home menu", "Click", "Video");
            appUtils.openFeature(appContext, "vid");
            return true;
        }

        else if (id == R.id.menu_rateus) {
            if(analyticsTracker != null) analyticsTracker.trackEvent(appContext, "Home menu", "Click", "Rate Us");
            appUtils.rateApp(appContext);
            return true;
        }

        else if (id == R.id.menu_more) {
            if(analyticsTracker != null) analyticsTracker.trackEvent(appContext, "Home menu", "Click", "More apps");
            // Opens the address held in a string resource with whichever app handles ACTION_VIEW
            // for it.
            i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(getResources().getString(R.string.lshuttePuttin)));
            startActivity(i);
            return true;
        }

        else if (id == R.id.menu_feedback) {
            if(analyticsTracker != null) analyticsTracker.trackEvent(appContext, "Home menu", "Click", "Feedback");
            i = new Intent(Intent.ACTION_SEND);
            i.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{getResources().getString(R.string.wwitnessFcsqb)});
            i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.cfytdSemyz) + ": " + this.getPackageName());
            // The message/rfc822 type limits the chooser to apps that handle email, and the
            // subject carries the package name.
            i.setType("message/rfc822");
            i = Intent.createChooser(i, getResources().getString(R.string.ocjsavEyqpa));
            startActivity(i);
            return true;
        }

        return true;
    }

    /**
     * Runs super first, then releases what this screen holds: it detaches the adapter and its
     * cursor, closes any of the three dialogs that were created and cancels the pending scroll. It
     * also empties ExtraData so a stored action does not replay on a later launch.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        appUtils.setActive(false, this);

        pendingExtra = null;

        if(bookGrid != null) bookGrid.setAdapter(null);

        if(bookAdapter != null) bookAdapter.swapCursor(null);

        if(cursorListener != null) cursorListener = null;

        if(exitDialog != null){
            exitDialog.dismiss();
            exitDialog.cancel();
        }

        if(playDialog != null){
            playDialog.dismiss();
            playDialog.cancel();
        }

        if(toolDialog != null){
            toolDialog.dismiss();
            toolDialog.cancel();
        }

        if(bookGrid != null && pendingScroll != null){
            bookGrid.removeCallbacks(pendingScroll);
        }

        // Reset data stored in SharedPreferences
        getApplicationContext().getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS).edit().putString("ExtraData", "").apply();

    }

    /**
     * Removes the pending scroll so it does not run while the screen is paused.
     */
    @Override
    public void onPause() {

        super.onPause();

        if(bookGrid != null && pendingScroll != null){
            bookGrid.removeCallbacks(pendingScroll);
        }

    }

    @Override
    public void onBackPressed(){

        // A new dialog is built on each back press and kept in exitDialog, so onDestroy closes the
        // latest one.
        exitDialog = new Dialog(HomeActivity.this,R.style.popupRationaleStyle);
        exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        exitDialog.setCancelable(true);

        LayoutInflater inflater = LayoutInflater.from(this);
        LinearLayout popUpExitAppView = (LinearLayout) inflater.inflate(R.layout.bost_dqmyn, null);

        Button yesEndBtn = popUpExitAppView.findViewById(R.id.yes);
        Button moreAppBtn = popUpExitAppView.findViewById(R.id.more);
        Button noEndBtn = popUpExitAppView.findViewById(R.id.no);
        ImageView btnClose = popUpExitAppView.findViewById(R.id.rsbqwSubtlet);

        exitDialog.setContentView(popUpExitAppView);

        // Shown only while the activity is not finishing; the listeners below are set right after,
        // before any tap can reach them.
        if(hostActivity != null && !hostActivity.isFinishing()) exitDialog.show();

        yesEndBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
                exitDialog.cancel();
                // Marks the app as closed through appUtils, then finishAffinity ends this activity
                // and those below it in the same task.
                appUtils.setAppOpen(getApplicationContext(), false);
                finishAffinity();
            }
        });

        moreAppBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                exitDialog.dismiss();
                exitDialog.cancel();

                if(analyticsTracker != null) analyticsTracker.trackEvent(appContext, "Exit menu", "Button", "More");

                // Opens the same resource address as the menu item, then closes the app the same
                // way as the yes button.
                final Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getString(R.string.lshuttePuttin)));
                startActivity(i);

                appUtils.setAppOpen(getApplicationContext(), false);
                finishAffinity();
            }
        });

        // The no and close buttons only dismiss the dialog and leave the app open.
        noEndBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.dismiss();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(exitDialog != null) exitDialog.dismiss();
            }
        });
    }

    /**
     * Closes this screen when appUtils asks for it; the same check is repeated in onResume.
     */
    @Override
    public void onStart() {

        super.onStart();

        if(appUtils.shouldClose(this)) finish();
    }

    @Override
    public void onResume() {

        super.onResume();

        // finish does not end this method, so the font scale and the pending action below still
        // run in that case.
        if(appUtils.shouldClose(this)) finish();

        // Builds the scale as text: fontSize 5 gives "1.5f" and 1.5, while fontSize 12 gives
        // "1.12f" and 1.12; Float.parseFloat accepts the trailing f.
        String scaleText = "1." + fontSize + "f";
        float fontScale = Float.parseFloat(scaleText);

        appUtils.applyFontScale(this,
                getResources().getConfiguration(),
                fontScale);

        // Runs the stored action once: each known name maps to a screen, and after it starts, both
        // the field and the ExtraData pref are cleared. An unknown name leaves i null, so nothing
        // starts and the value stays for the next resume.
        if (pendingExtra != null && !pendingExtra.equals("")) {

            Intent i = null;

            switch (pendingExtra){
                case "Daily":
                    i = new Intent(appContext, ShareVerseActivity.class);
                    // Same index layout as the daily menu item; with an empty list the share
                    // screen opens without extras.
                    ArrayList<String> vInfo = appUtils.getDailyVerseInfo(appContext);
                    if(vInfo.size() > 0){
                        int chapterQuantity = Integer.parseInt(vInfo.get(0));
                        String verse = vInfo.get(1);
                        int book = Integer.parseInt(vInfo.get(2));
                        String bookN = vInfo.get(3);
                        int verseN = Integer.parseInt(vInfo.get(4));
                        int chapter = Integer.parseInt(vInfo.get(5));
                        int picIndex = Integer.parseInt(vInfo.get(7));
                        i.putExtra("ChapQuant", chapterQuantity);
                        i.putExtra("v_text", verse);
                        i.putExtra("b_name", bookN);
                        i.putExtra("v_number", verseN);
                        i.putExtra("c_number", chapter);
                        i.putExtra("b_id", book);
                        i.putExtra("imgBg", picIndex);
                        i.putExtra("from", "daily");
                    }
                    break;
                case "Random":
                    i = new Intent(appContext, ShareVerseActivity.class);
                    break;
                case "Favorites":
                    i = new Intent(appContext, FavoritesActivity.class);
                    break;
                case "Notes":
                    i = new Intent(appContext, VerseListActivity.class);
                    break;
                case "Settings":
                    i = new Intent(appContext, SettingsActivity.class);
                    break;
            }

            if(i != null){
                pendingExtra = null;
                // Reset data stored in SharedPreferences
                prefs.edit().putString("ExtraData", "").apply();
                // The intent is built from appContext, and the new task flag is added before it is
                // started.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Moves one tab over by clicking the neighbouring tab, so saving, highlighting and restarting
     * the loader all go through the tab click handlers. It finds the current tab by comparing
     * currentUri by reference with the provider's three fields, which works because highlightTab
     * stores those same objects. Any other value or direction does nothing.
     */
    public void navigateTab(String direction){
        switch (direction) {
            case "next":
                if (currentUri == BibleProvider.getInstance().booksUri) {
                    secondTab.performClick();
                }
                else if (currentUri == BibleProvider.getInstance().oldBooksUri) {
                    thirdTab.performClick();
                }
                else if (currentUri == BibleProvider.getInstance().newBooksUri) {
                    firstTab.performClick();
                }
                break;
            case "prev":
                if (currentUri == BibleProvider.getInstance().booksUri) {
                    thirdTab.performClick();
                }
                else if (currentUri == BibleProvider.getInstance().oldBooksUri) {
                    firstTab.performClick();
                }
                else if (currentUri == BibleProvider.getInstance().newBooksUri) {
                    secondTab.performClick();
                }
                break;
        }
    }
}
