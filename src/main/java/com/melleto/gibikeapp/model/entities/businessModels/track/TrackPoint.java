/*
 * Holds one recorded fix of a user's track as mutable numeric fields plus the Android Location it
 * may have come from, and is tied for life to the UserTrack given at construction. Setters may
 * fill it in any order. The accuracy getters read from the Location, while equals and hashCode
 * look only at timestamp, lat and lon, so id, sync state and the other readings never change set
 * membership.
 */
package com.melleto.gibikeapp.model.entities.businessModels.track;

import android.location.Location;

/**
 * One recorded fix of a track. Equality and hash use the timestamp and the coordinates, so the
 * same fix added twice is kept once in a set, while points read back from the database, whose id
 * is not set, stay distinct.
 */
public final class TrackPoint {

    /**
     * Final and set only by the constructor, so a point cannot move to another track; the
     * constructor does not check it for null.
     */
    private final UserTrack track;

    /**
     * The local row id of the point, 0 until it is stored.
     */
    private long id;

    private double altitude;

    /**
     * The course (bearing) in degrees.
     */
    private double course;

    private double lat;

    private double lon;

    private double speed;

    /**
     * Epoch milliseconds.
     */
    private double timestamp;

    /**
     * Starts false, and setIsSynced is the only way to change it.
     */
    private boolean isSynced;

    /**
     * Null until setLocation is called; it takes no part in equals, hashCode or toString.
     */
    private Location location;

    public TrackPoint(UserTrack track) {
        this.track = track;
    }

    public UserTrack getTrack() {
        return track;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public double getCourse() {
        return course;
    }

    public void setCourse(double course) {
        this.course = course;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public double getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(double timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setIsSynced(boolean isSynced) {
        this.isSynced = isSynced;
    }

    /**
     * The accuracy of the fix in metres, taken from its Location. 0 when there is no Location or
     * it has no accuracy, as for points read back from the database.
     */
    public double getHorizontalAccuracy() {
        // The float accuracy widens to a double, so 12.5f is returned as 12.5.
        return location != null && location.hasAccuracy() ? location.getAccuracy() : 0;
    }

    /**
     * Always 0: Location reports no vertical accuracy on the API levels this app targets.
     */
    public double getVerticalAccuracy() {
        return 0;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TrackPoint that = (TrackPoint) o;

        // Double.compare is used instead of == so that two NaN values count as equal and 0.0 and
        // -0.0 do not, which matches the bit-based hash below.
        return Double.compare(that.timestamp, timestamp) == 0
                && Double.compare(that.lat, lat) == 0
                && Double.compare(that.lon, lon) == 0;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        // Each 64-bit pattern is folded into 32 bits by XORing its high half into its low half,
        // then the three are combined in the order timestamp, lat, lon with multiplier 31; a field
        // added to equals must be added here too.
        temp = Double.doubleToLongBits(timestamp);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(lat);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(lon);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public String toString() {
        // Leaves out the track and the Location.
        return "TrackPoint{" +
                "id=" + id +
                ", lat=" + lat +
                ", lon=" + lon +
                ", altitude=" + altitude +
                ", speed=" + speed +
                ", course=" + course +
                ", timestamp=" + timestamp +
                ", isSynced=" + isSynced +
                '}';
    }

}
