/*
 * Keeps one retained fragment as the shared store for data that other fragments read and write
 * across orientation changes. It mirrors the board's connection, main and battery state from bus
 * events, and drives a one-shot location fetch. The fetch runs in order: onAttach builds the
 * request and client, onCreate connects, onConnected checks location settings, onResult asks the
 * permission dispatcher, and requestLocations subscribes to the location service. Each fix then
 * passes through onLocationChanged into the cached location and a LocationEvent on the bus.
 * Because the instance is retained, the client and the holder objects survive activity recreation.
 */
package com.melleto.gibikeapp.view.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.IntentSender;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.plus.Plus;
import com.melleto.gibikeapp.application.GiBikeApplication;
import com.melleto.gibikeapp.application.events.BatteryUpdateEvent;
import com.melleto.gibikeapp.application.events.GiFlyConnectedEvent;
import com.melleto.gibikeapp.application.events.LocationEvent;
import com.melleto.gibikeapp.application.events.MainMessageEvent;
import com.melleto.gibikeapp.application.util.LocationService;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.model.entities.businessModels.friend.Friend;
import com.melleto.gibikeapp.model.entities.businessModels.place.Place;
import com.melleto.gibikeapp.model.entities.businessModels.route.Route;
import com.melleto.gibikeapp.model.entities.businessModels.user.User;
import com.melleto.gibikeapp.model.entities.transactionEntities.BatteryMessage;
import com.melleto.gibikeapp.model.entities.transactionEntities.MainMessage;
import com.squareup.otto.Subscribe;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import rx.Observer;

/**
 *
 * Retained fragment that holds data shared between fragments,
 * tracks the BLE connection state of the Smartboard,
 * also reacts to location requests interacting with the GoogleApiClient
 * delivers the location through  {@link LocationEvent}
 *
 */
