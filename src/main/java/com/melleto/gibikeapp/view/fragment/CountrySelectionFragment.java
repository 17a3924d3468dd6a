/*
 * Lets the user pick a country while editing a profile: a search field drives a RecyclerView of
 * countries, and tapping one stores it on the host activity's presenter and pops this fragment off
 * the back stack. Text of two or more characters asks the presenter to fill the adapter, while one
 * character filters what the adapter already holds, and empty text clears it. The search field
 * switches between an idle state (unfocusable, text pushed toward the middle) and an active state
 * entered on first touch, and cancel returns it to idle. The host activity must implement
 * EditProfileView, and the presenter is only fetched in onActivityCreated, after onViewCreated has
 * built the adapter.
 */
package com.melleto.gibikeapp.view.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.FontUtil;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.entities.businessModels.location.Country;
import com.melleto.gibikeapp.presenter.EditProfilePresenter;
import com.melleto.gibikeapp.view.adapter.CountryAdapter;
import com.melleto.gibikeapp.view.viewInterfaces.EditProfileView;
import com.melleto.gibikeapp.view.widget.GiBikeEditProfileToolbar;

public class CountrySelectionFragment extends Fragment implements CountryAdapter.OnCountrySelectionListener {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private CountryAdapter adapter;
    private EditText search;
    private TextView cancel;
    private EditProfilePresenter presenter;
    private View empty;

    private final View.OnClickListener cancelClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Returns the field to its idle state, undoing what enableFocusOnSearch set up.
            v.setVisibility(View.GONE);
            // Left padding is half the measured width plus both paddings, e.g. width 300 with
            // paddings 10 and 10 gives (300+10+10)/2 = 160.
            search.setPadding((search.getMeasuredWidth() + search.getPaddingEnd() + search.getPaddingStart()) / 2, 0, 0, 0);
            search.setText("");
            // Without focus a tap cannot open the keyboard; the touch listener restored on the
            // next line turns focus back on.
            search.setFocusable(false);
            search.setOnTouchListener(enableFocusOnSearch);
        }
    };

    private final View.OnTouchListener enableFocusOnSearch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            search.setPadding(10, 0, 0, 0);
            cancel.setVisibility(View.VISIBLE);
            // The listener removes itself, so only the first touch after idle changes padding and
            // shows cancel; cancelClick adds it back.
            search.setOnTouchListener(null);
            search.setFocusableInTouchMode(true);
            // Returning false leaves the touch unconsumed, so the EditText still handles it and
            // can take focus from this same tap.
            return false;
        }
    };

    private final TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null) {


                // For example "Sp" goes to the presenter, while "S" or "" only runs the adapter's
                // own filter.
                if (s.toString().length() > 1) {
                    presenter.listCountry(adapter, s.toString());
                } else {
                    adapter.getFilter().filter(s);
                }
                // Empty text has already run through the filter branch above, and the list is then
                // cleared as well.
                if (s.toString().isEmpty()) {
                    adapter.clear();
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_country_city_list_search, container, false);

        empty = root.findViewById(android.R.id.empty);
        // Fills the empty placeholder with the generic empty-list layout, attached at once.
        inflater.inflate(R.layout.generyc_empty_list, (ViewGroup) empty, true);

        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        cancel = (TextView) view.findViewById(R.id.cancel);
        search = (EditText) view.findViewById(R.id.search);
        cancel.setOnClickListener(cancelClick);
        search.setOnTouchListener(enableFocusOnSearch);
        search.addTextChangedListener(searchTextWatcher);
        Typeface bold = FontUtil.provideUmaBold(getActivity());
        search.setTypeface(bold);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CountryAdapter(getActivity());
        // Registers this fragment so that taps on a row reach onCountrySelected.
        adapter.OnCountrySelectionListener(this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupToolbar();
        // Only the first onChanged with items counts: it hides the empty view, then unregisters,
        // so later empty results never show it again.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (adapter.getItemCount() > 0) {
                    empty.setVisibility(View.GONE);
                    adapter.unregisterAdapterDataObserver(this);
                }
            }
        });
        // The cast throws ClassCastException if the host activity does not implement
        // EditProfileView; the text watcher and onCountrySelected both use this presenter.
        presenter = ((EditProfileView) getActivity()).getEditProfilePresenter();
    }

    public void setupToolbar() {
        // The toolbar belongs to the activity, so its title, left action and right action are all
        // reset for this screen.
        GiBikeEditProfileToolbar toolBar = ((EditProfileView) getActivity()).getToolBar();
        toolBar.setTextCenter(getActivity().getString(R.string.select_country_fragment_title));
        toolBar.setOnClickListenerLeftText(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        // Clears the right-hand action and text left behind by the previous screen.
        toolBar.setOnClickListenerRightText(null);
        toolBar.setTextRight("");
    }


    @Override
    public void onCountrySelected(Country country) {
        // Hides the keyboard before leaving, so it does not stay open over the previous screen.
        Utils.forceHide(getActivity(), search);
        presenter.setSelectedCountry(country);
        // The city is reset whenever a country is chosen, so no city picked earlier stays
        // selected.
        presenter.setSelectedCity(null);
        getFragmentManager().popBackStack();
    }


}
