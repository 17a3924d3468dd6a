/*
 * Local user store that reads and writes rows through the ContentResolver, converting between rows
 * and User objects with UserValues. Single-user lookups query the users/user_id/<id> form. Deletes
 * and updates by id instead use a LIKE selection on the user_id column against the base Uri. Both
 * update methods and notifyDataChanged call notifyChange on users/profile, so observers registered
 * on that Uri learn of the change.
 */
package com.melleto.gibikeapp.model.data.user;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.base.BaseLocalDataSource;
import com.melleto.gibikeapp.model.data.user.UserPersistenceContract.UserEntry;
import com.melleto.gibikeapp.model.entities.businessModels.serial.UserSerial;
import com.melleto.gibikeapp.model.entities.businessModels.user.User;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import static com.melleto.gibikeapp.application.util.Logger.LOGI;

/**
 * Marked as a singleton for injection; UserRepository_Factory constructs it from a Context.
 */
@Singleton
public class UserRepository extends BaseLocalDataSource implements UserDataSource {

    private String TAG = Logger.makeLogTag(UserRepository.class.getSimpleName());

    @Inject
    public UserRepository(Context context) {
        super(context);
    }

    @Override
    public void getAll(LoadAllDataCallback<User> callback) {

        Uri locationUri = UserEntry.CONTENT_URI;

        // A null projection and null selection request every column of every row.
        Cursor cursor = contentResolver.query(locationUri, null, null, null, null);

        // If the provider returns a null cursor, the callback is never invoked.
        if (cursor != null) {

            User user;
            List<User> users = new ArrayList<>();

            while (cursor.moveToNext()) {
                // Converts the cursor's current row, so conversion must happen before the cursor
                // advances or is closed.
                user = UserValues.from(cursor);
                users.add(user);
            }
            cursor.close();

            callback.onDataLoaded(users);
        }
    }

    @Override
    public void get(String userId, LoadDataCallback<User> callback) {
        User user;
        Uri userUri = UserEntry.buildUriWithUserId(userId);
        Cursor cursor = contentResolver.query(userUri, null, null, null, null);
        // When no row matches, the callback is not invoked, so the caller receives no result at
        // all.
        if (cursor != null && cursor.getCount() > 0) {
            // Only the first row is read if several rows share the user id.
            cursor.moveToFirst();
            user = UserValues.from(cursor);
            callback.onDataLoaded(user);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    @Override
    public User get(String userId) {
        User user = null;

        Uri userUri = UserEntry.buildUriWithUserId(userId);
        Cursor cursor = contentResolver.query(userUri, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            user = UserValues.from(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }

        return user;
    }

    @Override
    public void insert(User user, UpdateDataCallback<User> callback) {
        Utils.checkNotNull(user);

        ContentValues values = UserValues.from(user);
        Uri inserted = contentResolver.insert(UserEntry.CONTENT_URI, values);

        LOGI(TAG, "User inserted with Uri: " + inserted);

        Uri location = UserEntry.buildUriWithUserId(user.getId());

    }

    @Override
    public Uri insertAndReturnUri(User user, UpdateDataCallback<User> callback) {
        Utils.checkNotNull(user);

        ContentValues values = UserValues.from(user);
        Uri inserted = contentResolver.insert(UserEntry.CONTENT_URI, values);

        LOGI(TAG, "User inserted with Uri: " + inserted);

        // The returned Uri is rebuilt from the user's id in the user_id form, not the row Uri the
        // provider returned from insert.
        return UserEntry.buildUriWithUserId(user.getId());
    }

    @Override
    public boolean userExistsLocally(String userId) {

        Uri userUri = UserEntry.buildUriWithUserId(userId);
        Cursor cursor = contentResolver.query(userUri, null, null, null, null);
        // True when at least one row matches; the cursor is closed before returning in both cases.
        boolean exists = (cursor != null && cursor.getCount() != 0);
        if (cursor != null) {
            cursor.close();
        }
        return exists;

    }

    @Override
    public void delete(User user, UpdateDataCallback<User> callback) {
        Utils.checkNotNull(user);

        // Delete the user's row
        String endWhere = UserEntry.COLUMN_USER_ID + " LIKE ? ";
        String[] endSelArgs = {String.valueOf(user.getId())};
        contentResolver.delete(UserEntry.CONTENT_URI, endWhere, endSelArgs);
    }

    @Override
    public void delete(String userId, UpdateDataCallback<User> callback) {

        // A null id does nothing.
        if (userId != null) {
            String where = UserEntry.COLUMN_USER_ID + " LIKE ? ";
            String[] selArgs = {userId};
            int deleted = contentResolver.delete(UserEntry.CONTENT_URI, where, selArgs);

            LOGI(TAG, "User deleted with result: " + deleted);
        }
    }

    @Override
    public void deleteAll() {

    }


    @Override
    public void update(String userId, ContentValues values, UpdateDataCallback<User> callback) {
        Utils.checkNotNull(userId);

        String where = UserEntry.COLUMN_USER_ID + " LIKE ? ";
        String[] selArgs = {userId};
        // The provider returns the number of rows changed, and that count is only logged.
        int updated = contentResolver.update(UserEntry.CONTENT_URI, values, where, selArgs);
        LOGI(TAG, "User updated locally with result " + updated);

        Uri.Builder uriBuilder = UserEntry.CONTENT_URI
                .buildUpon()
                .appendPath(UserPersistenceContract.PATH_USER_PROFILE);

        context.getContentResolver().notifyChange(uriBuilder.build(), null);
    }

    @Override
    public void updateWithRowId(long rowId, ContentValues values,
                                UpdateDataCallback<UserSerial> callback) {
        Utils.checkNotNull(rowId);

        // No selection is passed, so the provider must resolve the row from the id in the Uri
        // path.
        Uri uri = UserEntry.buildUriWithId(rowId);
        int updated = contentResolver.update(uri, values, null, null);
        LOGI(TAG, "User updated locally with rowId with result " + updated);

        Uri.Builder uriBuilder = UserEntry.CONTENT_URI
                .buildUpon()
                .appendPath(UserPersistenceContract.PATH_USER_PROFILE);

        context.getContentResolver().notifyChange(uriBuilder.build(), null);
    }


    @Override
    public void notifyDataChanged() {
        Uri.Builder uriBuilder = UserEntry.CONTENT_URI
                .buildUpon()
                .appendPath(UserPersistenceContract.PATH_USER_PROFILE);

        context.getContentResolver().notifyChange(uriBuilder.build(), null);
    }

}