@RuntimePermissions
public class DataFragment extends BaseFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, ResultCallback<LocationSettingsResult>,
        LocationListener {

    /**
     * Interval and expiry are in milliseconds, as LocationRequest takes them: 10 s between updates
     * and a 60 s lifetime for the request.
     */
    private static final int INTERVAL = 10000;
    private static final int EXPIRATION_DURATION = 60000;
    /**
     * Request codes passed to startResolutionForResult; the settings one is public so code outside
     * this class can match the result of the settings dialog.
     */
    private static final int RESOLUTION_REQUEST_ID = 1337;
    public static final int SETTINGS_REQUEST_ID = 1338;

    private static final int PERMISSION_REQUEST_LOCATION = 91;

    private static final String TAG = Logger.makeLogTag(DataFragment.class);
    /**
     * Built once in onAttach and kept across activity recreation by the retained instance; the
     * getter below hands out this same client.
     */
    private GoogleApiClient client = null;
    /**
     * Used only to describe the needs in the settings check; the locations themselves come from
     * the location service.
     */
    private LocationRequest request = null;

    public GoogleApiClient getGoogleApiClient() {
        return client;
    }

    /* retained instance for preserving data during orientation changes */

    RouteFragmentData routeData = new RouteFragmentData();
    /**
     * Holder fields are package-private, so fragments in this package, such as
     * DetailRouteFragment, read and replace them directly; friendProfile stays null until someone
     * assigns it.
     */
    LocationData locationData = new LocationData();
    DashboardFragmentData dashboardData = new DashboardFragmentData();
    FriendProfileFragmentData friendProfile;
    ProfileData profileData = new ProfileData();
    public  BoardData boardData = new BoardData();
    public UserProfile userProfile = new UserProfile();

    public static final class UserProfile{
        public User user;
    }

    /**
     * Latest board state taken from bus events; connected starts false, and mainState and
     * batteryState stay null until the first event or a disconnect.
     */
    public static final class BoardData{
        public boolean connected = false;
        public MainMessage mainState;
        public BatteryMessage batteryState;
    }

    static final class LocationData{
        /* location data cached */
        Location location;

    }

    static final class ProfileData{
        String profile;
    }

    static final class RouteFragmentData{
        Location location;
        Place fromPlace;
        Place toPlace;
    }

    static final class DashboardFragmentData{

        Route currentRoute;
    }

    static final class FriendProfileFragmentData{

        Friend selectedFriend;
    }

    private LocationService locationService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps client, request and the holder objects alive through
        // configuration changes.
        setRetainInstance(true);

        // onAttach runs before onCreate and has already built the client, so on first creation
        // this starts the connection whose success leads to onConnected.
        if (client != null && !client.isConnected()) {
            client.connect();
        }
        locationService = ((GiBikeApplication)getActivity().getApplication()).
                provideApplicationComponent().locationService();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A single high-accuracy fix: setNumUpdates(1) ends the request after one update; it is
        // rebuilt on every attach, which is harmless because it holds no state.
        request = new LocationRequest()
                .setExpirationDuration(EXPIRATION_DURATION)
                .setInterval(INTERVAL)
                .setNumUpdates(1)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        if (client == null) {
            // The application context keeps the long-lived client from holding on to the activity
            // that this retained fragment outlives.
            client = new GoogleApiClient.Builder(activity.getApplicationContext())
                    .addApi(LocationServices.API)
                    .addApi(Plus.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onDestroy() {
        // Only a connected client is torn down, since removing updates needs the client still
        // connected.
        if (client != null && client.isConnected()) {
            LocationServices.FusedLocationApi
                    .removeLocationUpdates(client, this);
            client.disconnect();
        }
        super.onDestroy();
    }

    @Override
    public void onConnected(Bundle undocumented) {
        // Every connection restarts the chain at the settings check.
        requestSettings();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        // Without a resolution the failure is dropped and no location will be fetched.
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(getActivity(), RESOLUTION_REQUEST_ID);
            } catch (IntentSender.SendIntentException e) {
                Logger.LOGE(TAG, "Exception trying to startResolutionForResult()", e);
            }
        }
    }


    @Override
    public void onResult(@NonNull LocationSettingsResult result) {
        // SUCCESS moves on to the permission check; RESOLUTION_REQUIRED shows the system dialog,
        // whose result goes to the activity under SETTINGS_REQUEST_ID; SETTINGS_CHANGE_UNAVAILABLE
        // ends the chain with no fetch.
        switch (result.getStatus().getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                DataFragmentPermissionsDispatcher.
                        requestLocationsWithCheck(this);
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    result.getStatus().startResolutionForResult(getActivity(), SETTINGS_REQUEST_ID);
                } catch (IntentSender.SendIntentException e) {
                    //Failure
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                break;
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        Logger.LOGI(TAG, "onLocationChanged");
        // Caching first lets fragments created later read the last fix from locationData without
        // waiting for another event.
        locationData.location = location;
        bus.post(new LocationEvent(location));
    }

    void requestSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(request);
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(client, builder.build());
        // The check is asynchronous; its answer arrives in onResult.
        result.setResultCallback(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the outcome to the dispatcher, which calls requestLocations if the permission was
        // granted.
        DataFragmentPermissionsDispatcher.onRequestPermissionsResult(this,requestCode,grantResults);
    }

    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    void requestLocations(){

        // With a disconnected client nothing is subscribed; nothing happens until a later
        // onConnected runs the chain again.
        if( client.isConnected()) {
            // Each location the service emits is routed through onLocationChanged, so it is cached
            // and posted like any other fix; errors and completion are ignored.
            locationService.subscribeLocationService(new Observer<Location>() {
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
            });
            locationService.startLocationRequest();
        }

    }


    @Subscribe
    public void onBLEGiFlyConnected(GiFlyConnectedEvent event){
        boardData.connected = event.connected;
        // On disconnect the old state is replaced with all-false flags, Assistance TYPE_0 and a
        // zero battery value, so readers see reset values instead of the last connected readings.
        if(!event.connected){
            boardData.mainState = new MainMessage(false, false,false,
                    MainMessage.Assistance.TYPE_0);
            boardData.batteryState = new BatteryMessage(false,0);
        }

    }

    @Subscribe
    public void onMainMessage(MainMessageEvent event){
        // Each event replaces the previous message; no history is kept, the same as for battery
        // updates below.
        boardData.mainState = event.mainMessage;
    }

    @Subscribe
    public void onBatteryUpdateEvent(BatteryUpdateEvent event){
        boardData.batteryState = event.batteryMessage;
    }


}
