/*
 * Adds to the shared data-source operations for user serials: per-user lookups, a UUID-to-serial
 * lookup, an ownership check, and an update addressed by local row id instead of API id.
 */
package com.melleto.gibikeapp.model.data.userserial;

import android.content.ContentValues;

import com.melleto.gibikeapp.model.data.base.BaseDataSource;
import com.melleto.gibikeapp.model.entities.businessModels.serial.UserSerial;

import java.util.List;

public interface UserSerialDataSource extends BaseDataSource<UserSerial> {
    void getAllForUser(String userId, LoadDataCallback<List<UserSerial>> callback);
    void getForSerialIdAndUserId(String serialId, String userId, LoadDataCallback<UserSerial> callback);
    String getSerialNumberForUserIdAndUUID(String uuid, String userId);
    boolean checkOwnership(String userId, String serial);
    void updateWithRowId(long rowId, ContentValues values, UpdateDataCallback<UserSerial> callback);
}
