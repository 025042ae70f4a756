package com.syrivel.atouch.infrastructure.android.preference;

/**
 * Adds entries to a settings screen and follows its pauses and resumes.
 */
public interface PreferencesBuilder {

    void buildPreferenceView(String absoluteRelativePreferencePath);

    void pausePreferenceView();

    void resumePreferenceView();
}
