// Stand-in for Google Play services' maps CameraUpdateFactory: a move to a given camera
// position, or to the centre of some bounds at the largest zoom at which the bounds fit the
// map view (Web Mercator, 256 dp tiles) less the padding on each side. A map view not laid out
// yet keeps its zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int paddingPx) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density) {
                LatLng target = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
                        (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
                float zoom = current.zoom;
                double widthDp = (widthPx - 2 * paddingPx) / density;
                double heightDp = (heightPx - 2 * paddingPx) / density;
                // A view that has not been laid out yet keeps the current zoom and is only
                // recentred here, whereas Play services throws IllegalStateException when a bounds
                // update is applied before the map has a size.
                if (widthDp > 0 && heightDp > 0) {
                    double lngFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
                    double latFraction = (mercatorY(bounds.northeast.latitude)
                            - mercatorY(bounds.southwest.latitude)) / (2 * Math.PI);
                    double zoomX = lngFraction > 0 ? log2(widthDp / 256.0 / lngFraction) : MAX_ZOOM;
                    double zoomY = latFraction > 0 ? log2(heightDp / 256.0 / latFraction) : MAX_ZOOM;
                    zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zoomX, zoomY)));
                }
                return new CameraPosition(target, zoom, 0f, 0f);
            }
        };
    }

    private static double mercatorY(double latitude) {
        double clamped = Math.max(-85.0511, Math.min(85.0511, latitude));
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(clamped) / 2));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
