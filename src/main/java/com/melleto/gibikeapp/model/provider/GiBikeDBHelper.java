/*
 * Builds and maintains the app's local SQLite database of users, places, routes, notifications,
 * tracks with their points, serials and firmware. The Android framework calls onCreate the first
 * time the file is opened and onUpgrade when the stored schema version is lower than DB_VERSION.
 * Both paths end in createDatabase, which assembles nine CREATE TABLE statements from the column
 * names in the persistence contract classes. An upgrade is destructive: it drops every table,
 * blanks the login tokens and last user id kept in shared preferences, then rebuilds an empty
 * schema. Tables gathers the table names and join clauses for building queries.
 */
package com.melleto.gibikeapp.model.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.melleto.gibikeapp.application.util.PreferenceUtil;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.city.CityPersistenceContract;
import com.melleto.gibikeapp.model.data.country.CountryPersistenceContract;
import com.melleto.gibikeapp.model.data.firmware.FirmwarePersistenceContract;
import com.melleto.gibikeapp.model.data.notification.NotificationPersistenceContract;
import com.melleto.gibikeapp.model.data.trackpoint.TrackPointPersistenceContract;
import com.melleto.gibikeapp.model.data.user.UserPersistenceContract;
import com.melleto.gibikeapp.model.data.userroute.UserRoutePersistenceContract;
import com.melleto.gibikeapp.model.data.userserial.UserSerialPersistenceContract;
import com.melleto.gibikeapp.model.data.usertrack.UserTrackPersistenceContract;

/**
 * SQLiteOpenHelper opens lazily: nothing here runs until the first getReadableDatabase or
 * getWritableDatabase call. The framework runs onCreate and onUpgrade inside one transaction, so a
 * failing statement rolls back the whole create or upgrade.
 */
public final class GiBikeDBHelper extends SQLiteOpenHelper {

    /**
     * SQLite stores this as the file's user_version. Raising it, say from 1 to 2, makes the next
     * open call onUpgrade(db, 1, 2), which wipes all local data and logs the user out; afterwards
     * the framework records 2. Lowering it hits the default onDowngrade, which throws.
     */
    private static final int DB_VERSION = 1;
    /**
     * File name inside the app's databases directory; changing it makes the app open a new, empty
     * file and leaves the old one on disk.
     */
    public static final String DB_NAME = "melleto_gibike.db";

    /**
     * Names of the database tables and the joins used on them.
     *
     */
    public interface Tables {
        /**
         * These names must match the tables created in createDatabase and dropped in onUpgrade.
         * The join strings below spell table names as literals instead of using these constants,
         * so renaming a table means editing those joins by hand.
         */
        String USER = "user";
        String CITY = "city";
        String COUNTRY = "country";
        String USER_SERIAL = "user_serial";
        String USER_ROUTE = "user_route";
        String NOTIFICATION = "notification";
        String USER_TRACK = "user_track";
        String TRACK_POINT = "track_point";
        String FIRMWARE = "firmware";


        /**
         * Pairs each serial row with the firmware row whose id_serial equals its serial_id; the
         * LEFT OUTER join keeps serials that have no firmware, with the firmware columns returned
         * as null. This is a complete FROM clause, unlike the user joins below.
         */
        String USER_SERIAL_JOIN_FIRMWARE = "user_serial LEFT OUTER JOIN firmware ON user_serial.serial_id = firmware.id_serial";

        /**
         * Helper section for the user table
         */
        String JOIN_USER_COUNTRY = "LEFT OUTER JOIN country ON user.id_country = country.country_id ";
        /**
         * The user joins are fragments with no base table, so a caller has to prefix the user
         * table. JOIN_USER_COUNTRY ends in a space and this one does not, so "user " +
         * JOIN_USER_COUNTRY + JOIN_USER_CITY forms valid SQL; putting the city join first glues
         * "city_id" to "LEFT".
         */
        String JOIN_USER_CITY = "LEFT OUTER JOIN city ON user.id_city = city.city_id";

    }

