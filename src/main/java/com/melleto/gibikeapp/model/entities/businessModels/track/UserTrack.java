/*
 * Records a ride as an insertion-ordered set of track points plus summary figures, and turns those
 * points into a finish request. Points arrive through addTrack or setPoints. summary() then walks
 * them once, writes distance, speed and altitude statistics into this object's own fields, and
 * caches the resulting FinishUserTrackRequest. Later calls return that cached object, so points
 * added after the first summary() call do not change it. Equality and hashing use only createdOn,
 * so two tracks created at the same instant are equal whatever their points.
 */
package com.melleto.gibikeapp.model.entities.businessModels.track;

import android.location.Location;

import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.model.network.request.FinishUserTrackRequest;

import java.util.LinkedHashSet;
import java.util.Set;

import static com.melleto.gibikeapp.application.util.Logger.LOGI;

public final class UserTrack {

    private final String TAG = Logger.makeLogTag(UserTrack.class.getSimpleName());

    /**
     * Cached result of summary(). It is null until the first call, and no shown method resets it.
     */
    private FinishUserTrackRequest summary;

    private long id;

    private String apiId;

    private String name;

    private String description;

    private long createdOn;

    private boolean isFinished;

    private boolean isSynced;

    private double totalDistance;

    private long totalTimeSeconds;

    private double averageSpeed;

    private double maxSpeed;

    private double minSpeed;

    private double minAltitude;

    private double maxAltitude;

    private double totalAltitudeGain;

    private double totalAltitudeLoss;

    /**
     * LinkedHashSet keeps insertion order, which summary() depends on because it sums distances
     * between consecutive points. A point the set considers equal to one already present is not
     * added.
     */
    private Set<TrackPoint> points = new LinkedHashSet<>();

    public UserTrack() {

    }

    public String getApiId() {
        return apiId;
    }

