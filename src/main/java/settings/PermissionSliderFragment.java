/*
 * Shows one page of a permission intro slider: each instance takes its title, description, image
 * and background from four parallel arrays, indexed by the position argument. A tap on the image
 * or the skip label runs that slide's action: it requests phone-state permission through
 * EasyPermissions, checks overlay permission, or opens an autostart or background-start settings
 * screen and records flags in preferences. onCreate must run before the view and click paths,
 * since it sets the context, preferences, font size and position, and reads the slide title stored
 * in the BibleApp application. When the page becomes visible, the action for that stored title
 * runs and this slide's title is stored in the application for a fragment created later; onDestroy
 * resets it to 0. Permission results pass from onRequestPermissionsResult to the EasyPermissions
 * callbacks, which log analytics events.
 */
package settings;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.List;

import selsatec.bible.free.english.BibleApp;
import selsatec.bible.free.english.R;
import selsatec.bible.free.english.support.AnalyticsTracker;
import selsatec.bible.free.english.support.AppUtils;
import pub.devrel.easypermissions.EasyPermissions;

public class PermissionSliderFragment extends Fragment implements EasyPermissions.PermissionCallbacks {
    /**
     * Set from getContext() in onCreate; every later path uses it without a null check except
     * onResume.
     */
    private Context context;
    /**
     * Stays null when the context was null in onCreate, which is why every write to it is guarded.
     */
    private SharedPreferences preferences;
    private final AnalyticsTracker eventTracker = AnalyticsTracker.INSTANCE;
    private final AppUtils permissionHelper = AppUtils.INSTANCE;
    /**
     * The four arrays are parallel with seven entries each, so position must be 0 to 6; any other
     * value throws ArrayIndexOutOfBoundsException in onViewCreated or setMenuVisibility.
     */
    private static final int[] titleResIds = {
            R.string.slideTitleIntro,
            R.string.slideTitleInfo,
            R.string.slideTitlePhoneState,
            R.string.slideTitleOverlay,
            R.string.slideTitleAutostart,
            R.string.slideTitleBackgroundStart,
            R.string.slideTitleFinish
    };
    private static final int[] descriptionResIds = {
            R.string.slideDescriptionIntro,
            R.string.slideDescriptionInfo,
            R.string.slideDescriptionPhoneState,
            R.string.slideDescriptionOverlay,
            R.string.slideDescriptionAutostart,
            R.string.slideDescriptionBackgroundStart,
            R.string.slideDescriptionFinish
    };
    private static final int[] imageResIds = {
            R.drawable.slide_image_intro,
            R.drawable.slide_image_info,
            R.drawable.slide_image_phone_state,
            R.drawable.slide_image_overlay,
            R.drawable.slide_image_autostart,
            R.drawable.slide_image_background_start,
            R.drawable.slide_image_finish
    };
    /**
     * Every slide uses the same background drawable, but it is still looked up per position like
     * the other arrays.
     */
    private static final int[] backgroundResIds = {
            R.drawable.slide_background,
            R.drawable.slide_background,
            R.drawable.slide_background,
            R.drawable.slide_background,
            R.drawable.slide_background,
            R.drawable.slide_background,
            R.drawable.slide_background
    };
    /**
     * Removed from the handler in onPause, onDestroy and performSlideAction, so nothing queued
     * under it runs once the page is paused or left.
     */
    private Runnable pendingCallback;
    private final SliderHandler handler = new SliderHandler(this);
    /**
     * An index into the slide arrays, from the "slider-position" argument; savedSlideTitle holds a
     * title string resource ID, not an index.
     */
    private int position;
    private int savedSlideTitle = 0;
    /**
     * Read in onCreate and turned into a font scale in onResume.
     */
    private int fontSize;

    /**
     * Quantity is stored but only read and discarded in onCreate.
     */
    public static PermissionSliderFragment newInstance(int position, int quantity) {
        // The position and quantity go into the arguments Bundle rather than fields, so onCreate
        // can read them back after the system recreates the fragment.
        PermissionSliderFragment fragment = new PermissionSliderFragment();
        Bundle args = new Bundle();
        args.putInt("slider-position", position);
        args.putInt("slider-quantity", quantity);
        fragment.setArguments(args);
        return fragment;
    }

    private static class SliderHandler extends Handler {
        public SliderHandler(PermissionSliderFragment sliderFragment) {
            new WeakReference<>(sliderFragment);
        }
    }

    private void requestPhonePermission()
    {
        // The check comes first so that a user who already granted the permission sees no prompt.
        String perms = Manifest.permission.READ_PHONE_STATE;
        if(!EasyPermissions.hasPermissions(context, perms))
        {
            // Request code 35 is the value that onPermissionsGranted and onPermissionsDenied map
            // to the "State" analytics label.
            EasyPermissions.requestPermissions(
                    permissionHelper.buildPermissionRequest(context,
                            PermissionSliderFragment.this,
                            35,
                            perms));
        }
    }

