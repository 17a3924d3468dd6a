/*
 * Converts a TrackPoint into ContentValues keyed by the TrackPointEntry column names, for the
 * repository's inserts.
 */
package com.melleto.gibikeapp.model.data.trackpoint;

import android.content.ContentValues;

import com.melleto.gibikeapp.model.entities.businessModels.track.TrackPoint;

public class TrackPointValues {
    /**
     * Fills the nine measurement and sync columns from the point itself, and the two track link
     * columns from its track. _ID is left out so that the provider assigns it. A null trackPoint
     * throws NullPointerException at the first getter.
     */
    public static ContentValues from(TrackPoint trackPoint) {
        ContentValues result = new ContentValues();

        result.put(TrackPointPersistenceContract.TrackPointEntry.COLUMN_ALTITUDE,trackPoint.getAltitude());
        // getCourse supplies the course column.
        result.put(TrackPointPersistenceContract.TrackPointEntry.COLUMN_COURSE,trackPoint.getCourse());
        result.put(TrackPointPersistenceContract.TrackPointEntry.COLUMN_HORIZONTAL_ACCURACY,trackPoint.getHorizontalAccuracy());
        result.put(TrackPointPersistenceContract.TrackPointEntry.COLUMN_IS_SYNCED,trackPoint.isSynced());
        result.put(TrackPointPersistenceContract.TrackPointEntry.COLUMN_LATITUDE,trackPoint.getLat());
        result.put(TrackPointPersistenceContract.TrackPointEntry.COLUMN_LONGITUDE,trackPoint.getLon());
        result.put(TrackPointPersistenceContract.TrackPointEntry.COLUMN_SPEED,trackPoint.getSpeed());
        result.put(TrackPointPersistenceContract.TrackPointEntry.COLUMN_TIMESTAMP,trackPoint.getTimestamp());
        result.put(TrackPointPersistenceContract.TrackPointEntry.COLUMN_VERTICAL_ACCURACY,trackPoint.getVerticalAccuracy());
        // getTrack() must not return null, or this line throws NullPointerException. The track
        // supplies both its local id and its API id.
        result.put(TrackPointPersistenceContract.TrackPointEntry.COLUMN_USER_TRACK_ID,trackPoint.getTrack().getId());
        result.put(TrackPointPersistenceContract.TrackPointEntry.COLUMN_USER_TRACK_API_ID,trackPoint.getTrack().getApiId());

        return result;
    }
}
