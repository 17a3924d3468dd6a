/*
 * Declares the track point store contract, extending the base data source with a batch save of a
 * track's points and an insert that returns the new row's URI.
 */
package com.melleto.gibikeapp.model.data.trackpoint;

import android.net.Uri;

import com.melleto.gibikeapp.model.data.base.BaseDataSource;
import com.melleto.gibikeapp.model.entities.businessModels.track.TrackPoint;

import java.util.List;

public interface TrackPointDataSource extends BaseDataSource<TrackPoint> {
    void saveTrackPoints(String trackId,List<TrackPoint> list,UpdateDataCallback<List<TrackPoint>> callback);
    Uri insert(TrackPoint trackPoint);
}
