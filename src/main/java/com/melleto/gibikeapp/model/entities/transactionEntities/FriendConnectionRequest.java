/*
 * Wraps the friend_connections JSON array. Each FriendConnection has a creation time, status, id,
 * the recipient as a plain id string, and the sender as a nested FriendConnectionDetail. That
 * detail holds gender, id, full name, avatar and nickname. All fields are public and final, set by
 * the constructors or by reflective parsing.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

import com.google.gson.annotations.SerializedName;

public final class FriendConnectionRequest {

    @SerializedName(value = "friend_connections")
    public final FriendConnection[] connections;

    public FriendConnectionRequest(FriendConnection[] connections) {
        this.connections = connections;
    }

    public static final class FriendConnection {

        @SerializedName(value = "created_on")
        public final long createdOn;

        @SerializedName(value = "user_from")
        public final FriendConnectionDetail userFrom;

        /**
         * Unlike userFrom, the recipient is only an id string, not a profile object.
         */
        @SerializedName(value = "user_to")
        public final String userTo;

        public final String status;

        public final String id;

        public FriendConnection(long createdOn, FriendConnectionDetail userFrom, String userTo, String status, String id) {
            this.createdOn = createdOn;
            this.userFrom = userFrom;
            this.userTo = userTo;
            this.status = status;
            this.id = id;
        }

    }

    /**
     * Has the same shape as BorrowResponse.User and FriendRequestResponse.UserFrom but is a
     * distinct type, so values must be copied field by field to convert between them.
     */
    public static final class FriendConnectionDetail {

        @SerializedName(value = "gender_name")
        public final String gender;

        public final String id;

        @SerializedName(value = "full_name")
        public final String fullName;

        public final String avatar;

        public final String nickname;

        public FriendConnectionDetail(String gender, String id, String fullName, String avatar, String nickname) {
            this.gender = gender;
            this.id = id;
            this.fullName = fullName;
            this.avatar = avatar;
            this.nickname = nickname;
        }

    }

}
