/*
 * A city with an optional location. It can be carried through a Parcel via the private constructor
 * and writeToParcel, which share one field order. Java serialization carries the nested Point as
 * well, because Point is also Serializable.
 */
package com.melleto.gibikeapp.model.entities.businessModels.location;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Gson-mapped city. country holds the country's id, not a Country object. Both Parcelable and
 * Serializable, because screens keep the selected city in a Bundle either way.
 */
public final class City implements Parcelable, Serializable {

    private String id;

    private String name;

    private String country;

    /**
     * Point must stay Serializable, or Java serialization of a City holding a point would fail.
     */
    private Point point;

    /**
     * Android looks up this public static field by the name CREATOR to rebuild a City from a
     * Parcel, so it must keep that name.
     */
    public static final Creator<City> CREATOR = new Creator<City>() {
        @Override
        public City createFromParcel(Parcel source) {
            return new City(source);
        }

        @Override
        public City[] newArray(int size) {
            return new City[size];
        }
    };

    public City() {

    }

    /**
     * Reads the fields in the order writeToParcel writes them. The point follows a 1/0 flag that
     * says whether there is one.
     */
    private City(Parcel in) {
        id = in.readString();
        name = in.readString();
        country = in.readString();
        // Only a flag of 1 reads a point. With 0, point stays null, which matches what
        // writeToParcel wrote.
        if (in.readInt() == 1) {
            // Point's constructor is private, but the enclosing City can call it.
            point = new Point(in.readString(), in.createDoubleArray());
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    /**
     * Null when the city came without a location, or was read back from the users table.
     */
    public Point getPoint() {
        return point;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field carries a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(country);
        // Adding a field to Point means writing it here and reading it in the constructor, at the
        // same position in both.
        if (point != null) {
            dest.writeInt(1);
            dest.writeString(point.type);
            dest.writeDoubleArray(point.coordinates);
        } else {
            dest.writeInt(0);
        }
    }

    /**
     * The city's location as the server sends it: a type such as "Point" and its coordinates.
     */
    public static final class Point implements Serializable {

        private final String type;

        private final double[] coordinates;

        private Point(String type, double[] coordinates) {
            this.type = type;
            this.coordinates = coordinates;
        }

        public String getType() {
            return type;
        }

        /**
         * The internal array is returned as is.
         */
        public double[] getCoordinates() {
            return coordinates;
        }
    }

}
