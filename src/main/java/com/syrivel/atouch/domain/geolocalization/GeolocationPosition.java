package com.syrivel.atouch.domain.geolocalization;

/**
 * A position of the user in the venue: map coordinates and floor.
 */
public class GeolocationPosition {

    private final float x;
    private final float y;
    private final int floor;

    public GeolocationPosition(float x, float y, int floor) {
        this.x = x;
        this.y = y;
        this.floor = floor;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getFloor() {
        return floor;
    }
}
