/*
 * Builds and runs the app's settings screen. It inflates one of two preference layouts by API
 * level, hides switches that the device or stored state rule out, and reacts to each preference
 * change. A change may request a permission, start or stop the toolbar service, switch night mode
 * or schedule the daily-verse alarm. State lives in two stores: the helper's preferences (keys
 * such as "modType", "fontSize", "toolbar") and the default shared preferences behind the
 * preference widgets. A text-to-speech engine is built in onCreatePreferences, and again in
 * onResume after onPause has shut it down; its onInit callback fills the language and voice lists.
 * The daily-verse time comes from either the system time picker or a spinner dialog, and both
 * paths end in helper.scheduleAlarm.
 */
package settings;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.core.view.MenuCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.Set;

import androidx.appcompat.app.AppCompatDelegate;
import selsatec.bible.free.english.BibleApp;
import selsatec.bible.free.english.HomeActivity;
import selsatec.bible.free.english.R;
import selsatec.bible.free.english.ui.FavoritesActivity;
import selsatec.bible.free.english.activities.HighlightsActivity;
import selsatec.bible.free.english.activities.RemoveAdsActivity;
import selsatec.bible.free.english.jrdomiz.VerseListActivity;
import selsatec.bible.free.english.support.AnalyticsTracker;
import selsatec.bible.free.english.support.AppUtils;
import selsatec.bible.free.english.support.ToolbarService;
import pub.devrel.easypermissions.EasyPermissions;
import dialogs.FontSizePicker;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener, TimePickerDialog.OnTimeSetListener, TextToSpeech.OnInitListener, EasyPermissions.PermissionCallbacks {
    // Utils
    private final AppUtils helper = AppUtils.INSTANCE;
    private final AnalyticsTracker analytics = AnalyticsTracker.INSTANCE;
    /**
     * Set once the font size picker has been shown; onStop and onDestroy release the picker only
     * when this is true.
     */
    private boolean textSizeChanged;
    /**
     * Set in onAttach, or to the application context when still null in onCreatePreferences;
     * onDetach sets it back to null.
     */
    private Context context;
    /**
     * Taken from getActivity() in onAttach and never cleared; menu actions and dialogs start
     * activities through it.
     */
    private Activity activity;
    /**
     * Default shared preferences, the store the preference widgets write to; distinct from the
     * helper's store, which is read into local "share" variables.
     */
    private SharedPreferences prefs;
    private ListPreference replaceLanguagePreference;
    private ListPreference dailyVersesPreference;
    private ListPreference voicesPreference;
    private SwitchPreference callerPermissionPreference;
    private SwitchPreference drawPermissionPreference;
    private SwitchPreference locationPermissionPreference;
    /**
     * Kept in a field so onDestroy can dismiss the spinner dialog if it is still open.
     */
    private Dialog popupTimeDialog;
    /**
     * Kept in a field so onDestroy can dismiss the system picker if it is still open.
     */
    private TimePickerDialog timePickerDialog;
    /**
     * Last "verTime" string read, an hour and a minute separated by a colon.
     */
    private String verseTime;
    /**
     * Created in onCreatePreferences and onResume, then shut down and set to null in onPause;
     * loadVoices hides the voice list while it is null.
     */
    private TextToSpeech tts;
    /**
     * In-memory copy of the stored "modType"; the night-mode branch of onSharedPreferenceChanged
     * toggles from this value and writes it back.
     */
    private int nightModeType;
    /**
     * True once any helper.autostartIntents entry resolves to an activity; this decides whether
     * the autostart switch is shown.
     */
    private boolean autostartAvailable = false;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        int resource;

        // Every findPreference call below searches the hierarchy inflated from this one resource,
        // so the keys used later must exist in both layouts or those lookups return null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            resource = R.xml.pref;
        } else {
            resource = R.xml.pref_low;
        }

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are never called for this
        // fragment.
        setHasOptionsMenu(true);
        addPreferencesFromResource(resource);

        // Falls back to the application context when onAttach has not stored one or onDetach has cleared it.
        if (context == null) {
            context = BibleApp.getAppContext();
        }

        if ((getActivity() != null) && (getActivity().getWindow() != null)) {
            helper.applyWindowStyle(context, getActivity().getWindow());
        }

        SharedPreferences share = helper.getPreferences(context);
        // Read from the helper's store, not the default one; MODE_NIGHT_NO is the fallback when
        // the key is absent.
        nightModeType = share.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);

        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The string resources used as defaults here must hold plain integers, or Integer.parseInt
        // throws NumberFormatException.
        int size = share.getInt("fontSize", Integer.parseInt(context.getString(R.string.gapostleYoung)));
        int phone_call = share.getInt("state", Integer.parseInt(context.getString(R.string.default_caller_state)));
        int location = share.getInt("find", Integer.parseInt(context.getString(R.string.default_location_state)));

        locationPermissionPreference = findPreference("pref_perm_location");
        callerPermissionPreference = findPreference("pref_perm_state");
        drawPermissionPreference = findPreference("pref_perm_overlay");
        SwitchPreference autostartPermissionPreference = findPreference("pref_perm_autostart");
        Preference preference = findPreference("btnDateFilter");

        dailyVersesPreference = findPreference("pref_daily_verses");
        replaceLanguagePreference = findPreference("pref_audio_lang");
        voicesPreference = findPreference("pref_audio_voices");

        // Builds the scale as text. A stored size of 2 gives "1.2f", parsed as 1.2, and 15 gives
        // 1.15. Sizes 2 and 20 give the same 1.2, because a trailing zero adds nothing.
        String strSize = "1." + size + "f";
        float appSize = Float.parseFloat(strSize);
        helper.applyFontScale(context, getResources().getConfiguration(), appSize);

        if (callerPermissionPreference != null) {
            // Hidden on every API level before any other check; only a change to pref_caller,
            // handled in onSharedPreferenceChanged, shows it again.
            callerPermissionPreference.setVisible(false);
        }

        // The API 21+ layout declares these keys as SwitchPreference and pref_low declares them as
        // CheckBoxPreference. Each cast must match the XML chosen at the top of onCreatePreferences, or it throws
        // ClassCastException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            SwitchPreference statusbarStateSwitch = findPreference("pref_toolbar");
            SwitchPreference callerStateSwitch = findPreference("pref_caller");
            TwoStatePreference nightModeSwitch = (SwitchPreference) findPreference("pref_night_mode");

            // Toolbar state
            if (statusbarStateSwitch != null) {
                int state = share.getInt("toolbar", Integer.parseInt(context.getString(R.string.default_toolbar_state)));

                // Hidden when the stored "toolbar" value is 0 or when the helper reports the
                // toolbar as restricted on this device.
                if ((state == 0) || helper.isToolbarRestricted(context)) {
                    statusbarStateSwitch.setVisible(false);
                }
            }

            // A stored "state" of 0 hides both the caller switch and the overlay permission
            // switch.
            if (phone_call == 0) {
                if (callerStateSwitch != null) {
                    callerStateSwitch.setVisible(false);
                }

                if (drawPermissionPreference != null) {
                    drawPermissionPreference.setVisible(false);
                }
            }

            // "modType" 2 means setChecked(true). Every other value, including the default 1, means
            // setChecked(false).
            if (nightModeType == AppCompatDelegate.MODE_NIGHT_YES) {
                if (nightModeSwitch != null) {
                    nightModeSwitch.setChecked(true);
                }
            } else {
                if (nightModeSwitch != null) {
                    nightModeSwitch.setChecked(false);
                }
            }
        } else {
            CheckBoxPreference statusbarStateSwitch = findPreference("pref_toolbar");
            CheckBoxPreference callerStateSwitch = findPreference("pref_caller");
            TwoStatePreference nightModeSwitch = (CheckBoxPreference) findPreference("pref_night_mode");

            // Status bar state
            if (statusbarStateSwitch != null) {
                int state = share.getInt("toolbar", Integer.parseInt(context.getString(R.string.default_toolbar_state)));

                if ((state == 0) || helper.isToolbarRestricted(context)) {
                    statusbarStateSwitch.setVisible(false);
                }
            }

            // Applies the same rules as the API 21+ branch to the check box versions of the same
            // keys, and also hides the phone state permission switch.
            if (phone_call == 0) {
                if (callerStateSwitch != null) {
                    callerStateSwitch.setVisible(false);
                }

                if (callerPermissionPreference != null) {
                    callerPermissionPreference.setVisible(false);
                }

                if (drawPermissionPreference != null) {
                    drawPermissionPreference.setVisible(false);
                }
            }

            if (nightModeType == AppCompatDelegate.MODE_NIGHT_YES) {
                if (nightModeSwitch != null) {
                    nightModeSwitch.setChecked(true);
                }
            } else {
                if (nightModeSwitch != null) {
                    nightModeSwitch.setChecked(false);
                }
            }
        }

        // Runtime permissions and overlay checks only exist from API 23. Below that, every
        // permission switch and the whole category get setVisible(false).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (locationPermissionPreference != null) {
                locationPermissionPreference.setVisible(false);
            }

            if (callerPermissionPreference != null) {
                callerPermissionPreference.setVisible(false);
            }

            if (drawPermissionPreference != null) {
                drawPermissionPreference.setVisible(false);
            }

            if (autostartPermissionPreference != null) {
                autostartPermissionPreference.setVisible(false);
            }

            PreferenceCategory preferenceCategory = findPreference("pref_permissions");
            if (preferenceCategory != null) {
                preferenceCategory.setVisible(false);
            }
        } else {
            // On API 23+ a stored "find" value of 0 hides the location switch; the call is made on
            // the field directly, so the layout must define pref_perm_location.
            if (location == 0) {
                locationPermissionPreference.setVisible(false);
            }
        }

        // Stops at the first autostart intent that resolves to an activity with
        // MATCH_DEFAULT_ONLY. With no resolvable intent the flag stays false and the switch is
        // hidden.
        for (Intent intent : helper.autostartIntents) {
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                autostartAvailable = true;
                break;
            }
        }

        if (autostartPermissionPreference != null) {
            autostartPermissionPreference.setVisible(autostartAvailable);
        }

        // The third argument names the engine package to bind to; once the engine is ready, onInit
        // on this fragment fills the language and voice lists.
        tts = new TextToSpeech(BibleApp.getAppContext(), this, "com.google.android.tts");

        analytics.trackScreen(activity, "Settings");

        // Set up a listener when the user changes the preferences
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);

        // Returning false leaves the click unhandled, so the preference's own click handling still
        // runs after the time dialog opens.
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    showTimePicker();
                    return false;
                }
            });
        }

        Preference purchasePreference = findPreference("pref_subscribe");
        if (purchasePreference != null) {
            purchasePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    analytics.trackEvent(context, "Preferences", "Button", "Subscribe");

                    // Returning true marks the click handled, so opening the purchase screen is
                    // the only effect.
                    Intent intent = new Intent(activity, RemoveAdsActivity.class);
                    startActivity(intent);

                    return true;
                }
            });
        }

        Preference changeFontPreference = findPreference("pref_text_size");
        if (changeFontPreference != null) {
            changeFontPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FontSizePicker.INSTANCE.show(context, 1, 1, 1, 1, "", 7);

                    // Marks that the picker must be released in onStop or onDestroy.
                    textSizeChanged = true;

                    return true;
                }
            });
        }

        // The category gets setVisible(false) only when all four permission preferences exist and
        // isVisible() is false for each of them. A single missing one keeps it.
        if ((callerPermissionPreference != null) && (!callerPermissionPreference.isVisible())) {
            // The caller permission switch is always hidden by this point, so in practice the
            // other three switches decide whether the category disappears.
            if ((autostartPermissionPreference != null) && (!autostartPermissionPreference.isVisible())) {
                if ((locationPermissionPreference != null) && (!locationPermissionPreference.isVisible())) {
                    if ((drawPermissionPreference != null) && (!drawPermissionPreference.isVisible())) {
                        PreferenceCategory preferenceCategory = findPreference("pref_permissions");
                        if (preferenceCategory != null) {
                            preferenceCategory.setVisible(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Pairs a list entry value with the label shown for it; every sort in this class uses BY_NAME.
     */
    static class SortableEntry implements Comparable<SortableEntry> {
        public static Comparator<SortableEntry> BY_NAME = new Comparator<SortableEntry>() {
            @Override
            public int compare(SortableEntry a, SortableEntry b) {
                // Both labels are upper-cased in the default locale before a case-insensitive
                // compare, so "alpha" and "Alpha" tie; Collections.sort is stable, so tied entries
                // keep their input order.
                return a.getLabel().toUpperCase().compareToIgnoreCase(b.getLabel().toUpperCase());
            }
        };
        /**
         * The stored entry value: a locale string in loadLanguages, or a semicolon-joined voice
         * description in loadVoices.
         */
        private final String value;
        private final String label;

        SortableEntry(String value, String label) {
            this.value = value;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        @Override
        public int compareTo(SortableEntry other) {
            return 0;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;
        this.activity = getActivity();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Stops speech and frees the engine; the field still points at the shut-down instance
        // afterwards.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        // Clears the context taken in onAttach. A later onCreatePreferences then uses the application
        // context.
        context = null;
    }

    @Override
    public void onStop() {
        super.onStop();

        if (textSizeChanged) {
            FontSizePicker.INSTANCE.release();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregister the listener from prefs when the user leaves the screen
        Objects.requireNonNull(getPreferenceManager().getSharedPreferences()).unregisterOnSharedPreferenceChangeListener(this);

        // Setting the field to null is what tells onResume to build a new engine.
        shutdownSpeech(tts);
        tts = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Register the listener from prefs when the user opens the screen
        Objects.requireNonNull(getPreferenceManager().getSharedPreferences()).registerOnSharedPreferenceChangeListener(this);

        // The engine shut down in onPause is built again; onInit reloads both audio lists.
        if (tts == null) {
            tts = new TextToSpeech(BibleApp.getAppContext(), this, "com.google.android.tts");
        }
    }

    @Override
    public void onDestroy() {
        // Once onPause has run, the field is null and this call does nothing.
        shutdownSpeech(tts);

        if (textSizeChanged) {
            FontSizePicker.INSTANCE.release();
        }

        // Closes any time dialog still open so that it is not left attached to the window of a
        // finishing activity.
        if (popupTimeDialog != null) {
            popupTimeDialog.dismiss();
            popupTimeDialog.cancel();
        }

        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
            timePickerDialog.cancel();
        }

        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        shutdownSpeech(tts);
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each handled item logs an analytics event, opens its target and returns true; items not
        // matched here fall through to super.
        int id = item.getItemId();

        Intent intent;

        if (id == R.id.menu_fav) {
            analytics.trackEvent(context, "Conf menu", "Click", "Favorites");

            intent = new Intent(activity, FavoritesActivity.class);

            activity.startActivity(intent);

            return true;
        } else if (id == R.id.menu_notes) {
            analytics.trackEvent(context, "Conf menu", "Click", "Notes");

            intent = new Intent(activity, VerseListActivity.class);

            activity.startActivity(intent);

            return true;
        } else if (id == R.id.menu_high) {
            analytics.trackEvent(context, "Conf menu", "Click", "High");

            intent = new Intent(activity, HighlightsActivity.class);

            activity.startActivity(intent);

            return true;
        } else if (id == R.id.menu_feedback) {
            analytics.trackEvent(context, "Conf menu", "Click", "Feedback");

            Intent email = new Intent(Intent.ACTION_SEND);

            // The recipient and subject come from string resources; the package name is appended
            // to the subject, giving "<subject>: <package>".
            email.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.wwitnessFcsqb)});

            String subject = getResources().getString(R.string.cfytdSemyz);

            email.putExtra(Intent.EXTRA_SUBJECT, subject + ": " + context.getPackageName());
            // The message/rfc822 type limits the chooser to apps that handle email messages.
            email.setType("message/rfc822");

            startActivity(Intent.createChooser(email, getResources().getString(R.string.ocjsavEyqpa)));

            return true;
        } else if (id == R.id.menu_store) {
            analytics.trackEvent(context, "Conf menu", "Click", "Store");

            // The same "str" and "vid" keys decide whether these items are visible in
            // onCreateOptionsMenu.
            helper.openFeature(context, "str");
            return true;
        } else if (id == R.id.menu_video) {
            analytics.trackEvent(context, "Conf menu", "Click", "Video");

            helper.openFeature(context, "vid");
            return true;
        } else if (id == R.id.menu_ads) {
            analytics.trackEvent(context, "Conf menu", "Click", "Remove ads");

            String jsonOne = context.getResources().getString(R.string.wnothinCbesn);
            String jsonTwo = context.getResources().getString(R.string.jfailingVcj);

            // Opens the purchase screen only when both resource strings are non-empty; otherwise
            // the click is consumed and nothing happens.
            if ((jsonOne.equals("")) || (jsonTwo.equals(""))) {
                return true;
            } else {
                intent = new Intent(activity, RemoveAdsActivity.class);

                activity.startActivity(intent);

                return true;
            }
        } else if (id == R.id.menu_home) {
            analytics.trackEvent(context, "Conf menu", "Click", "Home");

            intent = new Intent(activity, HomeActivity.class);

            activity.startActivity(intent);

            return true;
        } else if (id == android.R.id.home) {
            // Navigates back, then still falls through to super, so the return value is whatever
            // the superclass reports.
            activity.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Enables dividers between menu groups before the menu is inflated.
        MenuCompat.setGroupDividerEnabled(menu, true);

        inflater.inflate(R.menu.options, menu);

        MenuItem menu_settings = menu.findItem(R.id.menu_settings);
        MenuItem menu_store = menu.findItem(R.id.menu_store);
        MenuItem menu_video = menu.findItem(R.id.menu_video);

        // Each item is hidden when the helper reports its feature as off for this context.
        if (!helper.isFeatureEnabled(context, "str")) {
            menu_store.setVisible(false);
        }
        if (!helper.isFeatureEnabled(context, "vid")) {
            menu_video.setVisible(false);
        }

        // The settings item is hidden on this screen in every case.
        menu_settings.setVisible(false);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Helper store for the flags written here ("chinesePermission", "toolbar_mode",
        // "modType"); the sharedPreferences argument is the store whose key changed.
        SharedPreferences share = helper.getPreferences(BibleApp.getAppContext());

        if (sharedPreferences != null) {
            // Request codes 25 (location) and 35 (phone state) must stay the same in onPermissionsGranted and
            // onPermissionsDenied, which branch on them.
            if (key.equals("pref_perm_location")) {
                // Turning the switch on requests ACCESS_COARSE_LOCATION only when it is not
                // already granted; turning it off shows a toast and revokes nothing.
                if (sharedPreferences.getBoolean("pref_perm_location", true)) {
                    boolean granted = EasyPermissions.hasPermissions(context, Manifest.permission.ACCESS_COARSE_LOCATION);

                    if (!granted) {
                        EasyPermissions.requestPermissions(helper.buildPermissionRequest(context, this, 25, Manifest.permission.ACCESS_COARSE_LOCATION));
                    }
                } else {
                    Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_disabled)), Toast.LENGTH_LONG).show();
                }
            }

            if (key.equals("pref_perm_state")) {
                // Follows the same pattern for READ_PHONE_STATE under request code 35.
                if (sharedPreferences.getBoolean("pref_perm_state", true)) {
                    boolean granted = EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE);

                    if (!granted) {
                        EasyPermissions.requestPermissions(helper.buildPermissionRequest(context, this, 35, Manifest.permission.READ_PHONE_STATE));
                    }
                } else {
                    Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_disabled)), Toast.LENGTH_LONG).show();
                }
            }

            if (key.equals("pref_perm_overlay")) {
                // Only the on state is handled here; onActivityResult separately turns the switch
                // off whenever overlays are still not allowed.
                if (sharedPreferences.getBoolean("pref_perm_overlay", true)) {
                    helper.checkOverlayPermission(context, this);
                }
            }

            if (key.equals("pref_perm_autostart")) {
                // Any change to this switch, on or off, opens the first resolvable autostart
                // screen and stores "chinesePermission" as 1 in the helper store; nothing happens
                // when no intent resolves.
                for (Intent intent : helper.autostartIntents) {
                    if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        startActivity(intent);

                        if (share != null) {
                            share.edit().putInt("chinesePermission", 1).apply();
                        }

                        break;
                    }
                }
            }

            if (key.equals("pref_toolbar")) {
                // Decides from helper.isToolbarEnabled rather than from the changed value. Off
                // stops ToolbarService and stores "toolbar_mode" 2; on stores 1 and starts the
                // toolbar.
                boolean requestButton = helper.isToolbarEnabled(context);

                if (!requestButton) {
                    context.stopService(new Intent(context, ToolbarService.class));

                    if (share != null) {
                        share.edit().putInt("toolbar_mode", 2).apply();
                    }
                } else {
                    if (share != null) {
                        share.edit().putInt("toolbar_mode", 1).apply();
                    }

                    helper.startToolbar(context);
                }

                analytics.trackEvent(context, "Preferences", "Toolbar", String.valueOf(requestButton));
            }

            if (key.equals("pref_caller")) {
                // The caller switch value sets the visibility of the phone state and overlay
                // permission switches.
                boolean requestButton = sharedPreferences.getBoolean("pref_caller", true);

                if (callerPermissionPreference != null) {
                    callerPermissionPreference.setVisible(requestButton);
                }

                if (drawPermissionPreference != null) {
                    drawPermissionPreference.setVisible(requestButton);
                }
            }

            if (key.equals("pref_night_mode")) {
                analytics.trackEvent(BibleApp.getAppContext(), "Preferences", "Action", "NightMode");

                // Toggles the stored "modType" field rather than reading the switch value. 2
                // becomes 1, 1 becomes 2, and any other value resets to 1. onCreatePreferences reads the same key
                // with a default of 1.
                if (nightModeType == AppCompatDelegate.MODE_NIGHT_YES) {
                    nightModeType = AppCompatDelegate.MODE_NIGHT_NO;

                    if (share != null) {
                        share.edit().putInt("modType", nightModeType).apply();
                    }

                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                } else if (nightModeType == AppCompatDelegate.MODE_NIGHT_NO) {
                    nightModeType = AppCompatDelegate.MODE_NIGHT_YES;

                    if (share != null) {
                        share.edit().putInt("modType", nightModeType).apply();
                    }

                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    nightModeType = AppCompatDelegate.MODE_NIGHT_NO;

                    if (share != null) {
                        share.edit().putInt("modType", nightModeType).apply();
                    }

                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                }
            }

            if (key.equals("pref_audio_voices")) {
                // Copies the ListPreference's current value into the changed store under the same
                // key, on API 21+ only.
                if ((voicesPreference != null) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)) {
                    // Save value into Pref manually
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("pref_audio_voices", voicesPreference.getValue());
                    editor.apply();
                }
            }

            if (key.equals("pref_audio_lang")) {
                // A new language changes which voices match, so the voice list is rebuilt.
                loadVoices();
            }

            if (key.equals("pref_daily_verses")) {
                if (dailyVersesPreference != null) {
                    // Reschedules with the stored time whenever the frequency changes: "0" daily,
                    // "1" weekly, "2" never; any other value schedules nothing. A stored "07:30"
                    // becomes hour 7 and minute 30 and is passed as "7:30"; 9:05 is passed as
                    // "9:5", because the ints are not padded.
                    verseTime = sharedPreferences.getString("verTime", helper.getDefaultVerseTime());

                    // A stored "0:00" counts as unset and is replaced by the helper's default
                    // time.
                    if (verseTime.equals("0:00")) {
                        verseTime = helper.getDefaultVerseTime();
                    }

                    // The time must be an hour and a minute separated by a colon; without a colon,
                    // timeParts[1] throws ArrayIndexOutOfBoundsException.
                    String[] timeParts = verseTime.split(":");

                    int minutes = Integer.parseInt(timeParts[1]);
                    int hour = Integer.parseInt(timeParts[0]);

                    switch (dailyVersesPreference.getValue()) {
                        case "0":
                            helper.scheduleAlarm(1, hour + ":" + minutes, context, "day", "therebycwtp.XrigpEziq", 1, "verTime");
                            analytics.trackEvent(context, "Alarm", "Set", "day");

                            break;

                        case "1":
                            helper.scheduleAlarm(1, hour + ":" + minutes, context, "week", "therebycwtp.XrigpEziq", 1, "verTime");
                            analytics.trackEvent(context, "Alarm", "Set", "week");

                            break;

                        case "2":
                            analytics.trackEvent(context, "Alarm", "Set", "never");

                            helper.scheduleAlarm(1, hour + ":" + minutes, context, "never", "therebycwtp.XrigpEziq", 1, "verTime");

                            break;
                    }
                }
            }
        }
    }

    private void showTimePicker() {
        // Reads "verTime" from the default store; the alarm calls pass the same key name to
        // helper.scheduleAlarm.
        verseTime = PreferenceManager.getDefaultSharedPreferences(context).getString("verTime", helper.getDefaultVerseTime());

        // As in the frequency handler, "0:00" counts as unset.
        if (verseTime.equals("0:00")) {
            verseTime = helper.getDefaultVerseTime();
        }

        String[] timeparts = verseTime.split(":");

        int minuteInt = Integer.parseInt(timeparts[1]);
        int hourInt = Integer.parseInt(timeparts[0]);

        // API 21-23 get the spinner dialog instead of the system time picker
        if (!isLollipopRange() && (Build.VERSION.SDK_INT != Build.VERSION_CODES.M)) {
            // Theme 0 uses the dialog's default theme, and the last argument selects the 24-hour
            // view, so onTimeSet receives an hour from 0 to 23.
            timePickerDialog = new TimePickerDialog(getActivity(), 0, this, hourInt, minuteInt, true);

            // Shown only while the activity exists and is not finishing, since showing a dialog on
            // a finishing activity can fail with a window token error.
            if (!(activity == null) && !(activity.isFinishing())) {
                timePickerDialog.show();
            }

            return;
        }

        // Converts to the 12-hour spinner form. Hours 13 to 23 lose 12 and become PM, so 14
        // becomes "02" PM. Noon stays "12" and is PM; hours 0 to 11 keep the AM label.
        String amPm = "AM";
        if (hourInt > 12) {
            hourInt -= 12;
            amPm = "PM";
        } else if (hourInt == 12) {
            amPm = "PM";
        }

        // Pads to two digits so the text matches the spinner items: hour 9 becomes "09" and minute
        // 5 becomes "05".
        String hourText = "";
        if (hourInt < 10) {
            hourText = hourText + "0" + hourInt;
        } else {
            hourText = hourText + hourInt;
        }

        String minuteText = "";
        if (minuteInt < 10) {
            minuteText = minuteText + "0" + minuteInt;
        } else {
            minuteText = minuteText + minuteInt;
        }

        List<String> arrayOfHours = new ArrayList<String>();

        // Hours run from "00" to "12", 13 items, so midnight ("00" AM) and noon ("12" PM) can both
        // be preselected.
        for (int i = 0; i <= 12; i++) {
            String number = Integer.toString(i);

            if (i < 10) {
                number = "0" + number;
            }

            arrayOfHours.add(number);
        }

        ArrayAdapter<String> hoursAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, arrayOfHours);

        List<String> arrayOfMin = new ArrayList<String>();

        // Minutes run from "00" to "59", matching the padded minuteText.
        for (int i = 0; i <= 59; i++) {
            String number = Integer.toString(i);
            if (i < 10) {
                number = "0" + number;
            }

            arrayOfMin.add(number);
        }

        ArrayAdapter<String> minutesAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, arrayOfMin);

        List<String> arrayStartTime = new ArrayList<String>();
        arrayStartTime.add("AM");
        arrayStartTime.add("PM");

        ArrayAdapter<String> amPmAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, arrayStartTime);

        popupTimeDialog = new Dialog(context, R.style.popupRationaleStyle);
        popupTimeDialog.setCancelable(true);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        LinearLayout promptView = (LinearLayout) layoutInflater.inflate(R.layout.dialog_time_picker, null);

        Spinner spinnerHour = promptView.findViewById(R.id.spinner_hour);
        spinnerHour.setAdapter(hoursAdapter);
        final Spinner spinnerMin = promptView.findViewById(R.id.spinner_minute);
        spinnerMin.setAdapter(minutesAdapter);
        final Spinner spinner = promptView.findViewById(R.id.spinner_am_pm);
        spinner.setAdapter(amPmAdapter);

        // getPosition returns -1 for text that is absent; with the padding above, every hour from
        // 0 to 23 and every minute from 0 to 59 finds a match.
        int spinnerPositionHour = hoursAdapter.getPosition(hourText);
        spinnerHour.setSelection(spinnerPositionHour);

        int spinnerPositionMin = minutesAdapter.getPosition(minuteText);
        spinnerMin.setSelection(spinnerPositionMin);

        int spinnerPosition = amPmAdapter.getPosition(amPm);
        spinner.setSelection(spinnerPosition);

        Button cancel = promptView.findViewById(R.id.button_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupTimeDialog.dismiss();
            }
        });

        Button ok = promptView.findViewById(R.id.button_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the spinners only when OK is pressed. The minute text keeps its padding,
                // so "07" "05" PM becomes 7 + 12 = 19 and is passed as "19:05"; "00" PM gives 12.
                String chosenText = spinnerHour.getSelectedItem().toString();

                // "12" counts as 0, so "12" AM is midnight and "12" PM noon.
                int hour = Integer.parseInt(chosenText) % 12;

                chosenText = spinner.getSelectedItem().toString();

                if (chosenText.equals("PM")) {
                    hour += 12;
                }

                // Only daily ("0") and weekly ("1") schedule an alarm; with "2" the dialog closes
                // without scheduling.
                if (dailyVersesPreference.getValue().equals("0")) {
                    helper.scheduleAlarm(1, hour + ":" + spinnerMin.getSelectedItem().toString(), context, "day", "therebycwtp.XrigpEziq", 1, "verTime");
                } else if (dailyVersesPreference.getValue().equals("1")) {
                    helper.scheduleAlarm(1, hour + ":" + spinnerMin.getSelectedItem().toString(), context, "week", "therebycwtp.XrigpEziq", 1, "verTime");
                }

                popupTimeDialog.dismiss();
            }
        });

        popupTimeDialog.setContentView(promptView);

        if (popupTimeDialog.getWindow() != null) {
            // Stretches the dialog to full width while its height follows the content.
            popupTimeDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        if (!(activity == null) && !(activity.isFinishing())) {
            popupTimeDialog.show();
        }
    }

    private void loadVoices() {
        // With no engine, or below API 21, where TextToSpeech.getVoices is unavailable, the voice
        // list is hidden instead of filled.
        if ((tts == null) || (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
            voicesPreference.setVisible(false);
            return;
        }

        List<SortableEntry> newEntries = new ArrayList<>();

        try {
            // An exception anywhere in the loop ends it; entries collected before it are still
            // sorted and shown.
            Set<Voice> allVoices = tts.getVoices();

            if (allVoices != null) {
                for (Voice voice : allVoices) {
                    // Only the language part of the stored locale is used: "fr_FR" becomes "fr",
                    // and every voice whose locale string starts with it is kept.
                    String strLang = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_audio_lang", getString(R.string.tzhfxkBridegr));

                    if (strLang.contains("_")) {
                        strLang = strLang.split("_")[0];
                    }

                    if (voice.getLocale().toString().startsWith(strLang)) {
                        // The stored value joins name, locale, quality, latency, network need and
                        // features with semicolons; the label is the bare voice name, reshaped
                        // below.
                        String strInfo = voice.getName() + ";" + voice.getLocale() + ";" + voice.getQuality() + ";" + voice.getLatency() + ";" + voice.isNetworkConnectionRequired() + ";" + voice.getFeatures();

                        newEntries.add(new SortableEntry(strInfo, voice.getName()));
                    }
                }
            } else {
                // A null voice set opens the system screen for installing speech data.
                Intent installTTSIntent = new Intent();
                installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installTTSIntent);
            }
        } catch (Exception e) {
            // ignore
        }

        Collections.sort(newEntries, SortableEntry.BY_NAME);

        int i = 0;

        CharSequence[] strEntries = new CharSequence[newEntries.size()];
        CharSequence[] strEntryValues = new CharSequence[newEntries.size()];
        String temp;

        for (SortableEntry elem : newEntries) {
            temp = elem.getLabel();

            // A name such as "ab-cd#ef_gh" splits at "#": the tail becomes "ef gh", and the label
            // becomes "ab_CD (" plus the formatted tail and ")".
            if (temp.contains("#")) {
                String[] parts = temp.split("#");

                String language = parts[1].replace("_", " ");
                language = language.replace("-", " ");

                String[] voiceCountry = parts[0].split("-");
                temp = voiceCountry[0] + "_" + voiceCountry[1].toUpperCase() + " (" + helper.formatLabel(language) + ")";
            }

            // A name such as "ab-cd-x-ef-gh" becomes "ab_CD" followed by the formatted "ef gh" in
            // parentheses.
            if (temp.contains("-x-")) {
                String[] parts = temp.split("-x-");

                String[] voiceCountry = parts[0].split("-");
                String language = parts[1].replace("-", " ");

                temp = voiceCountry[0] + "_" + voiceCountry[1].toUpperCase() + " (" + helper.formatLabel(language) + ")";
            }

            // Any remaining hyphens are handled by part count: "ab-cd" gives "ab (cd formatted)",
            // and "ab-cd-ef" gives "ab_cd (ef formatted)"; other counts leave the label as it is.
            if (temp.contains("-")) {
                String[] parts = temp.split("-");
                if (parts.length == 2) {
                    temp = parts[0] + " (" + helper.formatLabel(parts[1]) + ")";
                } else if (parts.length == 3) {
                    temp = parts[0] + "_" + parts[1] + " (" + helper.formatLabel(parts[2]) + ")";
                }
            }

            strEntries[i] = temp;
            strEntryValues[i] = elem.value;

            i++;
        }

        // With no entries, the preference keeps the entries and selectability it already had.
        if (strEntries.length > 0) {
            voicesPreference.setEntries(strEntries);
            voicesPreference.setEntryValues(strEntryValues);
            voicesPreference.setSelectable(true);
        }
    }

    private void loadLanguages() {
        List<SortableEntry> newEntries = new ArrayList<>();

        Locale[] availableLocales = Locale.getAvailableLocales();

        for (Locale current : availableLocales) {
            try {
                // Keeps a locale only when isLanguageAvailable returns exactly LANG_AVAILABLE;
                // closer-match results such as LANG_COUNTRY_AVAILABLE leave that locale out.
                if ((tts != null) && (tts.isLanguageAvailable(current) == TextToSpeech.LANG_AVAILABLE)) {
                    // Upper-cases the first character of the display name in the default locale,
                    // so "español" becomes "Español"; the value is the locale's toString, such as
                    // "es" or "es_ES".
                    String label = current.getDisplayName().substring(0, 1).toUpperCase() + current.getDisplayName().substring(1);

                    newEntries.add(new SortableEntry(String.valueOf(current), label));
                }
            } catch (MissingResourceException e) {
                // For some reason this can happen.
            }
        }

        Collections.sort(newEntries, SortableEntry.BY_NAME);

        int i = 0;

        CharSequence[] strEntries = new CharSequence[newEntries.size()];
        CharSequence[] strEntryValues = new CharSequence[newEntries.size()];

        for (SortableEntry elem : newEntries) {
            strEntries[i] = elem.getLabel();
            strEntryValues[i] = elem.value;

            i++;
        }

        if (strEntries.length > 0) {
            replaceLanguagePreference.setEntries(strEntries);
            replaceLanguagePreference.setEntryValues(strEntryValues);
            replaceLanguagePreference.setSelectable(true);
        }

        // Set default language
        String strLang = prefs.getString("pref_audio_lang", null);

        if (strLang == null) {
            replaceLanguagePreference.setValue(getString(R.string.tzhfxkBridegr));
        }
    }

    /**
     * Takes the engine as a parameter and leaves the field untouched; callers clear the field
     * themselves when needed.
     */
    private void shutdownSpeech(TextToSpeech tts) {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
    }

    @Override
    public void onInit(int status) {
        // Languages load first because loadLanguages may store the default language, which
        // loadVoices then reads to filter voices.
        loadLanguages();
        loadVoices();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Like the spinner dialog, schedules only for daily or weekly frequency; hour and minute
        // are joined unpadded, so 8:05 is passed as "8:5".
        if (dailyVersesPreference.getValue().equals("0")) {
            helper.scheduleAlarm(1, hourOfDay + ":" + minute, context, "day", "therebycwtp.XrigpEziq", 1, "verTime");
        } else if (dailyVersesPreference.getValue().equals("1")) {
            helper.scheduleAlarm(1, hourOfDay + ":" + minute, context, "week", "therebycwtp.XrigpEziq", 1, "verTime");
        }
    }

    @Override
    public void onActivityResult(int requestCode,
                   int resultCode,
                   Intent data) {
        // Runs for any request code. On API 23+, when overlays are still not allowed, it stores
        // false and unchecks the switch; the listener's pref_perm_overlay branch acts only on
        // true, so it does not ask again.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && !Settings.canDrawOverlays(context.getApplicationContext())) {
            prefs.edit().putBoolean("pref_perm_overlay", false).apply();
            drawPermissionPreference.setChecked(false);

            Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_denied)), Toast.LENGTH_LONG).show();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private static boolean isLollipopRange() {
        // Covers API 21 and 22; showTimePicker adds API 23 by its own check.
        return isSdkInRange(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    private static boolean isSdkInRange(int lowest, int highest) {
        return Build.VERSION.SDK_INT >= lowest && Build.VERSION.SDK_INT <= highest;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions routes the result to onPermissionsGranted or onPermissionsDenied on this
        // fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
        // Only request codes 25 and 35 are logged; other codes are ignored.
        switch (requestCode) {
            case 25: {
                analytics.trackEvent(context, "Permission", "Location", "Granted");
                break;
            }
            case 35: {
                analytics.trackEvent(context, "Permission", "State", "Granted");
                break;
            }
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        switch (requestCode) {
            case 25: {
                analytics.trackEvent(context, "Permission", "Location", "Denied");

                // Stores false and unchecks the switch so that both match the denied state.
                prefs.edit().putBoolean("pref_perm_location", false).apply();
                locationPermissionPreference.setChecked(false);

                break;
            }

            case 35: {
                analytics.trackEvent(context, "Permission", "State", "Denied");

                // Same as the location case, for the phone state switch.
                prefs.edit().putBoolean("pref_perm_state", false).apply();
                callerPermissionPreference.setChecked(false);

                break;
            }
        }

        // The denied toast is shown for every request code, including codes not matched above.
        Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_denied)), Toast.LENGTH_LONG).show();
    }
}
