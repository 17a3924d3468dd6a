/*
 * Stores and looks up firmware rows through the inherited contentResolver at
 * FirmwareEntry.CONTENT_URI, using FirmwareValues to convert between Firmware objects and columns.
 * Updates and deletes pick rows by the API id column. getFirmwareForSerialId selects rows by
 * serial id instead and reports through a load callback. All calls run synchronously on the
 * calling thread.
 */
package com.melleto.gibikeapp.model.data.firmware;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.base.BaseDataSource;
import com.melleto.gibikeapp.model.data.base.BaseLocalDataSource;
import com.melleto.gibikeapp.model.entities.transactionEntities.Firmware;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.lang3.NotImplementedException;

@Singleton
public class FirmwareRepository extends BaseLocalDataSource implements FirmwareDataSource {
    private final String TAG = Logger.makeLogTag(FirmwareRepository.class);


    @Inject
    public FirmwareRepository(Context context) {
        super(context);
    }

    @Override
    public void get(String id, LoadDataCallback<Firmware> callback) {
        throw new NotImplementedException("not implemented");
    }

    @Override
    public void getAll(LoadAllDataCallback<Firmware> callback) {
        throw new NotImplementedException("not implemented");
    }

    @Override
    public void update(String id, ContentValues values, UpdateDataCallback<Firmware> callback) {

        Utils.checkNotNull(id);

        // Rows whose API id matches the bound argument receive the new values. The resolver
        // returns the number of changed rows, which is logged.
        String selection = FirmwarePersistenceContract.FirmwareEntry.COLUMN_FIRMWARE_API_ID + " LIKE ?";

        String[] selectionArgs = {id};

        int res = contentResolver.update(FirmwarePersistenceContract.FirmwareEntry.CONTENT_URI, values, selection, selectionArgs);

        Logger.LOGI(TAG,"Firmware updated with result: "+res);

    }

    @Override
    public void delete(Firmware object, UpdateDataCallback<Firmware> callback) {
        Utils.checkNotNull(object);

        String selection = FirmwarePersistenceContract.FirmwareEntry.COLUMN_FIRMWARE_API_ID + " LIKE ?";

        String[] selectionArgs = {object.getId()};

        int res = contentResolver.delete(FirmwarePersistenceContract.FirmwareEntry.CONTENT_URI, selection, selectionArgs);

        Logger.LOGI(TAG, "Firmware deleted with result: " + res);
    }

    @Override
    public void delete(String id, UpdateDataCallback<Firmware> callback) {
        // Runs the same delete as the entity overload, keyed by the raw id string, but without the
        // null check.
        String selection = FirmwarePersistenceContract.FirmwareEntry.COLUMN_FIRMWARE_API_ID + " LIKE ?";

        String[] selectionArgs = {id};

        int res = contentResolver.delete(FirmwarePersistenceContract.FirmwareEntry.CONTENT_URI, selection, selectionArgs);

        Logger.LOGI(TAG, "Firmware deleted with result: " + res);
    }

    @Override
    public void deleteAll() {

    }

    @Override
    public void insert(Firmware firmwareResponse, BaseDataSource.UpdateDataCallback<Firmware> updateDataCallback) {
        Utils.checkNotNull(firmwareResponse);
        // The row is stored with an empty serial id, so getFirmwareForSerialId with a real serial
        // will not find it; use insertWithSerialId for rows that must be looked up by serial.
        ContentValues values = FirmwareValues.from(firmwareResponse,"");

        Uri uri = contentResolver.insert(FirmwarePersistenceContract.FirmwareEntry.CONTENT_URI, values);

        Logger.LOGI(TAG, "Firmware inserted with Uri" + uri);

    }

    @Override
    public void getFirmwareForSerialId(String serialId, BaseDataSource.LoadDataCallback<Firmware> callback) {


        // A null projection asks for every column, which FirmwareValues.from(Cursor) needs because
        // it reads the data, date and API id columns by name. Rows match only when their serial id
        // is exactly equal to the argument.
        Cursor cursor = contentResolver.query(FirmwarePersistenceContract.FirmwareEntry.CONTENT_URI,
                null,FirmwarePersistenceContract.FirmwareEntry.COLUMN_SERIAL_ID + " = ?",
                new String[]{serialId}, null);

        // When several rows share the serial, only the first row the provider returns is used.
        // Each lookup calls exactly one of onDataLoaded or onDataNotAvailable.
        if(cursor != null && cursor.getCount() > 0){
            Firmware firmware;
            try {
                cursor.moveToFirst();
                firmware = FirmwareValues.from(cursor);
            } finally {
                // The cursor is closed before the callback runs, so the Firmware is fully read
                // first. The finally block also releases the cursor if reading throws.
                cursor.close();
            }
            callback.onDataLoaded(firmware);
        }else {
            if (cursor != null) {
                cursor.close();
            }
            callback.onDataNotAvailable();
        }

    }

    @Override
    public void insertWithSerialId(Firmware object, String serialId, UpdateDataCallback<Firmware> callback) {
        Utils.checkNotNull(object);
        ContentValues values = FirmwareValues.from(object,serialId);

        Uri uri = contentResolver.insert(FirmwarePersistenceContract.FirmwareEntry.CONTENT_URI, values);

        Logger.LOGI(TAG, "Firmware inserted with Uri" + uri);

        // The caller gets back the object it passed in, not a row re-read from storage.
        callback.onDataUpdated(object);
    }
}
