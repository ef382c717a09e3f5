/*
 * Gathers the helpers that screens, services and receivers call through one enum instance. They
 * cover access to the "BiblePreferences" file, window and view tweaks, mark colour codes, share
 * text and share images, links and rating dialogs, app-state flags, the daily verse alarm, ad and
 * push setup, and device checks. Many methods read or write preference keys that the callers
 * share; the toolbar switch and the verse time and frequency live in the default preferences
 * instead. getAppName and getVersion return null until bindApp has stored the application.
 */
package selsatec.bible.free.english.support;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import pub.devrel.easypermissions.PermissionRequest;
import selsatec.bible.free.english.AppGlobals;
import selsatec.bible.free.english.R;
import selsatec.bible.free.english.messaging.PushMessagingService;
import selsatec.bible.free.english.ui.StartActivity;
import selsatec.bible.free.english.jrdomiz.ChapterActivity;

/**
 * Enum singleton with the helpers the screens, services and receivers share.
 */
public enum AppUtils {
    INSTANCE;

    /**
     * Colour names of the marks, in the order of their stored codes: "SoftGray" is stored as 1.
     */
    private static final List<String> MARK_COLORS = Arrays.asList("SoftGray", "SoftBlue", "SoftPink", "SoftSkyblue",
            "SoftMarineblue", "SoftYellow", "SoftOrange", "SoftViolet", "SoftGreen", "SoftBrown");
    /**
     * Share-card backgrounds: pairs of gradient colours, picked by index.
     */
    private static final int[][] BACKGROUNDS = {{0xFF3E2723, 0xFF8D6E63}, {0xFF0D47A1, 0xFF42A5F5}, {0xFF1B5E20, 0xFF66BB6A},
            {0xFF4A148C, 0xFFAB47BC}, {0xFFBF360C, 0xFFFF8A65}, {0xFF263238, 0xFF78909C}};
    /**
     * Snackbar colours by kind: 0 info, 1 favourites, 2 notes, 3 marks, 4 listening.
     */
    private static final int[] SNACK_COLORS = {0xFF424242, 0xFFF9A825, 0xFF1565C0, 0xFF6A1B9A, 0xFF2E7D32};

    /**
     * Vendor screens where the user lets the app start by itself.
     */
    public final List<Intent> autostartIntents = Arrays.asList(
            new Intent().setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")),
            new Intent().setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")),
            new Intent().setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")),
            new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")),
            new Intent().setComponent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity")));

    /**
     * Set by bindApp; only getAppName and getVersion read it.
     */
    private Application app;
    /**
     * One generator shared by every caller that picks a share background.
     */
    private final Random random = new Random();

    public void bindApp(Application application) {
        app = application;
    }

    public SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
    }

    /**
     * The stored text is handed back as it is: no decoder is written.
     */
    public String decodeText(String text, String key) {
        return text;
    }

    /**
     * Turns a stored "yyyy-MM-dd HH:mm:ss" date into the device's date and time format.
     */
    public String formatDate(String stored) {
        try {
            // The stored pattern is parsed with Locale.US so the digits parse the same on any
            // device, while the output follows the device's default locale; a null or malformed
            // value is returned as given.
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(stored);
            return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
        } catch (ParseException | NullPointerException e) {
            return stored;
        }
    }

    // --------------------------- Window and views ---------------------------- //

    public void applyWindowStyle(Context context, Window window) {
        if (window != null) {
            // The status bar takes the dark primary colour; a null window is left alone.
            window.setStatusBarColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        }
    }

