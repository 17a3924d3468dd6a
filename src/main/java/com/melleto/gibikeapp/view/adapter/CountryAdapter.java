/*
 * Shows countries as bold text rows, filters them locally by name and reports a tapped country to
 * the listener. onSuccess loads the full set into two separate copies. allCountries stays complete
 * and is the source for every filter pass; countries holds the rows on screen. Filtering runs a
 * case-insensitive substring match against allCountries, and publishResults swaps the matches in,
 * or restores every country when the query is empty.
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
import com.melleto.gibikeapp.model.entities.businessModels.location.Country;
import com.melleto.gibikeapp.presenter.callback.OnCountriesFinishListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class CountryAdapter extends RecyclerView.Adapter<CountryAdapter.RowHolder> implements OnCountriesFinishListener,Filterable {
    public interface  OnCountrySelectionListener{
        void onCountrySelected(Country country);
    }
    public class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        final TextView textView;


        public RowHolder(final View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(android.R.id.text1);
            textView.setTypeface(bold);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            onSelection(getAdapterPosition());
        }

        public void bind(final Country country) {
            textView.setText(country.getName());
        }
    }

    private OnCountrySelectionListener listener;
    /**
     * The rows now displayed, either replaced by a filtered list or refilled from allCountries.
     */
    private List<Country> countries = Collections.emptyList();
    /**
     * The complete list from the last successful load; filtering reads it but never changes it.
     */
    private List<Country> allCountries = Collections.emptyList();
    private final Typeface bold;
    private final LayoutInflater inflater;

    public CountryAdapter(final Context context) {
        inflater=LayoutInflater.from(context);
        bold = FontUtil.provideUmaBold(context);

    }

    /**
     * Registers the listener that onSelection notifies.
     */
    public void OnCountrySelectionListener(OnCountrySelectionListener listener){
        this.listener=listener;
    }

    public void clear() {
        countries.clear();
        allCountries.clear();
        notifyDataSetChanged();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(inflater.inflate(R.layout.simple_text_item_layout,parent,false));
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        holder.bind(countries.get(position));
    }

    @Override
    public int getItemCount() {
        return countries.size();
    }

    public void onSelection(int adapterPosition) {
        // NO_POSITION and a missing listener are ignored.
        if(listener!=null && adapterPosition != RecyclerView.NO_POSITION){
            listener.onCountrySelected(countries.get(adapterPosition));
        }
    }

    @Override
    public void onSuccess(Country[] t) {
        // A null or empty result is ignored and the current rows stay. Otherwise two separate
        // ArrayList copies are made, so changing the displayed list in publishResults leaves
        // allCountries intact.
        if(t!= null && t.length>0) {
            countries = new ArrayList<>(Arrays.asList(t));
            allCountries = new ArrayList<>(Arrays.asList(t));
            notifyDataSetChanged();
        }
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults result = new FilterResults();
                ArrayList<Country> filteredCountries = new ArrayList<>();
                result.values = filteredCountries;
                for (Country country : allCountries) {
                    // Both sides are lowercased, so "ger" matches "Germany" and "Niger"; an empty
                    // query matches every country.
                    if (country.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        filteredCountries.add(country);
                    }
                }
                result.count = filteredCountries.size();
                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // For an empty query the displayed list is refilled in place from allCountries.
                // Otherwise it is replaced by the filtered ArrayList, which a later refill can
                // modify.
                if (constraint.toString().length() == 0) {
                    CountryAdapter.this.countries.clear();
                    CountryAdapter.this.countries.addAll(allCountries);
                    CountryAdapter.this.notifyDataSetChanged();

                } else {
                    CountryAdapter.this.countries = (List<Country>) results.values;
                    CountryAdapter.this.notifyDataSetChanged();
                }
            }
        };
    }
}
