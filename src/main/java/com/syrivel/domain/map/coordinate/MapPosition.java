package com.syrivel.domain.map.coordinate;

/**
 * A point of the venue map.
 */
public class MapPosition {
}
