/*
 * Defines how user rows are addressed through the content provider: the authority, the users path,
 * MIME types, column names, and static helpers that build and parse Uris. Three Uri shapes are
 * produced: users/<rowId>, users/user_id/<userId>, and users/profile with user_id, id_country and
 * id_city as query parameters. The parsing helpers read values back from these shapes, either by
 * query parameter name or by path segment position, so a builder and its parser must change
 * together.
 */
package com.melleto.gibikeapp.model.data.user;

import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.BaseColumns;

import com.melleto.gibikeapp.application.util.PreferenceUtil;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.base.BasePersistenceContract;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class UserPersistenceContract extends BasePersistenceContract {

    /**
     * Every Uri built in this class starts from this authority.
     */
    public static final Uri BASE_CONTENT_URI =
            Uri.parse("content://bignay.giflybike.provider");

    public static final String PATH_USERS = "users";
    public static final String PATH_USER_ID = "user_id";
    public static final String PATH_USER_PROFILE = "profile";

    /* Inner class that defines the table contents of the users table */
    public static final class UserEntry implements BaseColumns {

        /**
         * Base Uri for the whole users table; inserts, deletes by selection and full-table queries
         * use it directly.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon()
                .appendPath(PATH_USERS)
                .build();

        public static final String CONTENT_TYPE =
                "vnd.android.cursor.dir/bignay.giflybike.provider/users";

        public static final String CONTENT_ITEM_TYPE =
                "vnd.android.cursor.item/bignay.giflybike.provider/users";

        public static String COLUMN_AGE = "age";
        public static String COLUMN_BIRTHDAY = "birthday";
        public static String COLUMN_COVER_PHOTO = "cover_photo";
        public static String COLUMN_PROFILE_PHOTO = "profile_photo";
        public static String COLUMN_EMAIL = "email";
        public static String COLUMN_GENDER = "gender";
        public static String COLUMN_LAST_NAME = "last_name";
        public static String COLUMN_NAME = "name";
        public static String COLUMN_USER_ID = "user_id";
        public static String COLUMN_NICKNAME = "nickname";
        public static String COLUMN_LOCATION = "location";
        public static String COLUMN_UPDATED_ON = "updated_on";

        /**
         * These two column names also serve as the query parameter keys of the profile Uri.
         */
        public static String COLUMN_CITY_ID = "id_city";
        public static String COLUMN_COUNTRY_ID = "id_country";

        /**
         * Sorts on the user id column, so ordering follows the column's stored type rather than
         * insertion order.
         */
        public static final String DEFAULT_SORT = UserEntry.COLUMN_USER_ID + " ASC";
        public static final String DEFAULT_SORT_DESC = UserEntry.COLUMN_USER_ID + " DESC";

        /**
         * Appends the numeric row id, so rowId 5 gives users/5; the repository uses this form for
         * updates by row id.
         */
        public static Uri buildUriWithId(long rowId) {
            return ContentUris.withAppendedId(CONTENT_URI, rowId);
        }

        /**
         * Appends the string directly with no user_id segment, so "u1" gives users/u1, which is
         * not the form getUserApiIdFromUri can parse.
         */
        public static Uri buildUriWithId(String userId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(userId)
                    .build();
        }

        /**
         * Builds users/user_id/u1 for "u1"; the repository queries single users with this form,
         * and getUserApiIdFromUri and getUserSerialIdFromUri read the id back from it.
         */
        public static Uri buildUriWithUserId(String userId) {
            return CONTENT_URI.buildUpon()
                    .appendPath(PATH_USER_ID)
                    .appendPath(userId)
                    .build();
        }

        /**
         * The user id is always appended, even when empty, while StringUtils.isEmpty drops a null
         * or "" country or city id; for example ("u1", "", "7") gives
         * users/profile?user_id=u1&id_city=7.
         */
        public static Uri buildUriWithCountryAndCity(String userId, String countryId, String cityId) {

            Uri.Builder uriBuilder = CONTENT_URI.buildUpon()
                    .appendPath(PATH_USER_PROFILE)
                    .appendQueryParameter(COLUMN_USER_ID, userId);

            if (!StringUtils.isEmpty(countryId)) {
                uriBuilder.appendQueryParameter(COLUMN_COUNTRY_ID, countryId);
            }

            if (!StringUtils.isEmpty(cityId)) {
                uriBuilder.appendQueryParameter(COLUMN_CITY_ID, cityId);
            }

            return uriBuilder.build();
        }

        /**
         * Returns null when the parameter is absent, which happens whenever the profile Uri was
         * built with an empty city id; the country getter behaves the same way.
         */
        public static String getCityIdQueryParamFromUri(Uri cityUri) {
            return cityUri.getQueryParameter(COLUMN_CITY_ID);
        }

        public static String getCountryIdQueryParamFromUri(Uri countryUri) {
            return countryUri.getQueryParameter(COLUMN_COUNTRY_ID);
        }

        public static String getUserApiIdQueryParamFromUri(Uri uri) {
            String userApiId = uri.getQueryParameter(COLUMN_USER_ID);
            return userApiId;
        }

        /**
         * Scans the path segments for "user_id", ignoring case, and returns the segment after it,
         * so users/user_id/u1 gives "u1". A Uri without that segment, or one where it is the last
         * segment, gives "". A null Uri instead falls back to the latest user id stored in shared
         * preferences.
         */
        public static String getUserApiIdFromUri(Uri uri, Context context) {
            String userApiId = "";
            if (uri != null) {
                List<String> segments = uri.getPathSegments();
                for (int i = 0; i < segments.size(); i++) {
                    if (segments.get(i).equalsIgnoreCase(COLUMN_USER_ID)) {
                        // Guards against reading past the end when "user_id" is the final segment;
                        // the loop then continues and the result stays "".
                        if (i + 1 < segments.size()) {
                            userApiId = segments.get(i + 1);
                            break;
                        }
                    }
                }
            } else {
                SharedPreferences prefs = PreferenceUtil.getSharedPreferences(context);
                userApiId = Utils.getLatestUserId(prefs);
            }
            return userApiId;
        }

        /**
         * Takes the segment at index 2 by position. For users/user_id/u1 the segments are [users,
         * user_id, u1], giving "u1"; a two-segment Uri such as users/5 throws
         * IndexOutOfBoundsException.
         */
        public static String getUserSerialIdFromUri(Uri uri) {
            return uri.getPathSegments().get(2);
        }
    }
}
