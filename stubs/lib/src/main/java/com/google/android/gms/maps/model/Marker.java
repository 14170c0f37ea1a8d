package com.google.android.gms.maps.model;

/**
 * Stand-in for a marker on the map of Google Play services: it keeps its position, icon, tag and
 * visibility (visible when added).
 */
public final class Marker {

    private final LatLng position;
    private final BitmapDescriptor icon;
    private Object tag;
    private boolean visible = true;

    public Marker(MarkerOptions options) {
        position = options.position;
        icon = options.icon;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
