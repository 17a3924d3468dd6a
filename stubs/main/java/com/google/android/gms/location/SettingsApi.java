// Stand-in for Google Play services' SettingsApi: checks the device's location settings
// through the platform's LocationManager. SUCCESS when the GPS or network provider is
// enabled; RESOLUTION_REQUIRED (resolved by opening the system location settings) when the
// device has one but it is off; SETTINGS_CHANGE_UNAVAILABLE when it has neither.
package com.google.android.gms.location;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;

public final class SettingsApi {

    SettingsApi() {
    }

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                      LocationSettingsRequest request) {
        LocationManager manager =
                (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        // The request's LocationRequests are not read: any enabled GPS or network provider gives
        // SUCCESS, while Play services checks what each listed request needs, such as GPS for high
        // accuracy.
        List<String> providers = manager.getAllProviders();
        boolean hasProvider = providers.contains(LocationManager.GPS_PROVIDER)
                || providers.contains(LocationManager.NETWORK_PROVIDER);
        Status status;
        if (!hasProvider) {
            status = new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE,
                    "No GPS or network location provider", null);
        } else if (isEnabled(manager, providers, LocationManager.GPS_PROVIDER)
                || isEnabled(manager, providers, LocationManager.NETWORK_PROVIDER)) {
            status = new Status(LocationSettingsStatusCodes.SUCCESS);
        } else {
            Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED,
                    "Location is turned off", settings);
        }
        return new ImmediateResult<>(new LocationSettingsResult(status));
    }

    private static boolean isEnabled(LocationManager manager, List<String> providers, String provider) {
        return providers.contains(provider) && manager.isProviderEnabled(provider);
    }
}
