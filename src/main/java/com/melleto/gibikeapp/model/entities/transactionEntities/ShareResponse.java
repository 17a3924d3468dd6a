/*
 * Result of a share action: the share id, its status, and the sending and receiving users, each a
 * nested User with gender name, id, full name, avatar and nickname. The outer fields are private
 * and final and exposed only through getters, while the nested User exposes public final fields.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

import com.google.gson.annotations.SerializedName;

public final class ShareResponse {
    /**
     * The keys user_from and user_to bind to these camelCase fields by annotation.
     */
    @SerializedName("user_from")
    private final User userFrom;

    private final String status;
    @SerializedName("user_to")
    private final User userTo;
    private final String id;

    public ShareResponse(User userFrom, String status, User userTo, String id) {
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

    public User getUserFrom() {
        return userFrom;
    }

    public User getUserTo() {
        return userTo;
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
