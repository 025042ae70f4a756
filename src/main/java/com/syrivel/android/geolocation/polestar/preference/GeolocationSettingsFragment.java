/*
 * Builds the geolocation settings screen from an XML resource, gives its entries localized titles,
 * and binds the beacon and geolocation switches to edition preferences so each tap stores the
 * switch's checked state. onCreatePreferences loads the screen and then calls
 * initPreferenceStates. That method first sets the shared category and permission manager, because
 * the init methods after it read them. When the show is not live, a problem entry lists today's
 * date and two end dates; otherwise that entry is removed. Repeated taps on the version entry
 * switch a developer mode on or off, and while it is on the category title ends with "!".
 */
package com.syrivel.android.geolocation.polestar.preference;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.TwoStatePreference;

import com.syrivel.android.R;
import com.syrivel.android.core.container.ContainerPreferencesKt;
import com.syrivel.android.core.container.ContainerResources;
import com.syrivel.android.core.utils.DateUtils;
import com.syrivel.infrastructure.android.activity.permission.PermissionManager;
import com.syrivel.infrastructure.android.db.SQLiteQueryFactory;

import java.util.Date;

public class GeolocationSettingsFragment extends PreferenceFragmentCompat {

    /**
     * Geolocation category, looked up once; updateGeolocationDevModeStatus rewrites its title and
     * initProblemsPreference removes entries from it.
     */
    private PreferenceCategory geolocPreferenceCategory;
    /**
     * Created in initPreferenceStates and shared by the problem entry and the version tap
     * listener.
     */
    private PermissionManager permissionManager;

