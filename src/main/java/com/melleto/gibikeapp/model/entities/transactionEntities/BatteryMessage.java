/*
 * Immutable pair of a movement flag and an integer electronic value that can pass between Android
 * components as a Parcelable. writeToParcel and the private Parcel constructor must use the same
 * order: first the flag as int 1 or 0, then the value. CREATOR rebuilds instances through that
 * constructor. equals and hashCode compare both fields.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

import android.os.Parcel;
import android.os.Parcelable;

public class BatteryMessage implements Parcelable {

    private final boolean movement;

    private final int electronic;

    /**
     * The Parcelable contract requires a public static CREATOR field, which Android reads to
     * unparcel instances of this class.
     */
    public static final Creator<BatteryMessage> CREATOR = new Creator<BatteryMessage>() {
        @Override
        public BatteryMessage createFromParcel(Parcel source) {
            return new BatteryMessage(source);
        }

        @Override
        public BatteryMessage[] newArray(int size) {
            return new BatteryMessage[size];
        }
    };

    public BatteryMessage(boolean movement, int electronic) {
        this.movement = movement;
        this.electronic = electronic;
    }

    private BatteryMessage(Parcel in) {
        // Any int other than 1 reads back as false, so a mismatched write order would silently
        // yield wrong values instead of failing.
        movement = (in.readInt() == 1);
        electronic = in.readInt();
    }

    public int getElectronic() {
        return electronic;
    }

    public boolean isMovement() {
        return movement;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt((movement) ? 1 : 0);
        dest.writeInt(electronic);
    }

    @Override
    public String toString() {
        return "BatteryCharacteristic{" +
                "movement=" + movement +
                ", electronic=" + electronic +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BatteryMessage that = (BatteryMessage) o;

        if (movement != that.movement) return false;
        return electronic == that.electronic;

    }

    @Override
    public int hashCode() {
        // The flag contributes 1 or 0, then 31 times that plus electronic. For example, true with
        // 50 gives 31 + 50 = 81.
        int result = (movement ? 1 : 0);
        result = 31 * result + electronic;
        return result;
    }
}
