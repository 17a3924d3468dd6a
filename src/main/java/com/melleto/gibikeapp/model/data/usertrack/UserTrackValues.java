/*
 * Builds ContentValues rows for the user-track table, either from a local UserTrack or from a
 * UserTrackResponse. The entity version writes the track's statistics, flags, name, description
 * and api id. The response version writes only six statistic columns and marks the track finished.
 * Because a ContentResolver update changes only the columns present in its values, a response row
 * passed to UserTrackRepository.update leaves the track's name, dates and other columns as they
 * are.
 */
package com.melleto.gibikeapp.model.data.usertrack;

import android.content.ContentValues;

import com.melleto.gibikeapp.model.entities.businessModels.track.UserTrack;
import com.melleto.gibikeapp.model.entities.transactionEntities.UserTrackResponse;

public class UserTrackValues {

    public static ContentValues from(UserTrack userTrack){
        ContentValues cv = new ContentValues();
        cv.put(UserTrackPersistenceContract.UserTrackEntry.COLUMN_AVG_SPEED,userTrack.getAverageSpeed());
        cv.put(UserTrackPersistenceContract.UserTrackEntry.COLUMN_CREATION_DATE,userTrack.getCreatedOn());
        // The finished and synced flags are put as Boolean values.
        cv.put(UserTrackPersistenceContract.UserTrackEntry.COLUMN_IS_FINISHED,userTrack.isFinished());
        cv.put(UserTrackPersistenceContract.UserTrackEntry.COLUMN_IS_SYNCED,userTrack.isSynced());
        cv.put(UserTrackPersistenceContract.UserTrackEntry.COLUMN_MAX_ALTITUDE,userTrack.getMaxAltitude());
        cv.put(UserTrackPersistenceContract.UserTrackEntry.COLUMN_MAX_SPEED,userTrack.getMaxSpeed());
        cv.put(UserTrackPersistenceContract.UserTrackEntry.COLUMN_MIN_ALTITUDE,userTrack.getMinAltitude());
        cv.put(UserTrackPersistenceContract.UserTrackEntry.COLUMN_NAME,userTrack.getName());
        cv.put(UserTrackPersistenceContract.UserTrackEntry.COLUMN_ALTITUDE_LOSS,userTrack.getTotalAltitudeLoss());
        cv.put(UserTrackPersistenceContract.UserTrackEntry.COLUMN_TOTAL_DISTANCE,userTrack.getTotalDistance());
        cv.put(UserTrackPersistenceContract.UserTrackEntry.COLUMN_TOTAL_TIME,userTrack.getTotalTimeSeconds());
        cv.put(UserTrackPersistenceContract.UserTrackEntry.COLUMN_TRACK_DESCRIPTION,userTrack.getDescription());
        // A null api id is stored as "", which is the value the api id deletes in
        // UserTrackRepository would then have to match.
        cv.put(UserTrackPersistenceContract.UserTrackEntry.COLUMN_USER_TRACK_API_ID,userTrack.getApiId()==null?"":userTrack.getApiId());
        return cv;
    }

    public static ContentValues from(UserTrackResponse userTrackResponse){
        ContentValues cv = new ContentValues();
        cv.put(UserTrackPersistenceContract.UserTrackEntry.COLUMN_AVG_SPEED,userTrackResponse.getAvgSpeed());
        // The track is always marked finished here, whatever the response contains.
        cv.put(UserTrackPersistenceContract.UserTrackEntry.COLUMN_IS_FINISHED,true);
        // The response's max elevation is stored in the max altitude column.
        cv.put(UserTrackPersistenceContract.UserTrackEntry.COLUMN_MAX_ALTITUDE,userTrackResponse.getMaxElevation());
        cv.put(UserTrackPersistenceContract.UserTrackEntry.COLUMN_MAX_SPEED,userTrackResponse.getMaxSpeed());
        cv.put(UserTrackPersistenceContract.UserTrackEntry.COLUMN_TOTAL_DISTANCE,userTrackResponse.getTotalDistance());
        cv.put(UserTrackPersistenceContract.UserTrackEntry.COLUMN_TOTAL_TIME,userTrackResponse.getTotalTime());

        return cv;
    }



}
