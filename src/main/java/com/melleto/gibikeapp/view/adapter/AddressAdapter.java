/*
 * Backs an address autocomplete list. Typing goes through getFilter: performFiltering asks the
 * presenter for places off the main thread, then publishResults swaps the new list into places and
 * notifies. getView then renders row 0 plus one row per place. The two view types keep the
 * my-location row and the place rows from being recycled into each other.
 */
package com.melleto.gibikeapp.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.FontUtil;
import com.melleto.gibikeapp.model.entities.businessModels.place.AutoCompletePlace;
import com.melleto.gibikeapp.presenter.SelectAddressPresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Address suggestions for the typed text. List row 0 is always "my location"; list row k + 1 shows
 * place k, and getItem(k) returns place k, so a click on row r maps to getItem(r - 1).
 */
public class AddressAdapter extends BaseAdapter implements Filterable {

    private static final int TYPE_MY_LOCATION = 0;
    private static final int TYPE_PLACE = 1;

    private final Context context;
    private final LayoutInflater inflater;
    private final Typeface bold;
    private final SelectAddressPresenter presenter;
    /**
     * Starts as an empty list, so before any filtering getCount is 1 and only row 0 exists;
     * publishResults replaces it and never edits it.
     */
    private List<AutoCompletePlace> places = Collections.emptyList();
    /**
     * Controls both what row 0 draws and whether it can be clicked.
     */
    private boolean showMyLocationItem;

    public AddressAdapter(Context context, SelectAddressPresenter presenter) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.bold = FontUtil.provideUmaBold(context);
        this.presenter = presenter;
    }

    /**
     * When hidden, row 0 stays in the list as an empty, disabled row, so the rows of the places
     * keep their positions.
     */
    public void setShowMyLocationItem(boolean showMyLocationItem) {
        this.showMyLocationItem = showMyLocationItem;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // One extra for row 0; with 3 places this gives 4 rows, and rows 1 to 3 show places 0 to
        // 2.
        return places.size() + 1;
    }

    /**
     * Returns the k-th place, not the k-th row. The last row has no place behind it, so its index
     * gives null.
     */
    @Override
    public Object getItem(int position) {
        return position < places.size() ? places.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Row position as id, so an id names a row, not a place.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types, so the convertView for a place row is always a TextView from another place
        // row, which the cast in getView relies on.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_MY_LOCATION : TYPE_PLACE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Must be false because isEnabled can refuse row 0.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position != 0 || showMyLocationItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // Built each time, since the same row is either the text row or an empty one.
            if (!showMyLocationItem) {
                // A bare View measures zero height in the list.
                return new View(context);
            }
            TextView myLocation = (TextView) inflater.inflate(R.layout.simple_text_item_layout, parent, false);
            myLocation.setTypeface(bold);
            myLocation.setText(R.string.my_location);
            return myLocation;
        }

        // Place rows reuse the recycled TextView; the typeface is set only when a new one is
        // inflated, since recycled ones already have it.
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) inflater.inflate(R.layout.simple_text_item_layout, parent, false);
            textView.setTypeface(bold);
        }
        // Row r shows place r - 1, e.g. row 1 shows place 0.
        textView.setText(places.get(position - 1).description);
        return textView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            /**
             * Runs on the filter's worker thread, since the presenter blocks until the predictions
             * arrive. Blank text gives no places and queries nothing.
             */
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<AutoCompletePlace> result = null;
                // TextUtils.isEmpty treats null and zero-length text alike, so a cleared field
                // skips the presenter.
                if (!TextUtils.isEmpty(constraint)) {
                    result = presenter.getAutocomplete(constraint);
                }
                // Null means no query ran or it failed: the list then shows no places.
                if (result == null) {
                    result = new ArrayList<>();
                }
                FilterResults results = new FilterResults();
                results.values = result;
                results.count = result.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread; the list from performFiltering is never null, so
                // getCount and getView always have a list to read.
                places = (List<AutoCompletePlace>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
