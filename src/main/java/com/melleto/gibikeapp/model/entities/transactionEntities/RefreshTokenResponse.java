/*
 * Immutable result of a token refresh: the new token string and an int expires_in value, both
 * exposed read-only through getters.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

public final class RefreshTokenResponse {
    private final int expires_in;
    private final String token;

    public RefreshTokenResponse(int expires_in, String token) {
        this.expires_in = expires_in;
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public int getExpires_in() {
        return expires_in;
    }

}