    /**
     * Kept only so onUpgrade can reach shared preferences; the database itself is managed by the
     * superclass.
     */
    private final Context context;

    public GiBikeDBHelper(final Context context) {
        // The null cursor factory gives the framework's default cursors. The constructor neither
        // opens nor creates the file.
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        // Runs only for a file with no schema yet (user_version 0), so an installed database
        // created at version 1 never passes through here again.
        createDatabase(db);
    }

    /**
     * Shared by onCreate and onUpgrade. The statements use CREATE TABLE without IF NOT EXISTS, so
     * they throw if any table is already present; onUpgrade therefore drops all nine before
     * calling this.
     */
    private void createDatabase(final SQLiteDatabase db) {

        //User
        final String CREATE_USER_TABLE = "CREATE TABLE " + Tables.USER + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                + UserPersistenceContract.UserEntry.COLUMN_AGE + " INTEGER, "
                + UserPersistenceContract.UserEntry.COLUMN_BIRTHDAY + " BIGINTEGER, "
                + UserPersistenceContract.UserEntry.COLUMN_UPDATED_ON + " BIGINTEGER, "
                + UserPersistenceContract.UserEntry.COLUMN_PROFILE_PHOTO + " TEXT, "
                + UserPersistenceContract.UserEntry.COLUMN_COVER_PHOTO + " TEXT, "
                + UserPersistenceContract.UserEntry.COLUMN_EMAIL + " TEXT NOT NULL, "
                + UserPersistenceContract.UserEntry.COLUMN_GENDER + " TEXT, "
                + UserPersistenceContract.UserEntry.COLUMN_LAST_NAME + " TEXT NOT NULL, "
                + UserPersistenceContract.UserEntry.COLUMN_NAME + " TEXT NOT NULL, "
                + UserPersistenceContract.UserEntry.COLUMN_LOCATION + " TEXT, "
                + UserPersistenceContract.UserEntry.COLUMN_NICKNAME + " TEXT, "
                + UserPersistenceContract.UserEntry.COLUMN_USER_ID + " TEXT, "
                + UserPersistenceContract.UserEntry.COLUMN_COUNTRY_ID + " TEXT,"
                + UserPersistenceContract.UserEntry.COLUMN_CITY_ID + " TEXT );";

        //Country
        final String CREATE_COUNTRY_TABLE = "CREATE TABLE " + Tables.COUNTRY + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                + CountryPersistenceContract.CountryEntry.COLUMN_NAME + " TEXT, "
                + CountryPersistenceContract.CountryEntry.COLUMN_COUNTRY_ID + " TEXT, "
                + CountryPersistenceContract.CountryEntry.COLUMN_GEO_NAME_ID + " TEXT, UNIQUE (" + CountryPersistenceContract.CountryEntry.COLUMN_COUNTRY_ID + ") ON CONFLICT IGNORE  );";

        //City
        final String CREATE_CITY_TABLE = "CREATE TABLE " + Tables.CITY + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                + CityPersistenceContract.CityEntry.COLUMN_NAME + " TEXT, "
                + CityPersistenceContract.CityEntry.COLUMN_COUNTRY_ID + " TEXT, "
                + CityPersistenceContract.CityEntry.COLUMN_CITY_ID + " TEXT,"
                + CityPersistenceContract.CityEntry.COLUMN_TIME_ZONE + " TEXT,"
                + CityPersistenceContract.CityEntry.COLUMN_POINT_TYPE + " TEXT,"
                + CityPersistenceContract.CityEntry.COLUMN_POINT_LAT + " REAL,"
                + CityPersistenceContract.CityEntry.COLUMN_POINT_LON + " REAL, UNIQUE (" + CityPersistenceContract.CityEntry.COLUMN_CITY_ID + ") ON CONFLICT IGNORE  );";

        //UserRoute
        final String CREATE_USER_ROUTE_TABLE = "CREATE TABLE " + Tables.USER_ROUTE + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                + UserRoutePersistenceContract.UserRouteEntry.COLUMN_NAME + " TEXT, "
                + UserRoutePersistenceContract.UserRouteEntry.COLUMN_ROUTE + " TEXT, "
                + UserRoutePersistenceContract.UserRouteEntry.COLUMN_ROUTE_ID + " TEXT, "
                + UserRoutePersistenceContract.UserRouteEntry.COLUMN_START_ADDRESS + " TEXT, "
                + UserRoutePersistenceContract.UserRouteEntry.COLUMN_END_ADDRESS + " TEXT, "
                + UserRoutePersistenceContract.UserRouteEntry.COLUMN_USER_ROUTE_SHARED + " INTEGER, "
                + UserRoutePersistenceContract.UserRouteEntry.COLUMN_USER_ID + " TEXT, "
                + UserRoutePersistenceContract.UserRouteEntry.COLUMN_USER_ROUTE_ID + " TEXT, "
                + UserRoutePersistenceContract.UserRouteEntry.COLUMN_UPDATED_ON + " BIGINTEGER, UNIQUE (" + UserRoutePersistenceContract.UserRouteEntry.COLUMN_ROUTE_ID + ") ON CONFLICT REPLACE  );";

        //Notification
        final String CREATE_NOTIFICATION_TABLE = "CREATE TABLE " + Tables.NOTIFICATION + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                + NotificationPersistenceContract.NotificationEntry.COLUMN_NOTIFICATION_ID + " TEXT, "
                + NotificationPersistenceContract.NotificationEntry.COLUMN_REQUEST_TYPE + " TEXT, "
                + NotificationPersistenceContract.NotificationEntry.COLUMN_USER_ID + " TEXT, "
                + NotificationPersistenceContract.NotificationEntry.COLUMN_USER_NAME + " TEXT, "
                + NotificationPersistenceContract.NotificationEntry.COLUMN_STATUS + " INTEGER, "
                + NotificationPersistenceContract.NotificationEntry.COLUMN_CREATED_ON + " BIGINTEGER, "
                + NotificationPersistenceContract.NotificationEntry.COLUMN_USER_PROFILE + " TEXT, UNIQUE (" + NotificationPersistenceContract.NotificationEntry.COLUMN_NOTIFICATION_ID + ") ON CONFLICT IGNORE  );";

        //UserTrack
        final String CREATE_USER_TRACK_TABLE = "CREATE TABLE " + Tables.USER_TRACK + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                + UserTrackPersistenceContract.UserTrackEntry.COLUMN_ALTITUDE_GAIN + " REAL,"
                + UserTrackPersistenceContract.UserTrackEntry.COLUMN_ALTITUDE_LOSS + " REAL,"
                + UserTrackPersistenceContract.UserTrackEntry.COLUMN_AVG_SPEED + " REAL,"
                + UserTrackPersistenceContract.UserTrackEntry.COLUMN_CREATION_DATE + " BIGINTEGER,"
                + UserTrackPersistenceContract.UserTrackEntry.COLUMN_IS_FINISHED + " INTEGER,"
                + UserTrackPersistenceContract.UserTrackEntry.COLUMN_IS_SYNCED + " INTEGER,"
                + UserTrackPersistenceContract.UserTrackEntry.COLUMN_MAX_ALTITUDE + " REAL,"
                + UserTrackPersistenceContract.UserTrackEntry.COLUMN_MAX_SPEED + " REAL,"
                + UserTrackPersistenceContract.UserTrackEntry.COLUMN_MIN_ALTITUDE + " REAL,"
                + UserTrackPersistenceContract.UserTrackEntry.COLUMN_NAME + " TEXT,"
                + UserTrackPersistenceContract.UserTrackEntry.COLUMN_TOTAL_DISTANCE + " REAL,"
                + UserTrackPersistenceContract.UserTrackEntry.COLUMN_TOTAL_TIME + " BIGINTEGER,"
                + UserTrackPersistenceContract.UserTrackEntry.COLUMN_TRACK_DESCRIPTION + " TEXT,"
                + UserTrackPersistenceContract.UserTrackEntry.COLUMN_USER_TRACK_API_ID + " TEXT  );";

        //TrackPoint
        final String CREATE_TRACK_POINT_TABLE = "CREATE TABLE " + Tables.TRACK_POINT + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                + TrackPointPersistenceContract.TrackPointEntry.COLUMN_USER_TRACK_API_ID + " TEXT,"
                + TrackPointPersistenceContract.TrackPointEntry.COLUMN_ALTITUDE + " REAL,"
                + TrackPointPersistenceContract.TrackPointEntry.COLUMN_COURSE + " REAL,"
                + TrackPointPersistenceContract.TrackPointEntry.COLUMN_HORIZONTAL_ACCURACY + " REAL,"
                + TrackPointPersistenceContract.TrackPointEntry.COLUMN_IS_SYNCED + " INTEGER,"
                + TrackPointPersistenceContract.TrackPointEntry.COLUMN_LATITUDE + " REAL,"
                + TrackPointPersistenceContract.TrackPointEntry.COLUMN_LONGITUDE + " REAL,"
                + TrackPointPersistenceContract.TrackPointEntry.COLUMN_SPEED + " REAL,"
                + TrackPointPersistenceContract.TrackPointEntry.COLUMN_VERTICAL_ACCURACY + " REAL,"
                + TrackPointPersistenceContract.TrackPointEntry.COLUMN_TIMESTAMP + " BIGINTEGER,"
                + TrackPointPersistenceContract.TrackPointEntry.COLUMN_USER_TRACK_ID + " INTEGER );";

        //UserSerial
        final String CREATE_USER_SERIAL_TABLE = "CREATE TABLE " + Tables.USER_SERIAL + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                + UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_SERIAL_ID + " TEXT, "
                + UserSerialPersistenceContract.UserSerialEntry.COLUMN_NICKNAME + " TEXT, "
                + UserSerialPersistenceContract.UserSerialEntry.COLUMN_OWNER + " TEXT, "
                + UserSerialPersistenceContract.UserSerialEntry.COLUMN_TYPE + " TEXT, "
                + UserSerialPersistenceContract.UserSerialEntry.COLUMN_TYPE_NAME + " TEXT, "
                + UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_ID + " TEXT, "
                + UserSerialPersistenceContract.UserSerialEntry.COLUMN_GIBIKE_ID + " TEXT, "
                + UserSerialPersistenceContract.UserSerialEntry.COLUMN_DEVICE_ADDRESS + " TEXT, "
                + UserSerialPersistenceContract.UserSerialEntry.COLUMN_FIRMWARE_ID + " TEXT, "
                + UserSerialPersistenceContract.UserSerialEntry.COLUMN_SYNCED + " INTEGER, "
                + UserSerialPersistenceContract.UserSerialEntry.COLUMN_LAST_FIRMWARE_OPERATION + " TEXT,"
                + UserSerialPersistenceContract.UserSerialEntry.COLUMN_SERIAL_ID + " TEXT, "
                + UserSerialPersistenceContract.UserSerialEntry.COLUMN_PROFILE + " TEXT, "
                + UserSerialPersistenceContract.UserSerialEntry.COLUMN_ACTIVATION + " BIGINTEGER, "
                + UserSerialPersistenceContract.UserSerialEntry.COLUMN_NEEDS_UPDATE + " INTEGER, "
                + UserSerialPersistenceContract.UserSerialEntry.COLUMN_MODEL + " TEXT,"
                + UserSerialPersistenceContract.UserSerialEntry.COLUMN_NUMBER + " TEXT,"
                + UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_SERIAL_ID_SHARED + " TEXT,"
                + UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_NAME_SHARED + " TEXT,"
                + UserSerialPersistenceContract.UserSerialEntry.COLUMN_EXPIRATION_DATE + " BIGINTEGER, "
                + UserSerialPersistenceContract.UserSerialEntry.COLUMN_UPDATED_ON + " BIGINTEGER, UNIQUE (" + UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_SERIAL_ID + ") ON CONFLICT REPLACE  );";

        //Firmware
        final String CREATE_FIRMWARE_TABLE = "CREATE TABLE " + Tables.FIRMWARE + " (" + BaseColumns._ID + " INTEGER PRIMARY KEY, "
                + FirmwarePersistenceContract.FirmwareEntry.COLUMN_DATA + " TEXT,"
                + FirmwarePersistenceContract.FirmwareEntry.COLUMN_CREATION_DATE + " BIGINTEGER,"
                + FirmwarePersistenceContract.FirmwareEntry.COLUMN_EXPIRATION_DATE + " BIGINTEGER,"
                + FirmwarePersistenceContract.FirmwareEntry.COLUMN_UPDATE_DATE + " BIGINTEGER,"
                + FirmwarePersistenceContract.FirmwareEntry.COLUMN_FIRMWARE_API_ID + " TEXT,"
                + FirmwarePersistenceContract.FirmwareEntry.COLUMN_SERIAL_ID + " TEXT,UNIQUE (" + FirmwarePersistenceContract.FirmwareEntry.COLUMN_SERIAL_ID + ") ON CONFLICT REPLACE  );";

        // No foreign keys are declared, so creation order does not matter, and the links used by
        // the joins (country, city and serial ids held as text) are not enforced. Declared types
        // such as BIGINTEGER contain "INT" and so get SQLite integer affinity, which fits
        // millisecond timestamps. Duplicate handling differs per table: country, city and
        // notification use ON CONFLICT IGNORE on their id columns, so the first stored row wins
        // and later inserts of the same id are silently skipped. User route, user serial and
        // firmware use ON CONFLICT REPLACE, so the old row is deleted and the new one gets a fresh
        // _id.
        db.execSQL(CREATE_USER_ROUTE_TABLE);
        db.execSQL(CREATE_USER_SERIAL_TABLE);
        db.execSQL(CREATE_COUNTRY_TABLE);
        db.execSQL(CREATE_CITY_TABLE);
        // The user, user track and track point tables declare no unique key beyond _id, so
        // inserting the same record twice stores two rows; callers must update or delete to avoid
        // duplicates.
        db.execSQL(CREATE_USER_TABLE);
        db.execSQL(CREATE_NOTIFICATION_TABLE);
        db.execSQL(CREATE_USER_TRACK_TABLE);
        // Track points carry both a text API id and an integer user track id as plain columns;
        // neither is constrained to an existing user track row.
        db.execSQL(CREATE_TRACK_POINT_TABLE);
        db.execSQL(CREATE_FIRMWARE_TABLE);


    }

