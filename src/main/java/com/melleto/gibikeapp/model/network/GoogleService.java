/*
 * Declares Retrofit 1 calls to Google Maps web services for static map images, forward and reverse
 * geocoding, directions and distance matrices. Each query has a Callback form that runs in the
 * background and a blocking Sync form that returns the parsed result, and the RestAdapter that
 * builds the interface supplies the base URL. A null String argument leaves that query parameter
 * out, while the boolean ones are always sent.
 */
package com.melleto.gibikeapp.model.network;

import com.melleto.gibikeapp.model.entities.transactionEntities.DirectionResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.DistanceMatrixResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.GeoCoderResponse;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Query;

public interface GoogleService {

    /**
     * Returns the raw Response, so the caller reads the PNG bytes from its body; size and path are
     * passed through unchanged as query text.
     */
    @GET("/maps/api/staticmap")
    @Headers("Content-Type: image/png; charset=binary")
    void staticMap(
            @Query("size") String size,
            @Query("path") String path,
            Callback<Response> callback);

    /**
     * Forward geocoding: address and components go out as query parameters, and the JSON reply
     * decodes into GeoCoderResponse.
     */
    @GET("/maps/api/geocode/json")
    void mapEncode(
            @Query("address") String addressString,
            @Query("components") String components,
            @Query("sensor") boolean sensor,
            Callback<GeoCoderResponse> callback);

    @GET("/maps/api/geocode/json")
    GeoCoderResponse mapEncodeSync(
            @Query("address") String addressString,
            @Query("components") String components,
            @Query("sensor") boolean sensor);

    /**
     * Reverse geocoding on the same endpoint, keyed by a latlng string instead of an address.
     */
    @GET("/maps/api/geocode/json")
    void mapDecode(
            @Query("latlng") String latlngString,
            @Query("sensor") boolean sensor,
            Callback<GeoCoderResponse> callback);

    @GET("/maps/api/geocode/json")
    GeoCoderResponse mapDecodeSync(
            @Query("latlng") String addressString,
            @Query("sensor") boolean sensor);

    /**
     * This async form sends avoid and alternatives but no sensor, while directionSync below sends
     * sensor but neither avoid nor alternatives, so the two build different requests.
     */
    @GET("/maps/api/directions/json")
    void direction(
            @Query("origin") String originLatLng,
            @Query("destination") String destinationLatLng,
            @Query("mode") String mode,
            @Query("units") String units,
            @Query("language") String language,
            @Query("avoid") String avoid,
            @Query("alternatives") boolean alternate,
            Callback<DirectionResponse> callback);

    @GET("/maps/api/directions/json")
    DirectionResponse directionSync(
            @Query("origin") String originLatLng,
            @Query("destination") String destinationLatLng,
            @Query("mode") String mode,
            @Query("units") String units,
            @Query("language") String language,
            @Query("sensor") boolean sensor);


    /**
     * Takes origins and destinations strings, and the Sync variant below sends exactly the same
     * parameters.
     */
    @GET("/maps/api/distancematrix/json")
    void distanceMatrix(
            @Query("origins") String originsLatLng,
            @Query("destinations") String destinationLatLng,
            @Query("mode") String mode,
            @Query("language") String language,
            @Query("units") String units,
            @Query("sensor") boolean sensor,
            Callback<DistanceMatrixResponse> callback);


    @GET("/maps/api/distancematrix/json")
    DistanceMatrixResponse distanceMatrixSync(
            @Query("origins") String originsLatLng,
            @Query("destinations") String destinationLatLng,
            @Query("mode") String mode,
            @Query("language") String language,
            @Query("units") String units,
            @Query("sensor") boolean sensor);
}
