/*
 * Describes a saved route entry as Gson reads it, with snake_case JSON keys mapped onto its
 * fields. Every field is read-only except shared, which callers can change after parsing.
 */
package com.melleto.gibikeapp.model.entities.businessModels.route;

import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped user route: a saved route as listed by GET /users/me/routes. routeId is the id of
 * the Route itself, fetched with GET /users/me/routes/{routeId}, while id is the user route's
 * own id. shared is true when another user shared the route.
 */
public final class UserRoute {

    /**
     * The entry's own id, distinct from routeId below.
     */
    private String id;

    private String name;

    @SerializedName(value = "route")
    private String routeId;

    @SerializedName(value = "start_address")
    private String startAddress;

    @SerializedName(value = "end_address")
    private String endAddress;

    @SerializedName(value = "user")
    private String userId;

    /**
     * False when the JSON has no shared key.
     */
    private boolean shared;

    /**
     * Stays 0 when the JSON has no updated_on key.
     */
    @SerializedName(value = "updated_on")
    private long updatedOn;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRouteId() {
        return routeId;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isShared() {
        return shared;
    }

    /**
     * The only setter, so shared is the only field that can change after parsing.
     */
    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public long getUpdatedOn() {
        return updatedOn;
    }

}
