// Stand-in for Google Play services' LocationServices: the entry to the fused location and
// settings services. Both hand on to the platform's LocationManager (see
// FusedLocationProviderApi and SettingsApi).
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final SettingsApi SettingsApi = new SettingsApi();

    private LocationServices() {
    }
}
