/*
 * An immutable picked place that travels through a Parcel. The private constructor reads fields in
 * exactly the order writeToParcel writes them: id, address, the two coordinates, a flag plus the
 * optional viewport corners, and the locale.
 */
package com.melleto.gibikeapp.model.entities.businessModels.place;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.Locale;

/**
 * A picked address: the Places id, the text shown for it, its position, the viewport around it
 * and its locale. Parcelable so the address screen can return it in an Intent. The coordinates
 * travel as plain doubles, and a null viewport or locale stays null.
 */
public final class Place implements Parcelable {

    private final String id;

    private final CharSequence address;

    /**
     * Must not be null when the object is parceled, because writeToParcel reads its latitude and
     * longitude without a check.
     */
    private final LatLng latLng;

    private final LatLngBounds viewport;

    private final Locale locale;

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel source) {
            return new Place(source);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    public Place(String id, CharSequence address, LatLng latLng, LatLngBounds viewport, Locale locale) {
        this.id = id;
        this.address = address;
        this.latLng = latLng;
        this.viewport = viewport;
        this.locale = locale;
    }

    /**
     * Reads the fields in the order writeToParcel writes them. The address comes back as a
     * String.
     */
    private Place(Parcel in) {
        id = in.readString();
        // The address is rebuilt with readString, so any text styling on the original CharSequence
        // does not survive the round trip.
        address = in.readString();
        // Java evaluates arguments left to right, so the first double read is the latitude and the
        // second is the longitude, matching the write order.
        latLng = new LatLng(in.readDouble(), in.readDouble());
        if (in.readInt() == 1) {
            // The southwest corner is read before the northeast corner, mirroring the write order.
            LatLng southwest = new LatLng(in.readDouble(), in.readDouble());
            LatLng northeast = new LatLng(in.readDouble(), in.readDouble());
            viewport = new LatLngBounds(southwest, northeast);
        } else {
            viewport = null;
        }
        // Locale is Serializable, so it travels with writeSerializable and readSerializable. A
        // null written there reads back as null.
        locale = (Locale) in.readSerializable();
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        // The address is flattened to a String, and a null address is written as a null string.
        dest.writeString(address == null ? null : address.toString());
        dest.writeDouble(latLng.latitude);
        dest.writeDouble(latLng.longitude);
        // The viewport is optional, so a 1/0 flag says whether its corners follow.
        if (viewport != null) {
            dest.writeInt(1);
            dest.writeDouble(viewport.southwest.latitude);
            dest.writeDouble(viewport.southwest.longitude);
            dest.writeDouble(viewport.northeast.latitude);
            dest.writeDouble(viewport.northeast.longitude);
        } else {
            dest.writeInt(0);
        }
        dest.writeSerializable(locale);
    }

}
