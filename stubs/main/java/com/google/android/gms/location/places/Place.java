// Stand-in for Google Play services' places Place: a place found by id, with its position,
// the viewport that shows it (null when the answer gave none) and the locale of its texts.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Locale;

public final class Place {

    private final String id;
    private final LatLng latLng;
    private final LatLngBounds viewport;
    private final Locale locale;

    Place(String id, LatLng latLng, LatLngBounds viewport, Locale locale) {
        this.id = id;
        this.latLng = latLng;
        this.viewport = viewport;
        this.locale = locale;
    }

    public String getId() {
        return id;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public LatLngBounds getViewport() {
        return viewport;
    }

    public Locale getLocale() {
        return locale;
    }
}