    public void setApiId(String apiId) {
        this.apiId = apiId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Replaces the set outright. The given set's iteration order then decides which points
     * summary() treats as consecutive when adding up distance.
     */
    public void setPoints(Set<TrackPoint> points) {
        this.points = points;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

    public boolean isFinished() {
        return isFinished;
    }

    public void setIsFinished(boolean isFinished) {
        this.isFinished = isFinished;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setIsSynced(boolean isSynced) {
        this.isSynced = isSynced;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public long getTotalTimeSeconds() {
        return totalTimeSeconds;
    }

    public void setTotalTimeSeconds(long totalTimeSeconds) {
        this.totalTimeSeconds = totalTimeSeconds;
    }

    public double getAverageSpeed() {
        return averageSpeed;
    }

    public void setAverageSpeed(double averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public double getMinSpeed() {
        return minSpeed;
    }

    public void setMinSpeed(double minSpeed) {
        this.minSpeed = minSpeed;
    }

    public double getMinAltitude() {
        return minAltitude;
    }

    public void setMinAltitude(double minAltitude) {
        this.minAltitude = minAltitude;
    }

    public double getMaxAltitude() {
        return maxAltitude;
    }

    /**
     * Returns the span between the highest and lowest altitude, not the accumulated climb. For
     * example, max 120 and min 80 give 40, even if the ride went up and down several times.
     */
    public double getClimbValue() {
        return maxAltitude - minAltitude;
    }

    public void setMaxAltitude(double maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public double getTotalAltitudeGain() {
        return totalAltitudeGain;
    }

    public void setTotalAltitudeGain(double totalAltitudeGain) {
        this.totalAltitudeGain = totalAltitudeGain;
    }

    public double getTotalAltitudeLoss() {
        return totalAltitudeLoss;
    }

    public void setTotalAltitudeLoss(double totalAltitudeLoss) {
        this.totalAltitudeLoss = totalAltitudeLoss;
    }

    /**
     * Returns false and leaves the set unchanged when an equal point is already present.
     */
    public boolean addTrack(TrackPoint trackPoint) {
        return points.add(trackPoint);
    }

    public Set<TrackPoint> getPoints() {
        return points;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserTrack userTrack = (UserTrack) o;

        // Only createdOn is compared, matching hashCode. Name, points and every statistic are
        // ignored.
        return createdOn == userTrack.createdOn;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit createdOn into an int by XOR of its high and low halves, so equal
        // tracks always hash alike.
        return (int) (createdOn ^ (createdOn >>> 32));
    }

    @Override
    public String toString() {
        // Appends every point, so the string grows with the length of the track.
        return "UserTrack{" +
                "name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", createdOn=" + createdOn +
                ", isFinished=" + isFinished +
                ", isSynced=" + isSynced +
                ", totalDistance=" + totalDistance +
                ", totalTimeSeconds=" + totalTimeSeconds +
                ", averageSpeed=" + averageSpeed +
                ", maxSpeed=" + maxSpeed +
                ", minSpeed=" + minSpeed +
                ", minAltitude=" + minAltitude +
                ", maxAltitude=" + maxAltitude +
                ", totalAltitudeGain=" + totalAltitudeGain +
                ", totalAltitudeLoss=" + totalAltitudeLoss +
                ", points=" + points +
                '}';
    }

    public FinishUserTrackRequest summary() {
        // The whole computation runs only on the first call. After that the cached request is
        // returned even if points or fields have changed.
        if (summary == null) {
            // Resets the aggregates so that each statistic starts from zero. minSpeed starts at
            // Double.MAX_VALUE so the first point's speed always replaces it.
            averageSpeed = maxSpeed = totalDistance = maxAltitude = minAltitude = 0d;
            minSpeed = Double.MAX_VALUE;
            double accumSpeed = 0d;
            TrackPoint currentPoint;
            double speed;
            double altitude;
            Location locationFrom = null;
            LOGI(TAG, "Summary");
            for (TrackPoint point : points) {
                currentPoint = point;
                // Negative speeds are clamped to 0. They still count toward the average and can
                // pull minSpeed down to 0.
                speed = currentPoint.getSpeed() < 0 ? 0f : currentPoint.getSpeed();
                altitude = currentPoint.getAltitude();
                accumSpeed += speed;
                if (speed > maxSpeed) maxSpeed = speed;
                if (speed < minSpeed) minSpeed = speed;
                // An altitude of 0 is treated as no reading. A zero never replaces a nonzero max,
                // while a max still at 0 is overwritten by the next point. For altitudes 0, 50,
                // 30, max goes 0, then 50, then stays 50.
                if ((altitude > maxAltitude && altitude != 0) || maxAltitude == 0)
                    maxAltitude = altitude;
                // Same rule for the minimum. With altitudes 0, 50, 30, min goes 0, then 50
                // (because min was still 0), then 30.
                if ((altitude < minAltitude && altitude != 0) || minAltitude == 0)
                    minAltitude = altitude;
                // Distance starts from the second point. Location.distanceTo gives meters between
                // this point and the previous one in set order.
                if (locationFrom != null) {
                    float distanceBetweenLastPoints = locationFrom.distanceTo(currentPoint.getLocation());
                    LOGI(TAG, "-------------");
                    LOGI(TAG, "Total distance = " + totalDistance + " + " + distanceBetweenLastPoints);
                    LOGI(TAG, "Between old point: ");
                    LOGI(TAG, locationFrom.toString());
                    LOGI(TAG, "and new point:");
                    LOGI(TAG, currentPoint.getLocation().toString());
                    totalDistance = totalDistance + distanceBetweenLastPoints;
                    LOGI(TAG, "Total distance = " + totalDistance);
                    LOGI(TAG, "-------------");
                }
                // This point becomes the start of the next segment.
                locationFrom = currentPoint.getLocation();
            }
            // Skipped for an empty set, which avoids a division by zero and leaves averageSpeed at
            // 0. The average is per point, not weighted by time: speeds 2, 4 and 9 give 5.
            if (points.size() > 0) {
                averageSpeed = accumSpeed / points.size();
                LOGI(TAG, "");
            }
            // When no duration was set, elapsed wall time since createdOn is used, treating
            // createdOn as epoch milliseconds. The result is written back into totalTimeSeconds.
            if (totalTimeSeconds == 0)
                totalTimeSeconds = (System.currentTimeMillis() - createdOn) / 1000;
            // With no points, minSpeed is still MAX_VALUE, so it is reported as 0.
            if (minSpeed == Double.MAX_VALUE) minSpeed = 0;
            // maxAltitude is the only altitude figure passed into the request. minAltitude and the
            // gain and loss fields are not included.
            FinishUserTrackRequest.FinishUserTrack finishUserTrack = new FinishUserTrackRequest.FinishUserTrack(averageSpeed, maxSpeed, minSpeed, totalTimeSeconds, totalDistance, maxAltitude);
            summary = new FinishUserTrackRequest(finishUserTrack);
        }

        return summary;
    }

}
