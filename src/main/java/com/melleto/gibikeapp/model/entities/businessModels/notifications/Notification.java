/*
 * A plain mutable holder for a notification row. It is built with the no-arg constructor and
 * filled field by field through setters, then read back through the getters. It does no validation
 * or conversion, so every field stays null or 0 until it is set.
 */
package com.melleto.gibikeapp.model.entities.businessModels.notifications;

/**
 * A pending request kept as a row of the notification table. id is the request's server id, and
 * requestType is one of FRIEND_REQUEST, BIKE_SHARE, BIKE_BORROW or SHARE_ROUTE. status holds
 * "unread" or "read".
 */
public final class Notification {

    private String id;

    /**
     * Held as a plain String and never checked here, so any value can be stored.
     */
    private String requestType;

    private String userId;

    private String userName;

    /**
     * The other user's avatar, a base64 data URI.
     */
    private String userProfile;

    /**
     * No default value is set; status stays null until setStatus is called.
     */
    private String status;

    /**
     * Stays 0 until setCreatedOn is called.
     */
    private long createdOn;

    public Notification() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(String userProfile) {
        this.userProfile = userProfile;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(long createdOn) {
        this.createdOn = createdOn;
    }

}
