/*
 * Stores UserTrack records locally through the contentResolver inherited from BaseLocalDataSource,
 * always against UserTrackEntry.CONTENT_URI or a Uri derived from it. Inserts map the entity
 * through UserTrackValues. Update addresses one row by its numeric id in the Uri, while deletes
 * select rows by the api id column. Each call runs synchronously and reports the affected row
 * count or the new Uri through the log.
 */
package com.melleto.gibikeapp.model.data.usertrack;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.base.BaseLocalDataSource;
import com.melleto.gibikeapp.model.entities.businessModels.track.UserTrack;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Singleton scope lets the injector share one instance within its component.
 */
@Singleton
public class UserTrackRepository extends BaseLocalDataSource implements UserTrackDataSource {

    private final String TAG = Logger.makeLogTag(UserTrackRepository.class.getSimpleName());

    /**
     * The Context goes to BaseLocalDataSource, which provides the contentResolver used by every
     * method here.
     */
    @Inject
    public UserTrackRepository(Context context) {
        super(context);
    }

    @Override
    public void get(String id, LoadDataCallback<UserTrack> callback) {

    }

    @Override
    public void getAll(LoadAllDataCallback<UserTrack> callback) {

    }


    @Override
    public void update(String id, ContentValues values, UpdateDataCallback<UserTrack> updateDataCallback) {

        Utils.checkNotNull(id);

        Uri uri = UserTrackPersistenceContract.UserTrackEntry.buildUriWithId(Long.valueOf(id));
        int res = contentResolver.update(uri,values,null,null);

        Logger.LOGI(TAG,"UserTrack updated locally with result "+ res);

    }

    @Override
    public void delete(UserTrack object, UpdateDataCallback<UserTrack> updateDataCallback) {

        Utils.checkNotNull(object);

        // LIKE with no wildcards in the argument matches the api id text exactly, but a % or _
        // inside an id would act as a wildcard.
        String selection = UserTrackPersistenceContract.UserTrackEntry.COLUMN_USER_TRACK_API_ID + " LIKE ?";
        String[] selectionArgs = { String.valueOf(object.getApiId())};
        int res = contentResolver.delete(UserTrackPersistenceContract.UserTrackEntry.CONTENT_URI,selection,selectionArgs);

        Logger.LOGI(TAG,"UserTrack deleted with result: " + res);

    }

    @Override
    public void delete(String id, UpdateDataCallback<UserTrack> updateDataCallback) {

        // The id is used as is and is matched against the api id column, not against the row id
        // that update uses.
        String selection = UserTrackPersistenceContract.UserTrackEntry.COLUMN_USER_TRACK_API_ID + " LIKE ?";
        String[] selectionArgs = { id};
        int res = contentResolver.delete(UserTrackPersistenceContract.UserTrackEntry.CONTENT_URI,selection,selectionArgs);

        Logger.LOGI(TAG,"UserTrack deleted with result: " + res);

    }

    @Override
    public void deleteAll() {

        // A null selection reaches every row behind CONTENT_URI.
        int res = contentResolver.delete(UserTrackPersistenceContract.UserTrackEntry.CONTENT_URI,null,null);

        Logger.LOGI(TAG,"UserTracks deleted with result: " + res);

    }

    @Override
    public void insert(UserTrack object, UpdateDataCallback<UserTrack> updateDataCallback) {

        Utils.checkNotNull(object);
        ContentValues values = UserTrackValues.from(object);
        // The returned Uri comes from the provider and identifies the new row.
        Uri uri = contentResolver.insert(UserTrackPersistenceContract.UserTrackEntry.CONTENT_URI,values);
        Logger.LOGI(TAG,"UserTrack inserted locally with uri "+ uri);

    }

    /**
     *
     * @param object the object to insert
     * @return the inserted Uri
     */
    @Override
    public Uri insert(UserTrack object) {

        // Same steps as the callback-based insert, but it returns the provider's Uri to the
        // caller.
        Utils.checkNotNull(object);
        ContentValues values = UserTrackValues.from(object);
        Uri uri = contentResolver.insert(UserTrackPersistenceContract.UserTrackEntry.CONTENT_URI,values);
        Logger.LOGI(TAG,"UserTrack inserted locally with uri "+ uri);
        return uri;

    }
}