    /**
     * Position in the version-tap sequence: it counts up from 1, the tap that finds it equal to
     * the threshold enables dev mode, and the next tap disables dev mode and resets it to 1.
     */
    private int devModeActivationClickCounter;
    /**
     * Tap threshold for dev mode, read from an integer resource.
     */
    private int maxClicksToEnableGeolocDevMode;

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        addPreferencesFromResource(R.xml.polestar_preference_screen);
        initPreferenceStates();
    }

    private void initPreferenceStates() {
        // These fields must be assigned before the calls below, which read
        // maxClicksToEnableGeolocDevMode, geolocPreferenceCategory and permissionManager.
        maxClicksToEnableGeolocDevMode = getResources().getInteger(R.integer.polestar_geolocation_dev_mode_clicks);
        geolocPreferenceCategory = (PreferenceCategory) findPreference(getString(R.string.polestar_geolocation_category_key));
        geolocPreferenceCategory.setTitle(ContainerResources.getLocalizedString(getContext(), "polestar_geolocation_preference_title"));
        permissionManager = PermissionManager.newInstance(getActivity());

        updateGeolocationDevModeStatus();
        initBeaconPreference();
        initEnabledPreference();
        initProblemsPreference();
        initVersionPreference();
    }

    private void initBeaconPreference() {
        PreferenceCategory beaconPreferenceCategory = (PreferenceCategory) findPreference(getString(R.string.polestar_beacon_category_key));
        beaconPreferenceCategory.setTitle(ContainerResources.getLocalizedString(getContext(), "polestar_beacon_category_title"));
        if (beaconPreferenceCategory == null) {
            return;
        }

        // Without the beacon feature, the whole beacon category is taken off the screen.
        if (PermissionManager.checkFeatureIncluded(getActivity(), PermissionManager.IncludedFeatures.BEACONS)) {
            final String beaconEnabledKey = getString(R.string.polestar_beacon_preference_enable_key);
            final TwoStatePreference beaconEnablePreference = (TwoStatePreference) findPreference(beaconEnabledKey);
            beaconEnablePreference.setTitle(ContainerResources.getLocalizedString(getContext(), "polestar_beacon_preference_enable_title"));
            // The stored value defaults to true and is written straight back, so the key exists in
            // preferences even if the user never taps the switch.
            boolean beaconEnabledByDefault = ContainerPreferencesKt.editionPreference(getContext()).getBoolean(beaconEnabledKey, true);
            beaconEnablePreference.setChecked(beaconEnabledByDefault);
            ContainerPreferencesKt.editionPreference(getContext()).edit().putBoolean(beaconEnabledKey, beaconEnabledByDefault).apply();
            // Each tap copies the switch's checked state to storage; returning false leaves the
            // default click handling in place.
            beaconEnablePreference.setOnPreferenceClickListener(clickedPreference -> {
                ContainerPreferencesKt.editionPreference(getContext()).edit().putBoolean(beaconEnabledKey, beaconEnablePreference.isChecked()).apply();
                return false;
            });

            final TwoStatePreference beaconRepeatablePreference = (TwoStatePreference) findPreference(getString(R.string.polestar_beacon_preference_repeatable_key));
            beaconRepeatablePreference.setTitle(ContainerResources.getLocalizedString(getContext(), "polestar_beacon_preference_repeatable_title"));
            beaconRepeatablePreference.setSummary(ContainerResources.getLocalizedString(getContext(), "polestar_beacon_preference_repeatable_summary"));
            // This switch is stored under a literal key, not under its preference key, and
            // defaults to false; it is also written back at once.
            boolean beaconRepeatableByDefault = ContainerPreferencesKt.editionPreference(getContext()).getBoolean("BEACON_NOTIFICATION_REPEATABLE", false);
            beaconRepeatablePreference.setChecked(beaconRepeatableByDefault);
            ContainerPreferencesKt.editionPreference(getContext()).edit().putBoolean("BEACON_NOTIFICATION_REPEATABLE", beaconRepeatableByDefault).apply();
            beaconRepeatablePreference.setOnPreferenceClickListener(clickedPreference -> {
                ContainerPreferencesKt.editionPreference(getContext()).edit().putBoolean("BEACON_NOTIFICATION_REPEATABLE", beaconRepeatablePreference.isChecked()).apply();
                return false;
            });

        } else {
            getPreferenceScreen().removePreference(beaconPreferenceCategory);
        }
    }

    private void initEnabledPreference() {
        final String geolocEnabledKey = getString(R.string.polestar_geolocation_preference_enable_key);
        final TwoStatePreference geolocEnabledPreference = (TwoStatePreference) findPreference(geolocEnabledKey);
        if (geolocEnabledPreference != null) {
            // Unlike the beacon switches, the default here is not written back, so the key is only
            // stored after a tap.
            boolean geolocEnabledByDefault = ContainerPreferencesKt.editionPreference(getContext()).getBoolean(geolocEnabledKey, true);
            geolocEnabledPreference.setChecked(geolocEnabledByDefault);
            geolocEnabledPreference.setOnPreferenceClickListener(clickedPreference -> {
                final boolean isEnabled = ((CheckBoxPreference) clickedPreference).isChecked();
                ContainerPreferencesKt.editionPreference(getContext()).edit().putBoolean(geolocEnabledKey, isEnabled).apply();
                return false;
            });
        }
    }

    private void initProblemsPreference() {
        FragmentActivity context = getActivity();
        Preference problemPref = findPreference(getString(R.string.polestar_preference_problem_dates_key));
        problemPref.setTitle(ContainerResources.getLocalizedString(context, "polestar_preference_problem_title"));
        problemPref.setSummary(ContainerResources.getLocalizedString(context, "polestar_preference_problem_sdk_title"));
        if (problemPref != null) {
            // While the show is live, the problem entry is removed from the category.
            if (permissionManager.isShowLive()) {
                geolocPreferenceCategory.removePreference(problemPref);
            } else {
                // dates[0] is shown as the SDK end date and dates[1] as the show end date; the
                // summary format receives today, SDK end and show end, in that order.
                Date[] dates = PermissionManager.getShowDates(context);
                String today = DateUtils.formatShortDayShortMonthYear(context, new Date());
                String sdkEndDate = DateUtils.formatShortDayShortMonthYear(context, dates[0]);
                String showEndDate = DateUtils.formatShortDayShortMonthYear(context, dates[1]);
                problemPref.setSummary(String.format(ContainerResources.getLocalizedString(context, "polestar_preference_problem_summary"), today, sdkEndDate, showEndDate));
            }
        }
    }

    private void initVersionPreference() {
        final String sdkVersionKey = getString(R.string.polestar_preference_version_key);
        final Preference versionPreference = findPreference(sdkVersionKey);
        versionPreference.setTitle(ContainerResources.getLocalizedString(getContext(), "preference_version_title"));
        if (versionPreference != null) {
            // The summary combines the stored SDK version (empty if unset) with the database
            // version from readIntegerFromDatabase, which is -1 when the read fails.
            String sdkVersion = ContainerPreferencesKt.editionPreference(getContext()).getString(sdkVersionKey, "");
            versionPreference.setTitle(R.string.preference_version_title);
            versionPreference.setSummary(String.format(ContainerResources.getLocalizedString(getContext(), "polestar_preference_version_summary"), sdkVersion, readIntegerFromDatabase(getContext())));
            // With a threshold of 5, the counter starts at 1, taps one to four raise it to 5, and
            // the fifth tap enables dev mode. If dev mode is already on, the counter starts at 6,
            // so the first tap disables it.
            devModeActivationClickCounter = 1;
            if (PermissionManager.isGeolocationDevMode(getContext())) {
                devModeActivationClickCounter = maxClicksToEnableGeolocDevMode + 1;
            }
            // Repeated taps on the version entry toggle the geolocation developer mode
            versionPreference.setOnPreferenceClickListener(clickedPreference -> {
                if (devModeActivationClickCounter < maxClicksToEnableGeolocDevMode) {
                    devModeActivationClickCounter++;
                } else if (devModeActivationClickCounter == maxClicksToEnableGeolocDevMode) {
                    permissionManager.enableGeolocationDevMode(true);
                    updateGeolocationDevModeStatus();
                    devModeActivationClickCounter++;
                } else if (devModeActivationClickCounter > maxClicksToEnableGeolocDevMode) {
                    permissionManager.enableGeolocationDevMode(false);
                    updateGeolocationDevModeStatus();
                    devModeActivationClickCounter = 1;
                }
                return false;
            });
        }
    }

    /**
     * Runs the query named by a string resource and parses its text result as an int. Any
     * exception, from the query or from the parse, leaves the result at -1.
     */
    public static int readIntegerFromDatabase(Context context) {
        int version = -1;
        try {
            version = Integer.parseInt(SQLiteQueryFactory.buildShowDataQuery(context, R.string.sql_req_get_polestar_pdb_version).execForString(""));
        } catch (Exception e) {
            //Nothing to do here
        }
        return version;
    }

    private void updateGeolocationDevModeStatus() {
        // The title is reset first, so repeated calls add at most one "!" instead of stacking
        // them.
        geolocPreferenceCategory.setTitle(ContainerResources.getLocalizedString(getContext(), "polestar_geolocation_preference_title"));
        if (PermissionManager.isGeolocationDevMode(getContext())) {
            geolocPreferenceCategory.setTitle(geolocPreferenceCategory.getTitle() + "!");
        }
    }
}
