/*
 * Shares the content URI, MIME types and column names of the track point table between the content
 * provider and its callers. A point links to its track through two columns, the local track id and
 * the track's API id. The URI builders cover a single row and all the points of one track.
 */
package com.melleto.gibikeapp.model.data.trackpoint;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import com.melleto.gibikeapp.model.data.base.BasePersistenceContract;

public class TrackPointPersistenceContract extends BasePersistenceContract {

    public static final String PATH_TRACKS_POINTS = "track_points";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://bignay.giflybike.provider");
    public static final String PATH_TRACK_POINTS_TRACK_API_ID = "track_api_id";
    public static final String PATH_TRACK_POINTS_TRACK_ID = "track_id";

    /**
     * Describes the track point table. Its _ID row key comes from BaseColumns, and
     * TrackPointValues fills the other columns from the matching TrackPoint getters.
     */
    public static final class TrackPointEntry implements BaseColumns {
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_TRACKS_POINTS).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/bignay.giflybike.provider/" + PATH_TRACKS_POINTS;
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/bignay.giflybike.provider/" + PATH_TRACKS_POINTS;
        public static String COLUMN_LATITUDE = "latitude";
        public static String COLUMN_LONGITUDE = "longitude";
        public static String COLUMN_ALTITUDE = "altitude";
        public static String COLUMN_SPEED = "speed";
        public static String COLUMN_COURSE = "course";
        public static String COLUMN_HORIZONTAL_ACCURACY = "horizontal_accuracy";
        public static String COLUMN_VERTICAL_ACCURACY = "vertical_accuracy";
        public static String COLUMN_TIMESTAMP = "timestamp";
        public static String COLUMN_IS_SYNCED = "is_synced";
        /**
         * A point refers to its track both by API id and by local id, so rows can be selected
         * either way; the repository's deletes use the API id.
         */
        public static String COLUMN_USER_TRACK_API_ID = "user_track_api_id";
        public static String COLUMN_USER_TRACK_ID = "user_track_id";

        /**
         * Appends the row id, so id 7 gives CONTENT_URI/7; TrackPointRepository.update targets a
         * single row this way.
         */
        public static Uri buildUriWithId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI,id);
        }

        /**
         * Builds CONTENT_URI/track_id/<id>, so track 3 gives CONTENT_URI/track_id/3.
         */
        public static Uri buildUriWithTrackId(long id) {
            return CONTENT_URI.buildUpon().appendPath(PATH_TRACK_POINTS_TRACK_ID).appendPath(String.valueOf(id)).build();
        }

        /**
         * Returns whatever the last segment is: the row id for a URI from buildUriWithId, and the
         * track id for one from buildUriWithTrackId.
         */
        public static String getLastSegmentId(Uri uri) {
            return uri.getLastPathSegment();
        }
    }
}
