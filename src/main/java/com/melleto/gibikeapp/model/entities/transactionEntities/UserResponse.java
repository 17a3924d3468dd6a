/*
 * Receives the user that a profile update sends back; Gson reads the two name fields and
 * updated_on under snake_case keys and the rest under their Java names. It has only getters, and
 * the User constructor that takes it copies each value across and turns country and city into
 * objects that carry only an id.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

import com.google.gson.annotations.SerializedName;

/**
 * The user as a profile update returns it. Unlike User, country and city are plain id strings,
 * the same way the update request sends them.
 */
public final class UserResponse {

    private String id;

    @SerializedName(value = "first_name")
    private String firstName;

    @SerializedName(value = "last_name")
    private String lastName;

    private String nickname;

    private String email;

    private String gender;

    private String location;

    private String cover;

    private String avatar;

    /**
     * Copied unchanged into User.birthday, so a 0 keeps the same meaning there.
     */
    private long birthday;

    @SerializedName(value = "updated_on")
    private long updatedOn;

    /**
     * Null when the key is missing, and the User constructor then leaves its Country unset.
     */
    private String country;

    private String city;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }

    public String getLocation() {
        return location;
    }

    public String getCover() {
        return cover;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getBirthday() {
        return birthday;
    }

    public long getUpdatedOn() {
        return updatedOn;
    }

    public String getCountry() {
        return country;
    }

    public String getCity() {
        return city;
    }

}
