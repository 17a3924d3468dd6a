/*
 * Defines the content provider URIs, MIME types, column names and sort orders used to store and
 * look up countries. It also provides builders that turn ids into row URIs and back again. The
 * nested entry class holds all of this; the outer class only supplies the base authority and the
 * path segments.
 */
package com.melleto.gibikeapp.model.data.country;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

import com.melleto.gibikeapp.model.data.base.BasePersistenceContract;

public class CountryPersistenceContract extends BasePersistenceContract {

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://bignay.giflybike.provider");

    public static final String PATH_COUNTRIES = "countries";

    public static final String PATH_COUNTRIES_ID = "country_id";

    public static final class CountryEntry implements BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_COUNTRIES).build();

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/bignay.giflybike.provider/countries";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/bignay.giflybike.provider/countries";

        public static String COLUMN_COUNTRY_ID = "country_id";
        public static String COLUMN_NAME = "country_name";
        public static String COLUMN_GEO_NAME_ID = "geonameid";

        public static final String DEFAULT_SORT = CountryEntry.COLUMN_NAME + " ASC";
        public static final String DEFAULT_SORT_DESC = CountryEntry.COLUMN_NAME + " DESC";

        /**
         * Appends the numeric id as the last segment, so 7 gives .../countries/7.
         */
        public static Uri buildUriWithId(long id) {
            return ContentUris.withAppendedId(CONTENT_URI, id);
        }

        public static Uri buildUriWithId(String countryId) {
            return CONTENT_URI.buildUpon().appendPath(countryId).build();
        }

        /**
         * Builds .../countries/country_id/<countryId>, the shape that getCountryApiIdFromUri
         * expects.
         */
        public static Uri buildUriWithCountryApiId(String countryId) {
            return CONTENT_URI.buildUpon().appendPath(PATH_COUNTRIES_ID).appendPath(countryId).build();
        }

        /**
         * Reads the third path segment. For .../countries/country_id/ES the segments are
         * countries, country_id and ES, so ES is returned. A URI with fewer than three segments
         * makes List.get throw IndexOutOfBoundsException.
         */
        public static String getCountryApiIdFromUri(Uri uri){
            return uri.getPathSegments().get(2);
        }
    }
}
