/*
 * Mixes static lookups on the current edition's show data with per-activity device state. The
 * static queries fall back to today or to no features when the data is missing. An instance, bound
 * to one activity, registers two broadcast receivers while observed. Location changes always go
 * through fireLocationStatusChanged, while Bluetooth changes reach the callbacks straight from the
 * broadcast's state extra. resumeObservers(true) and resumeObservers(false) must alternate,
 * starting with true, since unregistering a receiver that is not registered throws
 * IllegalArgumentException.
 */
package com.syrivel.infrastructure.android.activity.permission;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;

import com.syrivel.android.R;
import com.syrivel.android.core.container.ContainerPreferencesKt;
import com.syrivel.infrastructure.android.db.SQLiteQuery;
import com.syrivel.infrastructure.android.db.SQLiteQueryFactory;
import com.syrivel.infrastructure.android.db.SQLiteQueryUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

/**
 * What the current edition includes and when its show runs, and the device's location and
 * Bluetooth state, told to the callbacks while observed.
 */
public class PermissionManager {

    public enum IncludedFeatures {
        LOCATION,
        BEACONS
    }

    private static final String GEOLOCATION_DEV_MODE = "GEOLOCATION_DEV_MODE";
    /**
     * The request code the activity gets back in its permission result callback.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 1;

    private final Activity activity;
    private final PermissionCallbacks callbacks;

    private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            fireLocationStatusChanged(isLocationEnabled());
        }
    };

    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Without an EXTRA_STATE extra the state passed on is BluetoothAdapter.ERROR.
            callbacks.onBluetoothStatusChanged(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
        }
    };

    private PermissionManager(Activity activity, PermissionCallbacks callbacks) {
        this.activity = activity;
        this.callbacks = callbacks;
    }

    public static PermissionManager newInstance(Activity activity) {
        // With no callbacks, fireLocationStatusChanged tells no one.
        return new PermissionManager(activity, null);
    }

    public static PermissionManager newInstance(Activity activity, PermissionCallbacks callbacks) {
        return new PermissionManager(activity, callbacks);
    }

    /**
     * The first and last day of the show, from the current edition's settings; today for a missing one.
     */
    public static Date[] getShowDates(Context context) {
        return SQLiteQueryFactory.buildShowDataQuery(context, R.string.sql_req_get_show_dates)
                .applyTemplate(new SQLiteQuery.SqliteTemplate<Date[]>() {
                    @Override
                    public Date[] execute(Cursor cursor) throws Exception {
                        // A NULL column gives the current moment, time included, rather than a
                        // parsed midnight; a parse failure drops to the template's default pair.
                        return new Date[]{
                                cursor.isNull(0) ? new Date() : SQLiteQueryUtils.parseEditionConfigDate(cursor.getString(0)),
                                cursor.isNull(1) ? new Date() : SQLiteQueryUtils.parseEditionConfigDate(cursor.getString(1))};
                    }
                }, new Date[]{new Date(), new Date()});
    }

    /**
     * Whether the current edition's settings list the feature among its included features.
     */
    public static boolean checkFeatureIncluded(Context context, IncludedFeatures feature) {
        String features = SQLiteQueryFactory.buildShowDataQuery(context, R.string.sql_req_get_included_features).execForString("");
        // Needs an exact match on the comma-separated names, with no trimming, so " BEACONS" does
        // not count. With no row or a failed query, no feature is included.
        return Arrays.asList(features.split(",")).contains(feature.name());
    }

    public static boolean isGeolocationDevMode(Context context) {
        return ContainerPreferencesKt.editionPreference(context).getBoolean(GEOLOCATION_DEV_MODE, false);
    }

    public void enableGeolocationDevMode(boolean enabled) {
        ContainerPreferencesKt.editionPreference(activity).edit().putBoolean(GEOLOCATION_DEV_MODE, enabled).apply();
    }

    /**
     * Whether today is one of the show's days.
     */
    public boolean isShowLive() {
        Date[] showDates = getShowDates(activity);
        Calendar end = Calendar.getInstance();
        end.setTime(showDates[1]);
        // The end date parses to midnight of the last day, so one day is added. For a show ending
        // on day D, the bound becomes midnight of D+1, and 18:00 on D still counts as live.
        end.add(Calendar.DATE, 1);
        Date now = new Date();
        return !now.before(showDates[0]) && now.before(end.getTime());
    }

    public boolean bluetoothExists() {
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    public boolean isBluetoothEnabled() {
        return bluetoothExists() && BluetoothAdapter.getDefaultAdapter().isEnabled();
    }

    public boolean isLocationEnabled() {
        return ((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).isLocationEnabled();
    }

    public void fireLocationStatusChanged(boolean locationEnabled) {
        if (callbacks != null) {
            callbacks.onLocationStatusChanged(locationEnabled);
        }
    }

    public void showDeviceLocationPermissions(Activity activity) {
        // Uses the activity passed in, not the one bound to this manager, so the result goes to
        // that activity.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST);
    }

    /**
     * Starts (true) or stops (false) telling the callbacks of location and Bluetooth changes. Starting
     * tells them the current location state, which may have changed while they were stopped.
     */
    public void resumeObservers(boolean resume) {
        if (resume) {
            activity.registerReceiver(locationReceiver, new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION));
            activity.registerReceiver(bluetoothReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
            // The receivers report only later changes, so the current state is sent once here.
            fireLocationStatusChanged(isLocationEnabled());
        } else {
            activity.unregisterReceiver(locationReceiver);
            activity.unregisterReceiver(bluetoothReceiver);
        }
    }
}
