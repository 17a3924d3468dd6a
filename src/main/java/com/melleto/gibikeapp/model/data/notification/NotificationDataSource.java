/*
 * Declares the notification store contract on the shared base data source, adding an insert that
 * returns the new row's URI and an update keyed by the local row id.
 */
package com.melleto.gibikeapp.model.data.notification;

import android.content.ContentValues;
import android.net.Uri;

import com.melleto.gibikeapp.model.data.base.BaseDataSource;
import com.melleto.gibikeapp.model.entities.businessModels.notifications.Notification;

public interface NotificationDataSource extends BaseDataSource<Notification>  {
    Uri insert(Notification notification);
    void updateWithRowId(final long rowId,ContentValues notificationValues, UpdateDataCallback<Notification> callback);
}
