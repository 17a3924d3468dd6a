/*
 * Single location sample with numeric coordinates, height, accuracy, speed and course, plus a long
 * timestamp sent under "read_datetime". Unlike the point type used for batches, the values here
 * stay doubles and the time a long, so the JSON carries numbers rather than strings.
 */
package com.melleto.gibikeapp.model.network.request;

import com.google.gson.annotations.SerializedName;

public final class TrackRequest {
    private final double longitude;
    private final double latitude;
    private final double height;
    private final double accuracy;
    private final double speed;
    private final double course;
    @SerializedName("read_datetime")
    private final long timestamp;

    /**
     * The parameter order matches the field order, with longitude before latitude.
     */
    public TrackRequest(double longitude, double latitude, double height, double accuracy,
                        double speed, double course, long timestamp) {
        this.longitude = longitude;
        this.latitude = latitude;
        this.height = height;
        this.accuracy = accuracy;
        this.speed = speed;
        this.course = course;
        this.timestamp = timestamp;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getHeight() {
        return height;
    }

    public double getAccuracy() {
        return accuracy;
    }

    public double getSpeed() {
        return speed;
    }

    public double getCourse() {
        return course;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
