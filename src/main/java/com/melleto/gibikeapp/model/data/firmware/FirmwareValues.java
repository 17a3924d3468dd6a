/*
 * Converts firmware between the entity and the firmware table. One method builds ContentValues for
 * an insert; the other rebuilds a Firmware from the current cursor row.
 */
package com.melleto.gibikeapp.model.data.firmware;

import android.content.ContentValues;
import android.database.Cursor;

import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.entities.transactionEntities.Firmware;

public class FirmwareValues {
    public static ContentValues from(Firmware firmwareResponse, String serialId) {
        // The data column stores whatever Utils.buildFirmwareFromDataUri returns for the entity's
        // data, not the raw value.
        String firmware = Utils.buildFirmwareFromDataUri(firmwareResponse.getData());

        ContentValues values = new ContentValues();
        values.put(FirmwarePersistenceContract.FirmwareEntry.COLUMN_CREATION_DATE,
                firmwareResponse.getCreated_on());
        values.put(FirmwarePersistenceContract.FirmwareEntry.COLUMN_DATA,
               firmware);
        values.put(FirmwarePersistenceContract.FirmwareEntry.COLUMN_FIRMWARE_API_ID,
                firmwareResponse.getId());

        // The serialId is stored as given; FirmwareRepository.insert passes an empty string here.
        values.put(FirmwarePersistenceContract.FirmwareEntry.COLUMN_SERIAL_ID, serialId);

        values.put(FirmwarePersistenceContract.FirmwareEntry.COLUMN_UPDATE_DATE,firmwareResponse.getUpdated_on());

        values.put(FirmwarePersistenceContract.FirmwareEntry.COLUMN_FIRMWARE_API_ID, firmwareResponse.getId());
        return values;
    }

    /**
     * Reads the row the cursor is currently positioned on, so the caller must move the cursor
     * first. Returns null for a null cursor. Constructor arguments that are not stored in the
     * table are filled with fixed values.
     */
    public static Firmware from(Cursor cursor){

        return  cursor!=null ? new Firmware(cursor.getString(cursor.getColumnIndex(FirmwarePersistenceContract.FirmwareEntry.COLUMN_DATA)), "", 0L,
                cursor.getLong(cursor.getColumnIndex(FirmwarePersistenceContract.FirmwareEntry.COLUMN_CREATION_DATE)),
                cursor.getLong(cursor.getColumnIndex(FirmwarePersistenceContract.FirmwareEntry.COLUMN_UPDATE_DATE)),
                null,
                cursor.getString(cursor.getColumnIndex(FirmwarePersistenceContract.FirmwareEntry.COLUMN_FIRMWARE_API_ID)))
                : null;
    }


}
