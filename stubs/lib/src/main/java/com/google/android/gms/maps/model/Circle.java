package com.google.android.gms.maps.model;

/**
 * Stand-in for a circle on the map of Google Play services: it keeps its centre, its radius in
 * metres and its visibility (visible when added).
 */
public final class Circle {

    private final LatLng center;
    private double radius;
    private boolean visible = true;

    public Circle(CircleOptions options) {
        center = options.center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
