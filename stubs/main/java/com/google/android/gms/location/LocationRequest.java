// Stand-in for Google Play services' LocationRequest: how often, how precisely, how many
// times and for how long fixes are wanted. FusedLocationProviderApi turns it into a request
// to the platform's LocationManager.
package com.google.android.gms.location;

public final class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    private static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    long interval = 60 * 60 * 1000L;
    /**
     * -1 stands for unset, so the interval is used; Play services defaults the fastest interval to
     * a sixth of the interval.
     */
    long fastestInterval = -1;
    int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    long expirationDuration = Long.MAX_VALUE;
    int numUpdates = Integer.MAX_VALUE;

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        this.fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setExpirationDuration(long millis) {
        this.expirationDuration = millis;
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }
}
