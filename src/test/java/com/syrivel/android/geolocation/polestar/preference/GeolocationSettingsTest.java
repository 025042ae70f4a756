/*
 * Robolectric tests of the geolocation settings screen and of its entry in the settings screen.
 * Each test resets the program and opens an edition whose setting rows it writes as SQL. It then
 * sets the included features, starts the screen and finds preferences by their key strings. LIVE
 * and PAST decide whether the show is on today.
 */
package com.syrivel.android.geolocation.polestar.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.syrivel.TestSupport;
import com.syrivel.android.R;
import com.syrivel.android.core.container.ContainerPreferencesKt;
import com.syrivel.infrastructure.android.db.SQLiteQueryFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class GeolocationSettingsTest {

    /**
     * date('now', 'localtime') is today's local date, so start and end both fall on the day the
     * test runs.
     */
    private static final String LIVE = "INSERT OR REPLACE INTO edition_setting VALUES ('show_start_date', date('now', 'localtime')), ('show_end_date', date('now', 'localtime'))";
    /**
     * Fixed dates, March 10 to 12, 2026, which the problem-dates summary later shows.
     */
    private static final String PAST = "INSERT OR REPLACE INTO edition_setting VALUES ('show_start_date', '2026-03-10'), ('show_end_date', '2026-03-12')";

    private final Context context = RuntimeEnvironment.getApplication();
    private ActivityController<? extends AppCompatActivity> controller;
    private AppCompatActivity activity;
    private PreferenceFragmentCompat fragment;

    private void open(Class<? extends AppCompatActivity> screen, String features, String... editionData) throws Exception {
        TestSupport.resetProgram();
        TestSupport.openEdition(context, editionData);
        // Written after the edition data and before the screen starts, so the screen reads the
        // features given; they go in as a bound argument.
        SQLiteQueryFactory.getDatabase(context).execSQL("INSERT OR REPLACE INTO edition_setting VALUES ('included_features', ?)", new Object[]{features});
        controller = Robolectric.buildActivity(screen).setup();
        activity = controller.get();
        fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private Preference find(int key) {
        // findPreference returns null for a preference that isn't on the screen, which the
        // assertNull checks rely on.
        return fragment.findPreference(context.getString(key));
    }

    @Test
    public void togglesAreStoredInTheEditionPreferences() throws Exception {
        open(GeolocationSettingsActivity.class, "BEACONS", LIVE);
        find(R.string.polestar_beacon_preference_enable_key).performClick();
        find(R.string.polestar_beacon_preference_repeatable_key).performClick();
        find(R.string.polestar_geolocation_preference_enable_key).performClick();
        SharedPreferences preferences = ContainerPreferencesKt.editionPreference(context);
        // Each default is the opposite of the expected value, so a key that was never written
        // fails the check.
        assertFalse(preferences.getBoolean(context.getString(R.string.polestar_beacon_preference_enable_key), true));
        // The repeat toggle's value is read under this literal key.
        assertTrue(preferences.getBoolean("BEACON_NOTIFICATION_REPEATABLE", false));
        assertFalse(preferences.getBoolean(context.getString(R.string.polestar_geolocation_preference_enable_key), true));
        assertNull("no problem while the show is live", find(R.string.polestar_preference_problem_dates_key));
    }

    @Test
    public void problemDatesVersionAndDeveloperMode() throws Exception {
        open(GeolocationSettingsActivity.class, "LOCATION", PAST, "INSERT OR REPLACE INTO edition_setting VALUES ('polestar_pdb_version', '42')");
        // Only LOCATION is included, so the beacon category is absent.
        assertNull("no beacons included", find(R.string.polestar_beacon_category_key));
        assertTrue(find(R.string.polestar_preference_problem_dates_key).getSummary().toString()
                .endsWith("works from Tue 10 Mar 2026 to Thu 12 Mar 2026."));
        Preference version = find(R.string.polestar_preference_version_key);
        // The SDK part of the version is empty here, and the PDB part is the 42 written above.
        assertEquals("SDK , PDB 42", version.getSummary());
        Preference category = find(R.string.polestar_geolocation_category_key);
        // The plain title is checked before each of the five taps. The fifth tap turns it into
        // "Geolocation!", developer mode, and a sixth tap turns it back.
        for (int tap = 1; tap <= 5; tap++) {
            assertEquals("Geolocation", category.getTitle());
            version.performClick();
        }
        assertEquals("Geolocation!", category.getTitle());
        version.performClick();
        assertEquals("Geolocation", category.getTitle());
    }

    @Test
    public void settingsEntryOpensTheGeolocationSettings() throws Exception {
        open(SettingsActivity.class, "LOCATION", PAST);
        Preference entry = find(R.string.polestar_geolocation_preference_key);
        assertEquals("Geolocation", entry.getTitle());
        entry.performClick();
        // The entry opens GeolocationSettingsActivity, seen as the next activity the settings
        // screen started.
        assertEquals(GeolocationSettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsEntryAsksForLocationWhileTheShowIsLiveWithoutIt() throws Exception {
        ShadowLocationManager location = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        // Location is turned off before the screen opens, so the entry offers to enable it.
        location.setLocationEnabled(false);
        open(SettingsActivity.class, "BEACONS", LIVE);
        Preference entry = find(R.string.polestar_geolocation_preference_key);
        assertEquals(context.getString(R.string.polestar_geolocation_preference_title_enable), entry.getTitle());
        entry.performClick();
        // Tapping the entry asks for fine location permission.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Pause and resume, with location and Bluetooth now on, make the entry refresh its title
        // to the plain one.
        controller.pause();
        location.setLocationEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        controller.resume();
        assertEquals("Geolocation", entry.getTitle());
    }

    @Test
    public void settingsEntryIsDisabledWithoutBluetoothAndAbsentWithoutTheFeatures() throws Exception {
        open(SettingsActivity.class, "", PAST);
        // No features are included, so the entry is absent.
        assertNull(find(R.string.polestar_geolocation_preference_key));
        // Set before the second open, so the entry is built with no Bluetooth support; it is still
        // there but disabled.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        open(SettingsActivity.class, "LOCATION", PAST);
        assertFalse(find(R.string.polestar_geolocation_preference_key).isEnabled());
    }
}
