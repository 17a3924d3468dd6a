// Stand-in for Google Play services' maps BitmapDescriptor: the image of a marker. Nothing is
// drawn here, so it only names the drawable resource it was made from.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
