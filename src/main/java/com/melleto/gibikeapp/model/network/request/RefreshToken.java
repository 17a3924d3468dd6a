/*
 * Body carrying one refresh token string, sent under the key "refresh_token" taken from the field
 * name.
 */
package com.melleto.gibikeapp.model.network.request;

public final class RefreshToken {
    private final String refresh_token;

    public RefreshToken(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

}
