package com.google.android.gms.maps.model;

/** Stand-in for the icons of the map of Google Play services: only icons from a drawable. */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
