/*
 * A user as Gson reads it from the friend and search responses, exposed through getters only.
 * equals and hashCode agree on the id, so collections treat two copies of the same user as one
 * entry.
 */
package com.melleto.gibikeapp.model.entities.businessModels.friend;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped user as listed by the friends and user search endpoints. Equality and hash use only
 * the id, so the same user from two pages counts once in lists and sets.
 */
public final class Friend {

    private String id;

    private String nickname;

    /**
     * The JSON keys are snake_case, so these annotations map them onto the camelCase fields.
     */
    @SerializedName(value = "first_name")
    private String firstName;

    @SerializedName(value = "full_name")
    private String fullName;

    /**
     * A base64 data URI, or null or empty when the user has no picture.
     */
    private String avatar;

    /**
     * Epoch milliseconds. 0 means no birthday.
     */
    private long birthday;

    @SerializedName(value = "gender_name")
    private String genderName;

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getFullName() {
        return fullName;
    }

    public String getAvatar() {
        return avatar;
    }

    public long getBirthday() {
        return birthday;
    }

    public String getGenderName() {
        return genderName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Friend friend = (Friend) o;

        // Two friends that both have a null id count as equal. A null id and a non-null id never
        // do.
        return id != null ? id.equals(friend.id) : friend.id == null;

    }

    @Override
    public int hashCode() {
        // Returns 0 for a null id, which keeps the hash consistent with equals treating null ids
        // as equal.
        return id != null ? id.hashCode() : 0;
    }

}
