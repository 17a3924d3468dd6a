/*
 * Body for sharing a saved route with another user, nested under "share_route_request".
 */
package com.melleto.gibikeapp.model.network.request;

import com.google.gson.annotations.SerializedName;

public final class ShareRouteRequest {

    @SerializedName("share_route_request")
    private final ShareRoute shareRoute;

    public ShareRouteRequest(ShareRoute shareRoute) {
        this.shareRoute = shareRoute;
    }

    public ShareRoute getShareRoute() {
        return shareRoute;
    }

    public final static class ShareRoute {
        /**
         * The recipient's id goes out under "to" and the route id under "user_route", so the JSON
         * keys do not match the Java field names.
         */
        @SerializedName("to")
        private final String userId;
        @SerializedName("user_route")
        private final String userRouteId;

        public ShareRoute(String userId, String userRouteId) {
            this.userId = userId;
            this.userRouteId = userRouteId;
        }

        public String getUserId() {
            return userId;
        }

        public String getUserRouteId() {
            return userRouteId;
        }
    }

}
