/*
 * Shows one verse over a background image, lets the user swap in another random verse or share a
 * screenshot of the screen, and fills an ad slot below the verse. onCreate takes the verse from
 * the launching extras, from saved state or from a database row, then posts a runnable that sizes
 * the text and picks the ad layouts once the ad container has been measured. The native and banner
 * ad loaders hand off to each other on failure, each failure raising the shared adStep counter;
 * once it passes 6, any loader falls back to the web banner. Share buttons and permission
 * callbacks call shareImage with a destination code that narrows the send intent to one app
 * package when that app is installed. The lifecycle methods pause, resume or release whichever ad
 * objects were created.
 */
package selsatec.bible.free.english.jrdomiz;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.List;

import selsatec.bible.free.english.AppGlobals;
import selsatec.bible.free.english.BaseActivity;
import selsatec.bible.free.english.NextScreenActivity;
import selsatec.bible.free.english.R;
import selsatec.bible.free.english.support.HighlightedTextView;

import pub.devrel.easypermissions.EasyPermissions;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class ShareVerseActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Target view for AdMob native and banner ads; the loaders skip to another network when it is
     * null, and the sizing runnable reads its measured height.
     */
    private LinearLayout adContainer;
    /**
     * Verse row from bibleDatabase.getBlessing(); it is read by index, so any empty list must be
     * checked before get(4) is reached.
     */
    private ArrayList<String> verseParts;
    private RelativeLayout rootLayout;
    private HighlightedTextView verseTextView;
    private TextView titleView;
    /**
     * Holds only the most recently posted runnable, either the text-sizing one from onCreate or
     * the banner-building one, so onPause and onDestroy can remove it from adContainer's queue.
     */
    private Runnable layoutRunnable;
    private String bookName;
    private String verseTitle;
    private String verseText;
    private String source;
    private String referrer;
    /**
     * Passed to saveShareImage; built from the package name, "_" and the book, chapter and verse
     * numbers joined with no separator.
     */
    private String cacheKey;

    private int verseNumber;
    private int chapterNumber;
    private int bookId;
    private int backgroundId;
    private int chapterCount;
    /**
     * Base size chosen from the ad-space height bucket; calculateTextSize then adjusts it for the
     * quoted verse text.
     */
    private int textSize;
    /**
     * Stored preference turned into a font scale in onResume by text concatenation, so 2 gives 1.2
     * and 15 gives 1.15.
     */
    private int fontSize;
    /**
     * Layout used when an AdMob native ad arrives; onCreate sets a default and the sizing runnable
     * may replace it, so the value read depends on whether the ad loads before or after layout.
     */
    private int nativeAdLayoutId;
    /**
     * Same rule as nativeAdLayoutId, but for the inflated Facebook native ad content.
     */
    private int facebookAdLayoutId;
    // Number of ad load attempts; past 6 the web banner is shown instead
    private int adStep = 1;
    /**
     * True when the verse came from the database rather than from extras; only then does the
     * refresh control load a new verse.
     */
    private boolean fromCall;
    /**
     * Set for devices below Lollipop, which also get the other content layout; it selects the
     * low-resolution share icon.
     */
    private boolean lowResolution;
    /**
     * Written by onReceivedError, cleared by onPageStarted, and read in onPageFinished to hide the
     * banner after a failed load.
     */
    private boolean pageError;
    private NativeAdView adMobNativeView;
    private WebView bannerWebView;
    private NativeAd facebookNativeAd;
    private com.google.android.gms.ads.nativead.NativeAd adMobNativeAd;
    private AdView adMobBannerView;

    /**
     * Reference to this activity for the click listeners that open the verse reader.
     */
    private AppCompatActivity activity;

    // Facebook native
    private NativeAdLayout facebookAdLayout;
    private LinearLayout facebookAdContent;
    private MediaView facebookAdIconView;
    private MediaView facebookAdMediaView;
    private NativeAdListener facebookAdListener;

    /**
     * Last fallback in the ad chain: shows the banner WebView and loads a page whose address is a
     * string resource followed by "a/", the package name and ".banner.html". Offline, or with no
     * such view in the layout, it returns and leaves the view as it was.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebBanner() {
        if (!appUtils.isOnline(appContext)) return;

        bannerWebView = findViewById(R.id.mcygIstyo);
        if (bannerWebView == null) return;

        bannerWebView.setVisibility(View.VISIBLE);

        // Hardware layer from KitKat on, software layer below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            bannerWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            bannerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        WebSettings webSettings = bannerWebView.getSettings();

        // setAcceptThirdPartyCookies exists only from Lollipop, so older devices keep the
        // CookieManager default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            CookieManager.getInstance().setAcceptThirdPartyCookies(bannerWebView, true);

        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setSupportMultipleWindows(true);

        bannerWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                pageError = true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageError = false;
            }

            // A page that raised an error since its last start is hidden but keeps its layout
            // space (INVISIBLE, not GONE).
            @Override
            public void onPageFinished(WebView view, String url) {
                if (pageError) {
                    bannerWebView.setVisibility(View.INVISIBLE);
                }
            }

            // Returning false keeps the load inside the WebView; returning true means it was
            // handled. A null URL, a scheme other than http, https or market, or an address ending
            // in ".banner.html" stays in the view. Any other link, for example an https link from
            // inside the banner, is passed to appUtils.openUrl and the WebView keeps showing the
            // banner.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null ||
                        !(url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) ||
                        url.endsWith(".banner.html")) {
                    return false;
                } else {
                    appUtils.openUrl(appContext, url);
                    return true;
                }
            }
        });

        bannerWebView.loadUrl(getResources().getString(R.string.xdkcqsTwk) + "a/" + getPackageName() + ".banner.html");
    }

    /**
     * Entry to the AdMob native step. Past step 6 it shows the web banner. With AdMob disabled or
     * no container, it raises the step and moves to Facebook native. With ad type 1 it requests a
     * native ad; any other type goes straight to the AdMob banner without raising the step.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNative() {

        if (adStep > 6) {
            loadWebBanner();
            return;
        }

        if (!AppGlobals.admobEnabled || adContainer == null) {
            nextAdStep();
            loadFacebookNative();
            return;
        }

        if (appUtils.getAdType(appContext) == 1) {
            AdLoader.Builder builder = new AdLoader.Builder(appContext, getString(R.string.maezQody));

            builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {

                    // isDestroyed() exists only from API 17, so earlier devices count as not
                    // destroyed.
                    boolean destroyed = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed();

                    // An ad arriving after the activity started to finish or recreate is destroyed
                    // at once instead of being attached to dead views.
                    if (destroyed || isFinishing() || isChangingConfigurations()) {
                        nativeAd.destroy();
                        return;
                    }

                    // The previous native ad is destroyed before the field is overwritten, so the
                    // activity holds at most one.
                    if (adMobNativeAd != null) {
                        adMobNativeAd.destroy();
                    }

                    adMobNativeAd = nativeAd;
                    // Inflated with whichever layout id the sizing runnable left, then it replaces
                    // everything in adContainer.
                    adMobNativeView = (NativeAdView) getLayoutInflater().inflate(nativeAdLayoutId, null);
                    appUtils.populateNativeAd(nativeAd, adMobNativeView, true);
                    adContainer.removeAllViews();
                    adContainer.addView(adMobNativeView);

                }
            });

            // Video in the native ad starts muted.
            builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build()).build());

            AdLoader adLoader = builder.withAdListener(new AdListener() {

                @Override
                public void onAdClicked() {
                    analyticsTracker.trackEvent(appContext, "Admob", "Native", "Click");
                }

                @Override
                public void onAdClosed() {
                    analyticsTracker.trackEvent(appContext, "Admob", "Native", "Closed");
                }

                // On failure the empty view is dropped, the step is raised and the banner is
                // tried. Starting at step 1 with every load failing: native 1→2, banner 2→3,
                // Facebook 3→4, native 4→5, banner 5→6, Facebook 6→7, then loadAdmobNative sees 7
                // and shows the web banner.
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    adContainer.removeView(adMobNativeView);
                    analyticsTracker.trackEvent(appContext, "Admob", "Native", "Error: " + error);
                    nextAdStep();
                    loadAdmobBanner();
                }

            }).build();

            adLoader.loadAd(new AdRequest.Builder().build());

        } else {
            loadAdmobBanner();
        }
    }

    /**
     * The only place adStep changes; each failed or skipped network adds one, which ends the loop
     * between loaders.
     */
    private void nextAdStep() {
        adStep++;
    }

    /**
     * Facebook native step. Past step 6 it shows the web banner. When Facebook is unavailable or
     * disabled, or there is no container, it raises the step and hands off to AdMob native.
     * Otherwise it loads an ad whose listener fills facebookAdLayout.
     */
    private void loadFacebookNative() {

        if (adStep > 6) {
            loadWebBanner();
            return;
        }

        if (!appUtils.isFacebookAvailable(appContext)) {
            nextAdStep();
            loadAdmobNative();
            return;
        }

        if (!AppGlobals.facebookEnabled || adContainer == null) {
            nextAdStep();
            loadAdmobNative();
            return;
        }

        facebookNativeAd = new NativeAd(appContext, getString(R.string.omrxakExto));

        facebookAdListener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            // Clears earlier view registration, then inflates facebookAdLayoutId into
            // facebookAdLayout. The views are filled only when both the holder and the inflated
            // content exist. A null ad field logs an error and retries AdMob native without
            // raising the step.
            @Override
            public void onAdLoaded(Ad ad) {
                if (facebookNativeAd != null) {
                    facebookNativeAd.unregisterView();
                    facebookAdLayout = findViewById(R.id.qjkznsFwr);
                    if (facebookAdLayout != null) {
                        facebookAdLayout.setVisibility(View.VISIBLE);
                        LayoutInflater inflater = LayoutInflater.from(ShareVerseActivity.this);
                        facebookAdContent = (LinearLayout) inflater.inflate(facebookAdLayoutId, facebookAdLayout, false);
                    }

                    if (facebookAdContent != null && facebookAdLayout != null) {

                        facebookAdLayout.addView(facebookAdContent);
                        facebookAdIconView = facebookAdContent.findViewById(R.id.vnczawUbt);
                        TextView nativeAdTitle = facebookAdContent.findViewById(R.id.bfjqbtMoa);
                        TextView nativeAdBody = facebookAdContent.findViewById(R.id.osowejWkp);
                        facebookAdMediaView = facebookAdContent.findViewById(R.id.native_ad_media);
                        Button nativeAdCallToAction = facebookAdContent.findViewById(R.id.bdihbjContra);
                        nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());
                        nativeAdBody.setText(facebookNativeAd.getAdBodyText());
                        nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());
                        // The AdChoices icon is looked up in the activity layout, not in the
                        // inflated content; earlier icons are cleared so only one stays shown.
                        LinearLayout adChoicesContainer = findViewById(R.id.lmquDesired);
                        AdOptionsView adOptionsView = new AdOptionsView(ShareVerseActivity.this, facebookNativeAd, facebookAdLayout);
                        adOptionsView.setIconColor(ContextCompat.getColor(appContext, R.color.pofgBrqse));
                        adOptionsView.setSingleIcon(true);
                        adOptionsView.setIconSizeDp(15);
                        adChoicesContainer.removeAllViews();
                        adChoicesContainer.addView(adOptionsView, 0);

                        // The icon, title, body and button take clicks; the media view is passed
                        // to registerViewForInteraction as its own argument.
                        List<View> clickableViews = new ArrayList<>();
                        clickableViews.add(facebookAdIconView);
                        clickableViews.add(nativeAdTitle);
                        clickableViews.add(nativeAdBody);
                        clickableViews.add(nativeAdCallToAction);

                        facebookNativeAd.registerViewForInteraction(facebookAdContent, facebookAdMediaView, facebookAdIconView, clickableViews);
                    }
                } else {
                    analyticsTracker.trackEvent(appContext, "Facebook", "Native", "Error: null onAdLoaded");
                    adContainer.removeView(facebookAdContent);
                    loadAdmobNative();
                }
            }

            // Logs the error message, raises the step and moves to AdMob native.
            @Override
            public void onError(Ad ad, AdError adError) {
                analyticsTracker.trackEvent(appContext, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                adContainer.removeView(facebookAdContent);
                nextAdStep();
                loadAdmobNative();
            }

            @Override
            public void onAdClicked(Ad ad) {
                analyticsTracker.trackEvent(appContext, "Facebook", "Native", "Click");
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        facebookNativeAd.loadAd(facebookNativeAd.buildLoadAdConfig().withAdListener(facebookAdListener).build());
    }

    /**
     * Captures the view as a bitmap and stores it through saveShareImage with the verse title,
     * text and cacheKey; the caller handles a null result.
     */
    private Uri createShareImageUri(View view, boolean frameAsImage) {
        Bitmap bitmap = appUtils.captureView(view);
        return appUtils.saveShareImage(appContext, bitmap, frameAsImage, verseTitle, verseText, cacheKey, "", true);
    }

    /**
     * Builds a send intent carrying the app name as subject and the share text. "ig", "fb" and
     * "wp" pin it to one app package when installed; "all" or any other code leaves it open. The
     * image is attached only when some activity matches the intent; otherwise the type turns to
     * text/plain and only text goes out.
     */
    private void shareImage(View view, boolean frameAsImage, String destination) {

        String shareBody = appUtils.buildShareText(appContext, "Other", bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, appContext.getResources().getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        shareIntent.setType("image/jpeg");

        switch (destination) {

            case "ig":

                if (appUtils.isInstagramInstalled(appContext)) {
                    try {
                        if (analyticsTracker != null) {
                            analyticsTracker.trackEvent(appContext, "After", "Share image", "Instagram");
                        }

                        shareIntent.setPackage("com.instagram.android");

                    } catch (ActivityNotFoundException ex) {
                    }
                }

                break;

            case "fb":

                if (appUtils.isFacebookAvailable(appContext)) {

                    if (analyticsTracker != null) {
                        analyticsTracker.trackEvent(appContext, "After", "Share image", "Facebook");
                    }

                    // Facebook packages are tried in a fixed order, the first installed one kept.
                    // With only the lite app installed, the first three checks fail and it is
                    // chosen; with none installed no package is set and the chooser lists all
                    // handlers.
                    String packageName = "com.facebook.katana"; // facebook app

                    if (!appUtils.isPackageInstalled(appContext, packageName)) {
                        packageName = "com.facebook.orca"; // facebook messenger
                    }

                    if (!appUtils.isPackageInstalled(appContext, packageName)) {
                        packageName = "com.facebook.android";
                    }

                    if (!appUtils.isPackageInstalled(appContext, packageName)) {
                        packageName = "com.facebook.lite"; // facebook lite
                    }

                    if (appUtils.isPackageInstalled(appContext, packageName)) {
                        shareIntent.setPackage(packageName);
                    }
                }

                break;

            case "wp":

                if (appUtils.isWhatsAppInstalled(appContext)) {
                    try {
                        if (analyticsTracker != null) {
                            analyticsTracker.trackEvent(appContext, "After", "Share image", "Whatsapp");
                        }

                        shareIntent.setPackage("com.whatsapp");

                    } catch (ActivityNotFoundException ex) {
                    }
                }

                break;
        }

        String title = appContext.getResources().getString(R.string.fipfPjrq);
        // The query runs on the intent after any package was set, so with a pinned package it
        // lists only that app's matching activities.
        List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

        // The screenshot is taken only when something can receive it, so nothing is written for a
        // send that cannot happen.
        if (resInfos.size() > 0) {
            Uri uri = createShareImageUri(view, frameAsImage);

            if (uri != null) {
                shareIntent.setType("image/jpeg");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            }

        } else {
            shareIntent.setType("text/plain");
        }

        // The chooser is titled from a string resource; an ActivityNotFoundException from starting
        // it is caught and nothing is shown.
        try {
            startActivity(Intent.createChooser(shareIntent, title));
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * AdMob banner step. Past step 6 it shows the web banner; with AdMob disabled or no container
     * it moves to Facebook native without raising the step. The banner is built in a posted
     * runnable so the container's measured size is known.
     */
    private void loadAdmobBanner() {

        if (adStep > 6) {
            loadWebBanner();
            return;
        }

        if (!AppGlobals.admobEnabled || adContainer == null) {
            loadFacebookNative();
            return;
        }

        adContainer.post(layoutRunnable = new Runnable() {

            @Override
            public void run() {

                Configuration configuration = getResources().getConfiguration();
                int orientation = configuration.orientation;

                // Sizes are converted to dp. Portrait, 360×200 container, 24 status bar: height
                // 200−24−10=166, width 360−70=290. Landscape, 640×180: height 180−70=110, width
                // 640−24−30=586.
                int adHeight = appUtils.convertToDp(appContext, adContainer.getHeight());
                int adWidth = appUtils.convertToDp(appContext, adContainer.getWidth());
                int statusBarHeight = appUtils.convertToDp(appContext, appUtils.getStatusBarHeight(appContext));

                int bannerHeight = adHeight - statusBarHeight;

                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    bannerHeight = adHeight - 70;
                    adWidth = adWidth - statusBarHeight - 30;

                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    bannerHeight = bannerHeight - 10;
                    adWidth = adWidth - 70;
                }

                // A width or height of zero or below uses the layout-param constants as the AdSize
                // arguments instead.
                AdSize size = (adWidth > 0 && bannerHeight > 0) ? new AdSize(adWidth, bannerHeight) : new AdSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                // Any earlier banner is destroyed before a new one takes the field.
                if (adMobBannerView != null) {
                    adMobBannerView.destroy();
                }
                adMobBannerView = new AdView(appContext);
                adMobBannerView.setAdSize(size);
                adMobBannerView.setAdUnitId(appContext.getString(R.string.cgitaJgeb));
                adContainer.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

                AdRequest.Builder adBuilder = new AdRequest.Builder();
                adContainer.addView(adMobBannerView);
                adMobBannerView.loadAd(adBuilder.build());

                adMobBannerView.setAdListener(new AdListener() {

                    @Override
                    public void onAdClicked() {
                        analyticsTracker.trackEvent(appContext, "Admob", "Banner", "Click");
                    }

                    @Override
                    public void onAdClosed() {
                        analyticsTracker.trackEvent(appContext, "Admob", "Banner", "Closed");
                    }

                    @Override
                    public void onAdLoaded() {

                    }

                    // On failure the banner view is removed, the step raised and Facebook native
                    // tried next.
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        adContainer.removeView(adMobBannerView);
                        analyticsTracker.trackEvent(appContext, "Admob", "Banner", "Error: " + error);
                        nextAdStep();
                        loadFacebookNative();
                    }

                    @Override
                    public void onAdOpened() {

                    }
                });

            }
        });
    }

    /**
     * The toolbar Up arrow runs the same exit logic as Back.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    /**
     * Request codes 12 to 15 map to "all", "fb", "wp" and "ig". The share runs whether permission
     * was granted or denied, with frameAsImage false, unlike the share buttons, which pass true.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        analyticsTracker.trackEvent(appContext, "Permission", "Write external", "Denied");
        switch (requestCode) {
            case 12:

                shareImage(rootLayout, false, "all");

                break;

            case 13:

                shareImage(rootLayout, false, "fb");

                break;

            case 14:

                shareImage(rootLayout, false, "wp");

                break;

            case 15:

                shareImage(rootLayout, false, "ig");

                break;

        }
    }

    /**
     * Same mapping and share as the denied case; only the logged event differs.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        analyticsTracker.trackEvent(appContext, "Permission", "Write external", "Granted");
        switch (requestCode) {
            case 12:

                shareImage(rootLayout, false, "all");

                break;

            case 13:

                shareImage(rootLayout, false, "fb");

                break;

            case 14:

                shareImage(rootLayout, false, "wp");

                break;

            case 15:

                shareImage(rootLayout, false, "ig");

                break;
        }
    }

    /**
     * When opened from "call", the app-open flag is cleared and finishAffinity closes every
     * activity of this task below it; otherwise only this one finishes.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (source != null && source.equals("call")) {
            appUtils.setAppOpen(getApplicationContext(), false);
            finishAffinity();
        } else {
            finish();
        }

    }

    /**
     * requestWindowFeature must come before setContentView. The steps run as: layout, view lookup,
     * ad start, verse source, then the posted sizing runnable that finally shows the text.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int contentView;

        activity = this;

        // Lollipop and later get the main layout; older devices get the other one and are flagged
        // low resolution.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            contentView = R.layout.dexa_likewi;
        } else {
            contentView = R.layout.things_fjmnr;
            lowResolution = true;
        }

        setContentView(contentView);

        ActionBar actionBar = getSupportActionBar();

        appUtils.applyWindowStyle(appContext, getWindow());

        rootLayout = findViewById(R.id.zfoihgPwzd);
        adContainer = findViewById(R.id.pndeFaeby);
        verseTextView = findViewById(R.id.vpjsoGjysw);
        titleView = findViewById(R.id.hkjqVbo);
        TextView domain = findViewById(R.id.zqyfbZys);

        // Verse and title stay empty until the sizing runnable sets them, so the text appears only
        // after layout.
        verseTextView.setText("");
        titleView.setText("");
        domain.setText("");
        domain.setText(appContext.getPackageName());

        // Defaults for ads that load before the sizing runnable runs.
        nativeAdLayoutId = R.layout.smobn_wvxqj;
        facebookAdLayoutId = R.layout.fornica_aqykg;

        if (actionBar != null) {
            actionBar.hide();
        }

        if (analyticsTracker != null) {
            analyticsTracker.trackScreen(this, "After");
        }

        // Ads load only when online, with neither flag set. Style 0 clears the container and
        // starts Facebook native; 1 does so without clearing; 2 starts AdMob native; 3 the web
        // banner; 4 the AdMob banner; any other value loads no ad.
        boolean isPurchased = prefs.getBoolean("isPurchased", false);
        boolean noBanner = prefs.getBoolean("noBanner", false);
        fontSize = prefs.getInt("fontSize", Integer.parseInt(appContext.getString(R.string.gapostleYoung)));

        AppGlobals.adCycle = 0;

        if (appUtils.isOnline(appContext) && !noBanner && !isPurchased) {
            switch (appUtils.getAdStyle(appContext)) {
                case 0:

                    if (adContainer != null) {
                        adContainer.removeAllViews();
                    }

                    loadFacebookNative();

                    break;

                case 1:

                    loadFacebookNative();

                    break;

                case 2:

                    loadAdmobNative();

                    break;

                case 3:

                    loadWebBanner();

                    break;

                case 4:

                    loadAdmobBanner();

                    break;
            }
        }

        // Fetched before the extras are read, for use by the "call" and no-extras branches.
        verseParts = bibleDatabase.getBlessing();

        Bundle bundle = getIntent().getExtras();

        // Extras take priority, then saved state, then a fresh database verse.
        if (bundle != null) {

            source = bundle.getString("from");
            referrer = bundle.getString("ref");

            // Opened from "call": the verse comes from verseParts. The order is 0 verse number, 1
            // book id, 2 chapter, 3 book name, 4 text. chapterCount is counted for that book.
            if (source != null && source.equals("call")) {

                fromCall = true;

                if (verseParts.size() > 0) {
                    verseText = verseParts.get(4);
                    bookName = verseParts.get(3);
                    verseNumber = Integer.parseInt(verseParts.get(0));
                    chapterNumber = Integer.parseInt(verseParts.get(2));
                    bookId = Integer.parseInt(verseParts.get(1));
                    backgroundId = appUtils.getRandomBackgroundId(appContext);
                    chapterCount = bibleDatabase.getChapterCount(bookId);
                }

            } else {
                // Without "call", the views that onShareButtonClick treats as the refresh control
                // get another icon and label, and fromCall stays false, so tapping them only
                // changes the background.
                ImageView shareIcon = findViewById(R.id.pearnesVceyn);
                TextView shareLabel = findViewById(R.id.ecgvmYxrik);

                shareIcon.setImageResource(lowResolution ? R.drawable.ic_low_image : R.drawable.usxtc_gyiof);
                shareLabel.setText(R.string.nyoiahMywh);

                verseText = bundle.getString("v_text");
                bookName = bundle.getString("b_name");
                verseNumber = bundle.getInt("v_number");
                chapterNumber = bundle.getInt("c_number");
                bookId = bundle.getInt("b_id");
                chapterCount = bundle.getInt("ChapQuant");
                backgroundId = bundle.getInt("imgBg");
            }

        } else if(savedInstanceState != null) {

            verseText = savedInstanceState.getString("v_text");
            bookName = savedInstanceState.getString("b_name");
            verseNumber = savedInstanceState.getInt("v_number");
            chapterNumber = savedInstanceState.getInt("c_number");
            bookId = savedInstanceState.getInt("b_id");
            chapterCount = savedInstanceState.getInt("ChapQuant");
            backgroundId = savedInstanceState.getInt("imgBg");
            referrer = savedInstanceState.getString("ref");

        } else {

            // No extras and no saved state count like a "call" launch.
            fromCall = true;

            // One reload is attempted if the list is empty. A list still empty leaves the verse
            // fields unset, as in the "call" branch.
            if (verseParts.size() == 0) {
                verseParts = bibleDatabase.getBlessing();
            }

            if (verseParts.size() > 0) {
                verseText = verseParts.get(4);
                bookName = verseParts.get(3);
                verseNumber = Integer.parseInt(verseParts.get(0));
                chapterNumber = Integer.parseInt(verseParts.get(2));
                bookId = Integer.parseInt(verseParts.get(1));
                backgroundId = appUtils.getRandomBackgroundId(appContext);
                chapterCount = bibleDatabase.getChapterCount(bookId);
            }
        }

        // Book 1, chapter 12, verse 3 yields the package name followed by "_1123".
        cacheKey = getPackageName() + "_" + bookId + chapterNumber + verseNumber;
        rootLayout.setBackground(appUtils.getBackgroundDrawable(appContext, backgroundId));

        Animation fade = AnimationUtils.loadAnimation(appContext, R.anim.fytok_pwks);
        rootLayout.startAnimation(fade);

        // The shown text is wrapped in double quotes; the quotes also count in calculateTextSize.
        final String finalVerseText = "\"" + verseText + "\"";

        verseTitle = bookName + " " + chapterNumber + ":" + verseNumber;
        textSize = 15;

        // Runs after adContainer is laid out. Bucket limits in dp: up to 150 gives size 10, up to
        // 190 gives 14, up to 250 gives 16, up to 350 gives 18, up to 450 gives 22, up to 550
        // gives 24, above that 26; the top three share one pair of ad layouts. A 200 dp space
        // falls in the third bucket, size 16.
        adContainer.post(layoutRunnable = new Runnable() {
            @Override
            public void run() {
                int adSpaceHeight = appUtils.convertToDp(appContext, adContainer.getHeight());

                if(adSpaceHeight <= 150) {

                    nativeAdLayoutId = R.layout.hwgm_skiow;
                    facebookAdLayoutId = R.layout.azv_tjkso;
                    textSize = 10;

                } else if(adSpaceHeight > 150 && adSpaceHeight <= 190) {

                    nativeAdLayoutId = R.layout.smobn_wvxqj;
                    facebookAdLayoutId = R.layout.fornica_aqykg;
                    textSize = 14;

                } else if(adSpaceHeight > 190 && adSpaceHeight <= 250) {

                    nativeAdLayoutId = R.layout.krozc_jdt;
                    facebookAdLayoutId = R.layout.mvcah_aidk;
                    textSize = 16;

                } else if(adSpaceHeight > 250 && adSpaceHeight <= 350) {

                    nativeAdLayoutId = R.layout.jxzsv_mvpcu;
                    facebookAdLayoutId = R.layout.rfpk_osfg;
                    textSize = 18;

                } else if(adSpaceHeight > 350 && adSpaceHeight <= 450) {

                    nativeAdLayoutId = R.layout.ictw_ygner;
                    facebookAdLayoutId = R.layout.younge_dqgch;
                    textSize = 22;

                } else if(adSpaceHeight > 450 && adSpaceHeight <= 550) {

                    nativeAdLayoutId = R.layout.ictw_ygner;
                    facebookAdLayoutId = R.layout.younge_dqgch;
                    textSize = 24;

                } else {

                    nativeAdLayoutId = R.layout.ictw_ygner;
                    facebookAdLayoutId = R.layout.younge_dqgch;
                    textSize = 26;
                }

                // calculateTextSize takes the bucket size and the quoted text, and the result is
                // applied in sp.
                verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, appUtils.calculateTextSize(textSize, finalVerseText));

                Animation fade = AnimationUtils.loadAnimation(appContext, R.anim.fytok_pwks);
                verseTextView.startAnimation(fade);

                verseTextView.setText(finalVerseText);
                titleView.setText(verseTitle);

            }
        });

        // The listeners read the fields when tapped, so after a refresh the reader opens the new
        // verse.
        verseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appUtils.openVerseReader(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appUtils.openVerseReader(activity, bookName, chapterNumber, bookId, verseNumber, chapterCount, 1);
            }
        });

    }

    /**
     * Releases each ad object that exists, drops any pending runnable and clears both ad holders,
     * so no callback works on removed views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adMobNativeAd != null) {
            adMobNativeAd.destroy();
        }

        if (adMobBannerView != null) {
            adMobBannerView.destroy();
        }

        if (bannerWebView != null) {
            bannerWebView.destroy();
        }

        if (adContainer != null && layoutRunnable != null) {
            adContainer.removeCallbacks(layoutRunnable);
        }

        if (adContainer != null) {
            adContainer.removeAllViews();
        }

        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();
            facebookNativeAd.unregisterView();
            facebookNativeAd = null;
        }

        if (facebookAdLayout != null) {
            facebookAdLayout.removeAllViews();
            facebookAdLayout = null;
        }

        if (facebookAdListener != null) {
            facebookAdListener = null;
        }

        if (facebookAdIconView != null) {
            facebookAdIconView.destroy();
        }

        if (facebookAdMediaView != null) {
            facebookAdMediaView.destroy();
        }
    }

    /**
     * The WebView is paused only while online; the banner pauses, and a pending runnable is
     * dropped before super.onPause().
     */
    @Override
    public void onPause() {
        if (appUtils.isOnline(appContext)) {
            if (bannerWebView != null) {
                bannerWebView.onPause();
            }
        }

        if (adMobBannerView != null) {
            adMobBannerView.pause();
        }

        if (adContainer != null && layoutRunnable != null) {
            adContainer.removeCallbacks(layoutRunnable);
        }

        super.onPause();
    }

    /**
     * Forwards the result to EasyPermissions, which calls onPermissionsGranted or
     * onPermissionsDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Applies the font scale built from fontSize before the ad views resume.
     */
    @Override
    public void onResume() {

        String newSize = "1." + fontSize + "f";
        appUtils.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(newSize));

        if (adMobBannerView != null) {
            adMobBannerView.resume();
        }

        if (appUtils.isOnline(appContext)) {
            if (bannerWebView != null) {
                bannerWebView.onResume();
            }
        }

        super.onResume();
    }

    /**
     * The keys must match those read in onCreate's saved-state branch.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ChapQuant", chapterCount);
        outState.putString("v_text", verseText);
        outState.putString("b_name", bookName);
        outState.putInt("v_number", verseNumber);
        outState.putInt("c_number", chapterNumber);
        outState.putInt("b_id", bookId);
        outState.putInt("imgBg", backgroundId);
        outState.putString("ref", referrer);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Each action has two view ids. The refresh pair sets a new random background and, when
     * fromCall, reads a new database verse into the fields and views. Four pairs share with
     * frameAsImage true to "all", "fb", "wp" or "ig"; the last pair opens NextScreenActivity.
     */
    public void onShareButtonClick(View view) {
        switch (view.getId()) {
            case R.id.ecgvmYxrik:
            case R.id.pearnesVceyn:
                rootLayout.setBackground(appUtils.getBackgroundDrawable(appContext, appUtils.getRandomBackgroundId(appContext)));
                Animation fade = AnimationUtils.loadAnimation(appContext, R.anim.fytok_pwks);
                rootLayout.startAnimation(fade);

                if (fromCall) {

                    // An empty result keeps the current verse; only the background changes.
                    verseParts = bibleDatabase.getBlessing();

                    if (verseParts.size() > 0) {

                        verseText = verseParts.get(4);
                        bookName = verseParts.get(3);
                        verseNumber = Integer.parseInt(verseParts.get(0));
                        chapterNumber = Integer.parseInt(verseParts.get(2));
                        bookId = Integer.parseInt(verseParts.get(1));
                        chapterCount = bibleDatabase.getChapterCount(bookId);
                        verseTitle = bookName + " " + chapterNumber + ":" + verseNumber;
                        titleView.setText(verseTitle);
                        verseTextView.setText(verseText);
                    }
                }
                break;

            case R.id.tigpucDyw:
            case R.id.vctmgkGhzv:

                shareImage(rootLayout, true, "all");

                break;

            case R.id.fstnAtwbm:
            case R.id.pewyojRvtm:

                shareImage(rootLayout, true, "fb");

                break;

            case R.id.flasciviRhgq:
            case R.id.pxfsrOatbm:

                shareImage(rootLayout, true, "wp");

                break;

            case R.id.qmuchEffect:
            case R.id.kfdgTjrdp:

                shareImage(rootLayout, true, "ig");

                break;

            case R.id.csdnjrBqrh:
            case R.id.cguvMhe:
                startActivity(new Intent(this, NextScreenActivity.class));
                break;
        }
    }
}
