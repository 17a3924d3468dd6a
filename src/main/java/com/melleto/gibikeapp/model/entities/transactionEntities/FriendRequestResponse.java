/*
 * Friend request parsed from JSON: the sender as a nested UserFrom profile, the recipient as an id
 * string, plus status, id and creation time. createdOn is public, while the other fields are
 * private and read through getters.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

import com.google.gson.annotations.SerializedName;

public final class FriendRequestResponse {

    @SerializedName(value = "created_on")
    public final long createdOn;

    @SerializedName(value = "user_from")
    private final UserFrom userFrom;

    private final String status;

    @SerializedName(value = "user_to")
    private final String userTo;

    private final String id;

    public FriendRequestResponse(long createdOn, UserFrom userFrom, String status, String userTo, String id) {
        this.createdOn = createdOn;
        this.userFrom = userFrom;
        this.status = status;
        this.userTo = userTo;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public UserFrom getUserFrom() {
        return userFrom;
    }

    public String getUserTo() {
        return userTo;
    }

    /**
     * Sender profile. Gender comes from gender_name and fullName from full_name; the other keys
     * match their field names.
     */
    public static final class UserFrom {

        @SerializedName(value = "gender_name")
        public final String gender;

        public final String id;

        @SerializedName(value = "full_name")
        public final String fullName;

        public final String avatar;

        public final String nickname;

        public UserFrom(String gender, String id, String fullName, String avatar, String nickname) {
            this.gender = gender;
            this.id = id;
            this.fullName = fullName;
            this.avatar = avatar;
            this.nickname = nickname;

        }
    }

}
