package com.google.android.gms.maps.model;

/** Stand-in for what a new circle of the map of Google Play services is made with. */
public final class CircleOptions {

    LatLng center;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }
}
