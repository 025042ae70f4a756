/*
 * Adds one geolocation entry to a host preference fragment when the location or beacon feature is
 * included. Tapping the entry either opens GeolocationSettingsActivity or asks for device location
 * permissions. The PermissionManager is built with an inner listener, and its location and
 * Bluetooth callbacks rewrite the entry's title and icon. The host calls buildPreferenceView
 * before pausePreferenceView or resumePreferenceView. Observers only start or stop when the entry
 * was found and Bluetooth exists.
 */
package com.syrivel.android.geolocation.polestar.preference;

import android.content.Intent;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.syrivel.android.R;
import com.syrivel.android.core.container.ContainerResources;
import com.syrivel.atouch.infrastructure.android.preference.PreferencesBuilder;
import com.syrivel.infrastructure.android.activity.permission.PermissionCallbacks;
import com.syrivel.infrastructure.android.activity.permission.PermissionManager;

class PoleStarPreferenceBuilder implements PreferencesBuilder {

    private final PreferenceFragmentCompat preferenceFragment;
    private final PermissionManager permissionManager;
    /**
     * Fixed at construction from whether Bluetooth exists; when false, the entry is disabled and
     * observers are never started.
     */
    private final boolean canUseGeolocation;

    /**
     * Null until buildPreferenceView finds the entry; the listener callbacks write its title and
     * icon.
     */
    private Preference preference;

    PoleStarPreferenceBuilder(PreferenceFragmentCompat preferenceFragment) {
        this.preferenceFragment = preferenceFragment;
        this.permissionManager = PermissionManager.newInstance(preferenceFragment.getActivity(), new PermissionListener());
        this.canUseGeolocation = permissionManager.bluetoothExists();
    }

    @Override
    public void buildPreferenceView(String absoluteRelativePreferencePath) {

        if (PermissionManager.checkFeatureIncluded(preferenceFragment.getContext(), PermissionManager.IncludedFeatures.LOCATION)
                || PermissionManager.checkFeatureIncluded(preferenceFragment.getContext(), PermissionManager.IncludedFeatures.BEACONS)){
            preferenceFragment.addPreferencesFromResource(R.xml.polestar_preference);

            preference = preferenceFragment.findPreference(preferenceFragment.getString(R.string.polestar_geolocation_preference_key));
            if (preference != null) {
                preference.setTitle(ContainerResources.getLocalizedString(preferenceFragment.getContext(), "polestar_geolocation_preference_title"));
                preference.setSummary(ContainerResources.getLocalizedString(preferenceFragment.getContext(), "polestar_geolocation_preference_summary"));
                // Fires the listener once with the current location status, so the title and icon
                // match the current state before any change arrives.
                permissionManager.fireLocationStatusChanged(permissionManager.isLocationEnabled());
                if (canUseGeolocation) {
                    preference.setOnPreferenceClickListener(clickedPreference -> {
                        // The user goes to the settings screen when location is on or the show is
                        // not live; otherwise the device location permission request is shown.
                        boolean redirectToSettings = permissionManager.isLocationEnabled() || !permissionManager.isShowLive();
                        if (redirectToSettings) {
                            Intent intent = new Intent(preferenceFragment.getActivity(), GeolocationSettingsActivity.class);
                            preferenceFragment.startActivity(intent);
                        } else {
                            permissionManager.showDeviceLocationPermissions(preferenceFragment.getActivity());
                        }
                        return false;
                    });
                } else {
                    preference.setEnabled(false);
                }
            }
        }

    }

    @Override
    public void pausePreferenceView() {
        // Without the entry the observers are not started: their callbacks update the entry.
        if (canUseGeolocation && preference != null) {
            permissionManager.resumeObservers(false);
        }
    }

    @Override
    public void resumePreferenceView() {
        if (canUseGeolocation && preference != null) {
            permissionManager.resumeObservers(true);
        }
    }

    private class PermissionListener implements PermissionCallbacks {
        @Override
        public void onLocationStatusChanged(boolean locationEnabled) {
            // Because & binds tighter than ||, this reads (location and Bluetooth on) or show not
            // live. For example, location on, Bluetooth off and show live gives false, so the
            // entry gets the warning icon. Its title is the "enable" title when geolocation is
            // usable and the "not available" title when it is not.
            boolean geolocationEnabled = locationEnabled & permissionManager.isBluetoothEnabled() || !permissionManager.isShowLive();
            preference.setTitle(geolocationEnabled ? ContainerResources.getLocalizedString(preferenceFragment.getContext(), "polestar_geolocation_preference_title") : canUseGeolocation ? ContainerResources.getLocalizedString(preferenceFragment.getContext(), "polestar_geolocation_preference_title_enable") : ContainerResources.getLocalizedString(preferenceFragment.getContext(), "polestar_geolocation_preference_title_not_available"));
            preference.setIcon(geolocationEnabled ? R.drawable.ic_geolocation : R.drawable.ic_warning);
        }

        @Override
        public void onNotificationStatusChanged(boolean notificationEnabled) {
        }

        @Override
        public void onBluetoothStatusChanged(int state) {
            // A Bluetooth change re-runs the location check with the current location status, so
            // both inputs stay reflected in the entry.
            if (canUseGeolocation){
                onLocationStatusChanged(permissionManager.isLocationEnabled());
            }
        }
    }
}
