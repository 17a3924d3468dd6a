/*
 * Holds the content URI, MIME types, column names and status values that the notification content
 * provider and its callers share. Static builders produce single-row, API-id and unread URIs under
 * CONTENT_URI, and getNotificationApiIdFromUri reads the id back out of the API-id form, so the
 * two must keep the same path layout.
 */
package com.melleto.gibikeapp.model.data.notification;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import com.melleto.gibikeapp.model.data.base.BasePersistenceContract;

public class NotificationPersistenceContract extends BasePersistenceContract {

    public static final String PATH_NOTIFICATION = "notification";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://bignay.giflybike.provider");
    public static final String PATH_NOTIFICATION_ID = "notification_id";
    public static final String PATH_NOTIFICATION_UNREAD = "unread";

    /**
     * Describes the notification table. _ID and _COUNT come from BaseColumns and serve as the
     * local row key, while COLUMN_NOTIFICATION_ID holds the notification's own id, which the
     * repository's update and delete match on.
     */
    public static final class NotificationEntry implements BaseColumns {

        public static String COLUMN_REQUEST_TYPE = "request_type";
        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_NOTIFICATION).build();
        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/bignay.giflybike.provider/" + PATH_NOTIFICATION;
        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/bignay.giflybike.provider/" + PATH_NOTIFICATION;
        public static String COLUMN_NOTIFICATION_ID = "id_notification";
        public static String COLUMN_USER_NAME = "user_name";
        public static String COLUMN_USER_PROFILE = "user_profile";
        public static String COLUMN_USER_ID = "user_id";
        public static String COLUMN_STATUS = "status";
        public static String COLUMN_CREATED_ON = "created_on";
        /**
         * These are the two values written to COLUMN_STATUS.
         */
        public static final String STATUS_UNREAD = "unread";
        public static final String STATUS_READ = "read";
        /**
         * Sorts by creation time, oldest first here and newest first in DEFAULT_SORT_DESC, for use
         * as a query's sortOrder argument.
         */
        public static final String DEFAULT_SORT = COLUMN_CREATED_ON + " ASC";
        public static final String DEFAULT_SORT_DESC = COLUMN_CREATED_ON + " DESC";

        /**
         * Appends the numeric row id as the last segment, so id 5 gives CONTENT_URI/5.
         */
        public static Uri buildUriWithId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI,id);
        }

        /**
         * Builds CONTENT_URI/notification_id/<id>, which is the shape getNotificationApiIdFromUri
         * expects.
         */
        public static Uri buildUriWithNotificationApiId(String id) {
            return CONTENT_URI.buildUpon().appendPath(PATH_NOTIFICATION_ID).appendPath(id).build();
        }

        public static Uri buildUriUnreadNotification() {
            return CONTENT_URI.buildUpon().appendPath(PATH_NOTIFICATION_UNREAD).build();
        }

        /**
         * An API-id URI has the path segments [notification, notification_id, <id>], so index 2 is
         * the id. A URI with fewer than three segments throws IndexOutOfBoundsException.
         */
        public static String getNotificationApiIdFromUri(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }
}
