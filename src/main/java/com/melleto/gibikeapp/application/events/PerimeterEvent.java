package com.melleto.gibikeapp.application.events;

/**
 * notify when current distance between Bignays is close or distance enter in GiBike perimeter
 */
public final class PerimeterEvent {

    /**
     * Final, unlike DistanceEvent, so receivers cannot change it.
     */
    public final double distance;

    public PerimeterEvent(double distance) {
        this.distance = distance;

    }
}