    /**
     * Ignores oldVersion and newVersion, so every upgrade, from any version, drops and recreates
     * the whole schema rather than migrating rows. Unsynced tracks and track points stored locally
     * are lost with the rest.
     */
    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // IF EXISTS keeps the upgrade from failing when a table is already missing. Drop order is
        // free because no foreign keys link the tables.
        db.execSQL("DROP TABLE IF EXISTS " + Tables.USER);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.CITY);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.COUNTRY);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.USER_SERIAL);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.USER_ROUTE);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.NOTIFICATION);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.USER_TRACK);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.TRACK_POINT);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.FIRMWARE);


        // Clear the stored tokens and the last user so the user has to log in again
        final SharedPreferences sharedPreferences = PreferenceUtil.getSharedPreferences(context);
        // The three token keys are overwritten with empty strings rather than removed, so later
        // reads get "" and not the default passed to getString. apply() updates the in-memory
        // preferences at once and writes to disk in the background.
        sharedPreferences.edit().putString("com.santext.gibike.LATEST_TOKEN", "").putString("com.santext.gibike.REFRESH_TOKEN", "").putString("com.melleto.gibikeapp.EXTRA_GCM_TOKEN", "").apply();
        // The last user id is blanked together with the tokens, so after an upgrade no user or
        // session remains to pair with the empty tables.
        Utils.updateLastUserId(sharedPreferences, "");
        // Must come after the drops, or the CREATE TABLE statements would fail on tables that
        // still exist. The result is the same empty schema that onCreate builds for a fresh
        // install.
        createDatabase(db);
    }
}
