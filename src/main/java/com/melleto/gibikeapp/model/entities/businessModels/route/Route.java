/*
 * Holds a saved route together with its directions. The private Parcel constructor and
 * writeToParcel keep one fixed field order. Only name and userRouteId can change after
 * construction; every other field is final.
 */
package com.melleto.gibikeapp.model.entities.businessModels.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.melleto.gibikeapp.model.entities.transactionEntities.DirectionResponse;

/**
 * A route with its directions. Gson fills it from GET /users/me/routes/{id}, and screens build it
 * from a search result or a stored user route. getId returns the route's server id, which is
 * what a delete matches. userRouteId is the id of the user route that holds this route, needed
 * to share it. Parcelable so it can be passed in an Intent; the directions travel as a
 * Java-serialized RouteEntity.
 */
public final class Route implements Parcelable {

    /**
     * Local ids. Every caller passes 0 for both, and the server does not send them.
     */
    private final long rowId;

    private final long userRowId;

    /**
     * Not final, so the route can be renamed through setName after it is built.
     */
    private String name;

    @SerializedName(value = "user")
    private final String userId;

    @SerializedName(value = "id")
    private final String routeId;

    @SerializedName(value = "start_address")
    private final String startAddress;

    @SerializedName(value = "end_address")
    private final String endAddress;

    /**
     * Sent with writeSerializable, so RouteEntity and everything it holds must be Serializable, or
     * parceling fails.
     */
    private final DirectionResponse.RouteEntity route;

    /**
     * Has no SerializedName annotation and is not set by the public constructor. It stays null
     * until setUserRouteId is called.
     */
    private String userRouteId;

    public static final Creator<Route> CREATOR = new Creator<Route>() {
        @Override
        public Route createFromParcel(Parcel source) {
            return new Route(source);
        }

        @Override
        public Route[] newArray(int size) {
            return new Route[size];
        }
    };

    public Route(long rowId, long userRowId, String name, String userId, String routeId, String startAddress, String endAddress, DirectionResponse.RouteEntity route) {
        this.rowId = rowId;
        this.userRowId = userRowId;
        this.name = name;
        this.userId = userId;
        this.routeId = routeId;
        this.startAddress = startAddress;
        this.endAddress = endAddress;
        this.route = route;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private Route(Parcel in) {
        rowId = in.readLong();
        userRowId = in.readLong();
        name = in.readString();
        userId = in.readString();
        routeId = in.readString();
        startAddress = in.readString();
        endAddress = in.readString();
        // The cast matches the writeSerializable call in writeToParcel. A null route written there
        // reads back as null.
        route = (DirectionResponse.RouteEntity) in.readSerializable();
        userRouteId = in.readString();
    }

    /**
     * Returns routeId, the field mapped from the JSON key "id", not a local row id.
     */
    public String getId() {
        return routeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public DirectionResponse.RouteEntity getRoute() {
        return route;
    }

    public String getUserRouteId() {
        return userRouteId;
    }

    public void setUserRouteId(String userRouteId) {
        this.userRouteId = userRouteId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(rowId);
        dest.writeLong(userRowId);
        dest.writeString(name);
        dest.writeString(userId);
        dest.writeString(routeId);
        dest.writeString(startAddress);
        dest.writeString(endAddress);
        dest.writeSerializable(route);
        // userRouteId is written last, so it has to be read last in the Parcel constructor.
        dest.writeString(userRouteId);
    }

}
