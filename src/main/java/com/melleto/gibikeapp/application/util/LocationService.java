/*
 * Wraps the Play Services fused location provider as an RxJava Observable of Location for the app.
 * The constructor connects a GoogleApiClient at once, while updates begin only through
 * startLocationRequest. That call checks the device location settings, onResult proceeds only on
 * SUCCESS, and requestLocations then registers one listener. The listener pushes each fix to every
 * Subscriber gathered by subscribeLocationService. The subscribers list and the
 * isRequestingLocations flag are the state these callbacks share.
 */
package com.melleto.gibikeapp.application.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.util.Iterator;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;

import static com.melleto.gibikeapp.application.util.Logger.LOGE;
import static com.melleto.gibikeapp.application.util.Logger.LOGI;

/**
 * Location service wrapper
 */
@Singleton
public class LocationService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener,
        ResultCallback<LocationSettingsResult> {
    /**
     * The fastest update interval, in milliseconds, that the request will accept. Fixes may arrive
     * this often, every 5 s, when other apps drive the provider.
     */
    private static final long FAST_INTERVAL = 5000;
    /**
     * The desired update interval in milliseconds, 10 s.
     */
    private static final long INTERVAL = 10000;
    private static final int DELAY_MINUTE = 60000;
    /**
     * 20 * 60000 = 1,200,000 ms, which is twenty minutes.
     */
    private static final int DELAY_IDLE = 20 * DELAY_MINUTE;
    private static final String TAG = Logger.makeLogTag(LocationService.class);
    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;
    private Context context;
    private Observable<Location> locationObservable;
    /**
     * Holds every Subscriber that has subscribed and not yet been pruned. The list is appended on
     * subscribe and trimmed inside onLocationChanged.
     */
    List<Subscriber<? super Location>> subscribers;
    /**
     * Guards startLocationRequest against registering a second listener. It turns true only once
     * requestLocations actually issues the update request, and nothing in this class sets it back
     * to false.
     */
    boolean isRequestingLocations = false;

    @Inject
    public LocationService(Context context) {
        this.context = context;
        // OnSubscribe runs only when someone subscribes, which is after the constructor has set
        // subscribers below. An unsubscribed subscriber leaves the list at the next location.
        locationObservable = Observable.create(new Observable.OnSubscribe<Location>() {
            @Override
            public void call(Subscriber<? super Location> subscriber) {
                subscribers.add(subscriber);
            }
        });
        subscribers = Lists.newArrayList();
        apiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API)
                .addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();

        // High accuracy with these intervals; the same request object drives both the settings
        // check and the update registration, so changing it affects both.
        locationRequest = new LocationRequest()
                .setInterval(INTERVAL)
                .setFastestInterval(FAST_INTERVAL)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                // Connecting is asynchronous, and onConnected only logs. A startLocationRequest
                // that reaches requestLocations before the connection is up therefore requests
                // nothing.
                apiClient.connect();
    }

    /**
     * Safe to call repeatedly. If an earlier attempt stopped at the settings check, a missing
     * permission or an unconnected client, the flag is still false and this call starts the whole
     * check again.
     */
    public void startLocationRequest() {
        if (!isRequestingLocations) {
            requestSettings();
        }
    }

    /**
     * The answer arrives later in onResult, because this object is the result callback.
     */
    private void requestSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(apiClient, builder.build());
        result.setResultCallback(this);
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        LOGI(TAG, "onConnected");

    }

    @Override
    public void onConnectionSuspended(int cause) {
        LOGI(TAG, "onConnectionSuspended");

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        LOGI(TAG, "onConnectionFailed");

    }

    /**
     * Requests updates only when the client is connected and either fine or coarse location is
     * granted. Otherwise it returns silently and leaves the flag false. The annotation silences
     * lint, which cannot see that runtime check.
     */
    @SuppressWarnings({"MissingPermission"})
    private void requestLocations() {
        if (apiClient.isConnected() && ((ActivityCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) ||
                ActivityCompat.checkSelfPermission(context,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager
                        .PERMISSION_GRANTED)) {
            PendingResult<Status> result = LocationServices.FusedLocationApi
                    .requestLocationUpdates(apiClient, locationRequest, new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            // Every location goes to each subscriber still subscribed, in
                            // subscription order.
                            Iterator<Subscriber<? super Location>> iterator = subscribers.iterator();
                            while (iterator.hasNext()) {
                                Subscriber<? super Location> subscriber = iterator.next();
                                if (subscriber.isUnsubscribed()) {
                                    iterator.remove();
                                } else {
                                    subscriber.onNext(location);
                                }
                            }
                        }
                    });
            // Set as soon as the request is issued, without waiting for the Status delivered
            // below.
            isRequestingLocations = true;
            result.setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    if (status.isSuccess()) {
                        LOGI(TAG, "request location success");
                    }
                }
            });
        }
    }

    /**
     * Only SUCCESS leads to requestLocations. Both failure codes are logged with an exception so a
     * stack trace appears, and they start nothing.
     */
    @Override
    public void onResult(LocationSettingsResult result) {
        switch (result.getStatus().getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                LOGI(TAG, "On Result SUCCESS");
                requestLocations();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                LOGE(TAG, "handle resolution request", new IllegalStateException
                        ("Resolution Required"));
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                LOGE(TAG, "Settings Change", new IllegalStateException("Setting change " +
                        "unavailable"));
                break;
            default:
                // Do nothing
        }
    }

    /**
     * Subscribing only adds the observer to the list and does not start updates; it hears nothing
     * until startLocationRequest succeeds. Unsubscribing through the returned Subscription takes
     * effect at the next delivered location.
     */
    public Subscription subscribeLocationService(Observer<Location> observer) {
        return locationObservable.subscribe(observer);
    }

}
