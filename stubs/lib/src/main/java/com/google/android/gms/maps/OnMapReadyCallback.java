package com.google.android.gms.maps;

/** Stand-in for the map's ready callback (see {@link SupportMapFragment#getMapAsync}). */
public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
