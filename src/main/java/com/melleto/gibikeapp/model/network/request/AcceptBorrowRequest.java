/*
 * Request body for accepting a borrow: Gson writes it as a "share_bike_request" object holding one
 * "user_serial" string, the same outer key that the bike share and borrow bodies use.
 */
package com.melleto.gibikeapp.model.network.request;

import com.google.gson.annotations.SerializedName;

public class AcceptBorrowRequest{
    @SerializedName("share_bike_request")
    public final AcceptBorrow acceptBorrow;

    public AcceptBorrowRequest(AcceptBorrow acceptBorrow) {
        this.acceptBorrow = acceptBorrow;
    }

    public static final class AcceptBorrow {
        @SerializedName("user_serial")
        public final String userSerial;

        public AcceptBorrow(String userSerial) {
            this.userSerial = userSerial;
        }
    }
}
