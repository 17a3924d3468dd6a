/*
 * Sends a batch of location samples as a "points" array, ordered by reading time before they are
 * stored. Each point keeps its coordinates and motion values as strings, and its time as a double
 * sent under "read_datetime".
 */
package com.melleto.gibikeapp.model.network.request;

import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.Comparator;

public final class TrackPointRequest {
    @SerializedName("points")
    private final TrackPoint[] trackPoints;

    public TrackPointRequest(TrackPoint... trackPoints) {
        // Sorts the caller's array in place, so an array passed directly, rather than as separate
        // arguments, is reordered for the caller too. Points with equal times keep their input
        // order because Arrays.sort on objects is stable. For example, times 5, 2, 5 become 2, 5,
        // 5, with the two 5s in their original order.
        Arrays.sort(trackPoints, new Comparator<TrackPoint>() {
            @Override
            public int compare(TrackPoint trackPoint, TrackPoint t1) {
                // Subtracting the times and casting to int would truncate a 0.4 gap to 0 and call
                // those points equal; the explicit comparisons return 1, -1 or 0 instead.
                return trackPoint.datetime > t1.datetime ? 1 : trackPoint.datetime < t1.datetime ? -1 : 0;
            }
        });
        this.trackPoints = trackPoints;
    }

    public static final class TrackPoint {
        private final String longitude;
        private final String latitude;
        private final String height;
        private final String accuracy;
        private final String speed;
        private final String course;
        @SerializedName("read_datetime")
        private final double datetime;

        public TrackPoint(String longitude, String latitude, String height, String accuracy, String speed, String course, double datetime) {
            this.longitude = longitude;
            this.latitude = latitude;
            this.height = height;
            this.accuracy = accuracy;
            this.speed = speed;
            this.course = course;
            this.datetime = datetime;
        }

        public String getLongitude() {
            return longitude;
        }

        public String getLatitude() {
            return latitude;
        }

        public String getHeight() {
            return height;
        }

        public String getAccuracy() {
            return accuracy;
        }

        public String getSpeed() {
            return speed;
        }

        public String getCourse() {
            return course;
        }

        public double getDatetime() {
            return datetime;
        }

        /**
         * Quotes every value, including the numeric datetime; the result is separate from the JSON
         * that Gson builds.
         */
        @Override
        public String toString() {
            return "TrackPoint{" +
                    "longitude='" + longitude + '\'' +
                    ", latitude='" + latitude + '\'' +
                    ", height='" + height + '\'' +
                    ", accuracy='" + accuracy + '\'' +
                    ", speed='" + speed + '\'' +
                    ", course='" + course + '\'' +
                    ", datetime='" + datetime + '\'' +
                    '}';
        }
    }
}
