/*
 * A country record that can be carried through a Parcel. The private Parcel constructor and
 * writeToParcel share one field order, and Android uses CREATOR to rebuild the object. The public
 * no-arg constructor plus setId let callers build one by id alone.
 */
package com.melleto.gibikeapp.model.entities.businessModels.location;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson-mapped country. Both Parcelable and Serializable, because screens keep the selected
 * country in a Bundle either way.
 */
public final class Country implements Parcelable, Serializable {

    private String id;

    private String name;

    /**
     * The JSON key is "geonameid" in lower case, so the annotation maps it onto the camelCase
     * field.
     */
    @SerializedName(value = "geonameid")
    private String geonameId;

    /**
     * Android finds this field by the exact name CREATOR when unparceling a Country.
     */
    public static final Creator<Country> CREATOR = new Creator<Country>() {
        @Override
        public Country createFromParcel(Parcel source) {
            return new Country(source);
        }

        @Override
        public Country[] newArray(int size) {
            return new Country[size];
        }
    };

    public Country() {

    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    private Country(Parcel in) {
        id = in.readString();
        name = in.readString();
        geonameId = in.readString();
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

    public String getGeonameId() {
        return geonameId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the constructor. Adding a field means adding
        // both the write and the read at the same position.
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(geonameId);
    }

}
