/*
 * Turns ride callbacks from a RideRouteInteractor into events on an Otto Bus, and passes start and
 * finish requests from the screen back to that interactor. The constructor registers the presenter
 * as the interactor's ride listener, so the listener methods can fire as soon as the presenter
 * exists. A remaining-distance update, a reset and a finish each post one event, and a ride-stats
 * update posts a location event and a distance event, which subscribers of the bus then receive.
 */
package com.melleto.gibikeapp.presenter;

import android.content.Context;
import android.location.Location;

import com.melleto.gibikeapp.application.dependencyInjection.scope.ActivityScope;
import com.melleto.gibikeapp.application.events.DistanceEvent;
import com.melleto.gibikeapp.application.events.FinishCurrentRideEvent;
import com.melleto.gibikeapp.application.events.LocationEvent;
import com.melleto.gibikeapp.application.events.ResetDistanceEvent;
import com.melleto.gibikeapp.application.util.LocationService;
import com.melleto.gibikeapp.model.entities.businessModels.route.Route;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.GoogleService;
import com.melleto.gibikeapp.presenter.interactor.RideRouteInteractor;
import com.squareup.otto.Bus;

import javax.inject.Inject;

@ActivityScope
public class DashboardPresenter implements RideRouteInteractor.RideListener {

    private final RideRouteInteractor rideRouteInteractor;
    private final GoogleService googleService;
    private final Context context;
    private final Bus bus;
    private final LocationService locationService;
    private final GiBikeApiService giBikeApiService;


    @Inject
    public DashboardPresenter(RideRouteInteractor rideRouteInteractor,
                              GiBikeApiService giBikeApiService,
                              GoogleService googleService,
                              Context context,
                              Bus bus,
                              LocationService locationService) {
        this.rideRouteInteractor = rideRouteInteractor;
        this.giBikeApiService = giBikeApiService;
        this.googleService = googleService;
        // Keeps the application-wide context instead of the one passed in, so the presenter does
        // not hold on to whatever narrower context was injected.
        this.context = context.getApplicationContext();
        this.bus = bus;
        this.locationService = locationService;
        rideRouteInteractor.setRideListener(this);
    }

    @Override
    public void onRemainDistanceUpdate(Route route, double newDist) {
        if (bus != null) {
            this.bus.post(new DistanceEvent(newDist));
        }
    }


    @Override
    public void onResetDistance() {
        this.bus.post(new ResetDistanceEvent());
    }

    @Override
    public void onFinishCurrentRide() {
        this.bus.post(new FinishCurrentRideEvent());
    }


    public void finishCurrentRide() {
        rideRouteInteractor.finishCurrentRide();
    }



    public LocationService getLocationService() {
        return locationService;
    }


    @Override
    public void updateRideStats(double newDist, Location lastKnownLocation) {
            this.bus.post(new LocationEvent(lastKnownLocation));
            this.bus.post(new DistanceEvent(newDist));
    }


    /**
     * Makes the same setRideListener call as the constructor, pointing the interactor's callbacks
     * at this presenter again.
     */
    public void registerScreen() {
        rideRouteInteractor.setRideListener(this);

    }


    /**
     * The interactor also receives the injected service held by this presenter, which is not used
     * anywhere else in this class.
     */
    public void startRide(Route route,Location curLocation) {
        rideRouteInteractor.startRideRoute(route, curLocation,googleService);
    }
}
