// Stand-in for Google Play services' maps CameraUpdate: a camera move, applied by
// GoogleMap.moveCamera/animateCamera to the current camera and the map view's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

    CameraUpdate() {
    }

    abstract CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density);
}
