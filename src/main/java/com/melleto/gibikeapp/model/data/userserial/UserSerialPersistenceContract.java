/*
 * Defines the content Uris, MIME types and column names for user serial records stored through a
 * content provider. CONTENT_URI ends in user_serial. Helpers extend it with a row id, a raw user
 * id, a user_serial_id segment plus an API id, a user_serial_with_firmware path with user and
 * serial query parameters, or an owner path. Getters pull those values back out, so segment order
 * and parameter names must match between the builders and the getters.
 */
package com.melleto.gibikeapp.model.data.userserial;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import com.melleto.gibikeapp.model.data.base.BasePersistenceContract;

public class UserSerialPersistenceContract extends BasePersistenceContract {

    /**
     * Same authority string as UserRoutePersistenceContract, so route and serial Uris resolve to
     * the same provider.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://bignay.giflybike.provider");

    public static final String PATH_USER_SERIAL = "user_serial";
    public static final String PATH_USER_SERIAL_FIRMWARE = "user_serial_with_firmware";
    public static final String PATH_USER_SERIAL_ID = "user_serial_id";
    public static final String PATH_USER_SERIAL_OWNER = "user_serial_owner";

    public static final class UserSerialEntry implements BaseColumns {

        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USER_SERIAL).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/bignay.giflybike.provider/user_serial";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/bignay.giflybike.provider/user_serial";

        /**
         * Aliases BaseColumns._ID; UserSerialRepository.updateWithRowId selects on this column.
         */
        public static String COLUMN_ID = _ID;
        public static String COLUMN_TYPE = "type";
        public static String COLUMN_NICKNAME = "nickname";
        public static String COLUMN_USER_ID = "id_user";
        public static String COLUMN_USER_SERIAL_ID = "user_serial_id";
        public static String COLUMN_OWNER = "owner";
        public static String COLUMN_TYPE_NAME = "type_name";
        public static String COLUMN_MODEL = "model";
        public static String COLUMN_ACTIVATION = "activation";
        public static String COLUMN_GIBIKE_ID = "id_gibike";
        public static String COLUMN_FIRMWARE_ID = "firmware_id";
        public static String COLUMN_DEVICE_ADDRESS = "device_address";
        public static String COLUMN_SERIAL_ID = "serial_id";
        public static String COLUMN_NUMBER = "number";
        public static String COLUMN_PROFILE = "profile";
        public static String COLUMN_USER_SERIAL_ID_SHARED = "shared_user_id";
        public static String COLUMN_USER_NAME_SHARED = "shared_user_name";
        public static String COLUMN_UPDATED_ON = "updated_on";
        public static String COLUMN_EXPIRATION_DATE = "serial_expiration_date";
        public static String COLUMN_NEEDS_UPDATE = "serial_needs_update";
        public static String COLUMN_SYNCED = "synced";
        public static String COLUMN_LAST_FIRMWARE_OPERATION = "last_firmware_operation";

        /**
         * Orders by nickname, and serial_id breaks ties between rows with equal nicknames.
         */
        public static final String DEFAULT_SORT = COLUMN_NICKNAME + " ASC, " + COLUMN_SERIAL_ID + " ASC";
        public static final String DEFAULT_SORT_DESC = COLUMN_NICKNAME + " DESC, " + COLUMN_SERIAL_ID + " DESC";

        public static Uri buildUriWithId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
        /**
         * Appends the user id as a plain path segment: .../user_serial/<id>.
         */
        public static Uri buildUriWithUserId(String id) {return CONTENT_URI.buildUpon().appendPath(id).build();}

        /**
         * Example: id "s9" gives .../user_serial/user_serial_id/s9, whose path segments are
         * [user_serial, user_serial_id, s9].
         */
        public static Uri buildUriWithUserSerialApiId(String id) {return CONTENT_URI.buildUpon().appendPath(PATH_USER_SERIAL_ID).appendPath(id).build();}
        /**
         * Index 2 holds the API id only for Uris built by buildUriWithUserSerialApiId; a shorter
         * path makes get(2) throw.
         */
        public static String getUserSerialApiIdFromUri(Uri uri) {return uri.getPathSegments().get(2);}


        /**
         * Example: ("u1", "") gives
         * .../user_serial/user_serial_with_firmware?id_user=u1&serial_id= . The serial parameter
         * is still present, and getSerialIdFromUri returns "" for it rather than null. The
         * repository passes an empty serial id to fetch every row for a user.
         */
        public static Uri buildUriWithUserIdAndSerialId(String id, String serialId) {return CONTENT_URI.buildUpon().appendPath(PATH_USER_SERIAL_FIRMWARE).appendQueryParameter(COLUMN_USER_ID, id).appendQueryParameter(COLUMN_SERIAL_ID, serialId).build();}

        public static Uri buildUriOwnerSerial() {return CONTENT_URI.buildUpon().appendPath(PATH_USER_SERIAL_OWNER).build();}
        /**
         * A null or empty id drops the id_user parameter entirely, so getUserApiIdFromUri returns
         * null for the result.
         */
        public static Uri buildUriOwnerSerialWithUserId(String id) {return (id == null || id.isEmpty() ? buildUriOwnerSerial() : CONTENT_URI.buildUpon().appendPath(PATH_USER_SERIAL_OWNER).appendQueryParameter(COLUMN_USER_ID, id).build());}

        public static String getUserApiIdFromUri(Uri uri) {
            return uri.getQueryParameter(COLUMN_USER_ID);
        }

        /**
         * Returns null when the Uri has no serial_id parameter, and "" when the parameter is
         * present but empty.
         */
        public static String getSerialIdFromUri(Uri uri) {return uri.getQueryParameter(COLUMN_SERIAL_ID);}

    }
}
