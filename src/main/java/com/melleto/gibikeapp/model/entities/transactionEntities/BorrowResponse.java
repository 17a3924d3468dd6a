/*
 * Immutable record of a borrow or sharing transaction parsed from JSON. It holds creation time,
 * both parties as nested User profiles, status, id, sharing type and expiration date. Multi-word
 * keys are mapped through SerializedName, and the other fields match their key names directly.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

import com.google.gson.annotations.SerializedName;

public final class BorrowResponse {

    @SerializedName(value = "created_on")
    public final long createdOn;

    @SerializedName(value = "user_from")
    public final User userFrom;

    public final String status;

    @SerializedName(value = "user_to")
    public final User userTo;

    public final String id;

    /**
     * Read from the sharing_type key.
     */
    @SerializedName(value = "sharing_type")
    public final String shareType;

    /**
     * Read from the expiration_date key as a long, like createdOn.
     */
    @SerializedName(value = "expiration_date")
    public final long expiration;

    public BorrowResponse(long createdOn, User userFrom, String status, User userTo, String id, String shareType, long expiration) {
        this.createdOn = createdOn;
        this.userFrom = userFrom;
        this.status = status;
        this.userTo = userTo;
        this.id = id;
        this.shareType = shareType;
        this.expiration = expiration;
    }

    /**
     * Profile snapshot of one party. Gender comes from gender_name and fullName from full_name;
     * id, avatar and nickname match their keys.
     */
    public static final class User {

        @SerializedName(value = "gender_name")
        public final String gender;

        public final String id;

        @SerializedName(value = "full_name")
        public final String fullName;

        public final String avatar;

        public final String nickname;

        public User(String gender, String id, String fullName, String avatar, String nickname) {
            this.gender = gender;
            this.id = id;
            this.fullName = fullName;
            this.avatar = avatar;
            this.nickname = nickname;

        }
    }

}
