package com.melleto.gibikeapp.application.events;

import android.location.Location;

/**
 * notify when a new position was updated
 */
public final class LocationEvent {

    /**
     * The Location is passed through as given, without copying or validation.
     */
    public final Location location;

    public LocationEvent(Location location) {
        this.location = location;
    }

}
