/*
 * Stores track points locally through the inherited content resolver, against
 * TrackPointEntry.CONTENT_URI. Inserts convert each TrackPoint with TrackPointValues.from, and
 * saveTrackPoints feeds a list through that same insert one point at a time. Updates address one
 * row through its id URI, while deletes select rows by the track API id column. The provider's
 * results are logged, not returned, except for the URI from insert(TrackPoint).
 */
package com.melleto.gibikeapp.model.data.trackpoint;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.base.BaseDataSource;
import com.melleto.gibikeapp.model.data.base.BaseLocalDataSource;
import com.melleto.gibikeapp.model.data.trackpoint.TrackPointPersistenceContract.TrackPointEntry;
import com.melleto.gibikeapp.model.entities.businessModels.track.TrackPoint;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.lang3.NotImplementedException;

@Singleton
public class TrackPointRepository extends BaseLocalDataSource implements TrackPointDataSource {

    private final String TAG = Logger.makeLogTag(TrackPointRepository.class.getSimpleName());

    @Inject
    public TrackPointRepository(Context context) {
        super(context);
    }

    @Override
    public void get(String id, BaseDataSource.LoadDataCallback<TrackPoint> callback) {
        throw new NotImplementedException("not implemented");
    }

    @Override
    public void getAll(BaseDataSource.LoadAllDataCallback<TrackPoint> callback) {
        throw new NotImplementedException("not implemented");
    }

    /**
     * The id is parsed as a long, so a non-numeric string throws NumberFormatException before the
     * provider is called. The row is chosen by the URI itself, which is why the selection is null.
     */
    @Override
    public void update(String id, ContentValues object, BaseDataSource.UpdateDataCallback<TrackPoint> callback) {
        Utils.checkNotNull(id);

        Uri uri = TrackPointEntry.buildUriWithId(Long.valueOf(id));
        int res = contentResolver.update(uri, object, null, null);

        Logger.LOGI(TAG, "TrackPoint updated locally with result " + res);

    }

    @Override
    public void delete(TrackPoint object, BaseDataSource.UpdateDataCallback<TrackPoint> callback) {
        Utils.checkNotNull(object);

        // Compares the entity's getId() as text against the track API id column.
        String selection = TrackPointEntry.COLUMN_USER_TRACK_API_ID + " LIKE ?";
        String[] selectionArgs = {String.valueOf(object.getId())};
        int res = contentResolver.delete(TrackPointEntry.CONTENT_URI,selection, selectionArgs);

        Logger.LOGI(TAG, "TrackPoint deleted with result: " + res);
    }

    /**
     * Removes every point whose track API id matches id, which clears a whole track's points in
     * one provider call.
     */
    @Override
    public void delete(String id, BaseDataSource.UpdateDataCallback<TrackPoint> callback) {
        String selection = TrackPointEntry.COLUMN_USER_TRACK_API_ID + " LIKE ?";
        String[] selectionArgs = {id};
        int res = contentResolver.delete(TrackPointEntry.CONTENT_URI,selection, selectionArgs);

        Logger.LOGI(TAG, "TrackPoint deleted with result: " + res);
    }

    /**
     * A null selection asks the provider to delete all track points.
     */
    @Override
    public void deleteAll() {
        int res = contentResolver.delete(TrackPointEntry.CONTENT_URI, null,null);
        Logger.LOGI(TAG, "TrackPoints deleted with result: " + res);
    }

    @Override
    public void insert(TrackPoint object, BaseDataSource.UpdateDataCallback<TrackPoint> callback) {
        Utils.checkNotNull(object);

        //Content values
        ContentValues contentValues = TrackPointValues.from(object);

        //Save track point locally
        Uri uri = contentResolver.insert(TrackPointEntry.CONTENT_URI, contentValues);
        Logger.LOGI(TAG, "TrackPoint inserted with Uri: " + uri);
    }

    @Override
    public Uri insert(TrackPoint object) {
        Utils.checkNotNull(object);
        //Content values
        ContentValues contentValues = TrackPointValues.from(object);
        Uri uri = contentResolver.insert(TrackPointEntry.CONTENT_URI, contentValues);

        Logger.LOGI(TAG, "TrackPoint inserted with Uri: " + uri);
        return uri;
    }

    /**
     * Inserts the points one at a time in list order, each as a separate provider call. If a call
     * throws partway through, the earlier points stay stored; an empty list inserts nothing.
     */
    @Override
    public void saveTrackPoints(String id, List<TrackPoint> list, BaseDataSource.UpdateDataCallback<List<TrackPoint>> callback) {
        Utils.checkNotNull(list);

        for(TrackPoint point : list) {
            insert(point,null);
        }
    }
}
