/*
 * Models the server's list of route-sharing requests. Each ShareRouteRequest gives the sender as a
 * UserFrom object but the recipient only as an id string, and carries the shared UserRoute with
 * its name, addresses and overview polyline. Annotations map the snake_case JSON keys onto
 * camelCase fields throughout.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

import com.google.gson.annotations.SerializedName;

public class ShareRouteRequestResponse {
    @SerializedName("share_route_requests")
    public final ShareRouteRequest[] requests;

    /**
     * Stores the given array directly in requests, the field bound to share_route_requests.
     */
    public ShareRouteRequestResponse(ShareRouteRequest[] shareRouteRequest){
        this.requests=shareRouteRequest;
    }

    public static final class UserFrom{
        @SerializedName("gender_name")
        public final String gender;
        public final String id;
        @SerializedName("full_name")
        public final String fullName;
        public final String avatar;
        public final String nickname;

        public UserFrom(String gender,String id,String fullName, String avatar, String nickname){
            this.gender=gender;
            this.id=id;
            this.fullName = fullName;
            this.avatar = avatar;
            this.nickname = nickname;
        }

    }

    /**
     * A route summary nested inside a request, separate from the businessModels route class; its
     * polyline reuses DirectionResponse.Polyline.
     */
    public static final class UserRoute{
        public final String name;
        public final String id;
        @SerializedName("start_address")
        public final String startAddress;
        @SerializedName("end_address")
        public final String endAndress;
        @SerializedName("overview_polyline")
        public final DirectionResponse.Polyline polyline;

        public UserRoute(String name, String id, String startAddress, String endAddress, DirectionResponse.Polyline polyline){
            this.name=name;
            this.id=id;
            this.startAddress=startAddress;
            this.endAndress=endAddress;
            this.polyline=polyline;
        }

    }

    /**
     * One route-sharing request; status is a free-form string, and this type defines no values for
     * it.
     */
    public static final class ShareRouteRequest{
        @SerializedName("created_on")
        public final long createdOn;

        @SerializedName("user_from")
        public final UserFrom userFrom;
        public final String status;

        /**
         * Unlike user_from, user_to arrives as a plain id string rather than a nested user object.
         */
        @SerializedName("user_to")
        public final String userIdTo;
        public final String id;

        @SerializedName("user_route")
        public final UserRoute userRoute;


        public ShareRouteRequest(long createdOn,UserFrom userFrom,String status,String userIdTo,
                                 String id,UserRoute userRoute){

            this.createdOn = createdOn;
            this.userFrom = userFrom;
            this.status = status;
            this.userIdTo = userIdTo;
            this.id = id;
            this.userRoute = userRoute;

        }

    }
}
