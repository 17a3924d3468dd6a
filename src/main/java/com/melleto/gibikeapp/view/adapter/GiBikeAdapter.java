/*
 * Turns each row of a cursor of the user's bikes into one GiBikeItemView in a list. newView
 * inflates the row layout, and bindView reads the row's columns to work out the values the row
 * shows. It derives an activation text, a display name, a text for who has the bike, and flags for
 * pending update, sharing, ownership and activation, then passes them all to the item's bind.
 * getView tags each row with its current position, and the same listener is attached to every
 * bound item.
 */
package com.melleto.gibikeapp.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.firmware.FirmwarePersistenceContract;
import com.melleto.gibikeapp.model.data.userserial.UserSerialPersistenceContract;
import com.melleto.gibikeapp.model.data.userserial.UserSerialPersistenceContract.UserSerialEntry;
import com.melleto.gibikeapp.model.entities.businessModels.serial.UserSerial;
import com.melleto.gibikeapp.view.widget.GiBikeItemView;

import java.util.Date;

/**
 * CursorAdapter listing the user's GiBikes
 */
public class GiBikeAdapter extends CursorAdapter {

    private static final String[] PROJECTION = new String[] {
                    UserSerialEntry.COLUMN_ACTIVATION,
                    UserSerialEntry.COLUMN_NICKNAME,
                    UserSerialEntry.COLUMN_OWNER,
                    UserSerialEntry.COLUMN_NUMBER
    };

    /**
     * Created once from the constructor's context and reused by every newView call.
     */
    private final LayoutInflater inflater;

    /**
     * Attached to each item in bindView, so all rows report edits to this one listener.
     */
    private final GiBikeItemView.OnGiBikeItemListener listener;

    /**
     * Simple Construct
     *
     * @param context    of the application
     * @param listener   OnGiBikeItemListener interface listener implementation
     * @param c          Cursor
     * @param autoRequery whether the cursor is requeried when its data changes
     */
    public GiBikeAdapter(Context context, Cursor c, boolean autoRequery
            , GiBikeItemView.OnGiBikeItemListener listener) {
        super(context, c, autoRequery);
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The superclass either reuses convertView or creates a new one, then binds it. The tag is
        // set again on every call, so a recycled view always carries its current position rather
        // than the one it was first shown at.
        View view = super.getView(position, convertView, parent);
        Integer tag = position;
        view.setTag(tag);
        return view;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The parent supplies layout params, but attachToRoot is false because the list adds the
        // view itself. The layout's root must be a GiBikeItemView, since bindView casts to it.
        return inflater.inflate(R.layout.gibike_profile_item_layout, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        GiBikeItemView item = (GiBikeItemView) view;
        DatabaseUtils.dumpCursorToString(cursor);

        item.setOnGiBikeEditProfile(listener);
        // Default state text, kept when the bike is not shared by its owner and no expiration date
        // is set.
        String stateOfTheBike = context.getString(R.string.at_this_moment_with_me);
        String dateOfActivation;
        String dateWithMeUntil;
        String id_firmware;
        String firmwareId;

        boolean activated;
        boolean needsUpdate;
        boolean isShared;
        boolean owner;

        // A value of zero marks a bike that has not been activated.
        long activationDate = cursor.getLong(cursor
                .                         getColumnIndex(UserSerialEntry
   					                    .COLUMN_ACTIVATION));
        // A value of zero means no end date is shown.
        long expirationDate = cursor.getLong(cursor
                .                         getColumnIndex(UserSerialEntry
                                        .COLUMN_EXPIRATION_DATE));
        id_firmware = cursor.getString(cursor
                .getColumnIndex(FirmwarePersistenceContract.FirmwareEntry.COLUMN_FIRMWARE_API_ID));
        firmwareId = cursor.getString(cursor
                .                     getColumnIndex(UserSerialEntry
                                    .COLUMN_FIRMWARE_ID));
        // Stored as an integer, where only 1 counts as true.
        needsUpdate = cursor.getInt(cursor
                .                     getColumnIndex(UserSerialEntry
    					            .COLUMN_NEEDS_UPDATE)) == 1;

        activated = activationDate != 0;

        // A nonzero value is read as epoch milliseconds, for example 86400000 becomes a Date one
        // day after the epoch. That date is formatted with the app's date format and placed into
        // the "activated on" string.
        if (!activated) {
                dateOfActivation = context.getString(R.string.not_activated_yet);
            } else {
                Date date = new Date(activationDate);
                String activateDate =
                        Utils.getDateFormat().format(date);
                dateOfActivation = context.getString(
                        R.string.activated_on, activateDate);
            }

        String nickName = cursor
                .      getString(cursor
                            .getColumnIndex(UserSerialPersistenceContract
                                    .UserSerialEntry.COLUMN_NICKNAME));

        // A null or empty nickname falls back to the serial number text, so every row has a name.
        if(TextUtils.isEmpty(nickName)){
            nickName = context.getString(R.string.serial_number, cursor
                    .getString(cursor
                            .getColumnIndex(UserSerialEntry.COLUMN_NUMBER)));
        }

        String gibikeType = cursor.getString(cursor
                .getColumnIndex(UserSerialPersistenceContract
                        .UserSerialEntry.COLUMN_TYPE));

        String sharedUserName = cursor.getString(cursor
                .getColumnIndex(UserSerialPersistenceContract
                                .UserSerialEntry.COLUMN_USER_NAME_SHARED));

        // The bike counts as shared whenever a shared user name is present.
        isShared = !TextUtils.isEmpty(sharedUserName);

        owner = gibikeType.equals(UserSerial.Type.OWNER.getTypeName());

        String gibikeProfile = cursor.getString(cursor
                .getColumnIndex(UserSerialPersistenceContract
                                .UserSerialEntry
                                .COLUMN_PROFILE));

        // An owner who has shared the bike sees who has it. In every other case, including a
        // non-owner, a nonzero expiration replaces the default text with a "with me until" date
        // and hour. With no expiration, the default text stays.
        if(isShared && owner){
            stateOfTheBike = context.getString(R.string.shared_with,
                    sharedUserName);

        } else{
            if(expirationDate!=0){
                Date dateUntil = new Date(expirationDate);
                dateWithMeUntil = Utils
                        .getDateHourFormatForSharedGibikeItem()
                        .format(dateUntil);

                stateOfTheBike = String.format(context
                        .getString(R.string.with_me_until), dateWithMeUntil);
            }

        }

        // The arguments follow the parameter order of GiBikeItemView.bind.
        item.bind(nickName, dateOfActivation, stateOfTheBike, needsUpdate,
                isShared, owner, activated, gibikeProfile);

    }
}
