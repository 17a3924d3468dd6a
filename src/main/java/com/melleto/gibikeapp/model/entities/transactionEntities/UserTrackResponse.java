/*
 * Reads a track's server id and summary statistics from a start or finish reply through Gson,
 * under the snake_case keys given.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

import com.google.gson.annotations.SerializedName;

/**
 * A track as the server returns it after starting or finishing it. id is the track's server id.
 * The stats use the same keys and units as FinishUserTrackRequest: total_time in seconds and
 * total_distance in metres.
 */
public final class UserTrackResponse {

    /**
     * Public and read directly, unlike the stats, which have only getters.
     */
    public String id;

    @SerializedName("average_speed")
    private double avgSpeed;

    @SerializedName("max_speed")
    private double maxSpeed;

    @SerializedName("total_time")
    private long totalTime;

    @SerializedName("total_distance")
    private double totalDistance;

    /**
     * A key missing from the reply leaves its stat at 0, the same as a real zero.
     */
    @SerializedName("max_elevation")
    private double maxElevation;

    public double getAvgSpeed() {
        return avgSpeed;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public long getTotalTime() {
        return totalTime;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public double getMaxElevation() {
        return maxElevation;
    }

}
