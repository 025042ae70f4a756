/*
 * Holds four strings about a booth, set once in the constructor and read through getters.
 * LocationListView builds one from each booth query row and passes its name, foreign id and photo
 * to its click listener.
 */
package com.syrivel.infrastructure.android.view.map.utils;

/**
 * A booth chosen as origin or destination.
 */
public class BoothSelection {

    private final String name;
    private final String foreignId;
    private final String locationPhoto;
    private final String locationProfileURL;

    public BoothSelection(String name, String foreignId, String locationPhoto, String locationProfileURL) {
        this.name = name;
        this.foreignId = foreignId;
        this.locationPhoto = locationPhoto;
        this.locationProfileURL = locationProfileURL;
    }

    public String getName() {
        return name;
    }

    public String getForeignId() {
        return foreignId;
    }

    public String getLocationPhoto() {
        return locationPhoto;
    }

    public String getLocationProfileURL() {
        return locationProfileURL;
    }
}
