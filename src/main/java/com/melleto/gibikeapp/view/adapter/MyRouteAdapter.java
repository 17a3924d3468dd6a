/*
 * Turns rows of the saved-route cursor into list items. newView inflates a row and caches its
 * three text views in a ViewHolder stored as the view's tag. bindView is called for every visible
 * row, recycled ones included; it reads the cursor's current row and fills those views, so the
 * cursor must include the name, start address and end address columns.
 */
package com.melleto.gibikeapp.view.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.FontUtil;
import com.melleto.gibikeapp.model.data.userroute.UserRoutePersistenceContract.UserRouteEntry;

/**
 * CursorAdapter listing saved routes: each row shows the route's name and its start and end
 * addresses. Row clicks are handled by the fragments, which read route_id from getItem.
 */
public class MyRouteAdapter extends CursorAdapter {

    private final LayoutInflater inflater;
    /**
     * Typefaces are loaded once here and shared by every row instead of per view.
     */
    private final Typeface bold;
    private final Typeface light;

    /**
     * Starts with no cursor; the fragments' loaders swap one in. No content observer is
     * registered, since the loader already reloads on changes.
     */
    public MyRouteAdapter(Context context) {
        super(context, null, 0);
        inflater = LayoutInflater.from(context);
        bold = FontUtil.provideUmaBold(context);
        light = FontUtil.provideUmaLight(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.route_item_layout, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.name = (TextView) view.findViewById(R.id.name);
        holder.startAddress = (TextView) view.findViewById(R.id.start_address);
        holder.endAddress = (TextView) view.findViewById(R.id.end_address);
        // Typefaces are set only here, since they never change between rows; bindView changes only
        // the text.
        holder.name.setTypeface(bold);
        holder.startAddress.setTypeface(light);
        holder.endAddress.setTypeface(light);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // getColumnIndex looks the column up on every bind; the cursor is already positioned on
        // the row being shown.
        holder.name.setText(cursor.getString(cursor.getColumnIndex(UserRouteEntry.COLUMN_NAME)));
        holder.startAddress.setText(cursor.getString(cursor.getColumnIndex(UserRouteEntry.COLUMN_START_ADDRESS)));
        holder.endAddress.setText(cursor.getString(cursor.getColumnIndex(UserRouteEntry.COLUMN_END_ADDRESS)));
    }

    /**
     * Saves the findViewById lookups for recycled rows.
     */
    private static class ViewHolder {
        TextView name;
        TextView startAddress;
        TextView endAddress;
    }
}
