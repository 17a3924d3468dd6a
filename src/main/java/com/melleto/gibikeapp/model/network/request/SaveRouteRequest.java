/*
 * Carries one or more named routes for saving, serialized as a "routes" array; each entry can also
 * cross Android component boundaries as a Parcelable.
 */
package com.melleto.gibikeapp.model.network.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.melleto.gibikeapp.model.entities.transactionEntities.DirectionResponse;

public final class SaveRouteRequest {

    public final SaveRoute[] routes;

    public SaveRouteRequest(SaveRoute... routes) {
        this.routes = routes;
    }

    public static final class SaveRoute implements Parcelable{
        public final String name;
        public final DirectionResponse.RouteEntity route;

        public SaveRoute(String name, DirectionResponse.RouteEntity route) {
            this.name = name;
            this.route = route;
        }

        /**
         * Reads the name first and then the route through Java serialization, matching the write
         * order in writeToParcel; the cast assumes the parcel holds a RouteEntity.
         */
        private SaveRoute(Parcel source) {
            this.name = source.readString();
            this.route = (DirectionResponse.RouteEntity) source.readSerializable();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            // writeSerializable stores the whole route object graph with Java serialization, so
            // RouteEntity and everything it references must be Serializable.
            dest.writeSerializable(route);
        }

        public static final Parcelable.Creator<SaveRoute> CREATOR = new Parcelable.Creator<SaveRoute>() {

            public SaveRoute createFromParcel(Parcel source) {
                return new SaveRoute(source);
            }

            public SaveRoute[] newArray(int size) {
                return new SaveRoute[size];
            }
        };
    }
}
