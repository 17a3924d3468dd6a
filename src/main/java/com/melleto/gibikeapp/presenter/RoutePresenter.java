/*
 * Holds the origin and destination places chosen on the route screen and passes route work to
 * interactors. Address autocomplete and place details go through the address interactor, which
 * onDestroy disconnects. Route search uses the stored places. Saving and fetching routes add a
 * token read from shared preferences and the view's Context. The two places are the only mutable
 * state: the view sets them and switchAddress swaps them.
 */
package com.melleto.gibikeapp.presenter;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.gson.Gson;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.dependencyInjection.scope.ActivityScope;
import com.melleto.gibikeapp.model.entities.businessModels.place.AutoCompletePlace;
import com.melleto.gibikeapp.model.entities.businessModels.place.Place;
import com.melleto.gibikeapp.model.entities.businessModels.route.Route;
import com.melleto.gibikeapp.model.entities.transactionEntities.DirectionResponse;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.GoogleService;
import com.melleto.gibikeapp.model.network.request.SaveRouteRequest;
import com.melleto.gibikeapp.presenter.interactor.AddressInteractor;
import com.melleto.gibikeapp.presenter.interactor.FetchRouteInteractor;
import com.melleto.gibikeapp.presenter.interactor.SaveRouteInteractor;
import com.melleto.gibikeapp.view.viewInterfaces.MainView;

import java.util.List;

import javax.inject.Inject;

@ActivityScope
public class RoutePresenter implements Presenter {

    /**
     * Both start as null and stay null until the view calls a setter; findRoutes passes them to
     * the interactor as they are, null or not.
     */
    private Place fromPlace;
    private Place toPlace;

    private final MainView view;
    private final GiBikeApiService giBikeApiService;
    private final GoogleService googleService;
    private final SharedPreferences preferences;

    private final SaveRouteInteractor saveRouteInteractor;
    private final FetchRouteInteractor fetchRouteInteractor;
    private final AddressInteractor addressInteractor;

    private final Gson gson;

    @Inject
    public RoutePresenter(MainView view, GiBikeApiService giBikeApiService, GoogleService googleService, SharedPreferences preferences,
                          SaveRouteInteractor saveRouteInteractor, FetchRouteInteractor fetchRouteInteractor, AddressInteractor addressInteractor, Gson gson) {
        //initialise with dependencies
        this.view = view;
        this.giBikeApiService = giBikeApiService;
        this.googleService = googleService;
        this.preferences = preferences;

        this.saveRouteInteractor = saveRouteInteractor;
        this.fetchRouteInteractor = fetchRouteInteractor;
        this.addressInteractor = addressInteractor;

        this.gson = gson;
    }

    @Override
    public void onCreate(Bundle bundle) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // The address interactor is disconnected on destroy, so autocomplete and place lookups are
        // not expected to work after this.
        addressInteractor.disconnect();
    }

    /**
     * Returns the interactor's suggestion list directly; this presenter neither filters nor caches
     * it.
     */
    public List<AutoCompletePlace> getAutocomplete(CharSequence constraint) {
        return addressInteractor.getAutoComplete(constraint);
    }

    /**
     * The place comes back through the given callback rather than as a return value.
     */
    public void getPlace(String placeId, ResultCallback<PlaceBuffer> updatePlaceCallback) {
        addressInteractor.getPlace(placeId, updatePlaceCallback);
    }

    public void setFromPlace(Place fromPlace) {
        this.fromPlace = fromPlace;
    }

    public void setToPlace(Place toPlace) {
        this.toPlace = toPlace;
    }

    public Place getFromPlace() {
        return fromPlace;
    }

    public Place getToPlace() {
        return toPlace;
    }

    public void findRoutes() {
        // The route name is a localized resource string, so every search gets the same default
        // name.
        String routeName = view.getContext().getString(R.string.route_name);
        saveRouteInteractor.findRoutes(fromPlace, toPlace, routeName);
    }

    public boolean switchAddress() {
        // Swaps only when both places are set and reports whether it did. From A, to B becomes
        // from B, to A and returns true; with either place null, nothing changes and it returns
        // false.
        if (fromPlace != null && toPlace != null) {
            Place temp = fromPlace;
            fromPlace = toPlace;
            toPlace = temp;
            return true;
        }
        return false;
    }

    public void saveRoute(Route route) {
        String name = route.getName();
        DirectionResponse.RouteEntity r = route.getRoute();
        // The token is read fresh on each call from the stored token key, falling back to an empty
        // string when none is saved; getRoutes does the same.
        String token = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        SaveRouteRequest.SaveRoute saveRoute = new SaveRouteRequest.SaveRoute(name, r);
        saveRouteInteractor.saveRoute(saveRoute, view.getContext(), token);
    }

    public void getRoutes() {
        String token = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        fetchRouteInteractor.fetchUserRoutes(view.getContext(), token);
    }
}
