/*
 * Converts between a UserSerial (with its nested Serial) and one row of the user-serial table, in
 * both directions, keyed by the column names in UserSerialPersistenceContract.UserSerialEntry.
 * from(UserSerial) flattens the entity and its Serial into ContentValues for a write, and fills
 * some columns with fixed values instead of entity data. from(Cursor) reads the cursor's current
 * row back into a new UserSerial, with a stub User and a rebuilt Serial. Nulls in the optional
 * string fields are written as "", so after a round trip these fields hold "" rather than null.
 */
package com.melleto.gibikeapp.model.data.userserial;

import android.content.ContentValues;
import android.database.Cursor;

import com.melleto.gibikeapp.model.entities.businessModels.serial.Serial;
import com.melleto.gibikeapp.model.entities.businessModels.serial.UserSerial;
import com.melleto.gibikeapp.model.entities.businessModels.user.User;

public class UserSerialValues {

    /**
     * Builds the values for one row. getSerial() and getType() are dereferenced, so both must be
     * non-null. The boolean needsUpdate is stored as 1 or 0 so that from(Cursor) can read it back
     * with an == 1 test.
     */
    public static ContentValues from(UserSerial serialUser){
        Serial serial = serialUser.getSerial();
        ContentValues cv = new ContentValues();
        cv.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_ACTIVATION,serial.activationDate);
        cv.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_MODEL,serial.model);
        cv.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_NUMBER,serial.number);
        cv.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_SERIAL_ID,serial.id);
        // The firmware id, gibike id, device address and avatar columns get "" in place of null.
        cv.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_FIRMWARE_ID,serial.firmwareId==null?"":serial.firmwareId);
        cv.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_GIBIKE_ID,serial.gibikeId==null?"":serial.gibikeId);
        cv.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_DEVICE_ADDRESS,serial.deviceAddress==null?"":serial.deviceAddress);
        cv.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_TYPE,serialUser.getType().getTypeName());
        cv.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_TYPE_NAME,serialUser.getTypeName());
        cv.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_NICKNAME,serialUser.getNickname());
        cv.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_SERIAL_ID,serialUser.getId());
        cv.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_ID,serialUser.getUserId());
        cv.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_PROFILE,serialUser.getAvatar()==null?"":serialUser.getAvatar());
        cv.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_OWNER,serialUser.getOwner());
        cv.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_UPDATED_ON,serialUser.getUpdated());
        // The shared user name, shared user serial id and last firmware operation columns are
        // cleared to "" on every write, whatever the entity holds. Synced is always written as 1,
        // so a row built here reads back as synced.
        cv.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_NAME_SHARED,"");
        cv.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_SERIAL_ID_SHARED,"");
        cv.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_SYNCED,1);
        cv.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_LAST_FIRMWARE_OPERATION,"");
        cv.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_EXPIRATION_DATE,serialUser.getExpirationDate());
        cv.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_NEEDS_UPDATE,serialUser.isNeedsUpdate() ? 1 : 0);
        return cv;
    }

    /**
     * Reads from whatever row the cursor is on, so the caller must have moved it to a valid
     * position first. Every column named here must be in the cursor's projection, because
     * getColumnIndex returns -1 for an absent column.
     */
    public static UserSerial from(Cursor cursor){
        UserSerial userSerial = new UserSerial();
        userSerial.setAvatar(cursor.getString(cursor.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_PROFILE)));
        userSerial.setExpirationDate(cursor.getLong(cursor.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_EXPIRATION_DATE)));
        userSerial.setId(cursor.getString(cursor.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_SERIAL_ID)));
        userSerial.setNickname(cursor.getString(cursor.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_NICKNAME)));
        userSerial.setOwner(cursor.getString(cursor.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_OWNER)));
        // Only a stored 1 counts as true, so any other integer reads as not synced. The same test
        // is used for needsUpdate below.
        userSerial.setSynced(cursor.getInt(cursor.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_SYNCED)) == 1);
        // COLUMN_ID is not among the columns from(UserSerial) writes, so this row id is whatever
        // the table holds for the row.
        userSerial.setRowId(cursor.getInt(cursor.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_ID)));
        userSerial.setLastFirmwareOperation(cursor.getString(cursor.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_LAST_FIRMWARE_OPERATION)));
        userSerial.setNeedsUpdate(cursor.getInt(cursor.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_NEEDS_UPDATE)) == 1);
        String type = cursor.getString(cursor.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_TYPE));
        // The stored text is matched against the type names that from(UserSerial) writes. A value
        // that matches neither OWNER nor SHARED leaves the type as it was when UserSerial was
        // constructed.
        if(type.equals(UserSerial.Type.OWNER.getTypeName())){
            userSerial.setType(UserSerial.Type.OWNER);
        }else if (type.equals(UserSerial.Type.SHARED.getTypeName())){
            userSerial.setType(UserSerial.Type.SHARED);
        }
        userSerial.setTypeName(cursor.getString(cursor.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_TYPE_NAME)));
        userSerial.setUpdated(cursor.getLong(cursor.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_UPDATED_ON)));
        // Only the user id is restored. The User is a new object with nothing else set by this
        // method.
        String user = cursor.getString(cursor.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_ID));
        User u = new User();
        u.setId(user);
        userSerial.setUser(u);
        // The first two constructor arguments are always 0L and are not read from the cursor. The
        // rest are read in the order model, serial id, number, activation, gibike id, device
        // address, firmware id, which is not the order from(UserSerial) writes them in, so match
        // each argument to its column by name.
        Serial serial = new Serial(0L, 0L,
                cursor.getString(cursor.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_MODEL)),
                cursor.getString(cursor.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_SERIAL_ID)),
                cursor.getString(cursor.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_NUMBER)),
                cursor.getLong(cursor.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_ACTIVATION)),
                cursor.getString(cursor.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_GIBIKE_ID)),
                cursor.getString(cursor.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_DEVICE_ADDRESS)),
                cursor.getString(cursor.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_FIRMWARE_ID)));
        userSerial.setSerial(serial);
        return userSerial;
    }
}
