/*
 * Lists the cities of a country for the profile editor, narrowed by a search field, and stores the
 * city the user picks. The host activity must implement EditProfileView, which supplies the
 * EditProfilePresenter and a shared toolbar. setupRecycle reads the country id from the arguments
 * and builds the CityAdapter; onActivityCreated then asks the presenter to fill that adapter,
 * using the presenter's selected country before the argument id. The search field switches between
 * an idle state (not focusable, text pushed toward the middle) and an active state (normal
 * padding, cancel shown). Picking a city goes through onCitySelected, which saves it on the
 * presenter, hides the keyboard and pops this fragment.
 */
package com.melleto.gibikeapp.view.fragment;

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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.FontUtil;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.entities.businessModels.location.City;
import com.melleto.gibikeapp.presenter.EditProfilePresenter;
import com.melleto.gibikeapp.view.adapter.CityAdapter;
import com.melleto.gibikeapp.view.viewInterfaces.EditProfileView;
import com.melleto.gibikeapp.view.widget.GiBikeEditProfileToolbar;

public class CitySelectionFragment extends Fragment implements CityAdapter.OnCitySelectionListener{

    private TextView cancel;
    private EditText search;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;

    private String countryId;

    private EditProfilePresenter presenter;
    private CityAdapter adapter;
    private View empty;

    private final View.OnClickListener cancelClick = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            v.setVisibility(View.GONE);
            // Left padding is half of the measured width plus both paddings, e.g. (400 + 10 + 10)
            // / 2 = 210. Clearing the text fires the watcher, which clears the adapter.
            search.setPadding((search.getMeasuredWidth() + search.getPaddingEnd() + search.getPaddingStart()) / 2, 0, 0, 0);
            search.setText("");
            search.setFocusable(false);
            // Puts the touch listener back so the next tap activates the search again.
            search.setOnTouchListener(enableFocusOnSearch);
        }
    };

    private final View.OnTouchListener enableFocusOnSearch = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            // Runs once per activation because it removes itself; returning false lets the
            // EditText still handle the touch, so it takes focus and places the cursor.
            search.setPadding(10, 0, 0, 0);
            cancel.setVisibility(View.VISIBLE);
            search.setOnTouchListener(null);
            search.setFocusableInTouchMode(true);
            return false;
        }
    };

    private final TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            // Empty text clears the adapter instead of filtering, so no cities are listed until
            // something is typed.
            if (s.length() == 0) {
                adapter.clear();
            } else {
                adapter.getFilter().filter(s);
            }
        }

        @Override
        public void afterTextChanged(final Editable s) {

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_country_city_list_search, container, false);
        empty = root.findViewById(android.R.id.empty);
        // The generic empty layout is attached inside the empty container, which is why
        // attachToRoot is true.
        inflater.inflate(R.layout.generyc_empty_list, (ViewGroup) empty, true);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        cancel = (TextView) view.findViewById(R.id.cancel);
        search = (EditText) view.findViewById(R.id.search);
        cancel.setOnClickListener(cancelClick);
        search.setOnTouchListener(enableFocusOnSearch);
        search.addTextChangedListener(searchTextWatcher);
        search.setTypeface(FontUtil.provideUmaBold(getActivity()));
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupRecycle();
        setupToolbar();
        presenter = ((EditProfileView) getActivity()).getEditProfilePresenter();
        // The presenter's selected country wins; without one, a null or empty argument id means no
        // cities are requested.
        if (presenter.getSelectedCountry() == null) {
            if (countryId != null && !countryId.isEmpty()) {
                presenter.listAllCities(countryId, adapter);
            }
        } else {
            presenter.listAllCities(presenter.getSelectedCountry().getId(), adapter);
        }
    }

    public void setupRecycle() {
        // getArguments() must be non-null and carry the country id. This must run before the
        // presenter is asked for cities, because the adapter is what they are loaded into.
        countryId = getArguments().getString("com.melleto.gibike.EXTRA_COUNTRY_ID");
        presenter = ((EditProfileView) getActivity()).getEditProfilePresenter();
        adapter = new CityAdapter(getActivity(), presenter, countryId);
        adapter.setOnCitySelectionListener(this);
        recyclerView.setAdapter(adapter);
    }

    public void setupToolbar() {
        final GiBikeEditProfileToolbar toolBar = ((EditProfileView) getActivity()).getToolBar();
        toolBar.setTextCenter(getActivity().getString(R.string.select_city_fragment_title));
        toolBar.setOnClickListenerLeftText(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left action pops this fragment from the activity's back stack.
                getFragmentManager().popBackStack();
            }
        });
        // The shared toolbar gets no right action and no right text on this screen.
        toolBar.setOnClickListenerRightText(null);
        toolBar.setTextRight("");
    }

    @Override
    public void onCitySelected(City city) {
        // The keyboard is hidden both directly and through the window's soft input mode, so it
        // stays hidden after popping back to the previous screen.
        Utils.forceHide(getActivity(), search);
        presenter.setSelectedCity(city);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getFragmentManager().popBackStack();
    }
}
