/*
 * Declares the Retrofit 1 contract for the app's REST backend under /api/v1. A RestAdapter turns
 * each annotated method into an HTTP call: it builds the URL from the relative path plus the @Path
 * and @Query values, and serializes @Body objects through its converter. Methods ending in a
 * Callback return void, run in the background and report through success or failure. Methods with
 * a return type block the calling thread and throw RetrofitError on failure. Many endpoints exist
 * in both forms under one name, and user-scoped methods take a token string that Retrofit sends as
 * the header named by AUTHORIZATION.
 */
package com.melleto.gibikeapp.model.network;

import com.melleto.gibikeapp.model.entities.businessModels.route.Route;
import com.melleto.gibikeapp.model.entities.businessModels.serial.UserSerial;
import com.melleto.gibikeapp.model.entities.businessModels.user.User;
import com.melleto.gibikeapp.model.entities.transactionEntities.BorrowResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.CityResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.CountryResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.Firmware;
import com.melleto.gibikeapp.model.entities.transactionEntities.ForgotResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.FriendConnectionRequest;
import com.melleto.gibikeapp.model.entities.transactionEntities.FriendRequestResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.FriendsResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.JoinResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.LoginResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.NotificationRegisterResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.PendingRequestResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.RefreshTokenResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.RegisterSerialResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.SerialResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.ShareGiBikeRequestResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.ShareRequestResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.ShareResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.ShareRouteRequestResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.TrackPointResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.UserPreferenceResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.UserResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.UserRoutesResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.UserSerialsResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.UserTrackResponse;
import com.melleto.gibikeapp.model.network.request.AcceptBorrowRequest;
import com.melleto.gibikeapp.model.network.request.ActivateSerialRequest;
import com.melleto.gibikeapp.model.network.request.BignayHelpRequest;
import com.melleto.gibikeapp.model.network.request.BorrowGiBikeRequest;
import com.melleto.gibikeapp.model.network.request.FinishUserTrackRequest;
import com.melleto.gibikeapp.model.network.request.ForgotRequest;
import com.melleto.gibikeapp.model.network.request.FriendsRequest;
import com.melleto.gibikeapp.model.network.request.JoinRequest;
import com.melleto.gibikeapp.model.network.request.LoginProviderRequest;
import com.melleto.gibikeapp.model.network.request.LoginRequest;
import com.melleto.gibikeapp.model.network.request.NotificationRegisterRequest;
import com.melleto.gibikeapp.model.network.request.RefreshToken;
import com.melleto.gibikeapp.model.network.request.RegisterSerialRequest;
import com.melleto.gibikeapp.model.network.request.SaveRouteRequest;
import com.melleto.gibikeapp.model.network.request.ShareGiBikeRequest;
import com.melleto.gibikeapp.model.network.request.ShareRouteRequest;
import com.melleto.gibikeapp.model.network.request.StartUserTrackRequest;
import com.melleto.gibikeapp.model.network.request.TrackPointRequest;
import com.melleto.gibikeapp.model.network.request.UpdateUserSerialRequest;
import com.melleto.gibikeapp.model.network.request.UserPreferenceRequest;
import com.melleto.gibikeapp.model.network.request.UserProfileRequest;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface GiBikeApiService {
    public static final String AUTHORIZATION ="Authorization: Token";
    public static final String AUTHORIZATION_TOKEN ="Authorization: Token";
    public static final String CONTENT_TYPE ="Content-Type: application/json";


    /**
     * Sends no token header; the credentials travel only in the JSON body, and the LoginResponse
     * arrives on the callback.
     */
    @Headers(CONTENT_TYPE)
    @POST("/api/v1/token")
    void login(@Body LoginRequest login, Callback<LoginResponse> callback);

    @Headers(CONTENT_TYPE)
    @POST("/api/v1/password/recovery")
    void forgotPassword(@Body ForgotRequest forgot, Callback<ForgotResponse> callback);

    /**
     * Returns the same LoginResponse type as login, so one callback type serves both sign-in
     * calls; it also sends no token header.
     */
    @Headers(CONTENT_TYPE)
    @POST("/api/v1/auth/authorized")
    void providerLogin(@Body LoginProviderRequest loginProviderRequest, Callback<LoginResponse> callback);


    //Register Serial
    @Headers(CONTENT_TYPE)
    @POST("/api/v1/users/me/serials")
    void registerSerial(@Header(AUTHORIZATION) String token,
                        @Body RegisterSerialRequest registerSerialRequest,
                        Callback<RegisterSerialResponse> callback);

    //update bignay user profile

    @Headers(CONTENT_TYPE)
    @PUT("/api/v1/users/me")
    void updateProfile(@Header(AUTHORIZATION) String token, @Body UserProfileRequest profile, Callback<UserResponse> callback);

    /**
     * Blocking twin of the callback updateProfile above, with the same PUT and body but the result
     * returned directly, so it must not run on the Android main thread.
     */
    @Headers(CONTENT_TYPE)
    @PUT("/api/v1/users/me")
    UserResponse updateProfile(@Header(AUTHORIZATION) String token, @Body UserProfileRequest profile);



    /**
     * Blocking GET of the current user, decoded straight into the User model rather than a wrapper
     * response; userProfileAsync below is the callback form of the same request.
     */
    @GET("/api/v1/users/me")
    @Headers(CONTENT_TYPE)
    User userProfile(@Header(AUTHORIZATION) String token);


    @GET("/api/v1/users/me")
    @Headers(CONTENT_TYPE)
    void userProfileAsync(@Header(AUTHORIZATION) String token, Callback<User> callback);


    /**
     * Offered only in blocking form and carries no AUTHORIZATION header; everything the refresh
     * needs travels in the RefreshToken body.
     */
    @Headers(CONTENT_TYPE)
    @POST("/api/v1/refresh_token")
    RefreshTokenResponse refreshToken(@Body RefreshToken refreshToken);

    // Sign up
    @Headers(CONTENT_TYPE)
    @POST("/api/v1/users")
    void joinNow(@Body JoinRequest joinRequest, Callback<JoinResponse> callback);


    //get user serials
    @GET("/api/v1/users/me/serials")
    @Headers(CONTENT_TYPE)
    UserSerialsResponse userSerials(@Header(AUTHORIZATION) String token);


    /**
     * Overload with a trailing Callback: Retrofit dispatches it in the background and delivers the
     * UserSerialsResponse, or a RetrofitError, to the callback.
     */
    @GET("/api/v1/users/me/serials")
    @Headers(CONTENT_TYPE)
    void userSerials(@Header(AUTHORIZATION) String token, Callback<UserSerialsResponse> callback);


    // Filter user friends
    @GET("/api/v1/users/me/friends")
    @Headers(CONTENT_TYPE)
    FriendsResponse filterFriends(@Header(AUTHORIZATION) String token, @Query("q") String filter);


    /**
     * Paged listing in which the page number is always sent, e.g. page 2 gives
     * /api/v1/users/me/friends?page=2; filterFriends above hits the same path with q instead.
     */
    @GET("/api/v1/users/me/friends")
    @Headers(CONTENT_TYPE)
    void friends(@Header(AUTHORIZATION) String token, @Query("page") int page, Callback<FriendsResponse> callback);


    // Filter All Users
    @GET("/api/v1/users")
    @Headers(CONTENT_TYPE)
    FriendsResponse filterUsers(@Header(AUTHORIZATION) String token,
                                @Query("q") String filter,
                                @Query("active") boolean active,
                                @Query("excludeFriends") boolean excludeFriends);

    // Add Friends

    @Headers(CONTENT_TYPE)
    @POST("/api/v1/users/me/friends/requests")
    FriendRequestResponse addFriends(@Header(AUTHORIZATION) String token, @Body FriendsRequest friendsRequest);


    /**
     * Returns the raw retrofit.client.Response because no body model is decoded; the id fills
     * {id}, and a non-2xx reply is thrown as a RetrofitError.
     */
    @Headers(CONTENT_TYPE)
    @DELETE("/api/v1/users/me/friends/{id}")
    Response deleteFriends(@Header(AUTHORIZATION) String token, @Path("id") String id);


    /**
     * The PUT updateGiBikeFirmware methods further down target this same /activate path with the
     * same body and result types; the HTTP verb is the only difference.
     */
    @Headers(CONTENT_TYPE)
    @POST("/api/v1/users/me/serials/{serialId}/activate")
    RegisterSerialResponse activateSerial(@Header(AUTHORIZATION) String token, @Path("serialId") String serialId, @Body ActivateSerialRequest activateSerialRequest);


    /**
     * Callback variant of activateSerial with the identical path, body and response type.
     */
    @Headers(CONTENT_TYPE)
    @POST("/api/v1/users/me/serials/{serialId}/activate")
    void activateSerial(@Header(AUTHORIZATION) String token, @Path("serialId") String serialId, @Body ActivateSerialRequest activateSerialRequest, Callback<RegisterSerialResponse> callback);


    // All Requests

    @GET("/api/v1/users/me/requests")
    @Headers(CONTENT_TYPE)
    PendingRequestResponse allPendingRequests(@Header(AUTHORIZATION) String token);

    /**
     * Callback variant of the blocking allPendingRequests above; results and errors both arrive
     * through the callback.
     */
    @GET("/api/v1/users/me/requests")
    @Headers(CONTENT_TYPE)
    void allPendingRequests(@Header(AUTHORIZATION) String token, Callback<PendingRequestResponse> callback);



    // User preferences

    @Headers(CONTENT_TYPE)
    @PUT("/api/v1/users/me/settings")
    void updateUserPreference(@Header(AUTHORIZATION) String token, @Body UserPreferenceRequest preferenceRequest, Callback<Response> callback);



    /**
     * The Callback parameter is named preferenceRequest but receives the UserPreferenceResponse;
     * Retrofit uses only its generic type to pick the decoded class.
     */
    @GET("/api/v1/users/me/settings")
    @Headers(CONTENT_TYPE)
    void getUserPreference(@Header(AUTHORIZATION) String token, Callback<UserPreferenceResponse> preferenceRequest);


    //Share Requests
    @Headers(CONTENT_TYPE)
    @POST("/api/v1/users/me/routes/share")
    void shareRoute(@Header(AUTHORIZATION) String token, @Body ShareRouteRequest shareRouteRequest,Callback<ShareRouteRequestResponse.ShareRouteRequest> callback);

    /**
     * The reply is decoded as ShareResponse, while shareRoute above expects the nested
     * ShareRouteRequestResponse.ShareRouteRequest type.
     */
    @Headers(CONTENT_TYPE)
    @POST("/api/v1/users/me/bikes/share")
    void shareGiBike(@Header(AUTHORIZATION) String token, @Body ShareGiBikeRequest giBikeRequest,Callback<ShareResponse> callback);

    /**
     * The per_page=500 query is fixed in the path itself, so each call asks for pages of up to 500
     * route share requests without any paging argument.
     */
    @GET("/api/v1/users/me/routes/share?per_page=500")
    @Headers(CONTENT_TYPE)
    void shareRouteRequest(@Header(AUTHORIZATION) String token,Callback<ShareRouteRequestResponse> callback);

    // Revoke User serial

    @Headers(CONTENT_TYPE)
    @PUT("/api/v1/users/me/bikes/share/{userSerialId}/revoke")
    void revokeUserSerial(@Header(AUTHORIZATION) String token,@Path("userSerialId") String userSerialId,@Body String body, Callback<UserSerial> callback);

    /**
     * Two methods read this path: this one decodes into
     * ShareGiBikeRequestResponse.ShareGiBikeRequest and getBorrowBikeRequest below into
     * BorrowResponse, so only the converter's mapping of the same reply differs.
     */
    @GET("/api/v1/users/me/bikes/share/{requestId}")
    @Headers(CONTENT_TYPE)
    void getBikeRequest(@Header(AUTHORIZATION) String token,@Path("requestId") String requestId, Callback<ShareGiBikeRequestResponse.ShareGiBikeRequest> callback);

    @GET("/api/v1/users/me/bikes/share/{requestId}")
    @Headers(CONTENT_TYPE)
    void getBorrowBikeRequest(@Header(AUTHORIZATION) String token, @Path("requestId") String requestId, Callback<BorrowResponse> callback);

    /**
     * Rejection uses DELETE on the /reject sub-path and hands back the raw Response, so success
     * means the success callback ran rather than that a body was parsed.
     */
    @DELETE("/api/v1/users/me/bikes/share/{requestId}/reject")
    @Headers(CONTENT_TYPE)
    void rejectGiBike(@Header(AUTHORIZATION) String token, @Path("requestId") String requestId,Callback<Response> callback);

    @PUT("/api/v1/users/me/bikes/share/{requestId}/accept")
    @Headers(CONTENT_TYPE)
    void acceptGiBike(@Header(AUTHORIZATION) String token, @Path("requestId") String userSerialId, @Body String body, Callback<SerialResponse> callback);

    /**
     * Same accept endpoint as acceptGiBike, but the body is an AcceptBorrowRequest object instead
     * of a plain String; both expect a SerialResponse.
     */
    @PUT("/api/v1/users/me/bikes/share/{requestId}/accept")
    @Headers(CONTENT_TYPE)
    void acceptBorrow(@Header(AUTHORIZATION) String token, @Path("requestId") String requestId, @Body AcceptBorrowRequest acceptBorrowRequest, Callback<SerialResponse> callback);


    /**
     * Fixed per_page=500 again; this returns the FriendConnectionRequest wrapper, while
     * getFriendRequest below returns its nested FriendConnection item.
     */
    @GET("/api/v1/users/me/friends/requests?per_page=500")
    @Headers(CONTENT_TYPE)
    void friendAllConnection(@Header(AUTHORIZATION) String token, Callback<FriendConnectionRequest> callback);


    @GET("/api/v1/users/me/friends/requests/{requestId}")
    @Headers(CONTENT_TYPE)
    void getFriendRequest(@Header(AUTHORIZATION) String token, @Path("requestId") String requestId, Callback<FriendConnectionRequest.FriendConnection> callback);

    /**
     * Accept uses PUT on /accept with a String body and rejectFriend below uses DELETE on /reject;
     * {requestId} is again filled from a parameter named userSerialId.
     */
    @PUT("/api/v1/users/me/friends/requests/{requestId}/accept")
    @Headers(CONTENT_TYPE)
    void acceptFriend(@Header(AUTHORIZATION) String token, @Path("requestId") String userSerialId, @Body String body, Callback<FriendConnectionRequest.FriendConnection> callback);

    @DELETE("/api/v1/users/me/friends/requests/{requestId}/reject")
    @Headers(CONTENT_TYPE)
    void rejectFriend(@Header(AUTHORIZATION) String token, @Path("requestId") String requestId,Callback<Response> callback);


    /**
     * Lists bike share requests in one page of up to 500, decoded as ShareGiBikeRequestResponse.
     */
    @GET("/api/v1/users/me/bikes/share/requests?per_page=500")
    @Headers(CONTENT_TYPE)
    void shareBikeRequest(@Header(AUTHORIZATION) String token, Callback<ShareGiBikeRequestResponse> callback);




    /**
     * Route share requests follow the same get, reject and accept pattern as bike and friend
     * requests, under /routes/share/{requestId}.
     */
    @GET("/api/v1/users/me/routes/share/{requestId}")
    @Headers(CONTENT_TYPE)
    void getRouteRequest(@Header(AUTHORIZATION) String token, @Path("requestId") String requestId, Callback<ShareRouteRequestResponse.ShareRouteRequest> callback);

    @DELETE("/api/v1/users/me/routes/share/{requestId}/reject")
    @Headers(CONTENT_TYPE)
    void rejectRoute(@Header(AUTHORIZATION) String token, @Path("requestId") String requestId,Callback<Response> callback);

    /**
     * An accepted route share decodes into ShareRequestResponse, not the route request type that
     * getRouteRequest returns.
     */
    @PUT("/api/v1/users/me/routes/share/{requestId}/accept")
    @Headers(CONTENT_TYPE)
    void acceptRoute(@Header(AUTHORIZATION) String token, @Path("requestId") String userSerialId, @Body String body, Callback<ShareRequestResponse> callback);

    /**
     * Callback twin of the blocking routes(token) further down; both GET the full route list as
     * UserRoutesResponse.
     */
    @GET("/api/v1/users/me/routes")
    @Headers(CONTENT_TYPE)
    void routes(@Header(AUTHORIZATION) String token, Callback<UserRoutesResponse> routesResponseCallback);


    /**
     * Serials shared with the user come from /shared_serials, a separate path from userSerials,
     * but decode into the same UserSerialsResponse.
     */
    @GET("/api/v1/users/me/shared_serials")
    @Headers(CONTENT_TYPE)
    void sharedUserSerials(@Header(AUTHORIZATION) String token,Callback<UserSerialsResponse> callback);

    @GET("/api/v1/users/me/shared_serials")
    @Headers(CONTENT_TYPE)
    UserSerialsResponse sharedUserSerials(@Header(AUTHORIZATION) String token);

    @POST("/api/v1/users/me/bikes/borrow")
    void borrowGiBike(@Header(AUTHORIZATION) String token, @Body BorrowGiBikeRequest borrowGiBikeRequest,Callback<BorrowResponse> serialCallback);


    /**
     * The raw Response callback only tells whether the POST succeeded; no reply body is decoded
     * into a model.
     */
    @POST("/api/v1/contact_messages")
    @Headers(CONTENT_TYPE)
    void sendHelp(@Header(AUTHORIZATION) String token, @Body BignayHelpRequest helpRequest, Callback<Response> callback);

    /**
     * The country value fills {country}, and each options entry becomes a query parameter, so a
     * map holding key k with value v adds ?k=v and an empty map adds nothing.
     */
    @GET("/api/v1/countries/{country}/cities")
    @Headers(CONTENT_TYPE)
    void cities(@Header(AUTHORIZATION) String token, @Path("country") String country,@QueryMap Map<String, String> options,
                Callback<CityResponse> callback);


    /**
     * Same QueryMap scheme as cities, without a path parameter.
     */
    @GET("/api/v1/countries")
    @Headers(CONTENT_TYPE)
    void countries(@Header(AUTHORIZATION) String token,@QueryMap Map<String, String> options,
                   Callback<CountryResponse> callback);


    /**
     * Fetches one route by id, decoded straight into the Route model; the next method is its
     * callback form.
     */
    @GET("/api/v1/users/me/routes/{routeId}")
    @Headers(CONTENT_TYPE)
    Route route(@Header(AUTHORIZATION) String token, @Path("routeId") String routeId);

    @GET("/api/v1/users/me/routes/{routeId}")
    @Headers(CONTENT_TYPE)
    void route(@Header(AUTHORIZATION) String token, @Path("routeId") String routeId,Callback<Route> routeCallback);

    @GET("/api/v1/users/me/routes")
    @Headers(CONTENT_TYPE)
    UserRoutesResponse routes(@Header(AUTHORIZATION) String token);


    /**
     * POST creates a route from a SaveRouteRequest, and the reply is a whole UserRoutesResponse
     * rather than a single Route.
     */
    @POST("/api/v1/users/me/routes")
    @Headers(CONTENT_TYPE)
    void saveRoute(@Header(AUTHORIZATION) String token,@Body SaveRouteRequest routeRequest,Callback<UserRoutesResponse> routesResponseCallback);


    @POST("/api/v1/users/me/routes")
    @Headers(CONTENT_TYPE)
    UserRoutesResponse saveRoute(@Header(AUTHORIZATION) String token,@Body SaveRouteRequest routeRequest);


    /**
     * Latest firmware metadata for a serial; unlike the other serial calls, this path has no
     * /users/me segment.
     */
    @GET("/api/v1/serials/{serialId}/firmwares/latest")
    @Headers(CONTENT_TYPE)
    void latestFirmware(@Header(AUTHORIZATION) String token, @Path("serialId") String serialId, Callback<Firmware> serialResponse);


    @GET("/api/v1/serials/{serialId}/firmwares/latest")
    @Headers(CONTENT_TYPE)
    Firmware latestFirmware(@Header(AUTHORIZATION) String token, @Path("serialId") String serialId);

   void downloadSerial(String filename,Callback<Firmware> firmwareCallback);

   /**
    * Blocking device registration; the result comes back directly as NotificationRegisterResponse.
    */
   @POST("/api/v1/users/me/devices")
   @Headers(CONTENT_TYPE)
   NotificationRegisterResponse registerDevice(@Header(AUTHORIZATION) String token,@Body NotificationRegisterRequest request);

   /**
    * The {oldToken} path segment is filled from the parameter named id, so the value passed picks
    * the device entry to delete.
    */
   @DELETE("/api/v1/users/me/devices/{oldToken}")
   @Headers(CONTENT_TYPE)
   void deleteDevice(@Header(AUTHORIZATION) String token, @Path("oldToken") String id, Callback<Response> callback);


   /**
    * PUT on the same /activate path that activateSerial POSTs to, with the same
    * ActivateSerialRequest body and RegisterSerialResponse result.
    */
   @PUT("/api/v1/users/me/serials/{serialId}/activate")
   @Headers(CONTENT_TYPE)
   RegisterSerialResponse updateGiBikeFirmware(@Header(AUTHORIZATION) String token, @Path("serialId") String serialId, @Body ActivateSerialRequest serialRequest);

   /**
    * Edits one serial: {serial} is bound from serialId, and the updated UserSerial is returned.
    */
   @PUT("/api/v1/users/me/serials/{serial}")
   @Headers(CONTENT_TYPE)
   UserSerial updateUserSerial(@Header(AUTHORIZATION) String token, @Path("serial") String serialId, @Body UpdateUserSerialRequest serialRequest);

   @PUT("/api/v1/users/me/serials/{serial}")
   @Headers(CONTENT_TYPE)
   void updateUserSerial(@Header(AUTHORIZATION) String token, @Path("serial") String serialId, @Body UpdateUserSerialRequest serialRequest,Callback<UserSerial> serialCallback);


   @PUT("/api/v1/users/me/serials/{serialId}/activate")
   @Headers(CONTENT_TYPE)
   void updateGiBikeFirmware(@Header(AUTHORIZATION) String token, @Path("serialId") String serialId, @Body ActivateSerialRequest serialRequest,Callback<RegisterSerialResponse> callback);


   /**
    * Starting a track is a POST to /tracks; finishUserTrack and sendTrackPoints below both put a
    * track id in the path instead.
    */
   @POST("/api/v1/users/me/tracks")
   @Headers(CONTENT_TYPE)
   UserTrackResponse startUserTrack(@Header(AUTHORIZATION) String  token, @Body StartUserTrackRequest request);

   @POST("/api/v1/users/me/tracks")
   @Headers(CONTENT_TYPE)
   void startUserTrack(@Header(AUTHORIZATION) String  token, @Body StartUserTrackRequest request,Callback<UserTrackResponse> routesResponseCallback);

   /**
    * Finishing is a PUT to /tracks/{id}, with {id} taken from trackId; the blocking form follows.
    */
   @PUT("/api/v1/users/me/tracks/{id}")
   @Headers(CONTENT_TYPE)
   void finishUserTrack(@Header(AUTHORIZATION) String  token,@Path("id") String  trackId,@Body FinishUserTrackRequest request,Callback<UserTrackResponse> callback);


   @PUT("/api/v1/users/me/tracks/{id}")
   @Headers(CONTENT_TYPE)
   UserTrackResponse finishUserTrack(@Header(AUTHORIZATION) String  token,@Path("id") String trackId, @Body FinishUserTrackRequest request);

   /**
    * Points are POSTed under /tracks/{id}/points, so they attach to an existing track id.
    */
   @POST("/api/v1/users/me/tracks/{id}/points")
   @Headers(CONTENT_TYPE)
   TrackPointResponse sendTrackPoints(@Header(AUTHORIZATION) String  token, @Path("id") String  trackId, @Body TrackPointRequest request);


   @POST("/api/v1/users/me/tracks/{id}/points")
   @Headers(CONTENT_TYPE)
   void sendTrackPoints(@Header(AUTHORIZATION) String  token,@Path("id") String  trackId, @Body TrackPointRequest request,Callback<TrackPointResponse> trackCallback);

   /**
    * Callback<Void> models no response body; the callback reports only success or failure.
    */
   @DELETE("/api/v1/users/me/routes/{route}")
   @Headers(CONTENT_TYPE)
   void deleteRoute(@Header(AUTHORIZATION) String token,@Path("route") String id,Callback<Void> responseCallback);

}
