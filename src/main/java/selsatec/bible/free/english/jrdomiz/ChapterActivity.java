/*
 * Displays one chapter as a list of verses and handles what the user does with them: reading aloud
 * through TextToSpeech, highlighting and bookmarking, notes, copying and sharing, search within
 * the chapter, moving to neighbouring chapters, and filling an ad slot. Verses come from a
 * CursorLoader with id 112 over the provider's verses URI. onLoadFinished swaps each result into
 * the adapter built by createVerseAdapter, whose getView adds subheadings, commentary, notes and
 * mark colors to each row from the database. Every change to marks, bookmarks or display options
 * restarts loader 112, so the rows redraw from fresh data. Reading aloud uses a static
 * soft-referenced engine plus the ttsVerseIndex and verseCount counters, which the utterance
 * callbacks advance. The verse chosen for the bottom sheet reaches onColorSelected through
 * preference keys, and the three ad loaders hand over to one another on failure until
 * adFailureCount passes 6, after which the web banner is used.
 */
package selsatec.bible.free.english.jrdomiz;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import adapters.VerseAdapter;
import dialogs.ChapterPicker;
import dialogs.FontSizePicker;
import dialogs.NoteDialog;
import selsatec.bible.free.english.activities.RemoveAdsActivity;
import selsatec.bible.free.english.AppGlobals;
import selsatec.bible.free.english.BaseActivity;
import selsatec.bible.free.english.HomeActivity;
import selsatec.bible.free.english.R;
import selsatec.bible.free.english.support.BibleProvider;
import selsatec.bible.free.english.support.SettingsActivity;
import utils.ClickableMovementMethod;
import utils.SwipeListener;
import selsatec.bible.free.english.ui.FavoritesActivity;
import selsatec.bible.free.english.activities.HighlightsActivity;

/**
 * Serves as its own search-text listener and its own loader callback. Loader id 112 is the only
 * loader it uses, and every reload restarts that id with null arguments, because onCreateLoader
 * reads the book and chapter from fields.
 */
