/*
 * Builds and parses the content Uris, MIME types and column names used to store user routes
 * through a content provider. Every Uri starts from CONTENT_URI, the provider authority plus the
 * route segment. Helpers extend it with a row id, a route_id segment plus an API id, or a user
 * segment carrying query parameters. Matching getters read those pieces back out, so builders and
 * getters must agree on segment positions and parameter names.
 */
package com.melleto.gibikeapp.model.data.userroute;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import com.melleto.gibikeapp.model.data.base.BasePersistenceContract;

public class UserRoutePersistenceContract extends BasePersistenceContract {

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://bignay.giflybike.provider");

    public static final String PATH_USER = "user";
    public static final String PATH_USER_ROUTE = "route";
    public static final String PATH_USER_ROUTE_ID = "route_id";

    public static final class UserRouteEntry implements BaseColumns {


        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USER_ROUTE).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/bignay.giflybike.provider/route";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/bignay.giflybike.provider/route";

        /**
         * Sorts on BaseColumns._ID, so ascending order follows the order in which local rows were
         * created.
         */
        public static final String DEFAULT_SORT = _ID + " ASC";
        public static final String DEFAULT_SORT_DESC = _ID + " DESC";

        /**
         * These names are the keys UserRouteValues writes into ContentValues, so renaming one
         * changes the stored column.
         */
        public static String COLUMN_USER_ID = "id_user";
        public static String COLUMN_NAME = "name";
        public static String COLUMN_ROUTE = "route";
        public static String COLUMN_START_ADDRESS = "start_address";
        public static String COLUMN_END_ADDRESS = "end_address";
        public static String COLUMN_ROUTE_ID = "route_id";
        public static String COLUMN_USER_ROUTE_ID = "user_route_id";
        public static String COLUMN_USER_ROUTE_SHARED = "shared";
        public static String COLUMN_UPDATED_ON = "updated_on";


        public static Uri buildUriWithId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }
        /**
         * Unlike the long overload, this one appends the string exactly as given, so a non-numeric
         * id still yields .../route/<id>.
         */
        public static Uri buildUriWithId(String id) {return CONTENT_URI.buildUpon().appendPath(id).build();}

        /**
         * Example: id "42" gives .../route/route_id/42, whose path segments are [route, route_id,
         * 42].
         */
        public static Uri buildUriWithUserRouteApiId(String id) {return CONTENT_URI.buildUpon().appendPath(PATH_USER_ROUTE_ID).appendPath(id).build();}
        /**
         * Index 2 is the API id only for Uris shaped like buildUriWithUserRouteApiId; a shorter
         * Uri makes get(2) throw IndexOutOfBoundsException.
         */
        public static String getUserRouteApiIdFromUri(Uri uri) {return uri.getPathSegments().get(2);}

        /**
         * The user id travels as the id_user query parameter, not as a path segment;
         * getUserApiIdFromUri reads it back.
         */
        public static Uri buildUriWithUserApiId(String id) {return CONTENT_URI.buildUpon().appendPath(PATH_USER).appendQueryParameter(COLUMN_USER_ID, id).build();}
        /**
         * String.valueOf turns the flag into "true" or "false", the form getSharedRoute parses.
         */
        public static Uri buildUriWithUserApiId(String id, boolean shared) {return CONTENT_URI.buildUpon().appendPath(PATH_USER).appendQueryParameter(COLUMN_USER_ID, id).appendQueryParameter(COLUMN_USER_ROUTE_SHARED, String.valueOf(shared)).build();}

        public static String getUserApiIdFromUri(Uri uri) {
            return uri.getQueryParameter(COLUMN_USER_ID);
        }

        /**
         * Boolean.parseBoolean yields false for a missing parameter and for any value other than
         * "true", ignoring case. It therefore cannot tell "absent" from "false";
         * hasSharedParameter covers that.
         */
        public static boolean getSharedRoute(Uri uri) {
            String shared = uri.getQueryParameter(COLUMN_USER_ROUTE_SHARED);
            return Boolean.parseBoolean(shared);
        }
        public static boolean hasSharedParameter(Uri uri) {return uri.getQueryParameter(COLUMN_USER_ROUTE_SHARED) != null;}


    }
}
