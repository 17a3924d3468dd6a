/*
 * Connects an address view to an AddressInteractor. Autocomplete lookups, place lookups and the
 * current location pass straight through to the interactor. Results come back either as a returned
 * list or through the supplied Places callback. The lifecycle hooks do nothing, so the presenter
 * holds no state beyond its two injected references.
 */
package com.melleto.gibikeapp.presenter;

import android.os.Bundle;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.maps.model.LatLng;
import com.melleto.gibikeapp.application.dependencyInjection.scope.ActivityScope;
import com.melleto.gibikeapp.model.entities.businessModels.place.AutoCompletePlace;
import com.melleto.gibikeapp.presenter.interactor.AddressInteractor;
import com.melleto.gibikeapp.view.viewInterfaces.AddressView;

import java.util.List;

import javax.inject.Inject;

@ActivityScope
public class SelectAddressPresenter implements Presenter {

    private final AddressView view;
    private final AddressInteractor addressInteractor;

    @Inject
    public SelectAddressPresenter(final AddressView view,
                                  final AddressInteractor addressInteractor) {
        this.view = view;
        this.addressInteractor = addressInteractor;
    }
    public void setCurrentLocation(final LatLng latLng){
        // Only this method tolerates a missing interactor. getAutocomplete and getPlace call it
        // directly and would throw a NullPointerException if it were null.
        if (addressInteractor != null)
            addressInteractor.setCurrentLocation(latLng);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Returns the interactor's list for the typed text directly, so any blocking in the lookup
     * also blocks the caller.
     */
    public List<AutoCompletePlace> getAutocomplete(final CharSequence constraint) {
        return addressInteractor.getAutoComplete(constraint);
    }
    /**
     * Nothing is returned here; the place data arrives later through updatePlaceCallback.
     */
    public void getPlace(final String placeId, final ResultCallback<PlaceBuffer> updatePlaceCallback){
        addressInteractor.getPlace(placeId, updatePlaceCallback);
    }
}
