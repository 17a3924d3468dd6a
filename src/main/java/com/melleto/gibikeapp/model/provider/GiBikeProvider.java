/*
 * Exposes the app's SQLite tables (users, countries, cities, user serials, routes, notifications,
 * user tracks, track points, firmware) through an Android ContentProvider under the authority
 * bignay.giflybike.provider. Each incoming URI is matched by one static UriMatcher to an integer
 * code. getType maps that code to a MIME type and insert maps it to a table. query, update and
 * delete turn it into a SelectionBuilder holding the table and the conditions carried by the URI.
 * Two codes, the user profile and serials-with-firmware, get joined tables from
 * buildExtendedBuilder, and every other code goes through buildSimpleBuilder. Writes call
 * notifyChange on the request URI and query cursors register on their URI, so observers learn of
 * changes; onCreate must set up the database helper before any of this runs.
 */
package com.melleto.gibikeapp.model.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.model.data.city.CityPersistenceContract;
import com.melleto.gibikeapp.model.data.country.CountryPersistenceContract;
import com.melleto.gibikeapp.model.data.firmware.FirmwarePersistenceContract;
import com.melleto.gibikeapp.model.data.notification.NotificationPersistenceContract;
import com.melleto.gibikeapp.model.data.trackpoint.TrackPointPersistenceContract;
import com.melleto.gibikeapp.model.data.user.UserPersistenceContract;
import com.melleto.gibikeapp.model.data.userroute.UserRoutePersistenceContract;
import com.melleto.gibikeapp.model.data.userserial.UserSerialPersistenceContract;
import com.melleto.gibikeapp.model.data.usertrack.UserTrackPersistenceContract;

import org.apache.commons.lang3.StringUtils;

public final class GiBikeProvider extends ContentProvider {

    private static final String TAG = Logger.makeLogTag(GiBikeProvider.class);

    /**
     * Match codes returned by sUriMatcher. Each table has its own block of hundreds: the round
     * value (for example 100) stands for the whole table, and higher codes in the block stand for
     * single rows or filtered subsets. The values only need to be distinct, because the matcher
     * hands them back and the switches in this class compare them.
     */
    private static final int USER = 100;
    private static final int USER_ID = 101;
    private static final int USER_API_ID = 102;
    private static final int USER_PROFILE = 103;
    private static final int COUNTRY = 200;
    private static final int COUNTRY_ID = 201;
    private static final int COUNTRY_API_ID = 202;

    private static final int CITY = 300;
    private static final int CITY_ID = 301;
    private static final int CITY_API_ID = 302;

    private static final int USER_SERIAL = 400;
    private static final int USER_SERIAL_ID = 401;
    private static final int USER_SERIAL_API_ID = 402;
    private static final int USER_SERIAL_WITH_USER = 403;
    private static final int USER_SERIAL_OWNER = 404;
    private static final int USER_SERIAL_WITH_FIRMWARE = 405;
    private static final int USER_SERIAL_OWNER_WITH_USER_ID = 406;

    private static final int USER_ROUTE = 500;
    private static final int USER_ROUTE_ID = 501;
    private static final int USER_ROUTE_API_ID = 502;
    private static final int USER_ROUTE_WITH_USER = 503;

    public static final int NOTIFICATION = 600;
    public static final int NOTIFICATION_ID = 601;
    public static final int NOTIFICATION_UNREAD = 602;

    public static final int NOTIFICATION_API_ID = 603;
    public static final int USER_TRACK = 700;
    public static final int USER_TRACK_ID = 701;
    public static final int TRACK_POINT = 800;
    public static final int TRACK_POINT_ID = 801;
    public static final int TRACK_POINT_TRACK_API_ID = 802;
    public static final int TRACK_POINT_TRACK_ID = 803;
    public static final int FIRMWARE = 900;
    public static final int FIRMWARE_ID = 901;
    public static final int FIRMWARE_SERIAL_ID = 902;

    /**
     * Built once when the class loads and shared by getType, query, insert and both builder
     * methods; the builders run match on the URI again instead of receiving the code from their
     * caller.
     */
    private static final UriMatcher sUriMatcher = buildMatcher();
    /**
     * Set in onCreate and used by every query and write; each call asks it for a readable or
     * writable database instead of keeping one handle in a field.
     */
    private GiBikeDBHelper dbHelper;