public class ChapterActivity extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Utterance ids. CHAPTER tags each verse of a whole-chapter reading and is the only id that
     * advances ttsVerseIndex in onDone. VERSE tags a single-verse reading and ends playback when
     * it completes. HEADER and SILENCE tag the spoken title and the pauses; in onDone they only
     * dismiss the progress dialog.
     */
    private static final String UTTERANCE_CHAPTER = "Chapter";
    private static final String UTTERANCE_HEADER = "Header";
    private static final String UTTERANCE_VERSE = "Verse";
    private static final String UTTERANCE_SILENCE = "Silence";
    /**
     * Static, so the engine outlives a single instance of this screen. initTts shuts down whatever
     * is held here before it creates a new engine, and releaseTts sets the field to null. Because
     * a soft reference can be cleared, get() can return null, so each use checks both the field
     * and get().
     */
    private static SoftReference<TextToSpeech> ttsRef;
    /**
     * Paired by index with toViews: the "numero" column fills the first view and "texto" the
     * second. createVerseAdapter passes both arrays to the adapter.
     */
    private final String[] fromColumns = new String[]{"numero", "texto"};
    private final int[] toViews = new int[]{R.id.gecophVgxco, R.id.hypaVyb};
    /**
     * Holds the activity only through a weak reference. Its one use is the delayed snackbar posted
     * in onNewIntent, which onPause and onDestroy remove through pendingToast.
     */
    private final WeakActivityHandler handler = new WeakActivityHandler(this);
    /**
     * Installed on the verse list in onCreate. Both callbacks are empty, so scrolling triggers no
     * work here.
     */
    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        }
    };
    /**
     * Row count of the cursor last read by speakChapter. onDone treats the verse at index
     * verseCount - 1 as the last one of the chapter.
     */
    private int verseCount;
    /**
     * Holder of the row most recently built in getView. onDestroy clears it.
     */
    private VerseAdapter.ViewHolder verseViewHolder;
    private VerseAdapter verseAdapter;
    /**
     * Reassigned by getView, onItemClick and onContextItemSelected to the adapter's cursor, which
     * is positioned on the row being handled. onDestroy closes whatever it holds last.
     */
    private Cursor currentCursor;
    /**
     * The "Referer" extra. navigateChapter always sends "Ver", and onResume offers the rate dialog
     * only for that value.
     */
    private String referer;
    private String bookName, audioLanguage, audioVoices;
    /**
     * bookId, chapterNumber and highlightVerse come from the "Book", "Chap" and "Ver" extras. A
     * highlightVerse of 0, which is also what a missing extra gives, means there is no verse to
     * scroll to or tint.
     */
    private int bookId, chapterNumber, highlightVerse;
    /**
     * chapterCount comes from "ChapQuant", dailyFlag from "Daily" and bookTotal from the
     * "bookTotal" preference. ttsVerseIndex is the cursor position of the next verse to read
     * aloud; 0 also means the spoken heading is queued first.
     */
    private int chapterCount, dailyFlag, bookTotal, ttsVerseIndex;
    /**
     * Colors are read from resources in onCreate. nightMode comes from the "modType" preference
     * and is toggled by the night menu item.
     */
    private int nightMode, accentColor, textColor, backgroundColor, subtextColor, secondaryColor;
    /**
     * searching blocks both reading methods while the search view is open. ttsReady becomes true
     * when the engine initializes and false on an engine or utterance error. purchased suppresses
     * ads and the rate dialog.
     */
    private boolean showComments, showNotes, showNumbers, purchased, searching, ttsReady;
    /**
     * The three *Opened flags record that a singleton dialog was shown, so lifecycle callbacks
     * release it only in that case. needsReload is set on an orientation change, a restart or a
     * new intent, and it suppresses the rate dialog. webError is written by the banner's web
     * client.
     */
    private boolean chapterOpened, notesOpened, textSizeOpened, needsReload, webError;
    /**
     * Random background id picked at the end of onCreate and passed to the share-as-image screen.
     */
    private int imgBgId;
    /**
     * The "fontSize" preference. onResume turns it into a font scale factor.
     */
    private int fontSize;
    private ImageView soundButton, commentsButton, notesButton, numbersButton;
    private Dialog infoDialog;
    private ListView verseList;
    private LinearLayout adContainer, bottomBar;
    private TextView titleView, emptyView;

    /**
     * The ad fields hold the live objects of each network so that a later load can replace them
     * and onDestroy or onStop can destroy them.
     */
    private LinearLayout nativeAdContainer;
    private NativeAdView admobNativeView;
    private NativeBannerAd fbBannerAd;
    private NativeAd admobNativeAd;
    private AdView admobBanner;
    private NativeAdLayout fbAdLayout;
    private WebView bannerWebView;
    /**
     * Values taken from the tenths-based integer preferences in initTts and passed to the engine.
     */
    private double speechRate, pitch;
    private UtteranceProgressListener utteranceListener;
    private ProgressDialog progressDialog;
    /**
     * The delayed snackbar posted by onNewIntent, kept so that onPause and onDestroy can remove it
     * before it runs.
     */
    private Runnable pendingToast;
    private ViewGroup rootView;
    /**
     * The options menu, stored in onCreateOptionsMenu. toggleOption retitles its items and works
     * without it until the menu exists.
     */
    private Menu optionsMenu;
    private BottomSheetDialog bottomSheet;
    /**
     * Set to this in onCreate and used for the loader manager and for the isFinishing checks that
     * guard showing dialogs.
     */
    private AppCompatActivity activity;
    /**
     * Database book number looked up from bookId in onCreate. Subheading, commentary and note
     * lookups use it, while the verse queries use bookId.
     */
    private int bookNumber;
    /**
     * Full-screen overlay with a spinner, added to the content root in onCreate and hidden by the
     * first onLoadFinished.
     */
    private RelativeLayout loadingLayout;

    /**
     * Items queued without the utterance id key get no progress callbacks.
     */
    private HashMap<String, String> createUtteranceParams(final String utteranceId) {
        final HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
        return params;
    }

    /**
     * Shows a spinner, reads the voice settings, replaces the shared engine and, once the engine
     * reports success, carries out the request. ttsType 1 reads the whole chapter from the
     * adapter's cursor, 2 reads the given verse, and any other value only dismisses the spinner.
     * The engine starts asynchronously, so callers pass what to do instead of speaking right after
     * this call.
     */
    private void initTts(final int ttsType, final String verseText, final String verseNumber) {
        progressDialog = new ProgressDialog(appContext);
        // A non-empty verse number selects the single-verse title. Chapter readings pass "" and so
        // get the other title.
        progressDialog.setTitle(verseNumber != null && !verseNumber.equals("") ? getResources().getString(R.string.vybjwnSerpe) : getResources().getString(R.string.jivnduSmpwa));
        progressDialog.setMessage(getResources().getString(R.string.pmnqwTalents));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(true);
        // The spinner is shown only while the activity exists and is not finishing.
        if (activity != null && !activity.isFinishing()) {
            progressDialog.show();
        }
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        //Audio
        audioLanguage = prefs.getString("pref_audio_lang", getString(R.string.tzhfxkBridegr));
        // With no stored voice string, only the locale, pitch and rate are applied and the
        // engine's default voice for that locale is used.
        audioVoices = prefs.getString("pref_audio_voices", null);
        // Both preferences are integers in tenths, with 0 meaning unset. A stored speed of 15
        // gives a rate of 1.5, and a stored 0 falls back to a rate of 1.1 and a pitch of 0.8.
        speechRate = prefs.getInt("pref_audio_speed", 0);
        pitch = prefs.getInt("pref_audio_voice", 0);
        speechRate = speechRate == 0 ? 1.1 : (float) speechRate / 10;
        pitch = pitch == 0 ? 0.8 : (float) pitch / 10;
        // The engine is built with the application context. onInit runs later, after ttsRef is
        // assigned, but the reference is still checked because it is soft. An engine already
        // there is shut down first.
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().shutdown();
        }
        // Built on the application context and bound to the engine package given as the last
        // argument.
        ttsRef = new SoftReference<>(new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    try {
                        if (ttsRef != null && ttsRef.get() != null) {
                            // audioLanguage is used as a language code alone, with no country.
                            ttsRef.get().setLanguage(new Locale(audioLanguage));
                            ttsRef.get().setPitch((float) pitch);
                            ttsRef.get().setSpeechRate((float) speechRate);
                        }
                        // The Voice class and setVoice exist only from API 21, so older devices
                        // keep the locale-based default voice.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            if (audioVoices != null) {
                                // The stored voice is a semicolon-separated record: name,
                                // language_country, quality, latency, network flag and a
                                // bracketed, comma-separated feature list. For
                                // "v;en_US;400;200;false;[a,b]" this builds a Voice named "v" for
                                // locale en/US with quality 400, latency 200, no network and
                                // features {a, b}.
                                if (audioVoices.contains(";") && audioVoices.length() > 1) {
                                    String[] filteredVoices = audioVoices.split(";");
                                    if (filteredVoices.length > 1) {
                                        String[] stringLangCountry = filteredVoices[1].split("_");
                                        // The first and last characters of the sixth field are
                                        // dropped to strip the brackets before the split on
                                        // commas.
                                        String[] stringSupportedFeatures = filteredVoices[5].substring(1, filteredVoices[5].length() - 1).split(",");
                                        Set<String> supportedFeatures = new HashSet<>(Arrays.asList(stringSupportedFeatures));
                                        // "female" contains "male", so it is checked first
                                        if (filteredVoices[0].contains("female")) {
                                            supportedFeatures.add("female");
                                        } else if (filteredVoices[0].contains("male")) {
                                            supportedFeatures.add("male");
                                        }
                                        // Quality, latency and the network flag are parsed from
                                        // fields 2, 3 and 4 in the order the Voice constructor
                                        // takes them.
                                        int quality = Integer.parseInt(filteredVoices[2]);
                                        int latency = Integer.parseInt(filteredVoices[3]);
                                        boolean network_connection_required = Boolean.parseBoolean(filteredVoices[4]);
                                        Voice voice = new Voice(filteredVoices[0], new Locale(stringLangCountry[0], stringLangCountry[1]), quality, latency, network_connection_required, supportedFeatures);
                                        if (ttsRef != null && ttsRef.get() != null) {
                                            ttsRef.get().setVoice(voice);
                                        }
                                    }
                                }
                            }
                        }
                        // Set before dispatching, because speakChapter and speakVerse refuse to
                        // run while ttsReady is false.
                        ttsReady = true;
                        if (ttsType == 1) {
                            // Reads from the adapter's current cursor, so the chapter is read as
                            // currently displayed.
                            speakChapter(verseAdapter.getCursor());
                        } else if (ttsType == 2) {
                            speakVerse(verseText, verseNumber);
                        } else {
                            progressDialog.dismiss();
                        }
                    } catch (final NullPointerException ignored) {

                    }
                } else if (status == TextToSpeech.ERROR) {
                    ttsReady = false;
                    progressDialog.dismiss();
                    Toast.makeText(activity, getResources().getStringArray(R.array.vblessedFncja)[0], Toast.LENGTH_LONG).show();
                }
            }
        }, "com.google.android.tts"));
        // The progress listener is attached right after construction, before onInit has run, so
        // that it already applies to the first item queued from onInit.
        if (ttsRef.get() != null) {
            ttsRef.get().setOnUtteranceProgressListener(utteranceListener = new UtteranceProgressListener() {

                @Override
                public void onStart(final String utteranceId) {
                    // The spinner stays up from initTts until the first item with an utterance id
                    // starts, or until one errors or finishes.
                    progressDialog.dismiss();
                }

                @Override
                public void onError(final String utteranceId) {
                    // Resetting the index makes the next chapter reading start again from the
                    // heading and the first verse.
                    ttsVerseIndex = 0;
                    ttsReady = false;
                    progressDialog.dismiss();
                    // This callback arrives on a worker thread, so the toast is posted to the UI
                    // thread.
                    verseList.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, getResources().getStringArray(R.array.vblessedFncja)[0], Toast.LENGTH_LONG).show();
                        }
                    });
                }

                @Override
                public void onRangeStart(final String utteranceId, final int start, final int end, final int frame) {
                    progressDialog.dismiss();
                }

                @Override
                public void onDone(final String utteranceId) {
                    progressDialog.dismiss();
                    // onDone fires for every queued item that carries an utterance id, including
                    // the header and the silences, so the counter advances only for the chapter's
                    // verses. Playback counts as finished when the last verse completes, or when
                    // the single-verse item (id "Verse") completes.
                    if ((utteranceId.equals(UTTERANCE_CHAPTER) && ttsVerseIndex + 1 == verseCount) || utteranceId.equals(UTTERANCE_VERSE)) {
                        // Tinting the button back to the accent color marks playback as over. The
                        // tint is set on the list's UI thread because this callback does not run
                        // there.
                        verseList.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    soundButton.setColorFilter(getResources().getColor(R.color.pofgBrqse));
                                } catch (Exception ignored) {

                                }
                            }
                        });
                        // Back to 0, so the next chapter reading starts from the heading. For a
                        // three-verse chapter the CHAPTER completions move the index from 0 to 1
                        // and from 1 to 2, and the third completion (2 + 1 == 3) ends playback
                        // here.
                        ttsVerseIndex = 0;
                    } else if (utteranceId.equals(UTTERANCE_CHAPTER)) {
                        // Counts a completed chapter verse, so a later speakChapter call can
                        // resume at the next one.
                        ttsVerseIndex++;
                    }
                }
            });
        }
    }

    /**
     * Queues a whole chapter behind anything already queued: a heading and a 1000 ms pause when
     * starting at index 0, then from ttsVerseIndex onward each verse's subheading with a 900 ms
     * pause and the verse itself with an 800 ms pause. Stopping playback leaves ttsVerseIndex as
     * it is, so a later call resumes at that verse without the heading.
     */
    private void speakChapter(final Cursor cursor) {
        if (analyticsTracker != null) {
            analyticsTracker.trackEvent(appContext, "Chapter", "TTS", bookName + " " + chapterNumber);
        }
        // While the search view is open the list may hold a filtered cursor, so reading is refused
        // with the first string of the message array.
        if (ttsReady && !searching) {
            if (ttsRef != null && ttsRef.get() != null) {
                final HashMap<String, String> params = createUtteranceParams(UTTERANCE_CHAPTER);
                final HashMap<String, String> heading = createUtteranceParams(UTTERANCE_HEADER);
                final HashMap<String, String> silence = createUtteranceParams(UTTERANCE_SILENCE);
                if (appUtils.isTtsHintNeeded(appContext)) {
                    appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.hqzgaIap)), "SHORT", 4);
                }
                // The text color on the sound button marks playback as running; onDone, releaseTts
                // and the stop paths set it back to the accent color.
                soundButton.setColorFilter(getResources().getColor(R.color.kghiysEither));
                if (ttsVerseIndex == 0) {
                    ttsRef.get().speak(bookName + " " + chapterNumber, TextToSpeech.QUEUE_ADD, heading);
                    ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silence);
                }
                if (cursor != null && !cursor.isClosed()) {
                    // Taken from the whole cursor even when reading resumes in the middle, because
                    // onDone compares ttsVerseIndex, a cursor position, against it.
                    verseCount = cursor.getCount();
                    // Fails when the index is past the last row, and then nothing after the
                    // heading is queued.
                    if (cursor.moveToPosition(ttsVerseIndex)) {
                        do {
                            // The "numero" column must parse as an int, because it keys the
                            // subheading lookup.
                            final int verseNumber = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("numero")));
                            final String subheading = bibleDatabase.getSubheading(bookNumber, chapterNumber, verseNumber);
                            if (subheading != null && !subheading.equals("")) {
                                // Subheadings are queued without an utterance id, so they never
                                // advance ttsVerseIndex.
                                ttsRef.get().speak(subheading, TextToSpeech.QUEUE_ADD, null);
                                ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silence);
                            }
                            final String verseText = cursor.getString(cursor.getColumnIndexOrThrow("texto"));
                            if (verseText != null && !verseText.equals("")) {
                                // Only verses carry the CHAPTER id, which onDone counts.
                                ttsRef.get().speak(verseText, TextToSpeech.QUEUE_ADD, params);
                                ttsRef.get().playSilence(800, TextToSpeech.QUEUE_ADD, silence);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            }
        } else {
            Toast.makeText(activity, getResources().getStringArray(R.array.vblessedFncja)[0], Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Shows the web banner view and loads a page whose URL is a string resource plus "a/", the
     * package name and ".banner.html". It runs only when online and is the last stop of the ad
     * fallback chain.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        if (appUtils.isOnline(this)) {
            bannerWebView = findViewById(R.id.mjndMfgnt);
            if (bannerWebView != null) {
                bannerWebView.setVisibility(View.VISIBLE);
                // Hardware layering from KitKat on, software layering below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    bannerWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                } else {
                    bannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                }
                final WebSettings bannerSettings = bannerWebView.getSettings();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CookieManager.getInstance().setAcceptThirdPartyCookies(bannerWebView, true);
                }
                bannerSettings.setJavaScriptEnabled(true);
                bannerSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                bannerSettings.setLoadWithOverviewMode(true);
                bannerSettings.setPluginState(WebSettings.PluginState.ON);
                bannerSettings.setAppCacheEnabled(true);
                bannerSettings.setDomStorageEnabled(true);
                bannerSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                bannerSettings.setSupportMultipleWindows(true);
                bannerWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
                        // Reset at the start of every load, so an error on one page does not hide
                        // a later one.
                        webError = false;
                    }

                    @Override
                    public void onPageFinished(final WebView view, final String url) {
                        // Hides the banner once loading ends if onReceivedError fired during this
                        // load; for a failed load the order is start (false), error (true), finish
                        // (hidden).
                        if (webError) {
                            bannerWebView.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                        if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) && !url.endsWith(".banner.html")) {
                            appUtils.openUrl(appContext, url);
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
                        webError = true;
                    }
                });
                bannerWebView.loadUrl(getResources().getString(R.string.xdkcqsTwk) + "a/" + getPackageName() + ".banner.html");
            }
        }
    }

    /**
     * AdMob banner step of the fallback chain. While adFailureCount is at most 6 it loads a banner
     * into adContainer, and a failure counts one and moves to the Facebook native ad. With AdMob
     * disabled or no container it goes straight to Facebook without counting. Past 6, the web
     * banner is used.
     */
    private void loadAdmobBanner() {
        if (adFailureCount <= 6) {
            if (AppGlobals.admobEnabled && adContainer != null) {
                admobBanner = new AdView(appContext);
                // The banner size is computed by appUtils from this activity.
                admobBanner.setAdSize(appUtils.getAdSize(appContext, activity));
                admobBanner.setAdUnitId(getString(R.string.cgitaJgeb));
                adContainer.setGravity(Gravity.CENTER);
                final AdRequest.Builder builder = new AdRequest.Builder();
                // The view is added before loading, so a failed load has to remove it again.
                adContainer.addView(admobBanner);
                admobBanner.loadAd(builder.build());
                admobBanner.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        analyticsTracker.trackEvent(appContext, "Admob", "Banner", "Closed");
                    }

                    @Override
                    public void onAdFailedToLoad(final LoadAdError err) {
                        adContainer.removeView(admobBanner);
                        analyticsTracker.trackEvent(appContext, "Admob", "Banner", "Error: " + err);
                        incrementAdFailures();
                        loadFacebookNative();
                    }

                    @Override
                    public void onAdOpened() {
                    }

                    @Override
                    public void onAdClicked() {
                        analyticsTracker.trackEvent(appContext, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdImpression() {

                    }
                });
            } else {
                loadFacebookNative();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * AdMob native step of the fallback chain. It loads a native ad only when AdMob is enabled, a
     * container exists and appUtils reports ad type 1; any other type goes to the banner. A load
     * failure counts one and tries the banner, and a disabled network counts one and tries
     * Facebook.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        if (adFailureCount <= 6) {
            if (AppGlobals.admobEnabled && adContainer != null) {
                if (appUtils.getAdType(appContext) == 1) {
                    final AdLoader.Builder adLoader = new AdLoader.Builder(appContext, getString(R.string.mduqHowbe));
                    adLoader.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(final NativeAd ad) {
                            // The ad is kept only if the activity is alive, not finishing and not
                            // changing configuration; before API 17 isDestroyed is unavailable and
                            // the activity counts as alive. A rejected ad is destroyed at once.
                            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? !isDestroyed() : true) && !isFinishing() && !isChangingConfigurations()) {
                                // The previous native ad is destroyed before the new one replaces
                                // it.
                                if (admobNativeAd != null) {
                                    admobNativeAd.destroy();
                                }
                                admobNativeAd = ad;
                                // Inflated without a parent, filled by appUtils, and then made the
                                // only child of the container.
                                admobNativeView = (NativeAdView) getLayoutInflater().inflate(R.layout.askm_denied, null);
                                appUtils.populateNativeAd(ad, admobNativeView, false);
                                adContainer.removeAllViews();
                                adContainer.addView(admobNativeView);
                            } else {
                                ad.destroy();
                            }
                        }
                    });
                    // Video in native ads starts muted.
                    final VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
                    final NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
                    adLoader.withNativeAdOptions(adOptions);
                    final AdRequest.Builder builder = new AdRequest.Builder();
                    adLoader.withAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            analyticsTracker.trackEvent(appContext, "Admob", "Native", "Closed");
                        }

                        @Override
                        public void onAdFailedToLoad(final LoadAdError err) {
                            adContainer.removeView(admobNativeView);
                            analyticsTracker.trackEvent(appContext, "Admob", "Native", "Error: " + err);
                            incrementAdFailures();
                            loadAdmobBanner();
                        }

                        @Override
                        public void onAdClicked() {
                            analyticsTracker.trackEvent(appContext, "Admob", "Native", "Click");
                        }
                    }).build().loadAd(builder.build());
                } else {
                    loadAdmobBanner();
                }
            } else {
                incrementAdFailures();
                loadFacebookNative();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Stops and shuts down the shared engine and clears the reference, so the next play request
     * has to go through initTts. It also drops the listener field and resets the sound button
     * tint. ttsReady is left alone, but the null reference alone routes later requests to initTts.
     */
    private void releaseTts() {
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();
            ttsRef.get().shutdown();
            ttsRef = null;
        }
        if (utteranceListener != null) {
            utteranceListener = null;
        }
        if (soundButton != null) {
            soundButton.setColorFilter(getResources().getColor(R.color.pofgBrqse));
        }
    }

    /**
     * Starts at 1, and each counted failure adds one. Attempts therefore run at counts 1 through
     * 6; the failure at 6 raises the count to 7, and from then on each loader goes to the web
     * banner.
     */
    private int adFailureCount = 1;

    private void incrementAdFailures() {
        adFailureCount++;
    }

    /**
     * Only stops the current output. The engine stays for reuse and ttsVerseIndex is kept, so a
     * later chapter reading resumes where counting stopped.
     */
    private void stopSpeech() {
        if (ttsRef != null && ttsRef.get() != null) {
            ttsRef.get().stop();
        }
    }

    /**
     * Facebook native-banner step of the fallback chain. It needs a connection, Facebook enabled
     * and a container. A load error counts one and moves to the AdMob native ad; once loaded, the
     * ad is laid out in the activity's ad layout with title, body, call-to-action and an AdChoices
     * icon.
     */
    private void loadFacebookNative() {
        if (adFailureCount <= 6) {
            if (appUtils.isOnline(this) && AppGlobals.facebookEnabled && adContainer != null) {
                fbBannerAd = new NativeBannerAd(appContext, getString(R.string.omrxakExto));
                final NativeAdListener listener = new NativeAdListener() {
                    @Override
                    public void onError(final Ad ad, final AdError error) {
                        analyticsTracker.trackEvent(appContext, "Facebook", "Native", "Error: " + error.getErrorMessage());
                        adContainer.removeView(nativeAdContainer);
                        incrementAdFailures();
                        loadAdmobNative();
                    }

                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onAdLoaded(final Ad ad) {
                        // The previous registration is dropped first, so the ad is bound only to
                        // the views built below.
                        if (fbBannerAd != null) {
                            fbBannerAd.unregisterView();
                            // The ad is shown in its own layout from the activity layout, not in
                            // adContainer.
                            fbAdLayout = findViewById(R.id.qjkznsFwr);
                            if (fbAdLayout != null) {
                                fbAdLayout.setVisibility(View.VISIBLE);
                                final LayoutInflater inflater = LayoutInflater.from(ChapterActivity.this);
                                nativeAdContainer = (LinearLayout) inflater.inflate(R.layout.fga_dpxzk, fbAdLayout, false);
                            }
                            // Both views are required; when the layout id is missing from the
                            // current layout, nothing is shown and no fallback runs.
                            if (nativeAdContainer != null && fbAdLayout != null) {
                                fbAdLayout.addView(nativeAdContainer);
                                //nativeAdContainer, Media, Title, Body, Button, AdChoices
                                final MediaView mediaView = nativeAdContainer.findViewById(R.id.vnczawUbt);
                                final TextView titleText = nativeAdContainer.findViewById(R.id.bfjqbtMoa);
                                final TextView bodyText = nativeAdContainer.findViewById(R.id.osowejWkp);
                                final Button ctaButton = nativeAdContainer.findViewById(R.id.bdihbjContra);
                                titleText.setText(fbBannerAd.getAdvertiserName());
                                bodyText.setText(fbBannerAd.getAdBodyText());
                                ctaButton.setText(fbBannerAd.getAdCallToAction());
                                // The AdChoices container is looked up in the activity layout and
                                // emptied, so exactly one icon is present.
                                final LinearLayout adChoicesContainer = findViewById(R.id.lmquDesired);
                                final AdOptionsView adOptionsView = new AdOptionsView(ChapterActivity.this, fbBannerAd, fbAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(appContext, R.color.pofgBrqse));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(14);
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);
                                final List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(mediaView);
                                clickableViews.add(titleText);
                                clickableViews.add(bodyText);
                                clickableViews.add(ctaButton);
                                // Binds the media view and the four listed views so that a tap on
                                // any of them counts as an ad click.
                                fbBannerAd.registerViewForInteraction(nativeAdContainer, mediaView, clickableViews);
                            }
                        } else {
                            // With no ad object at this point, the slot is cleared and the AdMob
                            // native ad is tried without counting a failure.
                            analyticsTracker.trackEvent(appContext, "Facebook", "Native", "Error: null onAdLoaded");
                            adContainer.removeView(nativeAdContainer);
                            loadAdmobNative();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analyticsTracker.trackEvent(appContext, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                };
                // The listener travels in the load configuration instead of being set on the ad.
                fbBannerAd.loadAd(fbBannerAd.buildLoadAdConfig().withAdListener(listener).build());
            } else {
                incrementAdFailures();
                loadAdmobNative();
            }
        } else {
            loadWebBanner();
        }
    }

    /**
     * Flips one display option: 1 comments, 2 notes, 3 numbers. It recolors the bottom-bar button
     * (accent when on, smoke when off), retitles the menu item and saves the flag under the key
     * onCreate reads. Then it builds a new adapter with the current flags and restarts the loader
     * so every row is rebound.
     */
    private void toggleOption(final int id) {
        emptyView.setVisibility(View.GONE);
        MenuItem commentsItem = null, notesItem = null, numbersItem = null;
        // Before onCreateOptionsMenu has run, the menu is null and only the buttons change.
        if (optionsMenu != null) {
            commentsItem = optionsMenu.findItem(R.id.comen);
            notesItem = optionsMenu.findItem(R.id.note);
            numbersItem = optionsMenu.findItem(R.id.numbers);
        }
        switch (id) {
            case 1:
                if (showComments) {
                    showComments = false;
                    commentsButton.setColorFilter(getResources().getColor(R.color.cdespiSmoke));
                    if (commentsItem != null) {
                        commentsItem.setTitle(getResources().getString(R.string.pgpeQjde));
                    }
                } else {
                    showComments = true;
                    commentsButton.setColorFilter(getResources().getColor(R.color.pofgBrqse));
                    if (commentsItem != null) {
                        commentsItem.setTitle(getResources().getString(R.string.fkryejIbpv));
                    }
                }
                prefs.edit().putBoolean("showComments", showComments).apply();
                break;
            case 2:
                // The notes cursor is only counted and then closed; with no notes at all the
                // toggle is refused with a snackbar and the flag stays as it is.
                final Cursor notes = bibleDatabase.getNotesCursor();
                final int noteCount = notes.getCount();
                notes.close();
                if (noteCount == 0) {
                    appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.lrszehWzx)), "LONG", 2);
                    // This break leaves only the switch, so the adapter is still rebuilt and the
                    // loader restarted below.
                    break;
                }
                if (showNotes) {
                    showNotes = false;
                    notesButton.setColorFilter(getResources().getColor(R.color.cdespiSmoke));
                    if (notesItem != null) {
                        notesItem.setTitle(getResources().getString(R.string.yxkjhBomk));
                    }
                } else {
                    showNotes = true;
                    notesButton.setColorFilter(getResources().getColor(R.color.pofgBrqse));
                    if (notesItem != null) {
                        notesItem.setTitle(getResources().getString(R.string.dorationXycgb));

                    }
                }
                prefs.edit().putBoolean("showNotes", showNotes).apply();
                break;
            case 3:
                if (showNumbers) {
                    showNumbers = false;
                    numbersButton.setColorFilter(getResources().getColor(R.color.cdespiSmoke));
                    if (numbersItem != null) {
                        numbersItem.setTitle(getResources().getString(R.string.xtzpObv));
                    }
                } else {
                    showNumbers = true;
                    numbersButton.setColorFilter(getResources().getColor(R.color.pofgBrqse));
                    if (numbersItem != null) {
                        numbersItem.setTitle(getResources().getString(R.string.qkfevZtwbj));
                    }
                }
                prefs.edit().putBoolean("showNumbers", showNumbers).apply();
                break;
            default:
                break;
        }
        // The new adapter starts without a cursor, so the list stays empty until the restarted
        // loader delivers one to onLoadFinished.
        verseList.setAdapter(verseAdapter = createVerseAdapter(showComments, showNotes, showNumbers));
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
        appUtils.scrollListTo(verseList, 650);
        verseAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the adjacent chapter as a new instance of this activity instead of reloading this one.
     * It closes the bottom sheet, stops speech, saves the target chapter under "last" plus the
     * book name and passes book, chapter, chapter count, name and "Ver" as referer. An instance
     * opened from the daily verse (dailyFlag not 0) finishes itself first.
     */
    public void navigateChapter(final String direction) {
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        switch (direction) {
            case "next":
                stopSpeech();
                // At the book's last chapter, "next" moves to chapter 1 of the following book.
                // With chapterCount 5 and chapterNumber 5 in book 3, it opens book 4, chapter 1,
                // with book 4's count from the database; when bookId equals bookTotal, nothing
                // happens.
                if (chapterNumber == chapterCount) {
                    final int nextBookId = bookId + 1;
                    if (nextBookId <= bookTotal) {
                        final String book = bibleDatabase.getBookName(nextBookId);
                        final int quant = bibleDatabase.getChapterCount(nextBookId);
                        // The new book's saved position becomes chapter "1".
                        prefs.edit().putString("last" + book, String.valueOf(1)).apply();
                        final Intent nextBookIntent = new Intent(this, ChapterActivity.class);
                        nextBookIntent.putExtra("Book", nextBookId);
                        nextBookIntent.putExtra("Chap", 1);
                        nextBookIntent.putExtra("ChapQuant", quant);
                        nextBookIntent.putExtra("BookName", book);
                        nextBookIntent.putExtra("Referer", "Ver");
                        if (dailyFlag != 0) {
                            finish();
                        }
                        startActivity(nextBookIntent);
                        overridePendingTransition(R.anim.tmphb_afterwa, R.anim.should_zsgc);
                    }
                } else {
                    // Saves the chapter being opened, so from chapter 3 the stored value is "4".
                    prefs.edit().putString("last" + bookName, String.valueOf(chapterNumber + 1)).apply();
                    final Intent nextIntent = new Intent(this, ChapterActivity.class);
                    nextIntent.putExtra("Book", bookId);
                    nextIntent.putExtra("Chap", chapterNumber + 1);
                    nextIntent.putExtra("ChapQuant", chapterCount);
                    nextIntent.putExtra("BookName", bookName);
                    nextIntent.putExtra("Referer", "Ver");
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(nextIntent);
                    overridePendingTransition(R.anim.tmphb_afterwa, R.anim.should_zsgc);
                }
                break;
            case "prev":
                stopSpeech();
                // At chapter 1, "prev" opens the last chapter of the previous book, using its
                // chapter count as both the chapter and the count. Book 1 has no predecessor, so
                // book id 0 stops here.
                if (chapterNumber == 1) {
                    final int prevBookId = bookId - 1;
                    if (prevBookId == 0) {
                        break;
                    }
                    final String book = bibleDatabase.getBookName(prevBookId);
                    final int quant = bibleDatabase.getChapterCount(prevBookId);
                    prefs.edit().putString("last" + book, String.valueOf(quant)).apply();
                    final Intent prevBookIntent = new Intent(this, ChapterActivity.class);
                    prevBookIntent.putExtra("Book", prevBookId);
                    prevBookIntent.putExtra("Chap", quant);
                    prevBookIntent.putExtra("ChapQuant", quant);
                    prevBookIntent.putExtra("BookName", book);
                    prevBookIntent.putExtra("Referer", "Ver");
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(prevBookIntent);
                } else {
                    prefs.edit().putString("last" + bookName, String.valueOf(chapterNumber - 1)).apply();
                    final Intent prevIntent = new Intent(this, ChapterActivity.class);
                    prevIntent.putExtra("Book", bookId);
                    prevIntent.putExtra("Chap", chapterNumber - 1);
                    prevIntent.putExtra("ChapQuant", chapterCount);
                    prevIntent.putExtra("BookName", bookName);
                    prevIntent.putExtra("Referer", "Ver");
                    if (dailyFlag != 0) {
                        finish();
                    }
                    startActivity(prevIntent);
                }
                // Uses the reverse pair of transition animations. Pressing "prev" at book 1,
                // chapter 1 has already broken out of the switch and skips this.
                overridePendingTransition(R.anim.anoth_accordi, R.anim.zscr_vtur);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Detaches the cursor from the adapter and closes it, because swapCursor hands the old cursor
     * back without closing it.
     */
    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        if (verseAdapter != null) {
            final Cursor tmp = verseAdapter.swapCursor(null);
            if (tmp != null) {
                tmp.close();
            }
        }
    }

    /**
     * A non-empty query shows the empty view and filters through the adapter's
     * FilterQueryProvider. Clearing the text removes the filter, ends search mode and restarts the
     * loader, so reading aloud works again on the full chapter.
     */
    @Override
    public synchronized boolean onQueryTextChange(final String newText) {
        if (newText != null && !newText.equals("")) {
            emptyView.setVisibility(View.VISIBLE);
        }
        searching = true;
        if (newText != null && newText.equals("")) {
            // An empty constraint makes runQuery return the adapter's current cursor.
            verseAdapter.getFilter().filter("");
            searching = false;
            LoaderManager.getInstance(activity).restartLoader(112, null, this);
        } else {
            verseAdapter.getFilter().filter(newText);
        }
        return true;
    }

    /**
     * Saves the pressed verse (row id, list position, current background color, number and text)
     * in preferences, because onColorSelected, the click handler of the sheet, receives only the
     * clicked View. Then it shows the bottom sheet, using one of two layouts depending on the API
     * level.
     */
    public void showColorDialog(final String id, final int position, final int prior, final String verseNumber, final String verse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString("ver_id_color", id);
                editor.putInt("ver_position_color", position);
                editor.putInt("ver_prior_color", prior);
                // The verse number is saved under this key, and onColorSelected reads it back from
                // the same key.
                editor.putString("xescapBaptizeber", verseNumber);
                editor.putString("ver_text", verse);
                editor.apply();
                final int layout = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.layout.spirit_mat : R.layout.mykf_hbjar;
                final View dialogLayout = getLayoutInflater().inflate(layout, null);
                bottomSheet = new BottomSheetDialog(ChapterActivity.this);
                bottomSheet.setContentView(dialogLayout);
                // The sheet is shown only while the activity is not finishing; onPause, onResume,
                // onDestroy and navigateChapter close it.
                if (activity != null && !activity.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Speech stops on every back press, including those that end up leaving through the exit
        // dialog.
        releaseTts();
        // The back-press count lives in AppGlobals and survives across activities. From the tenth
        // press on, back opens the exit dialog instead of leaving. Cancelling the dialog without a
        // button leaves the count at 10 or more, so the next back press shows it again.
        if (++AppGlobals.backPressCount >= 10) {
            infoDialog = new Dialog(this, R.style.popupRationaleStyle);
            infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            infoDialog.setCancelable(true);
            final LayoutInflater inflater = LayoutInflater.from(this);
            final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.bost_dqmyn, null);
            final Button yesButton = layout.findViewById(R.id.yes);
            final Button moreButton = layout.findViewById(R.id.more);
            final Button noButton = layout.findViewById(R.id.no);
            infoDialog.setContentView(layout);
            if (activity != null && !activity.isFinishing()) {
                infoDialog.show();
            }
            // Exiting resets the press count, clears the resumed flag, marks the app as not open
            // and finishes every activity in this task affinity.
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    infoDialog.dismiss();
                    infoDialog.cancel();
                    AppGlobals.backPressCount = 0;
                    AppGlobals.resumed = false;
                    appUtils.setAppOpen(getApplicationContext(), false);
                    finishAffinity();
                }
            });
            // Opens the URL from the string resource in a viewer, then closes the app the same way
            // as the exit button.
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    infoDialog.dismiss();
                    infoDialog.cancel();
                    AppGlobals.backPressCount = 0;
                    if (analyticsTracker != null) {
                        analyticsTracker.trackEvent(appContext, "Exit menu", "Button", "More");
                    }
                    final Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getString(R.string.lshuttePuttin)));
                    startActivity(intent);
                    appUtils.setAppOpen(getApplicationContext(), false);
                    finishAffinity();
                }
            });
            // Resets the count and performs the normal back action this override replaced.
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    AppGlobals.backPressCount = 0;
                    infoDialog.dismiss();
                    ChapterActivity.super.onBackPressed();
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Handles the long-press verse menu. It reads the verse number, text, commentary and note from
     * the row's ViewHolder, builds share texts for three targets and dispatches on the item id.
     * Favorite and mark changes restart the loader so the row redraws. Item 7777 is the copy-note
     * entry added in onCreateContextMenu. Unmatched ids go to the superclass.
     */
    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int position = info.position;
        currentCursor = verseAdapter.getCursor();
        if (currentCursor.getCount() != 0 && currentCursor != null) {
            final LinearLayout targetView = (LinearLayout) info.targetView;
            final VerseAdapter.ViewHolder holder = (VerseAdapter.ViewHolder) targetView.getTag();
            final TextView vniTextView = holder.numberText;
            final TextView verTextView = holder.verseText;
            final TextView comTextView = holder.commentText;
            final TextView nomTextView = holder.noteText;
            // The adapter row id doubles as the verse id for database calls and for the note
            // dialog.
            final String id = String.valueOf(info.id);
            final String verseNumber = String.valueOf(vniTextView.getText());
            final String verse = String.valueOf(verTextView.getText());
            final String comment = String.valueOf(comTextView.getText());
            final String note = String.valueOf(nomTextView.getText());
            final String textFB = appUtils.buildShareText(appContext, "FB", bookName, String.valueOf(chapterNumber), verseNumber, verse);
            final String textOther = appUtils.buildShareText(appContext, "Other", bookName, String.valueOf(chapterNumber), verseNumber, verse);
            final String textWA = appUtils.buildShareText(appContext, "WA", bookName, String.valueOf(chapterNumber), verseNumber, verse);
            switch (item.getItemId()) {
                case R.id.fav:
                    if (analyticsTracker != null) {
                        analyticsTracker.trackEvent(appContext, "Chapter", "Menu", "Favorites");
                    }
                    // The boolean returned by toggleBis selects which of the two messages is
                    // shown.
                    if (bibleDatabase.toggleBis(id)) {
                        appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.uuhamNeithe)), "SHORT", 1);
                    } else {
                        appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.hwhetherYobfu)), "SHORT", 1);
                    }
                    LoaderManager.getInstance(activity).restartLoader(112, null, this);
                    return true;
                case R.id.mark: {
                    if (analyticsTracker != null) {
                        analyticsTracker.trackEvent(appContext, "Chapter", "Menu", "Mark");
                    }
                    // getView always gives rows a ColorDrawable background, so this is the color
                    // the row shows now, passed on as the start of the color animation.
                    final int color = ((ColorDrawable) targetView.getBackground()).getColor();
                    // A "mark" of "0" means no highlight: the color picker opens. Any other value
                    // is cleared back to 0 right away. The cursor is moved to the pressed row first.
                    currentCursor.moveToPosition(position);
                    if (currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark")).equals("0")) {
                        showColorDialog(id, position, color, verseNumber, verse);
                    } else {
                        bibleDatabase.toggleMark(id, 0);
                        appUtils.animateBackground(appContext, targetView, color, backgroundColor, 300, 0);
                        appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.bnazaretEjp)), "SHORT", 3);
                    }
                    LoaderManager.getInstance(activity).restartLoader(112, null, this);
                    return true;
                }
                case R.id.listen:
                    if (analyticsTracker != null) {
                        analyticsTracker.trackEvent(appContext, "Chapter", "Menu", "Listen");
                    }
                    // The listen item toggles: while speaking it stops; otherwise it reads this
                    // verse, going through initTts with type 2 when the engine is not ready.
                    if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                        //Stop
                        ttsRef.get().stop();
                        soundButton.setColorFilter(getResources().getColor(R.color.pofgBrqse));
                    } else {
                        if (!ttsReady || ttsRef == null || ttsRef.get() == null) {
                            initTts(2, verse, verseNumber);
                        } else {
                            speakVerse(verse, verseNumber);
                        }
                    }
                    return true;
                case R.id.note: {
                    if (analyticsTracker != null) {
                        analyticsTracker.trackEvent(appContext, "Chapter", "Menu", "Notes");
                    }
                    // notesOpened makes onDestroy clear the dialog singleton.
                    NoteDialog.INSTANCE.show(appContext, Integer.parseInt(id), 0);
                    notesOpened = true;
                    return true;
                }
                // The copy-note item exists only for rows with a note; it copies the note text as
                // shown, which is the part before the first "|".
                case 7777: {
                    final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), note));
                        appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.hbkxUpj)), "SHORT", 0);
                    }
                    return true;
                }
                case R.id.whats: {
                    // Shown only when appUtils reports the messaging app installed; a missing
                    // handler is ignored.
                    if (appUtils.isWhatsAppInstalled(appContext)) {
                        try {
                            if (analyticsTracker != null) {
                                analyticsTracker.trackEvent(appContext, "Chapter", "Menu", "Whatsapp");
                            }
                            final Intent msg = new Intent();
                            msg.setAction(Intent.ACTION_SEND);
                            msg.setPackage("com.whatsapp");
                            msg.putExtra(Intent.EXTRA_TEXT, textWA);
                            msg.setType("text/plain");
                            startActivity(msg);
                        } catch (final ActivityNotFoundException ignored) {

                        }
                    }
                    return true;
                }
                case R.id.share: {
                    if (analyticsTracker != null) {
                        analyticsTracker.trackEvent(appContext, "Chapter", "Menu", "Share");
                    }
                    final Intent msg = new Intent();
                    msg.setAction(Intent.ACTION_SEND);
                    msg.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.wzojurTqgve));
                    msg.putExtra(Intent.EXTRA_TEXT, textOther);
                    msg.setType("text/plain");
                    startActivity(Intent.createChooser(msg, getResources().getString(R.string.fipfPjrq)));
                    return true;
                }
                case R.id.face: {
                    if (analyticsTracker != null) {
                        analyticsTracker.trackEvent(appContext, "Chapter", "Menu", "Facebook");
                    }
                    // The shared link is the store page for this package with referrer parameters
                    // that also carry the package name.
                    final ShareLinkContent fbContent = new ShareLinkContent.Builder()
                            .setQuote(textFB)
                            .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                            .build();
                    new ShareDialog(this).show(fbContent);
                    return true;
                }
                case R.id.copy: {
                    if (analyticsTracker != null) {
                        analyticsTracker.trackEvent(appContext, "Chapter", "Menu", "Copy");
                    }
                    final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), textOther));
                        appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.hbkxUpj)), "SHORT", 0);
                    }
                    return true;
                }
                case R.id.copycom: {
                    if (analyticsTracker != null) {
                        analyticsTracker.trackEvent(appContext, "Chapter", "Menu", "Copy commentary");
                    }
                    // An empty commentary copies nothing and shows no message.
                    if (!comment.equals("")) {
                        final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), comment));
                            appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.hbkxUpj)), "SHORT", 0);
                        }
                    }
                    return true;
                }
                case R.id.share_as_img: {
                    if (analyticsTracker != null) {
                        analyticsTracker.trackEvent(appContext, "Chapter", "Menu", "Share with img");
                    }
                    final Intent shareWithImgIntent = new Intent(appContext, ShareVerseActivity.class);
                    shareWithImgIntent.putExtra("ChapQuant", chapterCount);
                    shareWithImgIntent.putExtra("v_text", verse);
                    shareWithImgIntent.putExtra("b_name", bookName);
                    shareWithImgIntent.putExtra("v_number", Integer.parseInt(verseNumber));
                    shareWithImgIntent.putExtra("c_number", chapterNumber);
                    shareWithImgIntent.putExtra("b_id", bookId);
                    shareWithImgIntent.putExtra("imgBg", imgBgId);
                    shareWithImgIntent.putExtra("ref", "Verses");
                    shareWithImgIntent.putExtra("from", "verse");
                    // The current time is set as the action, so each launch carries a distinct
                    // intent.
                    shareWithImgIntent.setAction(Long.toString(System.currentTimeMillis()));
                    startActivity(shareWithImgIntent);
                    return true;
                }
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Wires the screen in this order: orientation tracking, views, preferences, ads, intent
     * extras, the list with its loading overlay, loader start, adapter, then all click, search and
     * swipe handlers.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bqa_mxuh);
        final int orientation = getResources().getConfiguration().orientation;
        // AppGlobals.lastOrientation is 0 only on the first creation in the process. Later, a
        // creation in a different orientation sets needsReload, which keeps the rate dialog from
        // appearing in onResume.
        if (AppGlobals.lastOrientation == 0) {
            AppGlobals.lastOrientation = orientation;
        } else {
            if (AppGlobals.lastOrientation != orientation) {
                needsReload = true;
                AppGlobals.lastOrientation = orientation;
            }
        }
        //Values
        activity = this;
        //Fields
        final ActionBar actionBar = getSupportActionBar();
        appUtils.applyWindowStyle(appContext, getWindow());
        appUtils.initAppState(appContext.getApplicationContext());
        appUtils.initAppServices(appContext.getApplicationContext());
        rootView = findViewById(android.R.id.content);
        bottomBar = findViewById(R.id.tvbuDescen);
        adContainer = findViewById(R.id.lhonorHarlots);
        emptyView = findViewById(android.R.id.empty);
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            final View actionBarLayout = LayoutInflater.from(this).inflate(R.layout.uzc_spoken, null);
            titleView = actionBarLayout.findViewById(R.id.yrwbTijqd);
            actionBar.setCustomView(actionBarLayout);
            actionBar.setDisplayShowCustomEnabled(true);
        }
        //FontSize
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.gapostleYoung)));
        //BookTotal
        bookTotal = prefs.getInt("bookTotal", 0);
        //Options
        showComments = prefs.getBoolean("showComments", true);
        showNotes = prefs.getBoolean("showNotes", true);
        showNumbers = prefs.getBoolean("showNumbers", true);
        final boolean noBanner = prefs.getBoolean("noBanner", false);
        nightMode = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
        purchased = prefs.getBoolean("isPurchased", false);
        AppGlobals.launchCount++;
        AppGlobals.textKey = prefs.getString("zosmcGuoir", "DEFAULT");
        //Analytics
        if (analyticsTracker != null) {
            analyticsTracker.trackScreen(this, "Verses");
        }
        final LinearLayout content = findViewById(R.id.contenido);
        // Ads load only when online, not turned off by the "noBanner" preference and not
        // purchased. Style 0 hides the slot, and styles 1 to 4 start the matching step of the
        // fallback chain.
        if (appUtils.isOnline(appContext) && !noBanner && !purchased) {
            final int adStyle = appUtils.getAdStyle(this);
            switch (adStyle) {
                case 0://None
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.setVisibility(View.GONE);
                        content.setPadding(0, 0, 0, 0);
                    }
                    break;
                case 1://FacebookNative
                    loadFacebookNative();
                    break;
                case 2://AdMobNative
                    loadAdmobNative();
                    break;
                case 3://Web
                    loadWebBanner();
                    break;
                case 4://AdMob
                    loadAdmobBanner();
                    break;
                default:
                    break;
            }
        }
        // Without ads the container is hidden and the content padding reserved for it is removed.
        if (noBanner || purchased) {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
                content.setPadding(0, 0, 0, 0);
            }
        }
        //Colors
        backgroundColor = getResources().getColor(R.color.tagevkBuqa);
        textColor = getResources().getColor(R.color.kghiysEither);
        accentColor = getResources().getColor(R.color.pofgBrqse);
        secondaryColor = getResources().getColor(R.color.esightJvitm);
        subtextColor = getResources().getColor(R.color.tjitubQpa);
        // Applies the stored night mode to the app as a whole.
        AppCompatDelegate.setDefaultNightMode(nightMode);
        final Bundle b = getIntent().getExtras();
        // Missing int extras read as 0, so a launch without "Ver" highlights nothing and one
        // without "Daily" counts as a normal open.
        if (b != null) {
            bookId = b.getInt("Book");
            chapterNumber = b.getInt("Chap");
            highlightVerse = b.getInt("Ver");
            chapterCount = b.getInt("ChapQuant");
            bookName = b.getString("BookName");
            dailyFlag = b.getInt("Daily");
            referer = b.getString("Referer");
            // Opening from the daily verse saves this book and chapter as the last read position
            // and cancels notification 3010.
            if (dailyFlag == 1) {
                final SharedPreferences.Editor editor = prefs.edit();
                editor.putString("last" + bookName, String.valueOf(chapterNumber));
                editor.putInt("lastBook", bookId);
                editor.apply();
                final NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                if (mNotificationManager != null) {
                    mNotificationManager.cancel(3010);
                }
            }
        }
        verseList = findViewById(android.R.id.list);
        // Lets typed text filter the list through the adapter's FilterQueryProvider.
        verseList.setTextFilterEnabled(true);
        verseList.setOnScrollListener(scrollListener);
        verseList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        verseList.setSelector(R.color.yreconcEybms);
        // The overlay covers the content from here until onLoadFinished hides it, so a half-built
        // list is not visible.
        loadingLayout = new RelativeLayout(appContext);
        loadingLayout.setBackgroundColor(getResources().getColor(R.color.tagevkBuqa));
        final ProgressBar progress = new ProgressBar(appContext, null, android.R.attr.progressBarStyleLarge);
        progress.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progress.setIndeterminate(true);
        verseList.setEmptyView(progress);
        final RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(100, 100);
        relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingLayout.addView(progress, relativeParams);
        rootView.addView(loadingLayout);
        // forceLoad starts the query right away instead of waiting for the loader to start.
        LoaderManager.getInstance(activity).initLoader(112, null, this).forceLoad();
        // The title reads as book name, a space and the chapter number.
        titleView.setText(MessageFormat.format("{0} {1}", bookName, chapterNumber));
        //Fill Data
        bookNumber = bibleDatabase.getBookNumber(bookId);
        verseList.setAdapter(verseAdapter = createVerseAdapter(showComments, showNotes, showNumbers));
        // highlightVerse is a 1-based verse number and list positions are 0-based, so verse 5
        // becomes position 4. The scroll is posted so that it runs after the list has been laid
        // out.
        if (highlightVerse != 0) {
            verseList.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        verseList.smoothScrollToPositionFromTop(highlightVerse - 1, 0, 120);
                        verseList.setSelection(highlightVerse - 1);
                    } catch (final Exception ignored) {

                    }
                }
            });
        }
        final ImageView homeButton = findViewById(R.id.home);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                final Intent homeIntent = new Intent(ChapterActivity.this, HomeActivity.class);
                startActivity(homeIntent);
            }
        });
        final ImageView prevButton = findViewById(R.id.prev);
        final ImageView nextButton = findViewById(R.id.next);
        // The arrows are dimmed at the very first and very last chapters. They stay clickable, and
        // navigateChapter does nothing at those limits.
        prevButton.setColorFilter((bookId == 1) && (chapterNumber == 1) ? getResources().getColor(R.color.oqzfKomn) : getResources().getColor(R.color.pofgBrqse));
        nextButton.setColorFilter((bookId == bookTotal) && (chapterNumber == chapterCount) ? getResources().getColor(R.color.oqzfKomn) : getResources().getColor(R.color.pofgBrqse));
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                navigateChapter("prev");
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                navigateChapter("next");
            }
        });
        soundButton = findViewById(R.id.sound);
        soundButton.setColorFilter(getResources().getColor(R.color.pofgBrqse));
        // Toggles reading of the whole chapter: it stops while speaking, otherwise it starts
        // through initTts with type 1 when the engine is not ready.
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                    //Stop
                    ttsRef.get().stop();
                    soundButton.setColorFilter(getResources().getColor(R.color.pofgBrqse));
                } else {
                    if (!ttsReady || ttsRef == null || ttsRef.get() == null) {
                        initTts(1, "", "");
                    } else {
                        speakChapter(verseAdapter.getCursor());
                    }
                }
            }
        });
        commentsButton = findViewById(R.id.comments);
        // A string resource of "0" turns the commentary feature off; getView and the context menu
        // check the same resource.
        if (getResources().getString(R.string.psytjIafsc).equals("0")) {
            commentsButton.setVisibility(View.GONE);
        } else {
            commentsButton.setColorFilter(showComments ? getResources().getColor(R.color.pofgBrqse) : getResources().getColor(R.color.cdespiSmoke));
            commentsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    toggleOption(1);
                }
            });
        }
        notesButton = findViewById(R.id.notes);
        if (getResources().getString(R.string.lyhjsSvyo).equals("0")) {
            notesButton.setVisibility(View.GONE);
        } else {
            notesButton.setColorFilter(showNotes ? getResources().getColor(R.color.pofgBrqse) : getResources().getColor(R.color.cdespiSmoke));
            notesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    toggleOption(2);
                }
            });
        }
        numbersButton = findViewById(R.id.numbers);
        numbersButton.setColorFilter(showNumbers ? getResources().getColor(R.color.pofgBrqse) : getResources().getColor(R.color.cdespiSmoke));
        numbersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                toggleOption(3);
            }
        });
        final ImageView textButton = findViewById(R.id.text);
        textButton.setColorFilter(getResources().getColor(R.color.pofgBrqse));
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (analyticsTracker != null) {
                    analyticsTracker.trackEvent(appContext, "Chapter", "Click", "Font");
                }
                // textSizeOpened makes onStop and onDestroy release the picker.
                FontSizePicker.INSTANCE.show(appContext, highlightVerse, bookId, chapterNumber, chapterCount, bookName, dailyFlag);
                textSizeOpened = true;
            }
        });
        // Long-pressing a row opens the verse menu built in onCreateContextMenu.
        registerForContextMenu(verseList);
        // A row tap acts like the mark item: an unmarked row ("0") opens the color sheet, and a
        // marked row is cleared at once with a fade back to the plain background.
        verseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> l, final View v, final int position, final long id) {
                // getItem returns the adapter's cursor moved to the tapped row, so "mark" is read
                // for that verse.
                currentCursor = (Cursor) verseAdapter.getItem(position);
                if (currentCursor != null) {
                    final VerseAdapter.ViewHolder viewHolder = (VerseAdapter.ViewHolder) v.getTag();
                    final String verse = String.valueOf(viewHolder.verseText.getText());
                    final String verseNumber = String.valueOf(viewHolder.numberText.getText());
                    final String vid = String.valueOf(id);
                    final String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                    final int color = ((ColorDrawable) v.getBackground()).getColor();
                    if (mark.equals("0")) {
                        showColorDialog(vid, position, color, verseNumber, verse);
                    } else {
                        bibleDatabase.toggleMark(vid, 0);
                        appUtils.animateBackground(appContext, v, color, backgroundColor, 300, dailyFlag);
                        appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.bnazaretEjp)), "SHORT", 3);
                    }
                    v.setSelected(true);
                    LoaderManager.getInstance(activity).restartLoader(112, null, ChapterActivity.this);
                }
            }
        });
        //The search is done directly in the Database!
        verseAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            // An empty constraint keeps the current cursor, a single character returns the whole
            // chapter and two or more characters search the chapter. "l" lists every verse, while
            // "lo" runs searchVerses.
            @Override
            public Cursor runQuery(final CharSequence constraint) {
                if ((constraint == null) || (constraint.length() == 0)) {
                    return verseAdapter.getCursor();
                }
                if (constraint.length() > 1) {
                    return bibleDatabase.searchVerses(bookId, chapterNumber, constraint.toString());
                }
                return bibleDatabase.getVerses(bookId, chapterNumber);
            }
        });
        // Tapping the title opens the chapter picker; chapterOpened lets onPause and onDestroy
        // dismiss it.
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ChapterPicker.INSTANCE.show(appContext, bookId, chapterCount, bookName);
                chapterOpened = true;
            }
        });
        // Horizontal swipes on the list move to the adjacent chapter, and the listener also shows
        // and hides the bottom bar.
        verseList.setOnTouchListener(new SwipeListener(appContext) {
            @Override
            public void onSwipeNext() {
                navigateChapter("next");
            }

            @Override
            public void onSwipePrev() {
                navigateChapter("prev");
            }

            @Override
            public void showBottomBar() {
                bottomBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void hideBottomBar() {
                bottomBar.setVisibility(View.GONE);
            }
        });
        imgBgId = appUtils.getRandomBackgroundId(appContext);
    }

    /**
     * Adjusts the verse menu to the long-pressed row. Copy-commentary is hidden when the feature
     * is off or the row shows no commentary. A row with a real note gets the note item retitled
     * and the copy-note item 7777 added at order 9. The messaging item follows the installed
     * check, and the favorite and mark titles follow the row's current state.
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.written_solomon, menu);
        final MenuItem favItem = menu.findItem(R.id.fav);
        final MenuItem markItem = menu.findItem(R.id.mark);
        final MenuItem whatsItem = menu.findItem(R.id.whats);
        final MenuItem noteItem = menu.findItem(R.id.note);
        final MenuItem comItem = menu.findItem(R.id.copycom);
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final LinearLayout targetView = (LinearLayout) info.targetView;
        final VerseAdapter.ViewHolder holder = (VerseAdapter.ViewHolder) targetView.getTag();
        final TextView comTextView = holder.commentText;
        final TextView nomTextView = holder.noteText;
        final String comment = String.valueOf(comTextView.getText());
        final String verseId = String.valueOf(info.id);
        final String note = String.valueOf(nomTextView.getText());
        if (getResources().getString(R.string.psytjIafsc).equals("0")) {
            comItem.setVisible(false);
        }
        // Besides an empty commentary, a commentary equal to the given string resource also hides
        // the copy item.
        if (comment.equals("") || comment.contentEquals(appContext.getResources().getText(R.string.hbkxUpj))) {
            comItem.setVisible(false);
        }
        if (getResources().getString(R.string.lyhjsSvyo).equals("0")) {
            noteItem.setVisible(false);
        } else {
            // A note counts only if it is non-empty and differs from the given string resource.
            if (!note.equals("") && !note.contentEquals(appContext.getResources().getText(R.string.nassemQhtgf))) {
                noteItem.setTitle(getResources().getText(R.string.wdjmsWcxzk));
                menu.add(Menu.NONE, 7777, 9, appContext.getResources().getText(R.string.cfqdPatien));
            }
        }
        whatsItem.setVisible(appUtils.isWhatsAppInstalled(appContext));
        if (bibleDatabase.isBookmarked(verseId)) {
            favItem.setTitle(getResources().getText(R.string.hkbfagNtzsy));
        }
        // Rows on the plain background get the add-mark title, and every other background gets the
        // other title; the daily verse's accent background therefore counts as marked here.
        if (((ColorDrawable) targetView.getBackground()).getColor() == backgroundColor) {//No color
            markItem.setTitle(getResources().getText(R.string.xhpdHup));
        } else {
            markItem.setTitle(getResources().getText(R.string.dsroBom));
        }
    }

    /**
     * Inflates two menu resources into one menu and sets up the search view with a hint of a
     * string resource plus the book and chapter. It titles the option items after the current
     * flags and stores the menu for toggleOption.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.yhc_ibw, menu);
        inflater.inflate(R.menu.jzpho_begat, menu);
        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final MenuItem searchItem = menu.findItem(R.id.rfjrkdFallet);
        final SearchView searchView = (SearchView) searchItem.getActionView();// Get the SearchView and set the searchable configuration
        searchView.setQueryHint(getResources().getString(R.string.jspokeVgwu) + " " + bookName + " " + chapterNumber + "...");
        if (searchManager != null) {
            // The searchable configuration and the query listener are attached only when the
            // search service is available.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);
        }
        final MenuItem commentsItem = menu.findItem(R.id.comen);
        final MenuItem notesItem = menu.findItem(R.id.note);
        final MenuItem numbersItem = menu.findItem(R.id.numbers);
        final MenuItem darkItem = menu.findItem(R.id.menu_night);
        if (showComments) {
            commentsItem.setTitle(getResources().getString(R.string.fkryejIbpv));
        }
        if (showNotes) {
            notesItem.setTitle(getResources().getString(R.string.dorationXycgb));
        }
        if (showNumbers) {
            numbersItem.setTitle(getResources().getString(R.string.qkfevZtwbj));
        }
        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
            darkItem.setTitle(getResources().getString(R.string.ycsbpyKstvy));
        }
        // Expanding search sets searching, which blocks reading aloud, and dims the sound button;
        // collapsing undoes both and hides the empty view.
        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(final MenuItem item) {
                if (analyticsTracker != null) {
                    analyticsTracker.trackEvent(appContext, "Chapter", "Click", "Search");
                }
                searching = true;
                soundButton.setColorFilter(getResources().getColor(R.color.cdespiSmoke));
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(final MenuItem item) {
                searching = false;
                emptyView.setVisibility(View.INVISIBLE);
                soundButton.setColorFilter(getResources().getColor(R.color.pofgBrqse));
                return true;
            }
        });
        this.optionsMenu = menu;
        return true;
    }

    /**
     * Releases everything this screen created: the engine, the ad objects and the web view, the
     * list adapter, the pending snackbar, the cursors, the dialogs and, only when they were
     * opened, the singleton pickers and the note dialog.
     */
    @Override
    public void onDestroy() {
        releaseTts();
        if (fbBannerAd != null) {
            fbBannerAd.destroy();
        }
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }
        if (admobBanner != null) {
            admobBanner.destroy();
        }
        if (bannerWebView != null) {
            bannerWebView.destroy();
        }
        if (adContainer != null) {
            adContainer.removeAllViews();
        }
        if (verseViewHolder != null) {
            verseViewHolder = null;
        }
        if (verseList != null) {
            verseList.setAdapter(null);
        }
        if (handler != null && pendingToast != null) {
            handler.removeCallbacks(pendingToast);
        }
        if (verseAdapter != null) {
            // swapCursor does not close the cursor it detaches; the cursor held in currentCursor
            // is closed separately below.
            verseAdapter.swapCursor(null);
        }
        if (currentCursor != null) {
            currentCursor.close();
        }
        if (infoDialog != null) {
            infoDialog.dismiss();
            infoDialog.cancel();
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog.cancel();
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        if (notesOpened) {
            NoteDialog.INSTANCE.clear();
        }
        if (chapterOpened) {
            ChapterPicker.INSTANCE.dismissDialog();
        }
        if (textSizeOpened) {
            FontSizePicker.INSTANCE.release();
        }
        AppGlobals.resumed = false;
        super.onDestroy();
    }

    /**
     * Handles a new intent delivered to this instance. The intent is stored and needsReload is
     * set. A non-zero "From" extra reloads the verses with the current book and chapter fields
     * and, 300 ms later, shows one of two messages: one for 1 and the other for any other value.
     */
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        needsReload = true;
        final Bundle extras = intent.getExtras();
        if (extras != null) {
            final int what = extras.getInt("From");
            if (what != 0) {
                LoaderManager.getInstance(activity).restartLoader(112, null, this);
                //Toast
                final int msg = what == 1 ? R.string.fpvyxIoxg : R.string.nfohruHfr;
                handler.postDelayed(pendingToast = new Runnable() {
                    @Override
                    public void run() {
                        appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(msg)), "LONG", 2);
                    }
                }, 300);
            }
        }
    }

    /**
     * Items that open another screen break out of the switch to the shared startActivity at the
     * end, while in-place actions return true directly; unknown ids go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case R.id.init:
                if (analyticsTracker != null) {
                    analyticsTracker.trackEvent(appContext, "Chapter", "Top Menu", "Home");
                }
                intent = new Intent(this, HomeActivity.class);
                break;
            case R.id.favorites:
                if (analyticsTracker != null) {
                    analyticsTracker.trackEvent(appContext, "Chapter", "Top Menu", "Favorites");
                }
                intent = new Intent(this, FavoritesActivity.class);
                break;
            case R.id.notes:
                if (analyticsTracker != null) {
                    analyticsTracker.trackEvent(appContext, "Chapter", "Top Menu", "Notes");
                }
                intent = new Intent(this, VerseListActivity.class);
                break;
            case R.id.highlighted:
                if (analyticsTracker != null) {
                    analyticsTracker.trackEvent(appContext, "Chapter", "Top Menu", "Highlighted");
                }
                intent = new Intent(this, HighlightsActivity.class);
                break;
            case R.id.chapters:
                if (analyticsTracker != null) {
                    analyticsTracker.trackEvent(appContext, "Chapter", "Top Menu", "Chap modal");
                }
                ChapterPicker.INSTANCE.show(appContext, bookId, chapterCount, bookName);
                chapterOpened = true;
                return true;
            case R.id.text_size:
                if (analyticsTracker != null) {
                    analyticsTracker.trackEvent(appContext, "Chapter", "Top Menu", "Text size");
                }
                FontSizePicker.INSTANCE.show(appContext, highlightVerse, bookId, chapterNumber, chapterCount, bookName, dailyFlag);
                textSizeOpened = true;
                return true;
            case R.id.listen:
                if (analyticsTracker != null) {
                    analyticsTracker.trackEvent(appContext, "Chapter", "Top Menu", "Listen");
                }
                if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
                    //Stop
                    ttsRef.get().stop();
                    soundButton.setColorFilter(getResources().getColor(R.color.pofgBrqse));
                    return true;
                }
                // Otherwise the engine is built first, and initTts with type 1 reads the chapter
                // once it is ready.
                if (ttsReady && ttsRef != null && ttsRef.get() != null) {
                    speakChapter(verseAdapter.getCursor());
                } else {
                    initTts(1, "", "");
                }
                return true;
            case R.id.comen:
                if (analyticsTracker != null) {
                    analyticsTracker.trackEvent(appContext, "Chapter", "Top Menu", "Show comments");
                }
                toggleOption(1);
                return true;
            case R.id.note:
                if (analyticsTracker != null) {
                    analyticsTracker.trackEvent(appContext, "Chapter", "Top Menu", "Show notes");
                }
                toggleOption(2);
                return true;
            case R.id.numbers:
                if (analyticsTracker != null) {
                    analyticsTracker.trackEvent(appContext, "Chapter", "Top Menu", "Show numbers");
                }
                toggleOption(3);
                return true;
            case R.id.menu_daily:
                if (analyticsTracker != null) {
                    analyticsTracker.trackEvent(appContext, "Chapter", "Top Menu", "Daily");
                }
                intent = new Intent(this, ShareVerseActivity.class);
                // Index layout of the daily info: 0 chapter count, 1 verse text, 2 book id, 3 book
                // name, 4 verse number, 5 chapter number, 7 background id; index 6 is not read. An
                // empty list opens the share screen without extras.
                final ArrayList<String> daily = appUtils.getDailyVerseInfo(appContext);
                if (daily.size() > 0) {
                    final int chapters = Integer.parseInt(daily.get(0));
                    final String verseText = daily.get(1);
                    final int dailyBookId = Integer.parseInt(daily.get(2));
                    final String dailyBookName = daily.get(3);
                    final int number = Integer.parseInt(daily.get(4));
                    final int chapterNum = Integer.parseInt(daily.get(5));
                    final int imgBg = Integer.parseInt(daily.get(7));
                    intent.putExtra("ChapQuant", chapters);
                    intent.putExtra("v_text", verseText);
                    intent.putExtra("b_name", dailyBookName);
                    intent.putExtra("v_number", number);
                    intent.putExtra("c_number", chapterNum);
                    intent.putExtra("b_id", dailyBookId);
                    intent.putExtra("imgBg", imgBg);
                    intent.putExtra("from", "daily");
                }
                break;
            case R.id.menu_random:
                if (analyticsTracker != null) {
                    analyticsTracker.trackEvent(appContext, "Chapter", "Top Menu", "Random");
                }
                intent = new Intent(this, ShareVerseActivity.class);
                break;
            case R.id.menu_ads:
                if (analyticsTracker != null) {
                    analyticsTracker.trackEvent(appContext, "Chapter", "Top Menu", "Remove ads");
                }
                intent = new Intent(this, RemoveAdsActivity.class);
                break;
            case R.id.menu_night:
                if (analyticsTracker != null) {
                    analyticsTracker.trackEvent(appContext, "Chapter", "Top Menu", "Night");
                }
                // Any mode other than MODE_NIGHT_NO switches to NO, and NO switches to YES; for
                // example, a follow-system mode becomes NO.
                if (nightMode == AppCompatDelegate.MODE_NIGHT_YES || nightMode != AppCompatDelegate.MODE_NIGHT_NO) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    nightMode = AppCompatDelegate.MODE_NIGHT_NO;
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    nightMode = AppCompatDelegate.MODE_NIGHT_YES;
                }
                // The mode is saved first, because the recreated activity reads "modType" in
                // onCreate. Speech is released because recreation starts a new instance.
                prefs.edit().putInt("modType", nightMode).apply();
                if (activity != null && !activity.isFinishing()) {
                    releaseTts();
                    activity.recreate();
                }
                return true;
            case R.id.menu_settings:
                if (analyticsTracker != null) {
                    analyticsTracker.trackEvent(appContext, "Chapter", "Top Menu", "Settings");
                }
                intent = new Intent(this, SettingsActivity.class);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        startActivity(intent);
        return true;
    }

    /**
     * Leaving the foreground stops speech, resets the sound button, pauses both banners, dismisses
     * the chapter picker, drops the pending snackbar and closes the bottom sheet.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppGlobals.resumed = false;
        stopSpeech();
        if (utteranceListener != null) {
            utteranceListener = null;
        }
        if (soundButton != null) {
            soundButton.setColorFilter(getResources().getColor(R.color.pofgBrqse));
        }
        if (appUtils.isOnline(this)) {
            if (bannerWebView != null) {
                bannerWebView.onPause();
            }
        }
        if (chapterOpened) {
            ChapterPicker.INSTANCE.dismissDialog();
        }
        if (admobBanner != null) {
            admobBanner.pause();
        }
        if (handler != null && pendingToast != null) {
            handler.removeCallbacks(pendingToast);
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
    }

    /**
     * A return from the stopped state counts as a reload, which keeps the rate dialog from
     * showing.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        needsReload = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppGlobals.resumed = true;
        // The preference becomes the digits after "1.": a fontSize of 2 yields "1.2f", parsed as
        // 1.2, and 15 yields 1.15.
        final String scale = "1." + fontSize + "f";
        appUtils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(scale));
        if (admobBanner != null) {
            admobBanner.resume();
        }
        if (appUtils.isOnline(this)) {
            if (bannerWebView != null) {
                bannerWebView.onResume();
            }
        }
        // Any bottom sheet left from before is closed on resume.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        // The rate dialog is offered only for chapters reached through navigateChapter, not after
        // a reload and not for purchasers.
        if (referer != null && referer.equals("Ver")) {
            if (!needsReload) {
                if (!purchased) {
                    appUtils.showRateDialog(appContext, activity);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Stops speech and resets the sound button as onPause does, and also destroys the AdMob native
     * ad; the font picker is released after the superclass call.
     */
    @Override
    protected void onStop() {
        stopSpeech();
        AppGlobals.resumed = false;
        if (utteranceListener != null) {
            utteranceListener = null;
        }
        if (soundButton != null) {
            soundButton.setColorFilter(getResources().getColor(R.color.pofgBrqse));
        }
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }
        super.onStop();
        if (textSizeOpened) {
            FontSizePicker.INSTANCE.release();
        }
    }

    /**
     * Builds the loader that queries the chapter's verses from the provider's verses URI.
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        final Uri uri = BibleProvider.getInstance().versesUri;
        // The chapter number travels in the selection argument and the book id in the
        // sort-order argument, so the provider has to read them from those slots. Projection and
        // selection arguments stay null.
        return new CursorLoader(appContext, uri, null, String.valueOf(chapterNumber), null, String.valueOf(bookId));
    }

    /**
     * Hides the loading overlay, moves the new cursor to its first row and hands it to the
     * adapter.
     */
    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor cursor) {
        loadingLayout.setVisibility(View.INVISIBLE);
        if (cursor != null && !cursor.isClosed()) {
            cursor.moveToFirst();
            verseAdapter.swapCursor(cursor);
        }
    }

    /**
     * Reads one verse: a header with book, chapter and verse number, a one-second pause, the
     * optional subheading, then the verse under the "Verse" id that onDone watches. The verse number
     * must parse as an int.
     */
    public void speakVerse(final String verse, final String verseNumber) {
        // Refused with the first string of the message array when the engine is not ready, search
        // is open or the engine reference has been cleared.
        if (!ttsReady || searching || ttsRef == null || ttsRef.get() == null) {
            Toast.makeText(activity, getResources().getStringArray(R.array.vblessedFncja)[0], Toast.LENGTH_LONG).show();
            return;
        }
        final HashMap<String, String> params = createUtteranceParams(UTTERANCE_VERSE);
        final HashMap<String, String> heading = createUtteranceParams(UTTERANCE_HEADER);
        final HashMap<String, String> silence = createUtteranceParams(UTTERANCE_SILENCE);
        if (appUtils.isTtsHintNeeded(appContext)) {
            appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.hqzgaIap)), "SHORT", 4);
        }
        soundButton.setColorFilter(getResources().getColor(R.color.kghiysEither));
        // The header adds the verse number to the chapter title: book "Book", chapter 2 and verse
        // "7" are spoken as "Book 2 7".
        ttsRef.get().speak(bookName + " " + chapterNumber + " " + verseNumber, TextToSpeech.QUEUE_ADD, heading);
        ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silence);
        final String subheading = bibleDatabase.getSubheading(bookNumber, chapterNumber, Integer.parseInt(verseNumber));
        if (subheading != null && !subheading.equals("")) {
            ttsRef.get().speak(subheading, TextToSpeech.QUEUE_ADD, null);
            ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silence);
        }
        // No pause follows the verse, and its VERSE completion in onDone resets the button and the
        // index.
        ttsRef.get().speak(verse, TextToSpeech.QUEUE_ADD, params);
    }

    /**
     * Keeps the activity only weakly and overrides nothing, so it serves purely to run posted
     * Runnables.
     */
    private static class WeakActivityHandler extends Handler {
        private final WeakReference<ChapterActivity> activityWeakReference;

        public WeakActivityHandler(final ChapterActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }
    }

    /**
     * Builds the list adapter with no cursor. Its getView lets the base adapter bind number and
     * text and then adds HTML rendering, the subheading, the commentary and the note from the
     * database, colors from the mark and highlight state, italics for bookmarked verses, optional
     * hiding of numbers and per-row click handlers.
     */
    public VerseAdapter createVerseAdapter(final boolean showComments, final boolean showNotes, final boolean showNumbers) {
        return new VerseAdapter(appContext, R.layout.unmsa_delive, null, fromColumns, toViews, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {
            @Override
            public View getView(final int position, final View convertView, final ViewGroup parent) {
                // The base getView moves this cursor to the row's position, so the "mark" and
                // "bis" values read below belong to this row.
                currentCursor = this.getCursor();
                final View view = super.getView(position, convertView, parent);
                verseViewHolder = (VerseAdapter.ViewHolder) view.getTag();
                final TextView verTextView = verseViewHolder.verseText;
                final TextView vniTextView = verseViewHolder.numberText;
                final TextView comTextView = verseViewHolder.commentText;
                final TextView nomTextView = verseViewHolder.noteText;
                final TextView subTextView = verseViewHolder.subheadingText;
                final ImageView optionsButton = verseViewHolder.optionsButton;
                final ImageView shareButton = verseViewHolder.shareButton;
                final String rawText = String.valueOf(verTextView.getText());
                // The stored text is rendered as HTML; rawText keeps the markup and is what the
                // share button sends.
                verTextView.setText(Html.fromHtml(rawText));
                optionsButton.setColorFilter(appContext.getResources().getColor(R.color.pofgBrqse));
                shareButton.setColorFilter(appContext.getResources().getColor(R.color.kjnxPqayh));
                final String mark = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
                final String bis = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));
                final int verseNumber = Integer.parseInt(vniTextView.getText().toString());
                final int verseId = (int) (verseAdapter.getItemId(position));
                // Subheadings appear only when the given string resource is "1"; a null subheading
                // hides the view.
                if (appContext.getResources().getString(R.string.kcrucifiSqow).equals("1")) {
                    final String subheading = bibleDatabase.getSubheading(bookNumber, chapterNumber, verseNumber);
                    if (subheading != null) {
                        subTextView.setVisibility(View.VISIBLE);
                        subTextView.setText(subheading);
                    } else {
                        subTextView.setVisibility(View.GONE);
                    }
                } else {
                    subTextView.setVisibility(View.GONE);
                }
                // The flag passed when the adapter was built and the current field must both be
                // on; the field can change before toggleOption rebuilds the adapter.
                if (appContext.getResources().getString(R.string.psytjIafsc).equals("1") && showComments) {
                    comTextView.setMovementMethod(ClickableMovementMethod.getInstance());
                    final String comment = bibleDatabase.getCommentary(bookNumber, chapterNumber, verseNumber);
                    if (comment != null && ChapterActivity.this.showComments) {
                        comTextView.setVisibility(View.VISIBLE);
                        comTextView.setText(Html.fromHtml(comment));
                    } else {
                        comTextView.setVisibility(View.GONE);
                        comTextView.setText("");
                    }
                } else {
                    comTextView.setVisibility(View.GONE);
                }
                if (appContext.getResources().getString(R.string.lyhjsSvyo).equals("1") && showNotes) {
                    final String note = bibleDatabase.getNoteText(bookNumber, chapterNumber, verseNumber);
                    if (note != null && ChapterActivity.this.showNotes) {
                        nomTextView.setVisibility(View.VISIBLE);
                        // Only the part before the first "|" is shown, so a stored note "abc|def"
                        // displays "abc".
                        nomTextView.setText(note.split("\\|")[0]);
                    } else {
                        nomTextView.setVisibility(View.GONE);
                        nomTextView.setText("");
                    }
                } else {
                    nomTextView.setVisibility(View.GONE);
                }
                // In a chapter opened from the daily verse, the target verse, unless marked, is
                // drawn inverted on the accent background.
                if ((dailyFlag == 1) && (verseNumber == highlightVerse) && mark.equals("0")) {
                    view.setBackgroundColor(accentColor);
                    verTextView.setTextColor(backgroundColor);
                    vniTextView.setTextColor(secondaryColor);
                    optionsButton.setColorFilter(secondaryColor);
                    subTextView.setTextColor(secondaryColor);
                    shareButton.setColorFilter(appContext.getResources().getColor(R.color.ztogetWorks));
                } else {
                    view.setBackgroundColor(backgroundColor);
                    verTextView.setTextColor(textColor);
                    vniTextView.setTextColor(accentColor);
                    optionsButton.setColorFilter(accentColor);
                    subTextView.setTextColor(subtextColor);
                    shareButton.setColorFilter(appContext.getResources().getColor(R.color.kjnxPqayh));
                    // A non-zero mark is an int that appUtils maps to a color name and then to a
                    // color. In night mode the secondary texts and icons on a marked row are
                    // recolored so they stay readable on it.
                    final int color = Integer.parseInt(mark);
                    if (!mark.equals("0")) {
                        view.setBackgroundColor(appUtils.resolveColor(appContext, appUtils.getColorName(color)));
                        if (nightMode == AppCompatDelegate.MODE_NIGHT_YES) {
                            subTextView.setTextColor(appContext.getResources().getColor(R.color.esightJvitm));
                            shareButton.setColorFilter(appContext.getResources().getColor(R.color.kghiysEither));
                            optionsButton.setColorFilter(appContext.getResources().getColor(R.color.esightJvitm));
                            vniTextView.setTextColor(appContext.getResources().getColor(R.color.esightJvitm));
                        }
                    } else {
                        // Outside the daily case, the unmarked target verse gets its own
                        // background color and all other unmarked rows the plain one.
                        view.setBackgroundColor(verseNumber == highlightVerse ? getResources().getColor(R.color.axyhBarnaba) : backgroundColor);
                    }
                }
                // A "bis" value of "1" draws the verse in italics and any other value draws it
                // upright.
                if (bis.equals("1")) {
                    verTextView.setTypeface(null, Typeface.ITALIC);
                } else {
                    verTextView.setTypeface(null, Typeface.NORMAL);
                }
                // With numbers off, the number view keeps a 10 dp width but becomes invisible,
                // leaving a small indent.
                if (!ChapterActivity.this.showNumbers && !showNumbers) {
                    vniTextView.setWidth(appUtils.dpToPx(appContext, 10f));
                    vniTextView.setVisibility(View.INVISIBLE);
                }
                //Events
                nomTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        NoteDialog.INSTANCE.show(appContext, verseId, 0);
                        notesOpened = true;
                    }
                });
                optionsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The options icon opens the verse menu without a long press.
                        openContextMenu(v);
                    }
                });
                shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final String textFB = appUtils.buildShareText(appContext, "FB", bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), rawText);
                        if (analyticsTracker != null) {
                            analyticsTracker.trackEvent(appContext, "Verse", "Menu", "Facebook");
                        }
                        final ShareLinkContent fbContent = new ShareLinkContent.Builder()
                                .setQuote(textFB)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        new ShareDialog(ChapterActivity.this).show(fbContent);
                    }
                });
                return view;
            }
        };
    }

    // Click handler of the verse bottom sheet (colors and actions)
    public void onColorSelected(final View v) {
        // Reads the verse that showColorDialog saved, falling back to id "1", number "1", empty
        // text and position 0. Color buttons choose a mark color, and each action comes in two
        // ids, icon and label. All clicks then restart the loader so the list shows the new state.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }
        final String verseId = prefs.getString("ver_id_color", "1");
        final String verseNumber = prefs.getString("xescapBaptizeber", "1");
        final String verseText = prefs.getString("ver_text", "");
        final int position = prefs.getInt("ver_position_color", 0);
        final int priorColor = prefs.getInt("ver_prior_color", backgroundColor);
        // The row view is looked up by the saved position and receives the color animation.
        final View verseView = appUtils.getViewByPosition(position, verseList);
        final String textOther = appUtils.buildShareText(appContext, "Other", bookName, String.valueOf(chapterNumber), verseNumber, verseText);
        final int id = v.getId();
        String colorName = null;
        if (id == R.id.gray) {
            colorName = "SoftGray";
        } else if (id == R.id.blue) {
            colorName = "SoftBlue";
        } else if (id == R.id.pink) {
            colorName = "SoftPink";
        } else if (id == R.id.skyblue) {
            colorName = "SoftSkyblue";
        } else if (id == R.id.marineblue) {
            colorName = "SoftMarineblue";
        } else if (id == R.id.yellow) {
            colorName = "SoftYellow";
        } else if (id == R.id.orange) {
            colorName = "SoftOrange";
        } else if (id == R.id.violet) {
            colorName = "SoftViolet";
        } else if (id == R.id.green) {
            colorName = "SoftGreen";
        } else if (id == R.id.brown) {
            colorName = "SoftBrown";
        } else if (id == R.id.snfbaAfkj || id == R.id.txt_favorites) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Chapter", "Bottom menu", "Favorites");
            }
            if (!bibleDatabase.toggleBis(verseId)) {
                appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.hwhetherYobfu)), "SHORT", 1);
            } else {
                appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.uuhamNeithe)), "SHORT", 1);
            }
        } else if (id == R.id.xsaintsTnseh || id == R.id.txt_note) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Chapter", "Bottom menu", "Notes");
            }
            NoteDialog.INSTANCE.show(appContext, Integer.parseInt(verseId), 0);
            notesOpened = true;
        } else if (id == R.id.nwroughIch || id == R.id.txt_copy) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Chapter", "Menu", "Copy");
            }
            final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            if (clipboard != null) {
                clipboard.setPrimaryClip(ClipData.newPlainText(getResources().getText(R.string.app_name), verseText));
                appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.hbkxUpj)), "SHORT", 0);
            }
        } else if (id == R.id.tigpucDyw || id == R.id.vctmgkGhzv) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Chapter", "Menu", "Share");
            }
            final Intent msg = new Intent();
            msg.setAction(Intent.ACTION_SEND);
            msg.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.wzojurTqgve));
            msg.putExtra(Intent.EXTRA_TEXT, textOther);
            msg.setType("text/plain");
            startActivity(Intent.createChooser(msg, getResources().getString(R.string.fipfPjrq)));
        } else if (id == R.id.vnfhIhv || id == R.id.txt_img) {
            if (analyticsTracker != null) {
                analyticsTracker.trackEvent(appContext, "Chapter", "Menu", "Share as img");
            }
            final Intent shareWithImgIntent = new Intent(appContext, ShareVerseActivity.class);
            shareWithImgIntent.putExtra("ChapQuant", chapterCount);
            shareWithImgIntent.putExtra("v_text", verseText);
            shareWithImgIntent.putExtra("b_name", bookName);
            shareWithImgIntent.putExtra("v_number", Integer.parseInt(verseNumber));
            shareWithImgIntent.putExtra("c_number", chapterNumber);
            shareWithImgIntent.putExtra("b_id", bookId);
            shareWithImgIntent.putExtra("imgBg", imgBgId);
            shareWithImgIntent.putExtra("ref", "Verses");
            shareWithImgIntent.putExtra("from", "verse");
            shareWithImgIntent.setAction(Long.toString(System.currentTimeMillis()));
            startActivity(shareWithImgIntent);
        }
        if (colorName != null) {
            // toggleMark's result sets the direction of the fade: true fades from the previous
            // color to the chosen one with a snackbar, and false fades from the chosen color back
            // to the previous one.
            if (bibleDatabase.toggleMark(verseId, appUtils.getMarkColor(colorName))) {
                appUtils.animateBackground(appContext, verseView, priorColor, appUtils.resolveColor(appContext, colorName), 300, dailyFlag);
                appUtils.showSnackbar(appContext, rootView, String.valueOf(getResources().getText(R.string.faoeStb)), "SHORT", 3);
            } else {
                appUtils.animateBackground(appContext, verseView, appUtils.resolveColor(appContext, colorName), priorColor, 300, dailyFlag);
            }
        }
        v.setSelected(true);
        LoaderManager.getInstance(activity).restartLoader(112, null, this);
    }

    /**
     * Returning false leaves submission to the SearchView, whose searchable configuration was set
     * in onCreateOptionsMenu.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }
}
