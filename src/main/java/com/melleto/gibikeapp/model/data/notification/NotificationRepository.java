/*
 * Stores notifications locally by sending them through the content resolver inherited from
 * BaseLocalDataSource to NotificationEntry.CONTENT_URI. Each write either converts a Notification
 * with NotificationValues.from or takes ContentValues built by the caller, then logs the row count
 * or URI the provider returns. Rows are addressed by the notification id column, or by the local
 * _ID key in updateWithRowId. Every provider call blocks the calling thread until the provider
 * returns.
 */
package com.melleto.gibikeapp.model.data.notification;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.base.BaseDataSource;
import com.melleto.gibikeapp.model.data.base.BaseLocalDataSource;
import com.melleto.gibikeapp.model.data.notification.NotificationPersistenceContract.NotificationEntry;
import com.melleto.gibikeapp.model.entities.businessModels.notifications.Notification;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.lang3.NotImplementedException;

@Singleton
public class NotificationRepository extends BaseLocalDataSource implements NotificationDataSource{

    private final String TAG = Logger.makeLogTag(NotificationRepository.class);

    @Inject
    public NotificationRepository(Context context) {
        super(context);
    }

    @Override
    public void get(String id, BaseDataSource.LoadDataCallback<Notification> callback) {
        throw new NotImplementedException("not implemented");
    }

    @Override
    public void getAll(BaseDataSource.LoadAllDataCallback<Notification> callback) {
        throw new NotImplementedException("not implemented");
    }

    /**
     * Applies the given values to the rows whose COLUMN_NOTIFICATION_ID matches id. A null id is
     * rejected before the query is built. A missing row is not an error: the affected count is
     * then 0, and that count is only logged.
     */
    @Override
    public void update(String id, ContentValues object, BaseDataSource.UpdateDataCallback<Notification> callback) {
        Utils.checkNotNull(id);

        String selection = NotificationEntry.COLUMN_NOTIFICATION_ID + " LIKE ?";
        String[] selectionArgs = {id};
        int res = contentResolver.update(NotificationEntry.CONTENT_URI,object,selection, selectionArgs);

        Logger.LOGI(TAG, "Notification updated with result: " + res);
    }


    /**
     * Targets one row by its local key. For example, rowId 12 becomes the selection "_id= ?" with
     * the argument "12", and the count is 0 when no such row exists.
     */
    @Override
    public void updateWithRowId(final long rowId,ContentValues object, BaseDataSource.UpdateDataCallback<Notification> callback) {
        String selection = NotificationEntry._ID + "= ?";
        String[] selectionArgs = {String.valueOf(rowId)};
        int res = contentResolver.update(NotificationEntry.CONTENT_URI,object,selection, selectionArgs);

        Logger.LOGI(TAG, "Notification updated with result: " + res);
    }

    /**
     * Unlike the callback overload, this hands back the URI the provider gives the new row;
     * ContentResolver.insert may return null when the provider creates no row.
     */
    @Override
    public Uri insert(Notification notification) {
        Utils.checkNotNull(notification);

        ContentValues contentValues = NotificationValues.from(notification);

        Uri uri = contentResolver.insert(NotificationEntry.CONTENT_URI, contentValues);

        Logger.LOGI(TAG, "Notification inserted with uri: " + uri);
        return uri;
    }
    @Override
    public void delete(Notification object, BaseDataSource.UpdateDataCallback<Notification> callback) {
        Utils.checkNotNull(object);

        // Matches on the notification's getId() converted to text, so the stored
        // COLUMN_NOTIFICATION_ID must hold the same string form.
        String selection = NotificationEntry.COLUMN_NOTIFICATION_ID + " LIKE ?";
        String[] selectionArgs = {String.valueOf(object.getId())};
        int res = contentResolver.delete(NotificationEntry.CONTENT_URI,selection, selectionArgs);

        Logger.LOGI(TAG, "Notification deleted with result: " + res);
    }

    /**
     * Uses the same match as the entity overload, but takes the id string directly.
     */
    @Override
    public void delete(String id, BaseDataSource.UpdateDataCallback<Notification> callback) {
        String selection = NotificationEntry.COLUMN_NOTIFICATION_ID + " LIKE ?";
        String[] selectionArgs = {id};
        int res = contentResolver.delete(NotificationEntry.CONTENT_URI,selection, selectionArgs);

        Logger.LOGI(TAG, "Notification deleted with result: " + res);
    }

    /**
     * A null selection with null arguments asks the provider to remove every notification row; the
     * logged result is how many rows went.
     */
    @Override
    public void deleteAll() {
        // Delete all
        int res = contentResolver.delete(NotificationEntry.CONTENT_URI, null,null);

        Logger.LOGI(TAG, "Notifications deleted with result: " + res);
    }

    @Override
    public void insert(Notification object, BaseDataSource.UpdateDataCallback<Notification> callback) {
        Utils.checkNotNull(object);

        //Content values
        ContentValues contentValues = NotificationValues.from(object);

        Uri uri = contentResolver.insert(NotificationEntry.CONTENT_URI, contentValues);

        Logger.LOGI(TAG, "Notification inserted with uri: " + uri);

    }
}
