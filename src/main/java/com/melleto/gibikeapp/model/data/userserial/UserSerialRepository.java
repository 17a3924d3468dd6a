/*
 * Reads and writes user serial rows through the inherited ContentResolver, using UserSerialValues
 * to convert between UserSerial objects and ContentValues or cursor rows. Every lookup queries a
 * user_serial_with_firmware Uri built from a user id and a serial id; an empty serial id stands
 * for all of that user's rows. Updates address rows by API id or by local row id, then notify
 * observers of the user_serial_with_firmware path. Deletes address rows by API id. Loaded data
 * goes to the LoadDataCallback, while writes only log the count or Uri the resolver returns.
 */
package com.melleto.gibikeapp.model.data.userserial;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.model.data.base.BaseLocalDataSource;
import com.melleto.gibikeapp.model.data.userserial.UserSerialPersistenceContract.UserSerialEntry;
import com.melleto.gibikeapp.model.entities.businessModels.serial.UserSerial;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import static com.melleto.gibikeapp.application.util.Logger.LOGI;
import static com.melleto.gibikeapp.application.util.Utils.checkNotNull;
import static com.melleto.gibikeapp.model.data.userserial.UserSerialPersistenceContract.PATH_USER_SERIAL_FIRMWARE;
import static com.melleto.gibikeapp.model.data.userserial.UserSerialPersistenceContract.UserSerialEntry.COLUMN_GIBIKE_ID;
import static com.melleto.gibikeapp.model.data.userserial.UserSerialPersistenceContract.UserSerialEntry.COLUMN_ID;
import static com.melleto.gibikeapp.model.data.userserial.UserSerialPersistenceContract.UserSerialEntry.COLUMN_SERIAL_ID;
import static com.melleto.gibikeapp.model.data.userserial.UserSerialPersistenceContract.UserSerialEntry.COLUMN_TYPE;
import static com.melleto.gibikeapp.model.data.userserial.UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_SERIAL_ID;
import static com.melleto.gibikeapp.model.data.userserial.UserSerialPersistenceContract.UserSerialEntry.CONTENT_URI;
import static com.melleto.gibikeapp.model.data.userserial.UserSerialPersistenceContract.UserSerialEntry.buildUriWithId;
import static com.melleto.gibikeapp.model.data.userserial.UserSerialPersistenceContract.UserSerialEntry.buildUriWithUserSerialApiId;

public class UserSerialRepository extends BaseLocalDataSource implements UserSerialDataSource, Serializable {

    private final String TAG = Logger.makeLogTag(UserSerialRepository.class.getSimpleName());

    @Inject
    public UserSerialRepository(Context context) {
        super(context);
    }

    @Override
    public void get(String id, LoadDataCallback<UserSerial> callback) {

    }

    @Override
    public void getAll(LoadAllDataCallback<UserSerial> callback) {

    }

    @Override
    public void update(String id, ContentValues values, UpdateDataCallback<UserSerial> callback) {
        checkNotNull(id);
        // The API id is both the Uri's last segment and the LIKE argument; how the provider
        // combines the two is up to it.
        String selection = COLUMN_USER_SERIAL_ID + " LIKE ? ";
        String[] selectionArgs = {id};
        Uri uri = buildUriWithUserSerialApiId(id);
        int res = contentResolver.update(uri, values, selection, selectionArgs);
        LOGI(TAG, "Bike Profile updated locally with result " + res);

        // Lookups read through the user_serial_with_firmware path, not the Uri just updated.
        // Observers of that path are therefore notified explicitly so they reload.
        Uri userSerialUri = UserSerialEntry.CONTENT_URI.buildUpon().appendPath(PATH_USER_SERIAL_FIRMWARE).build();
        context.getContentResolver().notifyChange(userSerialUri, null);
    }

    @Override
    public void updateWithRowId(long rowId, ContentValues values, UpdateDataCallback<UserSerial> callback) {
        // _id is compared as text: rowId 7 becomes the argument "7", and the Uri becomes
        // .../user_serial/7.
        String selection = COLUMN_ID + " LIKE ? ";
        String[] selectionArgs = {String.valueOf(rowId)};
        Uri uri = buildUriWithId(rowId);
        int res = contentResolver.update(uri, values, selection, selectionArgs);
        LOGI(TAG, "Bike Profile updated locally with rowId with result " + res);

        // Same notification as update, so row-id updates refresh the same observers.
        Uri userSerialUri = UserSerialEntry.CONTENT_URI.buildUpon().appendPath(PATH_USER_SERIAL_FIRMWARE).build();
        context.getContentResolver().notifyChange(userSerialUri, null);
    }

