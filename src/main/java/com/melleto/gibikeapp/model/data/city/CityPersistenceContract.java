/*
 * Holds the content URIs, MIME types, column names and sort orders used to store cities through
 * the content provider. All URIs start from the shared authority and add the cities path. The
 * nested entry class builds URIs for single rows and extracts an id from them.
 */
package com.melleto.gibikeapp.model.data.city;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import com.melleto.gibikeapp.model.data.base.BasePersistenceContract;

/**
 * Provides city related persistence constants
 */
public final class CityPersistenceContract extends BasePersistenceContract {

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final String PATH_CITIES = "cities";

    /**
     * Path segment that marks a lookup by the city's own id column rather than by row id.
     */
    public static final String PATH_CITIES_ID = "city_id";

    public static final class CityEntry implements BaseColumns {

        public static final Uri CONTENT_URI =
                BASE_CONTENT_URI.buildUpon().appendPath(PATH_CITIES).build();

        public static String COLUMN_CITY_ID = "city_id";
        public static String COLUMN_NAME = "city_name";
        public static String COLUMN_COUNTRY_ID = "id_country";
        public static String COLUMN_TIME_ZONE = "time_zone";
        public static String COLUMN_POINT_TYPE = "point_type";
        public static String COLUMN_POINT_LAT = "city_lat";
        public static String COLUMN_POINT_LON = "city_lon";

        /**
         * The item type describes one row and the dir type describes a list; both end with the
         * authority and the cities path.
         */
        public final static String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CityPersistenceContract.CONTENT_AUTHORITY + "/" + PATH_CITIES;

        public final static String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CityPersistenceContract.CONTENT_AUTHORITY + "/" + PATH_CITIES;

        /**
         * Sorts rows alphabetically by the city_name column.
         */
        public static final String DEFAULT_SORT = COLUMN_NAME + " ASC";

        public static final String DEFAULT_SORT_DESC = COLUMN_NAME + " DESC";

        /**
         * For example, id 7 appends the segment 7 to the cities URI.
         */
        public static Uri buildUriWithId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static Uri buildUriWithId(String cityId) {
            return CONTENT_URI.buildUpon().appendPath(cityId).build();
        }

        public static Uri buildUriWithCityApiId(String cityApiId) {
            return CONTENT_URI.buildUpon().appendPath(PATH_CITIES_ID).appendPath(cityApiId).build();
        }

        public static String getCityApiIdFromUri(Uri uri){
            // The segments are cities, city_id and the id, so index 2 is the id; a shorter URI
            // throws IndexOutOfBoundsException.
            return uri.getPathSegments().get(2);
        }
    }
}
