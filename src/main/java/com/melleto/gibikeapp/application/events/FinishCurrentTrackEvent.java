/*
 * Immutable summary of a finished track: average, maximum and minimum speed, total distance,
 * climb, and total time held as a long.
 */
package com.melleto.gibikeapp.application.events;

/**
 * event to finish current track correctly
 */
public final class FinishCurrentTrackEvent {

    public final double avgSpeed;
    public final double maxSpeed;
    public final double minSpeed;
    public final double totalDistance;
    public final long totalTime;
    public final double climb;

    /**
     * Parameter order differs from field order: totalTime is fourth and totalDistance fifth, so
     * callers must follow this signature.
     */
    public FinishCurrentTrackEvent(double avgSpeed, double maxSpeed, double minSpeed, long totalTime,
                                   double totalDistance, double climb) {
        this.avgSpeed = avgSpeed;
        this.maxSpeed = maxSpeed;
        this.minSpeed = minSpeed;
        this.totalTime = totalTime;
        this.totalDistance = totalDistance;
        this.climb = climb;
    }

}
