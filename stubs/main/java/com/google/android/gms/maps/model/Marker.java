// Stand-in for Google Play services' maps Marker: a marker a GoogleMap keeps, made from the
// MarkerOptions it was added with.
package com.google.android.gms.maps.model;

public final class Marker {

    final LatLng position;
    final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.icon = options.icon;
    }
}
