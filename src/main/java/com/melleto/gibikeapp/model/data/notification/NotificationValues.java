/*
 * Maps a Notification onto ContentValues keyed by the NotificationEntry column names, for the
 * repository's insert calls.
 */
package com.melleto.gibikeapp.model.data.notification;

import android.content.ContentValues;

import com.melleto.gibikeapp.model.entities.businessModels.notifications.Notification;

public class NotificationValues {
    /**
     * Copies seven fields, one for each table column except _ID, so the provider assigns the row
     * key. A null notification throws NullPointerException at the first getter.
     */
    public static ContentValues from(Notification notification) {
        ContentValues result = new ContentValues();

        result.put(NotificationPersistenceContract.NotificationEntry.COLUMN_NOTIFICATION_ID, notification.getId());
        result.put(NotificationPersistenceContract.NotificationEntry.COLUMN_REQUEST_TYPE, notification.getRequestType());
        result.put(NotificationPersistenceContract.NotificationEntry.COLUMN_USER_ID, notification.getUserId());
        result.put(NotificationPersistenceContract.NotificationEntry.COLUMN_USER_NAME, notification.getUserName());
        result.put(NotificationPersistenceContract.NotificationEntry.COLUMN_USER_PROFILE, notification.getUserProfile());
        result.put(NotificationPersistenceContract.NotificationEntry.COLUMN_STATUS, notification.getStatus());
        result.put(NotificationPersistenceContract.NotificationEntry.COLUMN_CREATED_ON, notification.getCreatedOn());

        return result;
    }
}
