/*
 * Carries one user's profile in three roles: Gson fills it from the profile reply, the
 * UserResponse constructor rebuilds it after a profile update, and plain setters let it be filled
 * from a local row. Fields with a SerializedName travel under those snake_case keys and the rest
 * under their Java names. The transient rowId is skipped by Gson in both directions, so it exists
 * only on the device.
 */
package com.melleto.gibikeapp.model.entities.businessModels.user;

import com.google.gson.annotations.SerializedName;
import com.melleto.gibikeapp.model.entities.businessModels.location.City;
import com.melleto.gibikeapp.model.entities.businessModels.location.Country;
import com.melleto.gibikeapp.model.entities.transactionEntities.UserResponse;

/**
 * Gson-mapped user profile, as returned by GET /users/me. The same class also carries a row of the
 * users table (see UserValues). rowId is the local SQLite id and never comes from the server.
 */
public final class User {

    /**
     * The server's user id as a string, separate from rowId.
     */
    private String id;

    @SerializedName(value = "first_name")
    private String firstName;

    @SerializedName(value = "last_name")
    private String lastName;

    private String email;

    private String gender;

    private String nickname;

    private String location;

    private String cover;

    private String avatar;

    /**
     * Epoch milliseconds. 0 means no birthday.
     */
    private long birthday;

    @SerializedName(value = "updated_on")
    private long updatedOn;

    /**
     * City and country may each be null; Gson fills the whole nested object, so a user from the
     * profile reply can carry more than the id.
     */
    private City city;

    private Country country;

    /**
     * There is a getter but no setter, so only Gson fills it; the UserResponse constructor and the
     * setters leave it null.
     */
    @SerializedName(value = "users_prefs")
    private Preference preferences;

    /**
     * transient keeps Gson from writing it into a request body or overwriting it from a reply; it
     * stays 0 until setRowId is called.
     */
    private transient long rowId;

    /**
     * Leaves every field null or 0 for Gson or the setters to fill.
     */
    public User() {

    }

    /**
     * Builds the user from a profile update reply. The reply names country and city by id only,
     * so each becomes a Country or City that carries just that id, the same as a user read from
     * the users table. A missing id leaves it null. Preferences are not part of the reply.
     */
    public User(UserResponse userResponse) {
        this.id = userResponse.getId();
        this.firstName = userResponse.getFirstName();
        this.lastName = userResponse.getLastName();
        this.email = userResponse.getEmail();
        this.gender = userResponse.getGender();
        this.nickname = userResponse.getNickname();
        this.location = userResponse.getLocation();
        this.cover = userResponse.getCover();
        this.avatar = userResponse.getAvatar();
        // Birthday and updatedOn are copied as the same long values, so a 0 birthday in the reply
        // still means no birthday here.
        this.birthday = userResponse.getBirthday();
        this.updatedOn = userResponse.getUpdatedOn();
        // The nested object is created only for a non-null id, so after this constructor country
        // and city are either null or hold just an id.
        if (userResponse.getCountry() != null) {
            country = new Country();
            country.setId(userResponse.getCountry());
        }
        if (userResponse.getCity() != null) {
            city = new City();
            city.setId(userResponse.getCity());
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * First and last name joined by a space, for example "Ana" and "Lopez" give "Ana Lopez".
     */
    public String getFullName() {
        return firstName + " " + lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public long getUpdatedOn() {
        return updatedOn;
    }

    /**
     * The setter for updatedOn. The name drops the "d" of the getter.
     */
    public void setUpdateOn(long updatedOn) {
        this.updatedOn = updatedOn;
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public Country getCountry() {
        return country;
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    /**
     * Null for a user read from the users table, which has no preference columns.
     */
    public Preference getPreferences() {
        return preferences;
    }

    public long getRowId() {
        return rowId;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    @Override
    public String toString() {
        // City and country print as their ids only, so a full nested object and an id-only one
        // built from a reply look the same in logs.
        return "User{" +
                "id='" + id + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", email='" + email + '\'' +
                ", gender='" + gender + '\'' +
                ", nickname='" + nickname + '\'' +
                ", location='" + location + '\'' +
                ", birthday=" + birthday +
                ", updatedOn=" + updatedOn +
                ", city=" + (city == null ? null : city.getId()) +
                ", country=" + (country == null ? null : country.getId()) +
                ", preferences=" + preferences +
                ", rowId=" + rowId +
                '}';
    }

}
