/*
 * Wraps the closing statistics of a ride under "user_track" for the server, and can also pass them
 * between Android components as a Parcelable. The public constructor always marks the track
 * finished. The parcel constructor reads fields in exactly the order writeToParcel writes them, so
 * the two must change together.
 */
package com.melleto.gibikeapp.model.network.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public final class FinishUserTrackRequest {

    @SerializedName("user_track")
    public final FinishUserTrack userTrack;

    public FinishUserTrackRequest(FinishUserTrack userTrack) {
        this.userTrack = userTrack;
    }

    public FinishUserTrack getUserTrack() {
        return userTrack;
    }

    public static final class FinishUserTrack implements Parcelable {
        @SerializedName("average_speed")
        private final double avgSpeed;
        @SerializedName("max_speed")
        private final double maxSpeed;
        @SerializedName("min_speed")
        private final double minSpeed;
        @SerializedName("total_time")
        private final long totalTime;
        @SerializedName("total_distance")
        private final double totalDistance;
        @SerializedName("max_elevation")
        private final double maxElevation;
        /**
         * Sent as "is_finished" and set to true by the public constructor; a parcel restores it as
         * true only when the stored int is exactly 1.
         */
        @SerializedName("is_finished")
        private final boolean isFinished;

        public FinishUserTrack(final double avgSpeed,
                               final double maxSpeed,
                               final double minSpeed,
                               long totalTime,
                               double totalDistance,
                               double maxElevation) {
            this.avgSpeed = avgSpeed;
            this.maxSpeed = maxSpeed;
            this.minSpeed = minSpeed;
            this.totalTime = totalTime;
            this.totalDistance = totalDistance;
            this.maxElevation = maxElevation;
            this.isFinished = true;

        }

        /**
         * Reads six numbers and then an int flag, in the sequence double, double, double, long,
         * double, double, int. This must mirror writeToParcel, or every later value is read from
         * the wrong offset.
         */
        protected FinishUserTrack(Parcel in) {
            avgSpeed = in.readDouble();
            maxSpeed = in.readDouble();
            minSpeed = in.readDouble();
            totalTime = in.readLong();
            totalDistance = in.readDouble();
            maxElevation = in.readDouble();
            isFinished = in.readInt() == 1;
        }

        /**
         * Android looks up this static field by the name CREATOR to rebuild instances from a
         * parcel, so it must stay public, static and named CREATOR.
         */
        public static final Creator<FinishUserTrack> CREATOR = new Creator<FinishUserTrack>() {
            @Override
            public FinishUserTrack createFromParcel(Parcel in) {
                return new FinishUserTrack(in);
            }

            @Override
            public FinishUserTrack[] newArray(int size) {
                return new FinishUserTrack[size];
            }
        };

        public double getAvgSpeed() {
            return avgSpeed;
        }

        public double getMaxSpeed() {
            return maxSpeed;
        }

        public double getMinSpeed() {
            return minSpeed;
        }

        public long getTotalTime() {
            return totalTime;
        }

        public double getTotalDistance() {
            return totalDistance;
        }

        public double getMaxElevation() {
            return maxElevation;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeDouble(avgSpeed);
            dest.writeDouble(maxSpeed);
            dest.writeDouble(minSpeed);
            dest.writeLong(totalTime);
            dest.writeDouble(totalDistance);
            dest.writeDouble(maxElevation);
            // The flag is encoded as int 1 or 0 to pair with the readInt() == 1 check in the
            // parcel constructor.
            dest.writeInt(isFinished ? 1 : 0);
        }
    }
}
