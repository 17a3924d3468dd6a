/*
 * Fills a notification list from a cursor, one NotificationView per row. The adapter starts
 * without a cursor, so the list is empty until one is set. For each row, bindView reads the
 * request type, user name, creation time, profile and status. It builds the message text from the
 * type and user name and marks the row read or unread.
 */
package com.melleto.gibikeapp.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.notification.NotificationPersistenceContract.NotificationEntry;
import com.melleto.gibikeapp.view.widget.NotificationView;

/**
 * CursorAdapter filling the list of notifications
 */
public class NotificationAdapter extends CursorAdapter {

    /**
     * No cursor is given yet, and autoRequery is true.
     */
    public NotificationAdapter(Context context) {
        super(context, null, true);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The root of this layout must be a NotificationView, because bindView casts the view to
        // that type.
        View view = LayoutInflater.from(context).inflate(R.layout.notification_item_layout,
                        parent, false);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        NotificationView notificationItemView  = (NotificationView) view;
        CharSequence notificationMessage;

        String type = cursor.getString(cursor
                .getColumnIndex(NotificationEntry.COLUMN_REQUEST_TYPE));

        String userName = cursor.getString(cursor
                .getColumnIndex(NotificationEntry.COLUMN_USER_NAME));

        long createOn = cursor.getLong(cursor
                .getColumnIndex(NotificationEntry.COLUMN_CREATED_ON));

        String userProfile = cursor.getString(cursor
                .getColumnIndex(NotificationEntry.COLUMN_USER_PROFILE));

        String status = cursor.getString(cursor
                .getColumnIndex(NotificationEntry.COLUMN_STATUS));

        // This is an exact, case-sensitive match, so any other status, such as "unread", shows the
        // row as unread.
        boolean isRead = status.equals("read");

        // Utils builds the displayed text from the request type and user name, using the context
        // for string lookups.
        notificationMessage = Utils.getNotificationMessage(type, userName, context);

        //bind item to the view
        notificationItemView.bind(userProfile, notificationMessage, createOn, isRead);
    }
}
