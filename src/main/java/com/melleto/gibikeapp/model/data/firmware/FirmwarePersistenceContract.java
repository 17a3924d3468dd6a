/*
 * Names the firmware table's content URI, MIME types, columns and sort orders, and builds URIs
 * that carry either a numeric row id or a serial id. Serial ids travel in two shapes: as a query
 * parameter or as a path segment. Only the query-parameter form can be read back by
 * getSerialIdFromUri.
 */
package com.melleto.gibikeapp.model.data.firmware;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import com.melleto.gibikeapp.model.data.base.BasePersistenceContract;

public class FirmwarePersistenceContract extends BasePersistenceContract {

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://bignay.giflybike.provider");

    public static final String PATH_FIRMWARES = "firmwares";
    public static final String PATH_FIRMWARE = "firmware";

    public static final String PATH_FIRMWAREL_ID = "firmware_id";
    public static final String PATH_FIRMWARE_SERIAL_ID ="firmware_serial_id";

    public static final class FirmwareEntry implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_FIRMWARE).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/bignay.giflybike.provider/firmware";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/bignay.giflybike.provider/firmware";

        public static String COLUMN_FIRMWARE_API_ID = "id_api_firmware";
        public static String COLUMN_DATA = "data";
        public static String COLUMN_CREATION_DATE = "creation_date";
        public static String COLUMN_EXPIRATION_DATE = "firmware_expiration_date";
        public static String COLUMN_UPDATE_DATE = "udpate_date";
        public static String COLUMN_SERIAL_ID = "id_serial";

        public static final String DEFAULT_SORT = FirmwareEntry.COLUMN_FIRMWARE_API_ID + " ASC";
        public static final String DEFAULT_SORT_DESC = FirmwareEntry.COLUMN_FIRMWARE_API_ID + " DESC";


        public static Uri buildUriWithId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * For SN1 this gives .../firmware/firmware_serial_id?id_serial=SN1. The value sits under
         * the COLUMN_SERIAL_ID key, which is the key getSerialIdFromUri reads.
         */
        public static Uri buildUriWithSerialIdParameter(String serialId) {
            Uri uri = CONTENT_URI.buildUpon().appendPath(PATH_FIRMWARE_SERIAL_ID).appendQueryParameter(COLUMN_SERIAL_ID,serialId).build();
            return uri;
        }

        public static Uri buildUriWithSerialId(String serialId) {
            // Puts the serial in the path instead, with the column name as the segment before it,
            // for example .../firmware/id_serial/SN1.
            Uri uri = CONTENT_URI.buildUpon().appendPath(COLUMN_SERIAL_ID).appendPath(serialId).build();
            return uri;
        }

        /**
         * Uri.getQueryParameter returns null when there is no id_serial query parameter, which
         * includes the URIs built by buildUriWithSerialId.
         */
        public static String getSerialIdFromUri(Uri uri){
            return uri.getQueryParameter(COLUMN_SERIAL_ID);
        }


    }
}
