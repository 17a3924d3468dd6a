/*
 * Data-source contract for UserTrack records. On top of BaseDataSource it adds an insert that
 * returns the new row's Uri.
 */
package com.melleto.gibikeapp.model.data.usertrack;

import android.net.Uri;

import com.melleto.gibikeapp.model.data.base.BaseDataSource;
import com.melleto.gibikeapp.model.entities.businessModels.track.UserTrack;

public interface UserTrackDataSource extends BaseDataSource<UserTrack> {

    Uri insert(UserTrack object);

}
