/*
 * Holds the relative request paths and query-parameter names used to call the app's REST backend
 * and the Google Maps web services, grouped into nested interfaces by feature. Each backend path
 * is built by prefixing the shared version segment, so the whole backend surface moves together
 * when that segment changes. Paths with a braced name such as {serialId} are templates, and the
 * caller must fill the placeholder before sending a request. The Maps paths carry no version
 * prefix. Nothing here holds mutable state.
 */
package com.melleto.gibikeapp.model.network;

public final class APIConstant {

    /**
     * Prefix for every backend path in User, Country, Route, Notification, Friend, Help and
     * UserTrack, so changing it re-targets all of them at once.
     */
    private static final String API = "/api/v1";


    /**
     * Fields declared in an interface are implicitly public static final, so each nested interface
     * acts as a namespace of constants.
     */
    public interface User {

        String traditionalLogin = API + "/token";

        String providerLogin = API + "/auth/authorized";

        String profile = API + "/users/me";

        String joinNow = API + "/users";

        String serial = API + "/users/me/serials";

        /**
         * The placeholder names differ between templates ({serialId} here, {serial} below), and
         * the caller's substitution must use exactly the name in the path.
         */
        String activateSerial = API + "/users/me/serials/{serialId}/activate";

        String updateSerial = API + "/users/me/serials/{serial}";

        String shareSerial = API + "/users/me/bikes/share";

        String revokeSerial = API + "/users/me/bikes/share/{userSerialId}/revoke";

        String borrowSerial = API + "/users/me/bikes/borrow";

        String sharedSerial = API + "/users/me/shared_serials";

        String firmware = API + "/serials/{serialId}/firmwares/latest";

        /**
         * Holds the same string as joinNow; the two constants are equal in value.
         */
        String filterUsers = API + "/users";

        String preference = API + "/users/me/settings";

        String refreshToken = API + "/refresh_token";

        String forgotPassword = API + "/password/recovery";


        /**
         * Query-parameter names rather than paths, so they carry no version prefix.
         */
        String FILTER = "q";

        String QUERY_PARAM_ACTIVE = "active";

        String QUERY_PARAM_EXCLUDE_FRIENDS = "excludeFriends";

    }

    public interface Country {

        String country = API + "/countries";

        String city = API + "/countries/{country}/cities";

        String FILTER_QUERY = "q";

        String FILTER_PAGE = "page";

        String FILTER_PER_PAGE ="per_page";
    }

    public interface Route {

        String routes = API + "/users/me/routes";

        String getRoute = API + "/users/me/routes/{routeId}";

        String shareRoute = API + "/users/me/routes/share";

        String deleteRoute = API + "/users/me/routes/{route}";

    }

    public interface StaticMap {

        /**
         * The host is read from the system property gibike.google.endpoint when this interface is
         * initialized, falling back to the public Maps host. Because the string ends with enc:, an
         * encoded polyline is appended directly to form a complete image URL.
         */
        String STATIC_MAP_ = System.getProperty("gibike.google.endpoint", "https://maps.googleapis.com") + "/maps/api/staticmap?format=jpg&size=500x500&path=weight:5|color:red|enc:";

        String STATIC_MAP = "/maps/api/staticmap";

        String STATIC_MAP_SIZE = "size";

        String STATIC_MAP_PATH = "path";

        /**
         * The same drawing style as STATIC_MAP_, but with each pipe already percent-encoded as
         * %7C, for use as the value of the path parameter.
         */
        String STATIC_MAP_DRAW_PATH = "weight:5%7Ccolor:red%7Cenc:";

    }

    public interface Direction {

        String DIRECTION = "/maps/api/directions/json";

        String DIRECTION_ORIGIN = "origin";

        String DIRECTION_DESTINATION = "destination";

        String DIRECTION_ALTERNATIVES = "alternatives";

        String DIRECTION_UNITS = "units";

        String DIRECTION_LANGUAGE = "language";

        String DIRECTION_MODE = "mode";

        String DIRECTION_AVOID = "avoid";

        String DISTANCE_MATRIX = "/maps/api/distancematrix/json";

        String DISTANCE_MATRIX_DESTINATION = "destinations";

        String DISTANCE_MATRIX_ORIGIN = "origins";

        String DISTANCE_MATRIX_MODE = "mode";

        String DISTANCE_MATRIX_LANGUAGE = "language";

        String DISTANCE_MATRIX_UNITS = "units";

        String MAP_GEOCODE = "/maps/api/geocode/json";

        String MAP_ENCODE_ADDRESS = "address";

        String MAP_DECODE_LATLNG = "latlng";

        String MAP_COMPONENTS = "components";

        String MAP_SENSOR = "sensor";

        String DRIVING = "driving";

        String BICYCLING = "bicycling";

        String EN_US = "en_us";

        String METRICS = "metrics";

        String HIGHWAYS = "highways";

        String KEY = "key";

    }

    public interface Notification {

        String routeRequest = API + "/users/me/routes/share/{requestId}";

        /**
         * The query string is already part of this path, so any further parameters must be joined
         * with & rather than ?.
         */
        String allRouteRequest = API + "/users/me/routes/share?per_page=500";

        String acceptRoute = API + "/users/me/routes/share/{requestId}/accept";

        String rejectRoute = API + "/users/me/routes/share/{requestId}/reject";

        String gibikeRequest = API + "/users/me/bikes/share/{requestId}";

        String allBikeConnection = API + "/users/me/bikes/share/requests?per_page=500";

        String acceptBike = API + "/users/me/bikes/share/{requestId}/accept";

        String rejectBike = API + "/users/me/bikes/share/{requestId}/reject";

        String friendRequest = API + "/users/me/friends/requests/{requestId}";

        String allFriendsConnection = API + "/users/me/friends/requests?per_page=500";

        String acceptFriend = API + "/users/me/friends/requests/{requestId}/accept";

        String rejectFriend = API + "/users/me/friends/requests/{requestId}/reject";

        String allRequests = API + "/users/me/requests";

        String register = API + "/users/me/devices";

        String delete = API + "/users/me/devices/{oldToken}";

    }

    public interface Friend {

        String friends = API + "/users/me/friends";

        /**
         * Holds the same string as friends; filtering is expressed only through the FILTER and
         * FILTER_PAGE parameters below.
         */
        String filterFriends = API + "/users/me/friends";

        String addFriend = API + "/users/me/friends/requests";

        String deleteFriend = API + "/users/me/friends/{id}";

        String FILTER = "q";

        String FILTER_PAGE = "page";

    }

    public interface Help {

        String help = API + "/contact_messages";

    }

    public interface UserTrack {

        String startUserTrack = API + "/users/me/tracks";

        /**
         * The {id} placeholder takes the track identifier, which the caller must substitute here
         * and in sendTrackPoint.
         */
        String updateUserTrack = API + "/users/me/tracks/{id}";

        String sendTrackPoint = API + "/users/me/tracks/{id}/points";

    }

}