    public static UriMatcher buildMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI("bignay.giflybike.provider", "users", USER);
        matcher.addURI("bignay.giflybike.provider", "users/#", USER_ID);
        matcher.addURI("bignay.giflybike.provider", "users/user_id/*", USER_API_ID);
        matcher.addURI("bignay.giflybike.provider", "users/profile", USER_PROFILE);

        matcher.addURI("bignay.giflybike.provider", "countries", COUNTRY);
        matcher.addURI("bignay.giflybike.provider", "countries/#", COUNTRY_ID);
        matcher.addURI("bignay.giflybike.provider", "countries/country_id/*", COUNTRY_API_ID);

        matcher.addURI("bignay.giflybike.provider", "cities", CITY);
        matcher.addURI("bignay.giflybike.provider", "cities/#", CITY_ID);
        matcher.addURI("bignay.giflybike.provider", "cities/city_id/*", CITY_API_ID);

        // The user, user_serial_owner and user_serial_with_firmware sub-paths have no wildcard
        // segment. Any user or serial id they filter on is therefore carried elsewhere in the URI
        // and is extracted by the UserSerialEntry helpers in the builders.
        matcher.addURI("bignay.giflybike.provider", "user_serial", USER_SERIAL);
        matcher.addURI("bignay.giflybike.provider", "user_serial/#", USER_SERIAL_ID);
        matcher.addURI("bignay.giflybike.provider", "user_serial/user_serial_id/*", USER_SERIAL_API_ID);
        matcher.addURI("bignay.giflybike.provider", "user_serial/user", USER_SERIAL_WITH_USER);
        matcher.addURI("bignay.giflybike.provider", "user_serial/user_serial_owner", USER_SERIAL_OWNER);
        matcher.addURI("bignay.giflybike.provider", "user_serial/user_serial_with_firmware", USER_SERIAL_WITH_FIRMWARE);

        matcher.addURI("bignay.giflybike.provider", "route", USER_ROUTE);
        matcher.addURI("bignay.giflybike.provider", "route/#", USER_ROUTE_ID);
        matcher.addURI("bignay.giflybike.provider", "route/route_id/*", USER_ROUTE_API_ID);
        matcher.addURI("bignay.giflybike.provider", "route/user", USER_ROUTE_WITH_USER);

        matcher.addURI("bignay.giflybike.provider", "notification", NOTIFICATION);
        matcher.addURI("bignay.giflybike.provider", "notification/#", NOTIFICATION_ID);
        // unread is a literal segment and is not digits, so it never collides with notification/#;
        // buildSimpleBuilder turns it into a fixed status filter.
        matcher.addURI("bignay.giflybike.provider", "notification/unread", NOTIFICATION_UNREAD);
        matcher.addURI("bignay.giflybike.provider", "notification/notification_id/*", NOTIFICATION_API_ID);


        matcher.addURI("bignay.giflybike.provider", "user_tracks", USER_TRACK);
        matcher.addURI("bignay.giflybike.provider", "user_tracks/#", USER_TRACK_ID);

        matcher.addURI("bignay.giflybike.provider", "track_points", TRACK_POINT);
        matcher.addURI("bignay.giflybike.provider", "track_points/#", TRACK_POINT_ID);
        // Both track-point filters end in *, so the last segment can be any text.
        // buildSimpleBuilder compares it against the user track API id column for track_api_id and
        // against the user track id column for track_id.
        matcher.addURI("bignay.giflybike.provider", "track_points/track_api_id/*", TRACK_POINT_TRACK_API_ID);
        matcher.addURI("bignay.giflybike.provider", "track_points/track_id/*", TRACK_POINT_TRACK_ID);

        matcher.addURI("bignay.giflybike.provider", "firmware", FIRMWARE);
        matcher.addURI("bignay.giflybike.provider", "firmware/#", FIRMWARE_ID);
        // This pattern has no wildcard segment, so the serial id that buildSimpleBuilder filters
        // on is not in the path and is read from the URI by FirmwareEntry.getSerialIdFromUri.
        matcher.addURI("bignay.giflybike.provider", "firmware/firmware_serial_id", FIRMWARE_SERIAL_ID);