    /**
     * Perform the corresponding slide action
     */
    private void handleSlideAction(int slideTitle) {
        // Dispatches on a title string resource ID rather than a position; a title of 0, as
        // onDestroy stores it, matches none of the branches and does nothing.
        if (slideTitle == R.string.slideTitlePhoneState) {
            PermissionSliderFragment.this.requestPhonePermission();
        } else if (slideTitle == R.string.slideTitleOverlay) {
            permissionHelper.checkOverlayPermission(context, this);
        } else if (slideTitle == R.string.slideTitleAutostart) {
            // Only the first intent that resolves to an activity is started, and the flags are
            // written only then; if none resolves, nothing is started or stored.
            for (Intent intent : permissionHelper.autostartIntents) {
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);

                    if (preferences != null){
                        preferences.edit().putInt("chinesePermission", 1).apply();
                    }

                    // Besides the app's own preferences, the flag also goes into the default
                    // shared preferences under its own key.
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                    sharedPref.edit().putBoolean("pref_perm_autostart", true).apply();
                    break;
                }
            }
        } else if (slideTitle == R.string.slideTitleBackgroundStart){
            // Unlike the autostart branch, this intent is started without first checking that it
            // resolves.
            Intent miui = new Intent("miui.intent.action.APP_PERM_EDITOR");
            miui.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            miui.putExtra("extra_pkgname", context.getPackageName());
            startActivity(miui);

            if (preferences != null){
                preferences.edit().putInt("xiaomiPermission", 1).apply();
            }

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            sharedPref.edit().putBoolean("pref_perm_startinbg", true).apply();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_permission_slide, container, false);
    }

    /**
     * When the fragment does not display reset state/position
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.pendingCallback != null) {
            handler.removeCallbacks(this.pendingCallback);
        }
        // Stored in the application as 0, so a later fragment reads no slide title in onCreate.
        savedSlideTitle = 0;
        ((BibleApp) requireActivity().getApplication()).setCurrentSlideTitle(savedSlideTitle);
    }

    /**
     * When the fragment becomes visible, cache its position in the activity
     */
    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        if(isVisibleToUser) {
            // Position 0, the intro slide, neither runs an action nor stores a title.
            if (position > 0) {
                // Runs the action for the title read from the application in onCreate, not for
                // this slide's own title.
                handleSlideAction(savedSlideTitle);
                // Only the info, phone-state, overlay, autostart and background-start titles are
                // stored; the intro and finish titles leave the stored value unchanged.
                if (titleResIds[position] == R.string.slideTitleInfo || titleResIds[position] == R.string.slideTitlePhoneState ||
                        titleResIds[position] == R.string.slideTitleOverlay || titleResIds[position] == R.string.slideTitleAutostart) {
                    ((BibleApp) requireActivity().getApplication()).setCurrentSlideTitle(titleResIds[position]);
                }
                else if (titleResIds[position] == R.string.slideTitleBackgroundStart){
                    ((BibleApp) requireActivity().getApplication()).setCurrentSlideTitle(titleResIds[position]);
                }
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        if (this.pendingCallback != null) {
            handler.removeCallbacks(this.pendingCallback);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(context != null) {
            // The font-size number becomes the decimal part of the scale: a value of 2 builds
            // "1.2f", which parseFloat reads as 1.2, accepting the trailing f; 10 builds "1.10f",
            // giving 1.1.
            String modifier = "1." + fontSize + "f";
            permissionHelper.applyFontScale(context, getResources().getConfiguration(), Float.parseFloat(modifier));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Position comes from onCreate, which runs before the view is created, so the arrays are
        // indexed with the argument value.
        view.setBackground(ContextCompat.getDrawable(context, backgroundResIds[position]));
        TextView titleTextView = view.findViewById(R.id.slideTitle);
        TextView descriptionTextView = view.findViewById(R.id.description);
        ImageView imageView = view.findViewById(R.id.slideImage);
        titleTextView.setText(titleResIds[position]);
        descriptionTextView.setText(descriptionResIds[position]);
        imageView.setImageResource(imageResIds[position]);

        final TextView skipView = view.findViewById(R.id.slideSkip);
        if (skipView != null) {
            // The intro slide hides the skip label, and the finish slide relabels it; the click
            // listener below tells the two cases apart by this text.
            if(titleResIds[position] == R.string.slideTitleIntro) {
                skipView.setVisibility(View.GONE);
            }
            else if(titleResIds[position] == R.string.slideTitleFinish){
                skipView.setText(getString(R.string.neverPermissionsLabel));
            }
        }

        if (skipView != null) {
            skipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Compares the label's current text with the never-permissions string, so the
                    // finish slide opens the confirmation dialog while other slides run their
                    // action like an image tap.
                    if(skipView.getText().toString().contentEquals(context.getText(R.string.neverPermissionsLabel))){
                        // Not cancelable, so the user must pick confirm or cancel; cancel passes a
                        // null listener and just dismisses.
                        new AlertDialog.Builder(context, R.style.popupRationaleStyle)
                                .setTitle(context.getString(R.string.neverPermissionsTitle))
                                .setMessage(context.getString(R.string.neverPermissionsMessage))
                                .setCancelable(false)
                                .setPositiveButton(context.getString(R.string.neverPermissionsConfirm), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (preferences != null){
                                            // The "neverPermissions" flag is only written on
                                            // confirm, and the event is tracked even when
                                            // preferences is null.
                                            preferences.edit().putBoolean("neverPermissions", true).apply();
                                        }
                                        eventTracker.trackEvent(context, "Intro", "Click", "Never permissions");
                                    }
                                })
                                .setNegativeButton(context.getString(R.string.neverPermissionsCancel), null)
                                .show();
                    }
                    else {
                        PermissionSliderFragment.this.performSlideAction(PermissionSliderFragment.this.position);
                    }
                }
            });
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionSliderFragment.this.performSlideAction(PermissionSliderFragment.this.position);
            }
        });
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms)
    {
        switch (requestCode)
        {
            // Code 35 comes from requestPhonePermission; codes other than 25 and 35 log nothing,
            // but the toast below is shown for any denial.
            case 25:
                eventTracker.trackEvent(context, "Permission", "Location", "Denied");
                break;
            case 35:
                eventTracker.trackEvent(context, "Permission", "State", "Denied");
                break;
        }
        Toast.makeText(
                context,
                getResources().getText(R.string.permissionNotGrantedMessage).toString(),
                Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        switch (requestCode)
        {
            case 25:
                eventTracker.trackEvent(context, "Permission", "Location", "Granted");
                break;
            case 35:
                eventTracker.trackEvent(context, "Permission", "State", "Granted");
                break;
        }
    }

    /**
     * Perform the corresponding slide action
     */
    public void performSlideAction(int position) {
        // Cancels any queued callback before starting a new action.
        if (this.pendingCallback != null) {
            handler.removeCallbacks(this.pendingCallback);
        }
        // Mirrors handleSlideAction but picks the branch from this slide's position; it also logs
        // an event when the overlay check reports the permission as granted.
        if (titleResIds[position] == R.string.slideTitlePhoneState) {
            PermissionSliderFragment.this.requestPhonePermission();
        } else if (titleResIds[position] == R.string.slideTitleOverlay) {
            if(permissionHelper.checkOverlayPermission(context, this)) {
                eventTracker.trackEvent(context, "Permission", "Overlay", "Granted");
            }
        } else if (titleResIds[position] == R.string.slideTitleAutostart) {
            for (Intent intent : permissionHelper.autostartIntents) {
                if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                    startActivity(intent);

                    if (preferences != null){
                        preferences.edit().putInt("chinesePermission", 1).apply();
                    }
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                    sharedPref.edit().putBoolean("pref_perm_autostart", true).apply();
                    break;
                }
            }
        } else if (titleResIds[position] == R.string.slideTitleBackgroundStart){
            Intent miui = new Intent("miui.intent.action.APP_PERM_EDITOR");
            miui.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            miui.putExtra("extra_pkgname", context.getPackageName());
            startActivity(miui);

            if (preferences != null){
                preferences.edit().putInt("xiaomiPermission", 1).apply();
            }
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
            sharedPref.edit().putBoolean("pref_perm_startinbg", true).apply();
        }
    }

    @Override
    public void onRequestPermissionsResult( int requestCode,
                                            @NonNull String[] permissions,
                                            @NonNull int[] grantResults ) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        // Hands the raw result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, PermissionSliderFragment.this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Ignores requestCode and resultCode and only rechecks overlay permission, which exists
        // from API 23; on older versions no toast is shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                Toast.makeText(context, getResources().getText(R.string.permissionNotGrantedMessage).toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getContext();

        if(context != null) {
            preferences = permissionHelper.getPreferences(context);
            // The default font size is the integer parsed from a string resource, used when the
            // preference has never been saved.
            fontSize = preferences.getInt("fontSize", Integer.parseInt(context.getString(R.string.gapostleYoung)));
        }

        // Read from the application on every creation, so it reflects the title stored by an
        // earlier page or 0 after onDestroy.
        savedSlideTitle = ((BibleApp) requireActivity().getApplication()).getCurrentSlideTitle();
        if (getArguments() != null) {
            // Bundle.getInt returns 0 when the key is absent, so a fragment without this argument
            // shows the intro slide.
            position = getArguments().getInt("slider-position");
            // The quantity is read but its value is discarded.
            getArguments().getInt("slider-quantity");
        }
    }
}
