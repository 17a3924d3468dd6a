/*
 * Body for a borrow request, sent as "share_bike_request" with a "to" field, optionally extended
 * by a subclass that adds "expiration_date". The outer field is typed as the base class, so either
 * variant can be wrapped.
 */
package com.melleto.gibikeapp.model.network.request;

import com.google.gson.annotations.SerializedName;

public final class BorrowGiBikeRequest {

    @SerializedName("share_bike_request")
    private BorrowGiBike borrowGiBike;

    public BorrowGiBikeRequest(BorrowGiBike borrowGiBike) {
        this.borrowGiBike = borrowGiBike;
    }

    public BorrowGiBike getShareGiBikeWithExpiration() {
        return borrowGiBike;
    }

    public static class BorrowGiBike {
        protected final String to;

        public BorrowGiBike( String to) {

            this.to = to;
        }

        public String getTo() {
            return to;
        }
    }

    /**
     * Gson serializes inherited fields too, so this variant sends both "to" and "expiration_date".
     */
    public final static class BorrowGiBikeWithExpiration extends BorrowGiBike {

        @SerializedName("expiration_date")
        private final String expiration;

        public BorrowGiBikeWithExpiration(String expiration, String to) {
            super(to);
            this.expiration = expiration;
        }

        public String getExpiration() {
            return expiration;
        }
    }

}
