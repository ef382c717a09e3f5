/*
 * Shows a grid of chapter numbers for one book and opens the chosen chapter in ChapterActivity.
 * onCreate reads the book id, book name and daily flag from the intent extras, then starts a
 * CursorLoader on BibleProvider's chapters URI. onLoadFinished puts the cursor into the grid
 * adapter and keeps its row count, which the click handler passes on as "ChapQuant". The last-read
 * chapter string is shared by three steps: the adapter highlights it, a posted runnable scrolls to
 * it, and a click replaces it in preferences. The options menu opens other screens or toggles
 * night mode, and onResume applies the stored font scale.
 */
package selsatec.bible.free.english.jrdomiz;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;

import adapters.ChapterCursorAdapter;

import ads.AdManager;

import java.util.ArrayList;

import selsatec.bible.free.english.activities.RemoveAdsActivity;
import selsatec.bible.free.english.AppGlobals;
import selsatec.bible.free.english.BaseActivity;
import selsatec.bible.free.english.HomeActivity;
import selsatec.bible.free.english.R;
import selsatec.bible.free.english.support.BibleProvider;
import selsatec.bible.free.english.support.SettingsActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import androidx.loader.content.CursorLoader;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import selsatec.bible.free.english.ui.FavoritesActivity;
import selsatec.bible.free.english.activities.HighlightsActivity;