        return matcher;
    }

    @Override
    public boolean onCreate() {
        // Creates the helper and requests a readable database at once, so the database is opened
        // when the provider starts rather than on the first query. Returning true tells the
        // platform that the provider loaded.
        dbHelper = new GiBikeDBHelper(getContext());
        dbHelper.getReadableDatabase();
        return true;
    }

    public static String getIdFromUri(Uri uri) {
        return uri.getPathSegments().get(1);
    }

    /**
     * Returns the Mime type of the uri.
     * @param uri       uri
     * @return One of the TYPE's
     */
    @Override
    public String getType(Uri uri) {
        // Codes that address one row (by local _id or by API id, plus USER_PROFILE and
        // FIRMWARE_SERIAL_ID) report the vnd.android.cursor.item type, and codes that address a
        // list report vnd.android.cursor.dir; both are followed by the authority and the table
        // path. Any code without a case here reaches default and throws
        // UnsupportedOperationException.
        final int match = sUriMatcher.match(uri);
        switch (match) {
            case USER:
                return "vnd.android.cursor.dir/bignay.giflybike.provider/users";
            case USER_ID:
                return "vnd.android.cursor.item/bignay.giflybike.provider/users";
            case USER_PROFILE:
                return "vnd.android.cursor.item/bignay.giflybike.provider/users";
            case USER_API_ID:
                return "vnd.android.cursor.item/bignay.giflybike.provider/users";
            case USER_SERIAL:
                return "vnd.android.cursor.dir/bignay.giflybike.provider/user_serial";
            case USER_SERIAL_ID:
                return "vnd.android.cursor.item/bignay.giflybike.provider/user_serial";
            case USER_SERIAL_API_ID:
                return "vnd.android.cursor.item/bignay.giflybike.provider/user_serial";
            case USER_SERIAL_WITH_USER:
                return "vnd.android.cursor.dir/bignay.giflybike.provider/user_serial";
            case USER_SERIAL_OWNER:
                return "vnd.android.cursor.dir/bignay.giflybike.provider/user_serial";
            case USER_SERIAL_WITH_FIRMWARE:
                return "vnd.android.cursor.dir/bignay.giflybike.provider/user_serial";


            case COUNTRY:
                return "vnd.android.cursor.dir/bignay.giflybike.provider/countries";
            case COUNTRY_ID:
                return "vnd.android.cursor.item/bignay.giflybike.provider/countries";
            case COUNTRY_API_ID:
                return "vnd.android.cursor.item/bignay.giflybike.provider/countries";


            case CITY:
                return "vnd.android.cursor.dir/bignay.giflybike.provider/cities";
            case CITY_ID:
                return "vnd.android.cursor.item/bignay.giflybike.provider/cities";
            case CITY_API_ID:
                return "vnd.android.cursor.item/bignay.giflybike.provider/cities";


            case USER_ROUTE:
                return "vnd.android.cursor.dir/bignay.giflybike.provider/route";
            case USER_ROUTE_ID:
                return "vnd.android.cursor.item/bignay.giflybike.provider/route";
            case USER_ROUTE_API_ID:
                return "vnd.android.cursor.item/bignay.giflybike.provider/route";
            case USER_ROUTE_WITH_USER:
                return "vnd.android.cursor.dir/bignay.giflybike.provider/route";


            case NOTIFICATION:
                return "vnd.android.cursor.dir/bignay.giflybike.provider/notification";
            case NOTIFICATION_ID:
                return "vnd.android.cursor.item/bignay.giflybike.provider/notification";
            case NOTIFICATION_UNREAD:
                return "vnd.android.cursor.dir/bignay.giflybike.provider/notification";
            case NOTIFICATION_API_ID:
                return "vnd.android.cursor.item/bignay.giflybike.provider/notification";


            case USER_TRACK:
                return "vnd.android.cursor.dir/bignay.giflybike.provider/user_tracks";
            case USER_TRACK_ID:
                return "vnd.android.cursor.item/bignay.giflybike.provider/user_tracks";
            case TRACK_POINT:
                return "vnd.android.cursor.dir/bignay.giflybike.provider/track_points";
            case TRACK_POINT_ID:
                return "vnd.android.cursor.item/bignay.giflybike.provider/track_points";



            case FIRMWARE:
                return "vnd.android.cursor.dir/bignay.giflybike.provider/firmware";
            case FIRMWARE_ID:
                return "vnd.android.cursor.item/bignay.giflybike.provider/firmware";
            case FIRMWARE_SERIAL_ID:
                return "vnd.android.cursor.item/bignay.giflybike.provider/firmware";

            default:
                throw new UnsupportedOperationException("Unknown Uri: " + uri);
        }
    }


    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Gets a readable database and picks a builder by match code. It then adds the caller's
        // selection and arguments to the conditions the builder already holds and runs the query
        // with the caller's projection and sort order.
        final SQLiteDatabase db = dbHelper.getReadableDatabase();
        final int match = sUriMatcher.match(uri);
        Cursor resultCursor;
        SelectionBuilder simpleBuilder;
        switch (match) {
            // Only these two codes need joined tables and table-qualified columns, which
            // buildExtendedBuilder supplies. The default branch hands every other code, unmatched
            // ones included, to buildSimpleBuilder, which throws for codes it does not know.
            case USER_PROFILE:
            case USER_SERIAL_WITH_FIRMWARE:
                simpleBuilder=buildExtendedBuilder(uri);
                Logger.LOGD(TAG, "User profile query, " + simpleBuilder, null);
                resultCursor = simpleBuilder.where(selection, selectionArgs).query(db, projection, sortOrder);
                // Registering the cursor on the request URI means a later notifyChange for that
                // URI from insert, update or delete tells the cursor's observers that its data has
                // changed.
                resultCursor.setNotificationUri(getContext().getContentResolver(), uri);
                return resultCursor;
            default:{
                simpleBuilder=buildSimpleBuilder(uri);
                Logger.LOGD(TAG, "query, " + simpleBuilder, null);
                resultCursor = simpleBuilder.where(selection, selectionArgs).query(db, projection, sortOrder);
                resultCursor.setNotificationUri(getContext().getContentResolver(), uri);
                return resultCursor;

            }
        }

    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only whole-table URIs are accepted; a row or filtered URI such as users/42 has no case
        // here and throws. Each branch inserts the values into its table, notifies observers of
        // the request URI and returns a URI carrying the new row id.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        Uri resultUri;
        long id;
        switch (match) {
            case USER: {
                // SQLiteDatabase.insert returns the new rowid, which the entry contract turns into
                // the row's URI; the branches below repeat this pattern for their own tables.
                id = db.insert("user", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                resultUri =  UserPersistenceContract.UserEntry.buildUriWithId(id);
                return resultUri;
            }
            case COUNTRY: {
                id = db.insert("country", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                resultUri = CountryPersistenceContract.CountryEntry.buildUriWithId(id);
                return resultUri;
            }
            case CITY: {
                id = db.insert("city", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                resultUri = CityPersistenceContract.CityEntry.buildUriWithId(id);
                return resultUri;
            }
            case USER_SERIAL: {
                id = db.insert("user_serial", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                resultUri = UserSerialPersistenceContract.UserSerialEntry.buildUriWithId(id);
                return resultUri;
            }
            case USER_ROUTE: {
                id = db.insert("user_route", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                resultUri = UserRoutePersistenceContract.UserRouteEntry.buildUriWithId(id);
                return resultUri;
            }
            case NOTIFICATION: {
                id = db.insert("notification", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                resultUri = NotificationPersistenceContract.NotificationEntry.buildUriWithId(id);
                return resultUri;
            }
            case USER_TRACK: {
                id = db.insert("user_track", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                resultUri = UserTrackPersistenceContract.UserTrackEntry.buildUriWithId(id);
                return resultUri;
            }
            case TRACK_POINT: {
                id = db.insert("track_point", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                resultUri = ContentUris.withAppendedId(uri, id);
                return resultUri;
            }
            case FIRMWARE: {
                id = db.insert("firmware", null, values);
                getContext().getContentResolver().notifyChange(uri, null);
                // Same pattern as for track points: id 3 inserted through .../firmware gives
                // .../firmware/3, which matches FIRMWARE_ID.
                resultUri = ContentUris.withAppendedId(uri, id);
                return resultUri;
            }


            // Unmatched URIs throw before anything is inserted, although the writable database has
            // already been opened.
            default: {
                throw new UnsupportedOperationException("Unknown Uri: " + uri);
            }
        }

    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletion reuses the builder used by query, so one URI selects and deletes the same rows.
        // The two joined codes have no case in buildSimpleBuilder, so deleting through them
        // throws. The caller's selection narrows the URI's own conditions.
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        SelectionBuilder builder = buildSimpleBuilder(uri);
        int retVal = builder.where(selection, selectionArgs).delete(db);
        // Observers are notified whenever the delete returns, even when the count is zero.
        getContext().getContentResolver().notifyChange(uri, null);
        return retVal;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Update follows the same path as delete: the table and conditions come from the URI
        // through buildSimpleBuilder, and the caller's selection is added to them. The count of
        // changed rows is returned after observers of the URI are notified.
        SelectionBuilder builder = buildSimpleBuilder(uri).where(selection, selectionArgs);
        int retVal = builder.update(db, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return retVal;
    }

    /**
     * Builds selections over joined tables for USER_PROFILE and USER_SERIAL_WITH_FIRMWARE. Because
     * several tables are combined, each listed column is tied with mapToTable to the table it
     * should be read from before the conditions are added.
     */
    private SelectionBuilder buildExtendedBuilder(Uri uri){
        SelectionBuilder builder = new SelectionBuilder();
        String tmp;
        switch (sUriMatcher.match(uri)) {
            case USER_PROFILE: {
                 tmp = UserPersistenceContract.UserEntry.getUserApiIdQueryParamFromUri(uri);
                String cityId =UserPersistenceContract.UserEntry.getCityIdQueryParamFromUri(uri);
                String countryId =UserPersistenceContract.UserEntry.getCountryIdQueryParamFromUri(uri);
                // The base table is user alone. Each join is appended only when its id parameter
                // is non-empty, so a profile URI with neither parameter queries user with no join.
                String tableString = "user";


                // With countryId "5" and no cityId, the table becomes "user LEFT OUTER JOIN
                // country ON user.id_country = country.country_id ". The leading space in each
                // appended clause keeps the SQL words apart. LEFT OUTER JOIN keeps the user row
                // even when no matching country or city row exists.
                if(!StringUtils.isEmpty(countryId)){
                    tableString += " LEFT OUTER JOIN country ON user.id_country = country.country_id ";
                }
                if(!StringUtils.isEmpty(cityId)){
                    tableString += " LEFT OUTER JOIN city ON user.id_city = city.city_id";
                }
                // The user API id, read from the URI by the UserEntry helper, is always a
                // condition. The user fields are qualified with user and the country fields with
                // country before that condition is added.
                builder = builder.table(tableString)
                        .mapToTable(UserPersistenceContract.UserEntry.COLUMN_BIRTHDAY, "user")
                        .mapToTable(UserPersistenceContract.UserEntry.COLUMN_COVER_PHOTO, "user")
                        .mapToTable(UserPersistenceContract.UserEntry.COLUMN_PROFILE_PHOTO, "user")
                        .mapToTable(UserPersistenceContract.UserEntry.COLUMN_EMAIL, "user")
                        .mapToTable(UserPersistenceContract.UserEntry.COLUMN_GENDER, "user")
                        .mapToTable(UserPersistenceContract.UserEntry.COLUMN_LAST_NAME, "user")
                        .mapToTable(UserPersistenceContract.UserEntry.COLUMN_NAME, "user")
                        .mapToTable(UserPersistenceContract.UserEntry.COLUMN_USER_ID, "user")
                        .mapToTable(UserPersistenceContract.UserEntry.COLUMN_NICKNAME, "user")
                        .mapToTable(CountryPersistenceContract.CountryEntry.COLUMN_COUNTRY_ID, "country")
                        .mapToTable(CountryPersistenceContract.CountryEntry.COLUMN_NAME, "country")
                        .where(UserPersistenceContract.UserEntry.COLUMN_USER_ID+ "= ?", tmp);

                // These filters repeat the join keys on the user side. With cityId "12" the user
                // row must have id_city equal to "12", which also fixes which city row the join
                // brings in.
                if(!StringUtils.isEmpty(countryId)){
                    builder = builder.where("user.id_country= ?", countryId);
                }
                if(!StringUtils.isEmpty(cityId)){
                    builder = builder.where("user.id_city= ?", cityId);
                }
                return builder;
            }

            case USER_SERIAL_WITH_FIRMWARE:
            {
                // Both ids come from the URI through the UserSerialEntry helpers. The user id is
                // always a condition and the serial id only when non-empty. Firmware rows join on
                // user_serial.serial_id = firmware.id_serial, and the outer join keeps serials
                // that have no firmware row, with their firmware columns null.
                String id= UserSerialPersistenceContract.UserSerialEntry.getUserApiIdFromUri(uri);
                String serialId= UserSerialPersistenceContract.UserSerialEntry.getSerialIdFromUri(uri);
                // TextUtils.isEmpty treats both null and "" as empty, so a URI without a serial id
                // lists every serial of the user together with its firmware.
                if(TextUtils.isEmpty(serialId)){
                    return builder.table("user_serial LEFT OUTER JOIN firmware ON user_serial.serial_id = firmware.id_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_TYPE, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_NICKNAME, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_ID, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_SERIAL_ID, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_OWNER, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_TYPE_NAME, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_MODEL, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_ACTIVATION, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_GIBIKE_ID, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_DEVICE_ADDRESS, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_SERIAL_ID, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_NUMBER, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_PROFILE, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_SERIAL_ID_SHARED, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_ACTIVATION, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_NAME_SHARED, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_SYNCED, "user_serial")
                            .mapToTable(FirmwarePersistenceContract.FirmwareEntry.COLUMN_FIRMWARE_API_ID, "firmware")
                            .mapToTable(FirmwarePersistenceContract.FirmwareEntry.COLUMN_CREATION_DATE, "firmware")
                            .mapToTable(FirmwarePersistenceContract.FirmwareEntry.COLUMN_EXPIRATION_DATE, "firmware")
                            .mapToTable(FirmwarePersistenceContract.FirmwareEntry.COLUMN_UPDATE_DATE, "firmware")
                            .mapToTable(FirmwarePersistenceContract.FirmwareEntry.COLUMN_SERIAL_ID, "firmware")

                            .where(UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_ID + "= ?", id);

                }else{
                    // Same table and column mapping as the branch above, narrowed to the serials
                    // whose serial_id equals the given value.
                    return builder.table("user_serial LEFT OUTER JOIN firmware ON user_serial.serial_id = firmware.id_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_TYPE, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_NICKNAME, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_ID, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_SERIAL_ID, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_OWNER, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_TYPE_NAME, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_MODEL, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_ACTIVATION, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_GIBIKE_ID, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_DEVICE_ADDRESS, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_SERIAL_ID, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_NUMBER, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_PROFILE, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_SERIAL_ID_SHARED, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_ACTIVATION, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_NAME_SHARED, "user_serial")
                            .mapToTable(UserSerialPersistenceContract.UserSerialEntry.COLUMN_SYNCED, "user_serial")
                            .mapToTable(FirmwarePersistenceContract.FirmwareEntry.COLUMN_FIRMWARE_API_ID, "firmware")
                            .mapToTable(FirmwarePersistenceContract.FirmwareEntry.COLUMN_CREATION_DATE, "firmware")
                            .mapToTable(FirmwarePersistenceContract.FirmwareEntry.COLUMN_EXPIRATION_DATE, "firmware")
                            .mapToTable(FirmwarePersistenceContract.FirmwareEntry.COLUMN_UPDATE_DATE, "firmware")
                            .mapToTable(FirmwarePersistenceContract.FirmwareEntry.COLUMN_SERIAL_ID, "firmware")

                            .where(UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_ID + "= ?", id)
                            .where(UserSerialPersistenceContract.UserSerialEntry.COLUMN_SERIAL_ID + "= ?", serialId);

                }
            }

            default:
                throw new UnsupportedOperationException("Unknown Uri: " + uri);
        }


    }
    /**
     * Maps each remaining match code to one table and the conditions carried by the URI. query,
     * update and delete all use it, so a URI addresses the same rows for every operation.
     * Whole-table codes return the table with no condition, #-codes filter _id on the second path
     * segment, and API-id codes filter the matching id column on a value read by the contract
     * helpers.
     */
    private SelectionBuilder buildSimpleBuilder(Uri uri) {
        SelectionBuilder builder = new SelectionBuilder();
        String tmp;
        switch (sUriMatcher.match(uri)) {

            case USER_ID:
                tmp = getIdFromUri(uri);
                builder = builder.table("user").where("_id = ?", tmp);
                return builder;
            case USER_API_ID:
                // The API id is read with a helper that also takes the Context; COUNTRY_API_ID and
                // CITY_API_ID below read their ids through this same UserEntry helper.
                tmp = UserPersistenceContract.UserEntry.getUserApiIdFromUri(uri, getContext());
                builder = builder.table("user").where(UserPersistenceContract.UserEntry.COLUMN_USER_ID+ "= ?", tmp);
                return builder;
            case USER:
                return builder.table("user");
            case USER_SERIAL:
                return builder.table("user_serial");
            case USER_SERIAL_ID:{
                String id = getIdFromUri(uri);
                return builder.table("user_serial")
                        .where("_id = ?", id);
            }
            case USER_SERIAL_API_ID:{
                // The id is read with a UserEntry helper and compared against user_serial's own
                // user serial id column, not its local _id.
                String id = UserPersistenceContract.UserEntry.getUserSerialIdFromUri(uri);
                return builder.table("user_serial")
                        .where(UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_SERIAL_ID + "= ?", id);
            }
            case USER_SERIAL_WITH_USER: {
                String id= UserSerialPersistenceContract.UserSerialEntry.getUserApiIdFromUri(uri);
                return builder.table("user_serial")
                        .where(UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_ID+ "= ?", id);
            }
            // Selects serials whose type name is "owned" and whose activation is greater than "0".
            // With a user id such as "u1" the conditions are user id = u1, type name = owned and
            // activation > 0. With a null or empty id the user condition is dropped, and owned,
            // activated serials of every user are returned.
            case USER_SERIAL_OWNER:
            {
                String id= UserSerialPersistenceContract.UserSerialEntry.getUserApiIdFromUri(uri);
                if(id!=null && !id.isEmpty()){
                    return builder.table("user_serial")
                            .where(UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_ID+" = ? " , id)
                            .where(UserSerialPersistenceContract.UserSerialEntry.COLUMN_TYPE_NAME + "= ?", "owned")
                            .where(UserSerialPersistenceContract.UserSerialEntry.COLUMN_ACTIVATION + "> ?", "0");
                }else{
                    return builder.table("user_serial")
                            .where(UserSerialPersistenceContract.UserSerialEntry.COLUMN_TYPE_NAME + "= ?", "owned")
                            .where(UserSerialPersistenceContract.UserSerialEntry.COLUMN_ACTIVATION + "> ?", "0");
                }
            }

            case COUNTRY:
                return builder.table("country");
            case COUNTRY_ID:
                tmp = getIdFromUri(uri);
                builder = builder.table("country").where("_id = ?", tmp);
                return builder;
            case COUNTRY_API_ID:
                tmp = UserPersistenceContract.UserEntry.getUserApiIdFromUri(uri, getContext());
                builder = builder.table("country").where(CountryPersistenceContract.CountryEntry.COLUMN_COUNTRY_ID + "= ?", tmp);
                return builder;
            case CITY:

                return builder.table("city");


            case CITY_ID:
                tmp = getIdFromUri(uri);
                builder = builder.table("city").where("_id = ?", tmp);
                return builder;
            case CITY_API_ID:
                tmp = UserPersistenceContract.UserEntry.getUserApiIdFromUri(uri, getContext());
                builder = builder.table("city").where(CityPersistenceContract.CityEntry.COLUMN_CITY_ID + "= ?", tmp);
                return builder;

            case USER_ROUTE:{
                return builder.table("user_route");
            }
            case USER_ROUTE_ID:{
                tmp = getIdFromUri(uri);
                return builder.table("user_route").where("_id = ?", tmp);
            }
            case USER_ROUTE_API_ID: {
                String id = UserRoutePersistenceContract.UserRouteEntry.getUserRouteApiIdFromUri(uri);
                return builder.table("user_route").where(UserRoutePersistenceContract.UserRouteEntry.COLUMN_ROUTE_ID + "= ?", id);
            }
            // Routes of one user, optionally narrowed by sharing. When the URI carries the shared
            // parameter, getSharedRoute's boolean becomes the text "1" for true or "0" for false
            // in the condition on the shared column. Without the parameter, shared and unshared
            // routes are both returned.
            case USER_ROUTE_WITH_USER:{
                String id = UserRoutePersistenceContract.UserRouteEntry.getUserApiIdFromUri(uri);
                if(UserRoutePersistenceContract.UserRouteEntry.hasSharedParameter(uri)){
                    boolean isShared = UserRoutePersistenceContract.UserRouteEntry.getSharedRoute(uri);
                    return builder.table("user_route").where(UserRoutePersistenceContract.UserRouteEntry.COLUMN_USER_ID + "= ?", id).where(UserRoutePersistenceContract.UserRouteEntry.COLUMN_USER_ROUTE_SHARED + "= ?", isShared ? "1" : "0");
                }else {
                    return builder.table("user_route").where(UserRoutePersistenceContract.UserRouteEntry.COLUMN_USER_ID + "= ?", id);
                }
            }

            case NOTIFICATION: {
                return builder.table("notification");
            }
            case NOTIFICATION_ID: {
                String id = getIdFromUri(uri);
                return builder.table("notification").where("_id = ?", id);
            }
            case NOTIFICATION_UNREAD:{
                // Unread means the status column holds exactly the text "unread"; rows with any
                // other status, or a null status, are left out.
                return builder.table("notification").where(NotificationPersistenceContract.NotificationEntry.COLUMN_STATUS + "= ?", "unread");
            }
            case NOTIFICATION_API_ID:{
                String id = NotificationPersistenceContract.NotificationEntry.getNotificationApiIdFromUri(uri);
                return builder.table("notification").where(NotificationPersistenceContract.NotificationEntry.COLUMN_NOTIFICATION_ID + "= ?", id);
            }

            case USER_TRACK_ID:{
                String id = getIdFromUri(uri);
                return builder.table("user_track").where("_id= ?",id);
            }

            case USER_TRACK:{
                return builder.table("user_track");
            }

            case TRACK_POINT_ID:{
                String id = getIdFromUri(uri);
                return builder.table("track_point").where("_id= ?",id);
            }
            case TRACK_POINT:{
                return builder.table("track_point");
            }
            // Both track-point filters take the id with getLastSegmentId and differ only in the
            // column compared: the user track API id here and the local user track id in the next
            // case.
            case TRACK_POINT_TRACK_API_ID:{
               String apiId =  TrackPointPersistenceContract.TrackPointEntry.getLastSegmentId(uri);
                return builder.table("track_point").where(TrackPointPersistenceContract.TrackPointEntry.COLUMN_USER_TRACK_API_ID +"= ?",apiId);
            }
            case TRACK_POINT_TRACK_ID:{
                String trackId= TrackPointPersistenceContract.TrackPointEntry.getLastSegmentId(uri);
                return builder.table("track_point").where(TrackPointPersistenceContract.TrackPointEntry.COLUMN_USER_TRACK_ID +"= ?",trackId);
            }

            case FIRMWARE:{
                return builder.table("firmware");
            }
            case FIRMWARE_ID:{
                String id = getIdFromUri(uri);
                return builder.table("firmware").where("_id= ?", id);
            }
            // The serial id comes from FirmwareEntry.getSerialIdFromUri and is compared with the
            // firmware table's serial id column.
            case FIRMWARE_SERIAL_ID:{
               String serialid = FirmwarePersistenceContract.FirmwareEntry.getSerialIdFromUri(uri);
                return builder.table("firmware").where(FirmwarePersistenceContract.FirmwareEntry.COLUMN_SERIAL_ID+"= ?", serialid);
            }

            // Unmatched URIs and the two joined codes end here. update and delete through those
            // URIs therefore throw UnsupportedOperationException before any row is changed.
            default:
                throw new UnsupportedOperationException("Unknown Uri: " + uri);
        }
    }
}
