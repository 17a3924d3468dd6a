/*
 * Adds user-specific operations to the generic data source contract: a synchronous lookup by user
 * id, an insert that returns a Uri, an update by row id, a change broadcast and a local existence
 * check.
 */
package com.melleto.gibikeapp.model.data.user;

import android.content.ContentValues;
import android.net.Uri;

import com.melleto.gibikeapp.model.data.base.BaseDataSource;
import com.melleto.gibikeapp.model.entities.businessModels.serial.UserSerial;
import com.melleto.gibikeapp.model.entities.businessModels.user.User;

public interface UserDataSource extends BaseDataSource<User> {
    User get(String userId);
    Uri insertAndReturnUri(User user, UpdateDataCallback<User> callback);
    void updateWithRowId(long rowId, ContentValues values, UpdateDataCallback<UserSerial> callback);

    void notifyDataChanged();

    boolean userExistsLocally(String userId);
}
