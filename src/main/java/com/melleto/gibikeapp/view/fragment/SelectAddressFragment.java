/*
 * Lets the user pick a route endpoint by typing an address or choosing "my location". Each edit
 * filters an AddressAdapter. Tapping a suggestion fetches the place's details through the host's
 * presenter, then sends an Intent to SelectAddressActivity.addressSelected. The host activity must
 * be a SelectAddressActivity, because both the presenter and the result go through it. The text
 * watcher is attached and detached across the lifecycle so that at most one copy is registered
 * while the fragment is resumed.
 */
package com.melleto.gibikeapp.view.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.model.entities.businessModels.place.AutoCompletePlace;
import com.melleto.gibikeapp.presenter.SelectAddressPresenter;
import com.melleto.gibikeapp.view.activity.SelectAddressActivity;
import com.melleto.gibikeapp.view.adapter.AddressAdapter;
import com.melleto.gibikeapp.view.widget.ClearableEditText;

public class SelectAddressFragment extends Fragment {

  /**
   * Sent back in EXTRA_TYPE so the receiver knows which end of the route the chosen address fills.
   */
  public enum AddressType {
    FROM, TO
  }

  public static final String EXTRA_ADDRESS = "com.melleto.gibikeapp.ADDRESS";
  public static final String EXTRA_TYPE = "com.melleto.gibikeapp.TYPE";
  /**
   * Saved with the typed text, but this code only checks whether the key is present.
   */
  private static final String EXTRA_TYPED = "com.melleto.gibikeapp.EXTRA_TYPED";

  private ListView mListView;
  private AddressAdapter mAdapter;
  private ClearableEditText mEditAddress;

  private SelectAddressPresenter presenter;
  /**
   * Set when a suggestion is tapped and read later by the place callback, which takes its
   * description.
   */
  private AutoCompletePlace selectedPlace = null;

  private AddressType type;

  private String currentAddress;


  public SelectAddressFragment() {
    super();
  }

  public static SelectAddressFragment newInstance(AddressType type, String currentAddress) {
    SelectAddressFragment f = new SelectAddressFragment();
    f.type = type;
    f.currentAddress = currentAddress;
    return f;
  }

  @Nullable
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_select_address, container, false);
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    mListView = (ListView) view.findViewById(android.R.id.list);
    mListView.setOnItemClickListener(itemClickListener);

    mEditAddress = (ClearableEditText) view.findViewById(R.id.typed_address);
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The presenter is shared with the adapter so suggestions and place lookups use the same
    // source.
    presenter = ((SelectAddressActivity) getActivity()).getPresenter();
    mAdapter = new AddressAdapter(getActivity(), presenter);
    boolean hasLocationPermission =
        ContextCompat.checkSelfPermission(getContext(),
            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    // The adapter shows its "my location" row only when fine location is already granted.
    mAdapter.setShowMyLocationItem(hasLocationPermission);
    mListView.setAdapter(mAdapter);

    // On restore the watcher is removed before it is added below, so it is not registered twice.
    if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_TYPED)) {
      mEditAddress.removeTextChangedListener(addressTextWatcher);
    }

    mEditAddress.addTextChangedListener(addressTextWatcher);

    // Because the watcher is already attached, prefilling the text immediately filters the
    // suggestions for the current address.
    if (currentAddress != null && !currentAddress.isEmpty()) {
      mEditAddress.setText(currentAddress);
    }
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    outState.putString(EXTRA_TYPED, mEditAddress.getText().toString());
    super.onSaveInstanceState(outState);
  }

  @Override public void onResume() {
    super.onResume();
    // onActivityCreated already added the watcher, so it is removed first to keep one copy. Two
    // copies would filter twice per edit.
    mEditAddress.removeTextChangedListener(addressTextWatcher);
    mEditAddress.addTextChangedListener(addressTextWatcher);
  }

  @Override public void onPause() {
    super.onPause();
    // Detached while paused so no filtering runs off screen.
    mEditAddress.removeTextChangedListener(addressTextWatcher);
  }

  private final TextWatcher addressTextWatcher = new TextWatcher() {
    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override public void afterTextChanged(Editable s) {
      // Filter.filter runs asynchronously and publishes its results to the adapter later.
      mAdapter.getFilter().filter(s);
    }
  };

  private final AdapterView.OnItemClickListener itemClickListener =
      new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Row 0 is "my location". Its result carries only EXTRA_TYPE and no EXTRA_ADDRESS.
          if (position == 0) {
            // My location
            Intent result = new Intent();
            result.putExtra(EXTRA_TYPE, type);
            ((SelectAddressActivity) getActivity()).addressSelected(result);
          } else {
            // Suggestion rows are shifted by the my-location row: list position 3 reads adapter
            // item 2.
            selectedPlace = (AutoCompletePlace) mAdapter.getItem(position - 1);
            String placeId = String.valueOf(selectedPlace.placeId);
            presenter.getPlace(placeId, mUpdatePlaceCallback);
          }
        }
      };

  private final ResultCallback<PlaceBuffer> mUpdatePlaceCallback =
      new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
          // On failure the buffer is freed and nothing is returned, so the user stays on this
          // screen.
          if (!places.getStatus().isSuccess()) {
            places.release();
            return;
          }

          // Only the first place is used, and it is labelled with the autocomplete description
          // rather than the place's own name.
          Place place = places.get(0);
          com.melleto.gibikeapp.model.entities.businessModels.place.Place myplace =
              new com.melleto.gibikeapp.model.entities.businessModels.place.Place(place.getId(),
                  selectedPlace.description, place.getLatLng(), place.getViewport(),
                  place.getLocale());
          // The buffer is released only after every value has been read from the Place.
          places.release();
          Intent result = new Intent();
          result.putExtra(EXTRA_ADDRESS, myplace);
          result.putExtra(EXTRA_TYPE, type);
          ((SelectAddressActivity) getActivity()).addressSelected(result);
        }
      };
}
