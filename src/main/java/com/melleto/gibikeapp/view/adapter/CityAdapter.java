/*
 * Shows cities as bold text rows and reports a tapped city to the listener. Filtering produces no
 * results itself: performFiltering asks the presenter to list cities for the query and for the
 * country id given at construction, passing this adapter as the callback. The presenter's answer
 * arrives in cities(), which replaces the rows, and clear empties them.
 */
package com.melleto.gibikeapp.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.FontUtil;
import com.melleto.gibikeapp.model.entities.businessModels.location.City;
import com.melleto.gibikeapp.presenter.EditProfilePresenter;
import com.melleto.gibikeapp.presenter.callback.OnCityFinishListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CityAdapter extends RecyclerView.Adapter<CityAdapter.RowHolder> implements Filterable,OnCityFinishListener {
    public interface OnCitySelectionListener{
        void onCitySelected(City city);
    }
    public class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView textView;


        public RowHolder(final View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(android.R.id.text1);
            // The adapter's bold field is set in its constructor, before any holder is created.
            textView.setTypeface(bold);
            itemView.setOnClickListener(this);
        }


        @Override
        public void onClick(final View v) {
            onSelection(getAdapterPosition());
        }

        public void bind(final City city) {
            textView.setText(city.getName());
        }

    }

    private OnCitySelectionListener listener;
    private List<City> mCities = Collections.emptyList();
    private final Typeface bold;
    private final EditProfilePresenter mPresenter;
    private final String mCountryId;
    private final LayoutInflater inflater;

    public CityAdapter(final Context context,final EditProfilePresenter presenter,final String countryId) {
        inflater=LayoutInflater.from(context);
        bold = FontUtil.provideUmaBold(context);
        mPresenter=presenter;
        mCountryId=countryId;

    }


    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(inflater.inflate(R.layout.simple_text_item_layout,parent,false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        holder.bind(mCities.get(position));
    }


    @Override
    public int getItemCount() {
        return mCities.size();
    }

    public void onSelection(int adapterPosition) {
        // NO_POSITION, which a row being removed or not yet laid out reports, is ignored, as is a
        // click when no listener is set.
        if(listener!=null && adapterPosition != RecyclerView.NO_POSITION){
            listener.onCitySelected(mCities.get(adapterPosition));
        }
    }

    public void setOnCitySelectionListener(OnCitySelectionListener listener){
        this.listener=listener;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Results arrive asynchronously through cities()
                mPresenter.listCities(constraint,mCountryId,CityAdapter.this);
                // publishResults does nothing, so the rows change only when cities() is called.
                return null;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

            }
        };
    }

    @Override
    public void cities(City[] cities) {
        // The array becomes a fixed-size list view that replaces the old rows.
        mCities = Arrays.asList(cities);
        notifyDataSetChanged();
    }

    public void clear() {
        // A new empty list is used rather than clearing, because the current one may be fixed-size
        // from cities() or the immutable initial list.
        mCities = new ArrayList<>();
        notifyDataSetChanged();
    }
}
