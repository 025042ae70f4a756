/*
 * Static-only holder with no instances that writes the last position as two floats and a floor
 * number under fixed keys in the edition's preferences.
 */
package com.syrivel.domain.map.coordinate;

import android.content.Context;

import com.syrivel.android.core.container.ContainerPreferencesKt;
import com.syrivel.atouch.domain.geolocalization.GeolocationPosition;

/**
 * Keeps the user's last known position ("I am here") in the current edition's preferences.
 */
public final class MapPositionPersistentStorage {

    private static final String I_AM_HERE_X = "I_AM_HERE_X";
    private static final String I_AM_HERE_Y = "I_AM_HERE_Y";
    private static final String I_AM_HERE_FLOOR = "I_AM_HERE_FLOOR";

    private MapPositionPersistentStorage() {
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk later. Each save
     * overwrites the three keys together.
     */
    public static void saveIAmHere(Context context, GeolocationPosition position) {
        ContainerPreferencesKt.editionPreference(context).edit()
                .putFloat(I_AM_HERE_X, position.getX())
                .putFloat(I_AM_HERE_Y, position.getY())
                .putInt(I_AM_HERE_FLOOR, position.getFloor())
                .apply();
    }
}
