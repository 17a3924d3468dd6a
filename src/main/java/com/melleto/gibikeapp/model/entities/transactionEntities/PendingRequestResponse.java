/*
 * Groups three kinds of pending requests returned together: friend requests, shared-bike requests
 * and shared-route requests, each held as an array inside one PendingRequest.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

public final class PendingRequestResponse {

    public final PendingRequest requests;
    public PendingRequestResponse(PendingRequest request){
        this.requests=request;
    }

    public static final class PendingRequest{

        public final FriendRequestResponse[] friend;
        /**
         * The element types are the nested request classes of ShareGiBikeRequestResponse and
         * ShareRouteRequestResponse, not their outer wrappers.
         */
        public final ShareGiBikeRequestResponse.ShareGiBikeRequest[] bike;
        public final ShareRouteRequestResponse.ShareRouteRequest[] route;

        public PendingRequest(FriendRequestResponse[] friend,
                              ShareGiBikeRequestResponse.ShareGiBikeRequest[] bike,
                              ShareRouteRequestResponse.ShareRouteRequest[] route){
            this.friend=friend;
            this.bike=bike;
            this.route=route;
        }
    }
}
