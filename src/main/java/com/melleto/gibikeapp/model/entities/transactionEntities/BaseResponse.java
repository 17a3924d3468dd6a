/*
 * Abstract Parcelable base that fixes describeContents at 0 and leaves writeToParcel to
 * subclasses.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

import android.os.Parcelable;

public abstract class BaseResponse implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

}
