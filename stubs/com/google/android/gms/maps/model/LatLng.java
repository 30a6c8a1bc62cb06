package com.google.android.gms.maps.model;

/**
 * Stand-in for the maps library's point: latitude b and longitude c, in degrees.
 */
public class LatLng {
    public final double b;
    public final double c;

    public LatLng(double latitude, double longitude) {
        // Stored as given, whereas the maps library's LatLng clamps latitude and wraps longitude.
        b = latitude;
        c = longitude;
    }
}
