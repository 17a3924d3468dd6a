/*
 * Models the server's list of bike-sharing requests together with the request and user shapes
 * nested in them. Each ShareGiBikeRequest links a sending and a receiving User, a UserSerial, a
 * status, a sharing type and timestamps, and annotations map the snake_case keys onto its fields.
 * The nested User is a local type, separate from the businessModels User.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

import com.google.gson.annotations.SerializedName;
import com.melleto.gibikeapp.model.entities.businessModels.serial.UserSerial;

public final class ShareGiBikeRequestResponse {
  /**
   * The array's element type is the ShareGiBikeRequest class from the network request package, not
   * the nested class declared below; the two are separate types.
   */
  @SerializedName("share_bike_requests")
  public final com.melleto.gibikeapp.model.network.request.ShareGiBikeRequest[] requests;
  public ShareGiBikeRequestResponse(com.melleto.gibikeapp.model.network.request.ShareGiBikeRequest[] requests){
      this.requests=requests;
    }

    public static final class ShareGiBikeRequest{
        @SerializedName("created_on")
        public final long createdOn;

        /**
         * expiration is the one field that is not final and that the constructor does not set, so
         * it holds 0 unless assigned later or read from the reply.
         */
        @SerializedName("expiration_date")
        public long expiration;

        @SerializedName("user_from")
        public final User userFrom;
        public final String status;

        @SerializedName("user_to")
        public final User userTo;
        public final String id;

        @SerializedName("user_serial")
        public final UserSerial userSerial;
        @SerializedName("sharing_type")
        public final String sharingType;

    public ShareGiBikeRequest(long createdOn, User userFrom, String status, User userTo, String id,
                              UserSerial userSerial, String sharingType){

        this.createdOn = createdOn;
        this.userFrom = userFrom;
        this.status = status;
        this.userTo = userTo;
        this.id = id;
        this.userSerial = userSerial;
        this.sharingType = sharingType;

    }
    }

    public static final class User{
        @SerializedName("gender_name")
        public final String gender;
        public final String id;
        @SerializedName("full_name")
        public final String fullName;
        public final String avatar;
        public final String nickname;

        public User(String gender,String id, String fullName, String avatar, String nickname){
            this.gender=gender;
            this.id=id;
            this.fullName = fullName;
            this.avatar = avatar;
            this.nickname = nickname;
        }

    }
}