    public void applyFontScale(Context context, Configuration configuration, float scale) {
        // The passed Configuration is changed in place, then pushed into this context's resources
        // so text measured afterwards uses the new scale.
        configuration.fontScale = scale;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    public void animateView(View view, int duration) {
        // Starting from full transparency makes the fade visible even for a view already on
        // screen.
        view.setAlpha(0f);
        view.animate().alpha(1f).setDuration(duration).start();
    }

    /**
     * Fades a row's background from one colour to another.
     */
    public void animateBackground(Context context, final View view, int from, int to, int duration, int flag) {
        if (view == null) return;
        // ofArgb blends each colour channel separately, so a fade from red to blue passes through
        // purple rather than through unrelated int values.
        ValueAnimator animator = ValueAnimator.ofArgb(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setBackgroundColor((int) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    /**
     * The row shown at a list position, or the adapter's view for a position off screen.
     */
    public View getViewByPosition(int position, ListView listView) {
        int first = listView.getFirstVisiblePosition();
        // Example: with first visible 10 and 6 children, rows 10 to 15 are on screen; position 12
        // returns child 2, and position 20 gets a new detached view from the adapter, so changes
        // to it are not seen on screen.
        int last = first + listView.getChildCount() - 1;
        if (position < first || position > last) {
            return listView.getAdapter().getView(position, null, listView);
        }
        return listView.getChildAt(position - first);
    }

    public void scrollListTo(ListView listView, int position) {
        listView.smoothScrollToPosition(position);
    }

    public void showSnackbar(Context context, ViewGroup root, String message, String length, int kind) {
        if (root == null) return;
        // Any length other than "LONG" shows a short snackbar.
        Snackbar snackbar = Snackbar.make(root, message, "LONG".equals(length) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT);
        // kind is clamped to 0 to 4, so -1 takes the info colour and 9 the listening colour.
        snackbar.getView().setBackgroundColor(SNACK_COLORS[Math.max(0, Math.min(kind, SNACK_COLORS.length - 1))]);
        snackbar.show();
    }

    public int dpToPx(Context context, float dp) {
        // Scales by display density and truncates: 16 dp at density 2.0 gives 32 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public int convertToDp(Context context, int px) {
        // The inverse of dpToPx, also truncated: 33 px at density 2.0 gives 16 dp.
        return (int) (px / context.getResources().getDisplayMetrics().density);
    }

    public int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // A missing dimension resource gives 0 instead of throwing.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Longer verses get a smaller text: the base size up to 100 characters, then a step less for
     * each further 100, down to two thirds of the base.
     */
    public float calculateTextSize(int base, String text) {
        // Example with base 18: 250 characters give (249)/100 = 2 steps and size 14; 1000
        // characters give 9 steps, and 0 is raised to the floor of 12. Empty text gives 0 steps,
        // since -1/100 is 0 in Java.
        int steps = Math.max(0, (text.length() - 1) / 100);
        return Math.max(base * 2f / 3f, base - 2f * steps);
    }

    // --------------------------- Marks and colours ---------------------------- //

    public int getMarkColor(String colorName) {
        // An unknown name gives indexOf -1 and so code 0, which getColorName turns back into null.
        return MARK_COLORS.indexOf(colorName) + 1;
    }

    public String getColorName(int mark) {
        // Codes outside 1 to 10 give null.
        return mark >= 1 && mark <= MARK_COLORS.size() ? MARK_COLORS.get(mark - 1) : null;
    }

    public int resolveColor(Context context, String colorName) {
        // The name is looked up as a colour resource of this package; a null or unknown name falls
        // back to R.color.tagevkBuqa.
        int id = colorName == null ? 0 : context.getResources().getIdentifier(colorName, "color", context.getPackageName());
        return id == 0 ? ContextCompat.getColor(context, R.color.tagevkBuqa) : ContextCompat.getColor(context, id);
    }

    // --------------------------- Share ---------------------------- //

    /**
     * The text of a shared verse: "FB" for a Facebook quote, "WA" with WhatsApp's bold and
     * italics, "Other" with the store link.
     */
    public String buildShareText(Context context, String kind, String book, String chapter, String verse, String text) {
        // Example for book John, chapter 3, verse 16 and text T: "FB" gives the quoted T followed
        // by John 3:16 on one line. Any other kind puts the reference and the store link on lines
        // of their own, and a null kind throws in the switch.
        String reference = book + " " + chapter + ":" + verse;
        switch (kind) {
            case "FB":
                return "\"" + text + "\" " + reference;
            case "WA":
                return "*" + reference + "*\n_" + text + "_\n\n" + storeLink(context);
            default:
                return "\"" + text + "\"\n" + reference + "\n\n" + storeLink(context);
        }
    }

    private String storeLink(Context context) {
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    public int getRandomBackgroundId(Context context) {
        // An index into BACKGROUNDS, 0 to 5; the context is not used.
        return random.nextInt(BACKGROUNDS.length);
    }

    public Drawable getBackgroundDrawable(Context context, int id) {
        // floorMod keeps any id in range: 7 maps to 1 and -1 to 5.
        int[] colors = BACKGROUNDS[Math.floorMod(id, BACKGROUNDS.length)];
        return new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
    }

    public Bitmap toBitmap(Drawable drawable) {
        // The drawable is always drawn at 400 by 200 pixels, whatever its own size.
        Bitmap bitmap = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public Bitmap captureView(View view) {
        // Both sides are at least 1, since createBitmap throws on zero, as it would for a view not
        // laid out yet.
        int width = Math.max(view.getWidth(), 1), height = Math.max(view.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the card as a JPEG in the cache and hands back a content Uri another app can read. A
     * framed image gets a white border.
     */
    public Uri saveShareImage(Context context, Bitmap bitmap, boolean frameAsImage, String title, String text,
                              String cacheKey, String suffix, boolean jpeg) {
        Bitmap image = bitmap;
        if (frameAsImage) {
            // Example: a 300 by 200 card with an 8 dp border at density 2.0 (16 px) becomes 332 by
            // 232, with the card drawn at 16,16 on white.
            int border = dpToPx(context, 8);
            image = Bitmap.createBitmap(bitmap.getWidth() + 2 * border, bitmap.getHeight() + 2 * border, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap, border, border, null);
        }
        File folder = new File(context.getCacheDir(), "shared");
        // The name depends only on cacheKey and suffix, so saving with the same pair overwrites
        // the previous image.
        File file = new File(folder, cacheKey + suffix + ".jpg");
        // A folder that cannot be made returns null, as does a failed write below.
        if (!folder.isDirectory() && !folder.mkdirs()) return null;
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 applies to JPEG; PNG is lossless and ignores it.
            image.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
        } catch (IOException e) {
            return null;
        }
        // getUriForFile throws unless a FileProvider is declared with the authority package name
        // plus ".fileprovider" and its paths cover the shared cache folder.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Only the lookup matters: a package that is not found counts as not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isWhatsAppInstalled(Context context) {
        return isPackageInstalled(context, "com.whatsapp");
    }

    public boolean isInstagramInstalled(Context context) {
        return isPackageInstalled(context, "com.instagram.android");
    }

    public boolean isFacebookAvailable(Context context) {
        return isPackageInstalled(context, "com.facebook.katana");
    }

    // --------------------------- Navigation and links ---------------------------- //

    public void openVerseReader(Context context, String bookName, int chapter, int bookId, int verse, int chapterCount, int daily) {
        Intent intent = new Intent(context, ChapterActivity.class);
        intent.putExtra("Book", bookId);
        intent.putExtra("Chap", chapter);
        intent.putExtra("Ver", verse);
        intent.putExtra("ChapQuant", chapterCount);
        intent.putExtra("BookName", bookName);
        intent.putExtra("Daily", daily);
        // NEW_TASK lets a receiver or service, not just an activity, open the reader.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A link no app can handle is logged as an analytics event instead of crashing.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AnalyticsTracker.INSTANCE.trackEvent(context, "Link", "Open", "Error: " + e);
        }
    }

    /**
     * "str" is the store app, "vid" the video app: each is offered when the device has it.
     */
    private String featurePackage(String kind) {
        // Any kind other than "str" is treated as the video app.
        return "str".equals(kind) ? "com.android.vending" : "com.google.android.youtube";
    }

    public boolean isFeatureEnabled(Context context, String kind) {
        return isPackageInstalled(context, featurePackage(kind));
    }

    public void openFeature(Context context, String kind) {
        // The search term is the app's label once bindApp has run, else the app_name string,
        // URL-encoded.
        String name = Uri.encode(getAppName() != null ? getAppName() : context.getString(R.string.app_name));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("str".equals(kind)
                ? "market://search?q=" + name : "https://www.youtube.com/results?search_query=" + name));
        // Limiting the intent to that package makes a missing app fail with
        // ActivityNotFoundException, caught below, instead of opening in another app.
        intent.setPackage(featurePackage(kind));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AnalyticsTracker.INSTANCE.trackEvent(context, "Link", kind, "Error: " + e);
        }
    }

    public void rateApp(Context context) {
        // rateMeNow is stored before the store opens, whether or not the link works.
        getPreferences(context).edit().putInt("rateMeNow", 1).apply();
        openUrl(context, "market://details?id=" + context.getPackageName());
    }

    public String getLastChapter(Context context, String bookName) {
        // Stored per book under "last" plus the book name; null when nothing is stored for it.
        return getPreferences(context).getString("last" + bookName, null);
    }

    // --------------------------- Dialogs ---------------------------- //

    public Dialog showRateDialog(final Context context, Activity activity) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        rateApp(context);
                    }
                })
                .setNegativeButton(R.string.rate_no, null)
                .create();
        // A finishing activity gets the dialog built but not shown; the caller receives it either
        // way.
        if (!activity.isFinishing()) dialog.show();
        return dialog;
    }

