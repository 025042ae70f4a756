/*
 * Shows GeolocationSettingsFragment as the whole content of the activity.
 */
package com.syrivel.android.geolocation.polestar.preference;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts the geolocation and beacon settings.
 */
public class GeolocationSettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation: after a recreation the fragment manager restores the fragment,
        // and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new GeolocationSettingsFragment())
                    .commit();
        }
    }
}
