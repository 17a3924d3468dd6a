/*
 * Builds a horizontal notification row by inflating notification_item_view into itself and keeping
 * references to its picture, message and date children. bind fills those children for one
 * notification each time the row is shown. The picture is decoded from a base64 data URI through
 * Utils, or falls back to the bundled profile_picture drawable. Unread rows get a bold message on
 * a tinted background, and read rows go back to normal text on a transparent background.
 */
package com.melleto.gibikeapp.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.Utils;

import java.util.Date;

/**
 * Notification row: the sender's picture, the message and the date it was created. Unread rows
 * are tinted and their message is bold.
 */
public class NotificationView extends LinearLayout {

    /**
     * Parsed once for all rows, and applied only to unread rows.
     */
    private static final int UNREAD_BACKGROUND = Color.parseColor("#E8F5E9");

    private ImageView profileView;
    private TextView messageView;
    private TextView dateView;

    public NotificationView(Context context) {
        this(context, null);
    }

    public NotificationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotificationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Attaching to this layout makes the findViewById calls below search inside it, so those
        // calls must come after the inflate.
        LayoutInflater.from(context).inflate(R.layout.notification_item_view, this, true);

        setOrientation(LinearLayout.HORIZONTAL);

        profileView = (ImageView) findViewById(R.id.profile_image);
        messageView = (TextView) findViewById(R.id.message);
        dateView = (TextView) findViewById(R.id.date);
    }

    /**
     * Rows are recycled by the list, so every call sets the picture, texts and read state again.
     *
     * @param userProfile the sender's picture as a base64 data URI; null or empty shows the
     *                    default profile picture
     * @param createdOn   creation time in milliseconds
     */
    public void bind(String userProfile, CharSequence msg, long createdOn, boolean isRead) {
        messageView.setText(msg);
        // Wraps the milliseconds in a Date and formats it with the shared Utils date-hour format.
        dateView.setText(Utils.getDateHourFormat().format(new Date(createdOn)));

        // TextUtils.isEmpty treats both null and an empty string as empty, so either one falls
        // through to the default picture.
        if (!TextUtils.isEmpty(userProfile)) {
            Bitmap bitmap = Utils.buildFromBaseDataUri(userProfile);
            profileView.setImageBitmap(bitmap);
        } else {
            profileView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.profile_picture));
        }

        // Each branch sets both the typeface and the background. If only the unread style were
        // set, it would stay on a row after that row becomes read.
        if (isRead) {
            // With a null family, TextView uses its default typeface in the given style.
            messageView.setTypeface(null, Typeface.NORMAL);
            setBackgroundColor(Color.TRANSPARENT);
        } else {
            messageView.setTypeface(null, Typeface.BOLD);
            setBackgroundColor(UNREAD_BACKGROUND);
        }
    }
}