    @Override
    public void delete(UserSerial object, UpdateDataCallback<UserSerial> callback) {
        checkNotNull(object);
        String selection = COLUMN_USER_SERIAL_ID + " LIKE ? ";
        String[] selectionArgs = {object.getId()};
        // Deletes by API id with the same Uri-plus-selection pairing that update uses.
        Uri uri =UserSerialEntry.buildUriWithUserSerialApiId(object.getId());
        int res = contentResolver.delete(uri, selection, selectionArgs);
        LOGI(TAG, "UserSerial deleted with result: " + res);
    }

    @Override
    public void delete(String id, UpdateDataCallback<UserSerial> callback) {
        String selection = COLUMN_USER_SERIAL_ID + " LIKE ? ";
        String[] selectionArgs = {id};
        Uri uri =UserSerialEntry.buildUriWithUserSerialApiId(id);
        int res = contentResolver.delete(uri, selection, selectionArgs);
        LOGI(TAG, "UserSerial deleted with result: " + res);
    }

    @Override
    public void deleteAll() {

    }

    @Override
    public void insert(UserSerial object, UpdateDataCallback<UserSerial> callback) {
        checkNotNull(object);
        // UserSerialValues.from(object) builds the row; the returned Uri is only logged.
        ContentValues values = UserSerialValues.from(object);
        Uri uri = contentResolver.insert(CONTENT_URI, values);
        LOGI(TAG, "Bike inserted with Uri: " + uri);
    }

    @Override
    public void getAllForUser(String userId, LoadDataCallback<List<UserSerial>> callback) {
        // The empty serial id asks for every serial belonging to userId.
        Uri uri = UserSerialEntry.buildUriWithUserIdAndSerialId(userId,"");
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        List<UserSerial> resultList = new ArrayList<>();
        // A fresh cursor sits before the first row, so moveToNext visits each row once, and every
        // row becomes one UserSerial in cursor order.
        while (cursor.moveToNext()) {
            UserSerial userSerial = UserSerialValues.from(cursor);
            resultList.add(userSerial);
        }
        // The cursor is closed before the callback runs. The callback always gets a list, which is
        // empty when the user has no rows.
        cursor.close();
        callback.onDataLoaded(resultList);
    }

    @Override
    public void getForSerialIdAndUserId(String serialId, String userId , LoadDataCallback<UserSerial> callback){
        Uri uri = UserSerialEntry.buildUriWithUserIdAndSerialId(userId, serialId);
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        // Only the first row is used. A null cursor or zero rows leads to onDataNotAvailable
        // instead of onDataLoaded.
        if(cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            UserSerial userSerial = UserSerialValues.from(cursor);
            callback.onDataLoaded(userSerial);
        }
        else {
            callback.onDataNotAvailable();
        }
        // Closed on both paths, after the callback has run.
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public String getSerialNumberForUserIdAndUUID(String uuid , String userId) {
        // Stays empty when the query returns nothing or no row's UUID matches.
        String serial = "";
        Uri uri = UserSerialEntry.buildUriWithUserIdAndSerialId(userId,"");
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                // Hyphens are stripped from the stored id_gibike and the comparison ignores case.
                // The uuid argument itself is not stripped, so it must arrive without hyphens:
                // stored "AB12-CD34" matches "ab12cd34" but not "ab12-cd34".
                String cleanUuid= cursor.getString(cursor.getColumnIndex(COLUMN_GIBIKE_ID)).replace("-", "");
                if (cleanUuid.equalsIgnoreCase(uuid)) {
                    serial = cursor.getString(cursor.getColumnIndex(COLUMN_SERIAL_ID));
                    // Stops at the first matching row, so if several rows share a UUID, the
                    // earliest in cursor order wins.
                    break;
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        LOGI(TAG, "serial: " + serial);
        return serial;
    }

    @Override
    public boolean checkOwnership(String userId, String serial){
        // Queries with both ids, so only rows for this user and this serial come back.
        Uri uri = UserSerialEntry.buildUriWithUserIdAndSerialId(userId, serial);
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        // No cursor or no rows means the user has no record for this serial, which counts as not
        // owning it.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }
        cursor.moveToFirst();
        // Only the first row's type is examined. The user owns the serial when that type equals
        // the OWNER type name; any other type returns false.
        String type = cursor.getString(cursor.getColumnIndex(COLUMN_TYPE));
        cursor.close();
        return type.equals(UserSerial.Type.OWNER.getTypeName());
    }
}
