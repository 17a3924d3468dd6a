/*
 * Abstract Parcelable base whose only shared behavior is reporting no special parcel contents.
 */
package com.melleto.gibikeapp.model.network.request;

import android.os.Parcelable;

public abstract class BaseRequest implements Parcelable{
    public int describeContents() {
        return  0b0;
    }

}
