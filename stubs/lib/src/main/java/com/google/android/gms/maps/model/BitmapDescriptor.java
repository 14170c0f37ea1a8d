package com.google.android.gms.maps.model;

/** Stand-in for a marker's icon on the map of Google Play services: the drawable it is made from. */
public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