    /**
     * "tool" offers the notification toolbar and stores rateMeTool; "dial" asks for a rating and
     * stores rateMeCall. A yes or no answers the prompt for good.
     */
    public Dialog showPromptDialog(final Context context, final String kind) {
        final boolean tool = "tool".equals(kind);
        final String key = tool ? "rateMeTool" : "rateMeCall";
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Leaving the dialog without pressing a button stores nothing, so the prompt can
                // come back.
                getPreferences(context).edit().putInt(key, 1).apply();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (tool) {
                        // The toolbar switch is written to the default preferences, where
                        // isToolbarEnabled reads it, not to BiblePreferences.
                        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_toolbar", true).apply();
                        startToolbar(context);
                    } else {
                        rateApp(context);
                    }
                }
            }
        };
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(tool ? R.string.tool_message : R.string.rate_message)
                .setPositiveButton(R.string.rate_yes, answer)
                .setNegativeButton(R.string.rate_no, answer)
                .create();
        dialog.show();
        return dialog;
    }

    public boolean canShowRating(Context context) {
        // Rating is offered only while a network is connected.
        return isOnline(context);
    }

    // --------------------------- App state ---------------------------- //

    public void setAppOpen(Context context, boolean open) {
        getPreferences(context).edit().putBoolean("appOpen", open).apply();
    }

    /**
     * A screen left over after the user closed the app (setAppOpen false) closes too.
     */
    public boolean shouldClose(Context context) {
        // The default is open, so before any call to setAppOpen no screen closes itself.
        return !getPreferences(context).getBoolean("appOpen", true);
    }

    public void setActive(boolean active, Context context) {
        getPreferences(context).edit().putBoolean("homeActive", active).apply();
    }

    public void setTaskActive(Context context, boolean active) {
        getPreferences(context).edit().putBoolean("taskActive", active).apply();
    }

    /**
     * Ready while the database is prepared and the user has not closed the app.
     */
    public boolean isReady(Context context) {
        return AppGlobals.databaseReady && !shouldClose(context);
    }

    /**
     * The start screen is needed while the database was never prepared on this install, and
     * while the user has closed the app, since only it marks the app open again.
     */
    public boolean needsStartScreen(Context context) {
        return !getPreferences(context).getBoolean("ngxznkLepers", false) || shouldClose(context);
    }

    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No connectivity service or no active network counts as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isTtsHintNeeded(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The hint is needed when the media stream volume is zero.
        return audio != null && audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    // --------------------------- Toolbar ---------------------------- //

    public boolean isToolbarEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_toolbar", false);
    }

    public boolean isToolbarRestricted(Context context) {
        // When notifications are off for the app, the toolbar counts as restricted.
        return !NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public void startToolbar(Context context) {
        // A service started this way must call startForeground soon after it starts, or the system
        // stops the app.
        ContextCompat.startForegroundService(context, new Intent(context, ToolbarService.class));
    }

    public void setToolbarActive(Context context, boolean active) {
        getPreferences(context).edit().putBoolean("toolbarActive", active).apply();
    }

    // --------------------------- Shortcut ---------------------------- //

    public int getShortcutVersion(Context context) {
        // The shortcut version is the app's versionCode, so each new app version counts as a new
        // shortcut version.
        return getAppVersion(context);
    }

    public boolean canAddShortcut(Context context) {
        return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
    }

    public void addShortcut(Context context) {
        Intent start = new Intent(context, StartActivity.class).setAction(Intent.ACTION_MAIN);
        ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "bible")
                .setShortLabel(context.getString(R.string.app_name))
                .setIcon(IconCompat.createWithResource(context, R.drawable.ic_launcher))
                .setIntent(start)
                .build();
        // true means only that the request reached the launcher; the version is stored then even
        // though the user may still decline the pin.
        if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
            getPreferences(context).edit().putInt("ShorcutInstalled", getShortcutVersion(context)).apply();
        }
    }

    // --------------------------- Permissions ---------------------------- //

    public PermissionRequest buildPermissionRequest(Context context, Fragment fragment, int requestCode, String permission) {
        // The rationale dialog uses the popupRationaleStyle theme.
        return new PermissionRequest.Builder(fragment, requestCode, permission)
                .setTheme(R.style.popupRationaleStyle)
                .build();
    }

    /**
     * True when the app may already draw over other apps; otherwise the settings screen is
     * opened for the fragment's result.
     */
    public boolean checkOverlayPermission(Context context, Fragment fragment) {
        if (Settings.canDrawOverlays(context)) return true;
        // The fragment gets 5469 back as the request code once the settings screen closes, and has
        // to check the permission again there.
        fragment.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName())), 5469);
        return false;
    }

    public String formatLabel(String text) {
        // Example: "psalms" becomes "Psalms"; empty text is returned unchanged.
        return text.isEmpty() ? text : text.substring(0, 1).toUpperCase(Locale.getDefault()) + text.substring(1);
    }

    // --------------------------- Daily verse and alarms ---------------------------- //

    public String getDefaultVerseTime() {
        // Hour and minute without padding, in the form scheduleAlarm splits: "8:0" means 08:00.
        return "8:0";
    }

    /**
     * Sets (or, for "never", cancels) the repeating alarm that sends the action to the receiver,
     * and stores the time under prefKey and the frequency under verFreq.
     */
    public void scheduleAlarm(int id, String time, Context context, String frequency, String receiver, int action, String prefKey) {
        // Time and frequency are saved before scheduling, so a choice of "never" is remembered
        // too.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(prefKey, time).putString("verFreq", frequency).apply();
        // The receiver's class name is resolved under the package name, and the action carries the
        // numeric code as text.
        Intent intent = new Intent().setClassName(context, context.getPackageName() + "." + receiver)
                .setAction(String.valueOf(action));
        // The same id and intent give back the same pending intent, so scheduling again replaces
        // the alarm instead of adding a second one.
        PendingIntent pending = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if ("never".equals(frequency)) {
            alarms.cancel(pending);
            pending.cancel();
            return;
        }
        // Example: "8:0" asked at 09:15 is already past, so the first alarm is tomorrow at 08:00;
        // asked at 07:00, it is today. A time without a colon throws.
        String[] parts = time.split(":");
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0]));
        at.set(Calendar.MINUTE, Integer.parseInt(parts[1]));
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        if (at.getTimeInMillis() <= System.currentTimeMillis()) at.add(Calendar.DAY_OF_YEAR, 1);
        // Any frequency other than "week" repeats daily.
        long interval = "week".equals(frequency) ? AlarmManager.INTERVAL_DAY * 7 : AlarmManager.INTERVAL_DAY;
        // On newer Android versions setRepeating alarms may fire inexactly, so the verse can
        // arrive somewhat late.
        alarms.setRepeating(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), interval, pending);
    }

    public void rescheduleAlarms(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Reads the saved time and frequency back, defaulting to 8:0 daily, and arms alarm 1 to
        // the therebycwtp.XrigpEziq receiver with action 1.
        scheduleAlarm(1, prefs.getString("verTime", getDefaultVerseTime()), context,
                prefs.getString("verFreq", "day"), "therebycwtp.XrigpEziq", 1, "verTime");
    }

    public void onAlarm(Context context) {
        // Arms the alarm again from the stored settings.
        rescheduleAlarms(context);
    }

    /**
     * True while the daily alarm's pending intent exists, or while "never" was chosen.
     */
    public boolean areAlarmsScheduled(Context context) {
        if ("never".equals(PreferenceManager.getDefaultSharedPreferences(context).getString("verFreq", "day"))) return true;
        // Same component, action and request code as rescheduleAlarms, so FLAG_NO_CREATE finds the
        // existing pending intent; null means none exists.
        Intent intent = new Intent().setClassName(context, context.getPackageName() + ".therebycwtp.XrigpEziq").setAction("1");
        return PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null;
    }

    /**
     * The stored daily verse ("bookId|bookNumber|chapter|verse|imgBg|chapQuant|bookName|text") as
     * [chapQuant, text, bookId, bookName, verse, chapter, bookNumber, imgBg]; empty when none is stored.
     */
    public ArrayList<String> getDailyVerseInfo(Context context) {
        ArrayList<String> info = new ArrayList<>();
        String stored = getPreferences(context).getString("dailyVerse", null);
        if (stored == null) return info;
        // The limit of 8 keeps any bar inside the verse text in the last part. Example:
        // "1|43|3|16|2|21|John|T" gives [21, T, 1, John, 16, 3, 43, 2]; fewer than eight parts
        // gives an empty list.
        String[] p = stored.split("\\|", 8);
        if (p.length < 8) return info;
        info.addAll(Arrays.asList(p[5], p[7], p[0], p[6], p[3], p[2], p[1], p[4]));
        return info;
    }

    // --------------------------- Ads, analytics and push ---------------------------- //

    /**
     * Ads are on once the ad services start, unless the user bought their removal.
     */
    public void initAppState(Context context) {
        // Both ad flags follow the purchase and are set on each call, so they turn back on while
        // isPurchased is false.
        boolean purchased = getPreferences(context).getBoolean("isPurchased", false);
        AppGlobals.admobEnabled = !purchased;
        AppGlobals.facebookEnabled = !purchased;
    }

    /**
     * Starts analytics and registers for push messages when this version has no token yet.
     */
    public void initAppServices(Context context) {
        AnalyticsTracker.INSTANCE.initFirebase(context);
        AnalyticsTracker.INSTANCE.initFacebook(context);
        SharedPreferences prefs = getPreferences(context);
        // An empty registration_id, or an appVersion that differs from the current versionCode,
        // triggers registration, so every update registers once.
        if (prefs.getString("registration_id", "").isEmpty() || prefs.getInt("appVersion", 0) != getAppVersion(context)) {
            PushMessagingService.getInstance().registerToken(context);
        }
    }

    public void handleForcedPush(Context context) {
        // Registers every time, without the checks in initAppServices.
        PushMessagingService.getInstance().registerToken(context);
    }

    public boolean isPushActionEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Analytics is off on emulators and test-lab devices.
     */
    public boolean isAnalyticsEnabled(Context context) {
        // The test-lab check reads the "firebase.test.lab" system setting, which is "true" on
        // those devices.
        return !isEmulator(context) && !"true".equals(Settings.System.getString(context.getContentResolver(), "firebase.test.lab"));
    }

    public boolean shouldSkipInterstitial(Context context) {
        // Only a purchase skips the interstitial.
        return getPreferences(context).getBoolean("isPurchased", false);
    }

    public void onInterstitialSkipped(Context context, String network) {
        AnalyticsTracker.INSTANCE.trackEvent(context, "Ads", "Interstitial", "Skipped " + network);
    }

    /**
     * Rotates the first network of the ad waterfall: 0 and 1 Facebook, 2 AdMob native, 3 the web
     * banner, 4 the AdMob banner.
     */
    public int getAdStyle(Context context) {
        // adCycle is a static shared by all screens and grows on each call, so styles come round
        // in order 0, 1, 2, 3, 4, 0.
        return AppGlobals.adCycle++ % 5;
    }

    /**
     * 1 for an AdMob native ad, 2 for a banner, alternating by screen launch.
     */
    public int getAdType(Context context) {
        // An even launchCount gives 1 and an odd one gives 2.
        return AppGlobals.launchCount % 2 + 1;
    }

    public AdSize getAdSize(Context context, Activity activity) {
        // The standard banner size, whatever the activity.
        return AdSize.BANNER;
    }

    /**
     * The headline, body and call-to-action views must exist in the ad layout, or setting their
     * text throws.
     */
    public void populateNativeAd(NativeAd ad, NativeAdView view, boolean large) {
        ((TextView) view.findViewById(R.id.bfjqbtMoa)).setText(ad.getHeadline());
        ((TextView) view.findViewById(R.id.osowejWkp)).setText(ad.getBody());
        ((TextView) view.findViewById(R.id.bdihbjContra)).setText(ad.getCallToAction());
        view.setNativeAd(ad);
    }

    // --------------------------- Device ---------------------------- //

    private PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // On lookup failure an empty PackageInfo gives a null versionName and a versionCode of
            // 0.
            return new PackageInfo();
        }
    }

    public String getAppName() {
        return app == null ? null : app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
    }

    public String getVersion() {
        return app == null ? null : packageInfo(app).versionName;
    }

    public int getAppVersion(Context context) {
        return packageInfo(context).versionCode;
    }

    public String getCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getNetworkCountryIso();
        // The network country is upper-cased; with no network country the default locale's country
        // is used.
        return country == null || country.isEmpty() ? Locale.getDefault().getCountry() : country.toUpperCase(Locale.US);
    }

    public String getInstallSource(Context context) {
        String source = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        // A null installer, as when no installer was recorded, becomes an empty string.
        return source == null ? "" : source;
    }

    /**
     * 1 when the social app is installed: 1 Facebook, 2 Twitter, 3 Instagram, 4 WhatsApp, 5 Telegram.
     */
    public int getSocialStatus(int network, Context context) {
        String[] apps = {"com.facebook.katana", "com.twitter.android", "com.instagram.android", "com.whatsapp", "org.telegram.messenger"};
        // Example: 4 checks the fourth package; numbers outside 1 to 5 return 0 without any
        // lookup.
        return network >= 1 && network <= apps.length && isPackageInstalled(context, apps[network - 1]) ? 1 : 0;
    }

    public String getUserId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public boolean isDebug(Context context) {
        // The debuggable flag from the application info.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public boolean isEmulator(Context context) {
        // Matches common emulator fingerprints and model names; a device outside these patterns
        // counts as real.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for");
    }
}
