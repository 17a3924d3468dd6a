/*
 * Carries three on/off flags (lock, lights, autoLock) and an Assistance level as an immutable
 * value that Android Parcels can carry. writeToParcel and the private Parcel constructor must stay
 * in step: both handle the three flags as ints in the same order, then the enum as a Serializable.
 * equals and hashCode cover all four values, so messages with the same settings match as map keys.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

import android.os.Parcel;
import android.os.Parcelable;

public class MainMessage implements Parcelable {

    /**
     * Android uses this to rebuild instances from a Parcel; it delegates to the private
     * constructor.
     */
    public static final Creator<MainMessage> CREATOR = new Creator<MainMessage>() {
        @Override
        public MainMessage createFromParcel(Parcel in) {
            return new MainMessage(in);
        }

        @Override
        public MainMessage[] newArray(int size) {
            return new MainMessage[size];
        }
    };
    private final boolean lock;
    private final boolean lights;
    private final boolean autoLock;
    private final Assistance assistance;

    public MainMessage(boolean lock, boolean lights, boolean autoLock, Assistance assistance) {
        this.lock = lock;
        this.lights = lights;
        this.autoLock = autoLock;
        this.assistance = assistance;
    }

    private MainMessage(Parcel in) {
        // Reads in the exact order writeToParcel writes; only the int 1 becomes true, and any
        // other value reads as false.
        this.lock = (in.readInt() == 1);
        this.lights = (in.readInt() == 1);
        this.autoLock = (in.readInt() == 1);
        this.assistance = (Assistance) in.readSerializable();
    }

    public Assistance getAssistance() {
        return assistance;
    }

    public boolean isLock() {
        return lock;
    }

    public boolean isAutoLock() {
        return autoLock;
    }

    public boolean isLights() {
        return lights;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(lock?1:0);
        dest.writeInt(lights?1:0);
        dest.writeInt(autoLock?1:0);
        // Enum constants are Serializable, so the level comes back as the same Assistance
        // constant.
        dest.writeSerializable(assistance);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MainMessage that = (MainMessage) o;

        // Enum constants are singletons, so == on assistance matches equals.
        return lock == that.lock
                && lights == that.lights
                && autoLock == that.autoLock
                && assistance == that.assistance;
    }

    @Override
    public int hashCode() {
        // Example: lock true, lights false, autoLock true gives 1, then 31, then 962, before the
        // last step adds assistance's hash to 31*962.
        int result = (lock ? 1 : 0);
        result = 31 * result + (lights ? 1 : 0);
        result = 31 * result + (autoLock ? 1 : 0);
        result = 31 * result + assistance.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "MainCharacteristic{" +
                "lock=" + lock +
                ", lights=" + lights +
                ", autoLock=" + autoLock +
                ", assistance=" + assistance +
                '}';
    }

    public enum Assistance {
        TYPE_0(0), TYPE_1(1), TYPE_2(2), TYPE_3(3);

        private int value;

        Assistance(int value) {
            this.value = value;
        }

        /**
         * Maps 1, 2 and 3 to TYPE_1 through TYPE_3; every other int, including 0, negatives and 4
         * or more, yields TYPE_0, so 7 gives TYPE_0.
         */
        public static Assistance getAssistanceFromValue(int value) {
            Assistance assistance;
            switch (value) {
                case 1:
                    assistance = TYPE_1;
                    break;
                case 2:
                    assistance = TYPE_2;
                    break;
                case 3:
                    assistance = TYPE_3;
                    break;
                default:
                    assistance = TYPE_0;
                    break;
            }
            return assistance;
        }

        public int getValue() {
            return value;
        }
    }
}