public class ChapterActivity2 extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Binds the cursor column "capitulo" to the text view R.id.rtrustPwi in each cell; the click
     * handler reads its chapter number back from that same view id.
     */
    String[] columnNames = new String[]{"capitulo"};
    int[] viewIds = new int[]{R.id.rtrustPwi};
    private Dialog dialog;
    private ChapterCursorAdapter chapterAdapter;
    private GridView chapterGrid;
    private String bookName;
    /**
     * Read with Bundle.getInt, so it is 0 when the extra is absent; it is passed to the loader
     * query and forwarded to ChapterActivity.
     */
    private Integer bookId;
    /**
     * Non-zero makes a chapter click finish this screen before opening the chapter.
     */
    private Integer dailyFlag;
    private int modType;
    private int fontSize;
    /**
     * Kept as a string because it is compared with cell text and only parsed for scrolling; null
     * means nothing is highlighted or scrolled to.
     */
    private String lastChapter;
    private TextView selectedChapterView;
    private ChapterCursorAdapter.ChapterViewHolder chapterHolder;
    /**
     * Set only by a title tap; onStop and onDestroy stop AdManager only when it is true.
     */
    private boolean adShown;
    private TextView titleView;
    private AppCompatActivity activity;
    /**
     * Stays null until the first load finishes, then holds the cursor's row count.
     */
    private Integer chapterCount;

    @Override
    public void onLoaderReset(Loader<Cursor> arg0) {

        if (chapterAdapter != null) {
            Cursor cursor = chapterAdapter.swapCursor(null);
            if (cursor != null) cursor.close();
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            chapterAdapter.swapCursor(cursor);
            chapterCount = cursor.getCount();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.pea_inkd);
        activity = this;

        appUtils.applyWindowStyle(appContext, getWindow());
        // Resets the shared AppGlobals.screenCounter to 0 every time this screen is created.
        AppGlobals.screenCounter = 0;

        ActionBar actionBar = getSupportActionBar();

        if (analyticsTracker != null) {
            analyticsTracker.trackScreen(this, "Chapters");
        }
        Bundle extras = getIntent().getExtras();
        // All grid, adapter and title setup runs only when the intent carries extras.
        if (extras != null) {
            //book name
            bookId = extras.getInt("Book");
            bookName = extras.getString("BookName");
            dailyFlag = extras.getInt("Daily");

            // setup Loader
            // Loader id 112 with no arguments, so every query input comes from fields read in
            // onCreate.
            LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

            // Looked up per book name, so each book keeps its own last-read chapter.
            lastChapter = appUtils.getLastChapter(appContext, bookName);
            // Night Mode
            modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
            // Font Size
            fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.gapostleYoung)));
            // check shorcut
            int shortcutVersion = prefs.getInt("ShorcutInstalled", 0);
            // rating
            int numRun = prefs.getInt("numRun", 0);
            // From the second run on, an even run count with rateMeCall still 0 shows the prompt;
            // any other run tries the shortcut. For example, numRun 4 with rateMeCall 0 shows the
            // dialog; numRun 5, or 4 with rateMeCall 1, reaches the shortcut check; numRun 1 does
            // neither.
            int rateMeCall = prefs.getInt("rateMeCall", 0);
            if (numRun >= 2) {
                if ((numRun % 2) == 0 && rateMeCall == 0) {
                    // Kept in a field so onDestroy can dismiss it.
                    dialog = appUtils.showPromptDialog(appContext, "dial");
                } else if (shortcutVersion != appUtils.getShortcutVersion(appContext) && appUtils.canAddShortcut(appContext)) {
                    appUtils.addShortcut(appContext);
                }
            }

            // titleView is only assigned inside this branch, from a custom action bar layout that
            // replaces the default title.
            if (actionBar != null) {

                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);

                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.uzc_spoken, null);
                titleView = view.findViewById(R.id.yrwbTijqd);
                actionBar.setCustomView(view);

                actionBar.setDisplayShowCustomEnabled(true);

                titleView.setText(bookName);
            }

            chapterGrid = findViewById(R.id.esanctUnwash);
            // Single choice mode lets setItemChecked mark one cell as the current chapter.
            chapterGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);

            //Adapter
            chapterAdapter = new ChapterCursorAdapter(this, R.layout.fep_rhutf, null, columnNames, viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {

                // After super binds the row, the holder's text is compared with lastChapter by
                // exact string equality, so "5" matches "5" but "05" would not.
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {

                    // Get the Item from ListView
                    View row = super.getView(position, convertView, parent);

                    // Get the view holder of the chapter number
                    chapterHolder =  (ChapterCursorAdapter.ChapterViewHolder) row.getTag();

                    if (chapterHolder != null) {
                        TextView chapterHolderValue = chapterHolder.textView;

                        if (chapterHolderValue.getText().toString().equals(lastChapter)) {
                            chapterGrid.setItemChecked(position, true);
                            // The matching cell gets the highlight drawable and white text, and is
                            // checked in the grid.
                            chapterHolderValue.setBackground(ContextCompat.getDrawable(ChapterActivity2.this.appContext, R.drawable.ztr_rgeyq));
                            chapterHolderValue.setTextColor(getResources().getColor(android.R.color.white));
                        } else {
                            // Non-matching cells are reset explicitly, because recycled row views
                            // may still carry the highlight from another position.
                            chapterHolderValue.setBackground(ContextCompat.getDrawable(ChapterActivity2.this.appContext, R.drawable.qmcp_xsf));
                            chapterHolderValue.setTextColor(getResources().getColor(R.color.kghiysEither));
                        }
                    }

                    return row;
                }
            };
            chapterGrid.setAdapter(chapterAdapter);

            chapterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                // Parses the tapped chapter number, highlights the cell, saves it as this book's
                // last chapter, then opens ChapterActivity.
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {

                    // check chapter number
                    selectedChapterView = view.findViewById(R.id.rtrustPwi);
                    // The chapter number is parsed from the cell's text, so cells must show plain
                    // integers.
                    Integer chapterNumber = Integer.valueOf(selectedChapterView.getText().toString());
                    view.setSelected(true);
                    // Uses a different drawable from the getView highlight, marking the cell just
                    // tapped.
                    selectedChapterView.setBackgroundResource(R.drawable.wmgak_gemd);
                    selectedChapterView.setTextColor(getResources().getColor(android.R.color.white));

                    //save prefs
                    SharedPreferences.Editor editor = prefs.edit();
                    // The key is "last" plus the book name, so a book named X is stored under
                    // "lastX".
                    editor.putString("last" + bookName, String.valueOf(chapterNumber));
                    // apply() writes in the background, so the activity start below does not wait
                    // on disk.
                    editor.apply();

                    // call a chapter
                    Intent prefChapIntent = new Intent(ChapterActivity2.this, ChapterActivity.class);
                    prefChapIntent.putExtra("Book", bookId);
                    prefChapIntent.putExtra("Chap", chapterNumber);
                    // Holds whatever the loader last reported; before any load it is still null.
                    prefChapIntent.putExtra("ChapQuant", chapterCount);
                    prefChapIntent.putExtra("BookName", bookName);

                    // Finishing first means Back from the chapter does not return to this grid for
                    // a daily entry.
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(prefChapIntent);
                }
            });
        }

        // A tap on the custom title starts AdManager for this book and records that it was
        // started.
        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AdManager.INSTANCE.start(appContext, bookId);
                adShown = true;
            }
        });

        if (lastChapter != null) {
            // Posted so the scroll runs after the grid is laid out with its adapter. The chapter
            // number counts from 1 and the grid position from 0.
            chapterGrid.post(new Runnable() {

                @Override
                public void run() {
                    // Chapters count from 1 and grid positions from 0, so a lastChapter of "12"
                    // selects position 11.
                    chapterGrid.setSelection(Integer.parseInt(lastChapter) - 1);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // modo overflow
        MenuCompat.setGroupDividerEnabled(menu, true);

        getMenuInflater().inflate(R.menu.jvwe_refor, menu);

        MenuItem nightMenuItem = menu.findItem(R.id.menu_night);
        MenuItem homeMenuItem = menu.findItem(R.id.menu_home);
        MenuItem storeMenuItem = menu.findItem(R.id.menu_store);
        MenuItem videoMenuItem = menu.findItem(R.id.menu_video);

        // The home item is always shown, whatever the menu resource's default is.
        homeMenuItem.setVisible(true);

        //inapt menu
        if (!appUtils.isFeatureEnabled(appContext, "str")) {
            // The store and video items are hidden unless appUtils reports the matching feature
            // enabled.
            storeMenuItem.setVisible(false);
        }
        if (!appUtils.isFeatureEnabled(appContext, "vid")) {
            videoMenuItem.setVisible(false);
        }

        // modType was read in onCreate, so the night item's title switches when night mode is on.
        if (modType == AppCompatDelegate.MODE_NIGHT_YES) {
            nightMenuItem.setTitle(getResources().getString(R.string.ycsbpyKstvy));
        }

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clean up the ListView in here
        if (chapterAdapter != null) {
            // Detaches the cursor before the adapter is removed from the grid.
            chapterAdapter.swapCursor(null);
        }
        if (chapterGrid != null) {
            chapterGrid.setAdapter(null);
        }
        if (chapterHolder != null) {
            chapterHolder = null;
        }

        // Mirrors onStop: AdManager is stopped only if a title tap started it.
        if (adShown) {
            AdManager.INSTANCE.stop();
        }
        if (dialog != null) {
            // Dismissing here avoids leaking the prompt dialog's window when the activity is
            // destroyed while it is showing.
            dialog.dismiss();
            dialog.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        Intent intentOptions = null;
        int id = item.getItemId();

        if (id == R.id.menu_home) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Chapter menu", "Click", "Home");
            }
            intentOptions = new Intent(ChapterActivity2.this, HomeActivity.class);
        } else if (id == R.id.menu_fav) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Chapter menu", "Click", "Favorites");
            }
            intentOptions = new Intent(ChapterActivity2.this, FavoritesActivity.class);
        } else if (id == R.id.menu_notes) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Chapter menu", "Click", "Notes");
            }
            intentOptions = new Intent(ChapterActivity2.this, VerseListActivity.class);
        } else if (id == R.id.menu_high) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Chapter menu", "Click", "Marked");
            }
            intentOptions = new Intent(ChapterActivity2.this, HighlightsActivity.class);
        } else if (id == R.id.menu_daily) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Chapter menu", "Click", "Daily");
            }

            intentOptions = new Intent(ChapterActivity2.this, ShareVerseActivity.class);

            // get last prefs
            ArrayList<String> dailyVerse = appUtils.getDailyVerseInfo(appContext);
            // A non-empty list is read by position: 0 chapter count, 1 verse text, 2 book id, 3
            // book name, 4 verse number, 5 chapter number, 7 background; index 6 is not read. With
            // an empty list ShareVerseActivity opens with no extras.
            if (dailyVerse.size() > 0) {
                int chapterCount = Integer.parseInt(dailyVerse.get(0));
                String verseText = dailyVerse.get(1);
                int bookID = Integer.parseInt(dailyVerse.get(2));
                String bookName = dailyVerse.get(3);
                int verseNumber = Integer.parseInt(dailyVerse.get(4));
                int chapterNumber = Integer.parseInt(dailyVerse.get(5));
                int imgBg = Integer.parseInt(dailyVerse.get(7));

                intentOptions.putExtra("ChapQuant", chapterCount);
                intentOptions.putExtra("v_text", verseText);
                intentOptions.putExtra("b_name", bookName);
                intentOptions.putExtra("v_number", verseNumber);
                intentOptions.putExtra("c_number", chapterNumber);
                intentOptions.putExtra("b_id", bookID);
                intentOptions.putExtra("imgBg", imgBg);
                intentOptions.putExtra("from", "daily");
            }
        } else if (id == R.id.menu_random) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Chapter menu", "Click", "Random");
            }
            // Random opens the same screen as Daily but without extras.
            intentOptions = new Intent(ChapterActivity2.this, ShareVerseActivity.class);
        } else if (id == R.id.menu_night) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Chapter menu", "Click", "Night");
            }
            // night ?
            if (modType == AppCompatDelegate.MODE_NIGHT_YES || modType != AppCompatDelegate.MODE_NIGHT_NO) {
                // The condition reduces to "modType is not MODE_NIGHT_NO", so any other mode, such
                // as follow-system, switches to day mode and only day mode switches to night.
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = AppCompatDelegate.MODE_NIGHT_NO;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = AppCompatDelegate.MODE_NIGHT_YES;
            }
            // save Prefs
            prefs.edit().putInt("modType", modType).apply();
            // refresh activity =>
            if (activity != null && !activity.isFinishing()) activity.recreate();
            // Returns before the shared startActivity, because recreate() has already rebuilt the
            // screen under the new mode.
            return true;
        } else if (id == R.id.menu_rateus) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Chapter menu", "Click", "Rate Us");
            }
            appUtils.rateApp(appContext);
            // Rating is handled by appUtils, so no intent is started here.
            return true;
        } else if (id == R.id.menu_more) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Chapter menu", "Click", "More apps");
            }
            intentOptions = new Intent(Intent.ACTION_VIEW);
            // Opens the URI held in a string resource with whatever app handles ACTION_VIEW.
            intentOptions.setData(Uri.parse(getResources().getString(R.string.lshuttePuttin)));
        } else if (id == R.id.menu_feedback) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Chapter menu", "Click", "Feedback");
            }
            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.wwitnessFcsqb)});

            emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.cfytdSemyz) + ": " + getPackageName());
            // The message/rfc822 type narrows the chooser to apps that handle email.
            emailIntent.setType("message/rfc822");
            intentOptions = Intent.createChooser(emailIntent, getResources().getString(R.string.ocjsavEyqpa));
        } else if (id == R.id.menu_settings) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Chapter menu", "Click", "Settings");
            }
            intentOptions = new Intent(ChapterActivity2.this, SettingsActivity.class);
        } else if (id == R.id.menu_ads) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Chapter menu", "Click", "Remove ads");
            }
            // When either string resource is empty, the item is consumed without opening the
            // remove-ads screen.
            if (appContext.getResources().getString(R.string.wnothinCbesn).equals("") || appContext.getResources().getString(R.string.jfailingVcj).equals("")) {
                return true;
            }
            intentOptions = new Intent(ChapterActivity2.this, RemoveAdsActivity.class);
        } else if (id == R.id.menu_share) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Chapter menu", "Click", "Share app");
            }
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.qfaithBdjqv));
            // The share text ends with a Play Store link built from this app's package name.
            sharingIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.uzhjBelov) + "\n https://play.google.com/store/apps/details?id=" + this.getApplicationContext().getPackageName());
            sharingIntent.setType("text/plain");
            intentOptions = Intent.createChooser(sharingIntent, getResources().getString(R.string.zpdkumHsc));
        } else if (id == R.id.menu_store) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Chapter menu", "Click", "Store");
            }
            // Store and video are opened by appUtils under the same feature keys used to show the
            // items.
            appUtils.openFeature(appContext, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Chapter menu", "Click", "Video");
            }
            appUtils.openFeature(appContext, "vid");
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            // Back is pressed first, then the superclass still receives the up item.
            return super.onOptionsItemSelected(item);
            // app icon in action bar clicked; go home
        } else {
            return super.onOptionsItemSelected(item);
        }

        // Every branch that reaches here has set intentOptions; the others returned earlier.
        startActivity(intentOptions);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        // Returning to this screen finishes it and starts it again with the same intent, so
        // onCreate re-reads preferences, lastChapter and the loader.
        super.onRestart();
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();

        // The stored size becomes the decimal digits of the scale: fontSize 2 gives "1.2f", parsed
        // as 1.2, and fontSize 15 gives 1.15, smaller than 1.2. Float.parseFloat accepts the
        // trailing f, but a negative size yields "1.-2f" and throws NumberFormatException.
        String sizeString = "1." + fontSize + "f";
        float fontScale = Float.parseFloat(sizeString); //The '1.' is the base font scale - 1 is normal
        appUtils.applyFontScale(this, getResources().getConfiguration(), fontScale);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Ads started by a title tap are stopped whenever the screen leaves view.
        if (adShown) {
            AdManager.INSTANCE.stop();
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri contentUri = BibleProvider.getInstance().chaptersUri;
        return new CursorLoader(this, contentUri, null, null, null, String.valueOf(bookId));
    }
}
