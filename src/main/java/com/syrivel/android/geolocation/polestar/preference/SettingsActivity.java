/*
 * Shows a preference fragment whose entries come from a PoleStarPreferenceBuilder. The builder is
 * created when the preferences are built and is then told about each resume and pause.
 */
package com.syrivel.android.geolocation.polestar.preference;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.syrivel.atouch.infrastructure.android.preference.PreferencesBuilder;

/**
 * The program's settings screen, whose entries its preference builders add.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skipped on recreation, because the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new SettingsFragment())
                    .commit();
        }
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        private PreferencesBuilder preferencesBuilder;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // A new builder bound to this fragment is created each time the preferences are built;
            // onCreatePreferences runs before onResume, so the field is set by then.
            preferencesBuilder = new PoleStarPreferenceBuilder(this);
            preferencesBuilder.buildPreferenceView(rootKey);
        }

        @Override
        public void onResume() {
            super.onResume();
            preferencesBuilder.resumePreferenceView();
        }

        @Override
        public void onPause() {
            // The builder pauses before the fragment does, and in onResume it resumes after it.
            preferencesBuilder.pausePreferenceView();
            super.onPause();
        }
    }
}
