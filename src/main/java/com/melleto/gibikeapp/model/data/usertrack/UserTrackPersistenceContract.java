/*
 * Defines how user-track rows are addressed through the content provider. It gives the provider's
 * base Uri, the MIME types for a collection and for a single row, the collection Uri, a helper
 * that adds a numeric row id, and the column names. UserTrackValues uses the column names to build
 * rows, and UserTrackRepository uses the Uris and the api id column to address them.
 */
package com.melleto.gibikeapp.model.data.usertrack;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import com.melleto.gibikeapp.model.data.base.BasePersistenceContract;

public class UserTrackPersistenceContract extends BasePersistenceContract {

    public static final String PATH_USER_TRACK = "user_track";
    public static final String PATH_USER_TRACKS = "user_tracks";
    public static final String PATH_USER_TRACK_ID = "user_track_id";


    /**
     * The authority here must match the one in the MIME type strings below.
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://bignay.giflybike.provider");

    public static final class UserTrackEntry implements BaseColumns{

        /**
         * Both MIME types end in the plural path. The collection type uses the cursor dir base
         * type, and the single-row type uses the cursor item base type.
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/bignay.giflybike.provider/"
                + PATH_USER_TRACKS;
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/bignay.giflybike.provider/"
                + PATH_USER_TRACKS;
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_USER_TRACKS).build();

        public static Uri buildUriWithId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        /**
         * UserTrackRepository's deletes match rows on this column, and the default sorts order by
         * it.
         */
        public static String COLUMN_USER_TRACK_API_ID = "id_api_user_track";

        public static String COLUMN_CREATION_DATE = "creation_date";
        public static String COLUMN_AVG_SPEED = "average_speed";
        public static String COLUMN_MAX_SPEED = "max_speed";
        public static String COLUMN_ALTITUDE_GAIN = "altitude_gain";
        public static String COLUMN_ALTITUDE_LOSS = "altitude_loss";
        public static String COLUMN_MAX_ALTITUDE = "max_altitude";
        public static String COLUMN_MIN_ALTITUDE = "min_altitude";
        public static String COLUMN_TOTAL_TIME = "total_time";
        public static String COLUMN_TOTAL_DISTANCE = "total_distance";
        public static String COLUMN_IS_SYNCED = "is_synced";
        public static String COLUMN_IS_FINISHED = "is_finished";
        public static String COLUMN_NAME = "name";
        public static String COLUMN_TRACK_DESCRIPTION = "track_description";

        /**
         * Default sort order for tracks.
         */
        public static final String DEFAULT_SORT = COLUMN_USER_TRACK_API_ID + " ASC";
        /**
         * Descending counterpart of DEFAULT_SORT on the same api id column.
         */
        public static final String DEFAULT_SORT_DESC = COLUMN_USER_TRACK_API_ID + " DESC";

    }

}
