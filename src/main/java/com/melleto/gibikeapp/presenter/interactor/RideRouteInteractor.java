/*
 * Tracks a bike ride towards the end point of a route's first leg and reports the remaining
 * distance to a RideListener. The constructor subscribes to the LocationService. On each location
 * update while a route is active, the straight-line distance to that end point is computed with
 * Location.distanceBetween and passed to the listener after UnitUtils converts it. startRideRoute
 * sets the route and the starting location. A ride ends when the remaining distance drops below
 * five meters or when finishCurrentRide is called. currentRoute, lastKnownLocation and
 * remainDistanceMeters are the state these paths share.
 */
package com.melleto.gibikeapp.presenter.interactor;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.melleto.gibikeapp.application.dependencyInjection.scope.ActivityScope;
import com.melleto.gibikeapp.application.util.LocationService;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.UnitUtils;
import com.melleto.gibikeapp.model.entities.businessModels.route.Route;
import com.melleto.gibikeapp.model.entities.transactionEntities.DirectionResponse;
import com.melleto.gibikeapp.model.network.GoogleService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observer;

@ActivityScope
public class RideRouteInteractor {
    private static final String TAG = Logger.makeLogTag(RideRouteInteractor.class);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RideListener rideListener;
    private Route currentRoute;
    private Location lastKnownLocation;
    /**
     * Held in meters. It is converted to the display unit only when it is handed to the listener.
     */
    private double remainDistanceMeters = 0;
    private LocationService locationService;
    /**
     * Subscribed once in the constructor. Errors and completion of the location stream are
     * ignored.
     */
    private Observer<Location> locationObserver;

    public RideRouteInteractor(LocationService locationService) {
        this.locationService = locationService;
        locationObserver = new Observer<Location>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Location location) {
                onLocationChanged(location);
            }
        };
        locationService.subscribeLocationService(locationObserver);
    }

    private void onLocationChanged(Location location) {
        // Only sets the first location; updateRideStats overwrites it on every update while a
        // route is active.
        if (lastKnownLocation == null) lastKnownLocation = location;
        // With no active route, updates are ignored, so nothing is reported until startRideRoute
        // has run with a listener set.
        if (currentRoute != null) {
            updateRideStats(location);
            // within 5 meters of the destination the ride counts as finished
            if (remainDistanceMeters < 5.0) {
                Logger.LOGI(TAG, "arriving destination");
                finishCurrentRide();
            }
        }
    }

    /**
     * Setting the listener pushes the current state at once: the remaining distance if a route is
     * active, otherwise a reset.
     */
    public void setRideListener(RideListener rideListener) {
        this.rideListener = rideListener;
        refreshRemainDistance();
    }

    /**
     * Does nothing when no listener is set, since every later step reports to it. Replacing an
     * active route first zeroes the distance and notifies a reset. Then the distance from
     * currentLocation to the new route's first-leg end point is computed and reported at once.
     */
    public void startRideRoute(Route route, Location currentLocation, GoogleService service) {
        if (rideListener != null) {
            if (currentRoute != null) {
                remainDistanceMeters = 0;
                rideListener.onResetDistance();
            }

            currentRoute = route;

            String fromLatLong = String.format("%s,%s", String.valueOf(route.getRoute().legs.get(0).end_location.lat), String.valueOf(route.getRoute().legs.get(0).end_location.lng));
            String toLatLong = String.format("%s,%s", String.valueOf(currentLocation.getLatitude()), String.valueOf(currentLocation.getLongitude()));
            lastKnownLocation = currentLocation;
            calculateOffLineRemainDistance();
        }
    }

    /**
     * Each location update makes two listener calls: onRemainDistanceUpdate from the offline
     * calculation, then updateRideStats.
     */
    private void updateRideStats(Location currentLatLong) {
        lastKnownLocation = currentLatLong;
        calculateOffLineRemainDistance();
        // The listener receives the distance converted by UnitUtils, as does onRemainDistanceUpdate
        // from the offline calculation.
        double distance = UnitUtils.getInstance().distanceWithUnit(remainDistanceMeters);
        rideListener.updateRideStats(distance, lastKnownLocation);
    }

    private void refreshRemainDistance() {
        double distance = UnitUtils.getInstance().distanceWithUnit(remainDistanceMeters);
        if (currentRoute != null) {
            rideListener.onRemainDistanceUpdate(currentRoute, distance);
        } else {
            rideListener.onResetDistance();
        }
    }

    private void calculateRemainDistance(final String fromLatLong, final String toLatLong, final GoogleService googleService) {
        googleService.direction(fromLatLong, toLatLong, "bicycling", "metrics", "en_us", "highways", true, new Callback<DirectionResponse>() {
            @Override
            public void success(DirectionResponse directionResponse, Response response) {
                if (directionResponse.routes.size() > 0) {
                    // we can calculate the distance on bicycle mode
                    for (DirectionResponse.Leg leg : directionResponse.routes.get(0).legs) {
                        remainDistanceMeters += Double.parseDouble(leg.distance.value);
                    }
                    refreshRemainDistance();
                } else {
                    // no bicycle route found, so calculate the distance on the driving route
                    googleService.direction(fromLatLong, toLatLong, "driving", "metrics", "en_us", "highways", true, new Callback<DirectionResponse>() {
                        @Override
                        public void success(DirectionResponse directionResponse, Response response) {
                            if (directionResponse.routes.size() > 0) {
                                for (DirectionResponse.Leg leg : directionResponse.routes.get(0).legs) {
                                    remainDistanceMeters += Double.parseDouble(leg.distance.value);
                                }
                                refreshRemainDistance();
                            } else {
                                calculateOffLineRemainDistance();
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Logger.LOGE(TAG, "Google Service", error);
                            calculateOffLineRemainDistance();
                        }
                    });
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Logger.LOGE(TAG, "Google Service", error);
                calculateOffLineRemainDistance();
            }
        });
    }

    /**
     * Notifies the finish, then clears the route so that later location updates are ignored until
     * a new ride starts, and reports the reset.
     */
    public void finishCurrentRide() {
        rideListener.onFinishCurrentRide();
        currentRoute = null;
        remainDistanceMeters = 0;
        rideListener.onResetDistance();
    }

    /**
     * Needs lastKnownLocation and currentRoute to be non-null, and the route to have at least one
     * leg. distanceBetween writes the distance in meters into result[0]; a value of 120.5 is
     * stored as is, and only the listener sees the converted figure.
     */
    private void calculateOffLineRemainDistance() {
        double latStart = lastKnownLocation.getLatitude();
        double longStart = lastKnownLocation.getLongitude();
        float result[] = new float[3];

        double lat = currentRoute.getRoute().legs.get(0).end_location.lat;
        double lng = currentRoute.getRoute().legs.get(0).end_location.lng;

        android.location.Location.distanceBetween(latStart, longStart, lat, lng, result);

        remainDistanceMeters = result[0];

        rideListener.onRemainDistanceUpdate(currentRoute, UnitUtils.getInstance().distanceWithUnit(remainDistanceMeters));

    }

    /**
     * onResetDistance is sent when a route is replaced or finished, and from setRideListener when
     * no route is active.
     */
    public interface RideListener {

        void onRemainDistanceUpdate(Route currentRoute, double remainDistance);

        void onFinishCurrentRide();

        void updateRideStats(double remainDistanceMeters, Location currentLatLong);

        void onResetDistance();
    }
}
