/*
 * Carries one distance value, which stays mutable after construction.
 */
package com.melleto.gibikeapp.application.events;

/**
 * notify current distance
 */
public class DistanceEvent {

    public double distance;

    public DistanceEvent(double distance) {
        this.distance=distance;

    }
}
