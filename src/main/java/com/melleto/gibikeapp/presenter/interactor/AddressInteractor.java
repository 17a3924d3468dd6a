package com.melleto.gibikeapp.presenter.interactor;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.AutocompletePrediction;
import com.google.android.gms.location.places.AutocompletePredictionBuffer;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.model.entities.businessModels.place.AutoCompletePlace;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Address provider interactor
 */
public class AddressInteractor {
    private static final String TAG = Logger.makeLogTag(AddressInteractor.class);

    private final GoogleApiClient mGoogleApiClient;
    private AutocompleteFilter mPlaceFilter;

    // The area boundaries used for autocomplete queries
    private static LatLngBounds LNG_BOUNDS =new LatLngBounds(
            new LatLng(-34.041458, 150.790100),new LatLng(-33.682247, 151.383362));

    private LatLngBounds mBounds;

    // The search radius in meters around the current location
    private final int SEARCH_ADDRESS_RADIUS = 150;

    /**
     * Starts connecting during construction. getAutoComplete returns null until the connection
     * completes.
     */
    public AddressInteractor(Context context) {
        this.mGoogleApiClient = new GoogleApiClient
                .Builder(context)
                .addOnConnectionFailedListener(connectionFailedListener)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();
        if (mGoogleApiClient != null && !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }
    }

    /**
     * Computes the bounds when the user defined a range
     *
     * @param center            the position from where we will set up our bounds
     * @param radiusMeters      the radius in meters to specify the search range
     * @return                  a calculated rectangular bounds
     */
    public LatLngBounds toBounds(LatLng center, double radiusMeters) {
        // Uses radius times √2 so the box's half-side equals the radius. For example, 150 m gives
        // about 212 m from the centre to each corner.
        double distanceFromCenterToCorner = radiusMeters * Math.sqrt(2.0);
        // Heading 225° points south-west and 45° north-east, which are the two corners
        // LatLngBounds needs.
        LatLng southwestCorner = SphericalUtil.computeOffset(center, distanceFromCenterToCorner, 225.0);
        LatLng northeastCorner = SphericalUtil.computeOffset(center, distanceFromCenterToCorner, 45.0);
        return new LatLngBounds(southwestCorner, northeastCorner);
    }

    public void setCurrentLocation(LatLng location){
        // Replaces the static bounds shared by all instances, so later autocomplete queries from
        // any instance use this 150 m box.
        LNG_BOUNDS = toBounds(location,SEARCH_ADDRESS_RADIUS);
    }

    /**
     * Does nothing unless the client is connected.
     */
    public void disconnect(){
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
    }

    private final GoogleApiClient.OnConnectionFailedListener connectionFailedListener =
            new GoogleApiClient.OnConnectionFailedListener() {
                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    // The failure is only logged; the client stays unconnected and autocomplete
                    // keeps returning null.
                    String message = "onConnectionFailed: ConnectionResult.getErrorCode() = "+ connectionResult.getErrorCode();
                    Logger.LOGE(TAG, message, new UnknownError("GoogleApiClient Connection Failed"));
                }
            };

    /**
     * Submits a query to the Place Geo Data Autocomplete API.
     * Results are returned as AutoCompletePlace objects.
     * The query blocks until the predictions arrive or the timeout expires.
     *
     * @param constraint a CharSequence from which to query autocomplete predictions
     * @return the list of AutoCompletePlaces, or null when the client is not connected or the query failed
     */
    public List<AutoCompletePlace> getAutoComplete(CharSequence constraint) {
        // Null means no query ran or it failed. An empty list means the query succeeded with zero
        // predictions.
        List<AutoCompletePlace> resultList = null;
        // only query while the client is connected
        if (mGoogleApiClient.isConnected()) {
            // The await below blocks the calling thread for up to 60 seconds, so this must run off
            // the main thread.
            Logger.LOGI(TAG, "Starting autocomplete query for: " + constraint);

            // Submit the query to the autocomplete API and retrieve a PendingResult that will
            // contain the results when the query completes.
            PendingResult<AutocompletePredictionBuffer> results =
                    Places.GeoDataApi
                            .getAutocompletePredictions(mGoogleApiClient, constraint.toString(),
                                    LNG_BOUNDS, mPlaceFilter);
            // Wait for predictions, set the timeout.
            AutocompletePredictionBuffer autocompletePredictions = results
                    .await(60, TimeUnit.SECONDS);
            final Status status = autocompletePredictions.getStatus();
            if (!status.isSuccess()) {
                String msg = "Error getting autocomplete prediction API call: " + status.toString();
                Logger.LOGE(TAG, msg, new UnknownError("Autocomplete Error"));
                // The buffer is released on both the failure and success paths so its data is not
                // held.
                autocompletePredictions.release();
            } else {
                Logger.LOGI(TAG, "Query completed. Received " + autocompletePredictions.getCount() + " predictions.");
                Iterator<AutocompletePrediction> iterator = autocompletePredictions.iterator();
                // Values are copied into AutoCompletePlace objects before the buffer is released
                // below.
                resultList = new ArrayList<>(autocompletePredictions.getCount());
                while (iterator.hasNext()) {
                    AutocompletePrediction prediction = iterator.next();
                    resultList.add(new AutoCompletePlace(prediction.getPlaceId(), prediction.getDescription()));
                }
                // Buffer release
                autocompletePredictions.release();
            }
        }
        return resultList;
    }

    /**
     * Returns immediately; the callback receives the PlaceBuffer and is responsible for releasing
     * it.
     */
    public void getPlace(String placeId, ResultCallback<PlaceBuffer> updatePlaceCallback){
        PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi
                .getPlaceById(mGoogleApiClient, placeId);
        placeResult.setResultCallback(updatePlaceCallback);
    }

}
