/*
 * Body for sharing a bike, sent as "share_bike_request" with "user_serial" and "to", plus
 * "expiration_date" when the subclass is used. The outer field is typed as the base class, so
 * either form fits.
 */
package com.melleto.gibikeapp.model.network.request;

import com.google.gson.annotations.SerializedName;

public final class ShareGiBikeRequest {

    @SerializedName("share_bike_request")
    private ShareGiBike shareGiBike;

    public ShareGiBikeRequest(ShareGiBike shareGiBike) {
        this.shareGiBike = shareGiBike;
    }

    public ShareGiBike getShareGiBike() {
        return shareGiBike;
    }

    public static class ShareGiBike {
        @SerializedName("user_serial")
        protected final String serial;
        protected final String to;

        /**
         * Takes the recipient first and the serial second, the reverse of the field declaration
         * order.
         */
        public ShareGiBike(String to, String serial) {

            this.to = to;
            this.serial = serial;
        }

        public String getSerial() {
            return serial;
        }

        public String getTo() {
            return to;
        }
    }

    public final static class ShareGiBikeWithExpiration extends ShareGiBike {

        @SerializedName("expiration_date")
        private final String expiration;

        /**
         * The argument order is expiration, recipient, serial; the last two go to the base
         * constructor.
         */
        public ShareGiBikeWithExpiration(String expiration, String to, String serial) {
            super(to, serial);
            this.expiration = expiration;
        }

        public String getExpiration() {
            return expiration;
        }
    }

}
