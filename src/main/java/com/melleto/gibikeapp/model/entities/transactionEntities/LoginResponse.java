/*
 * Holds the token pair and lifetime that Gson reads from a login reply; with no setters only Gson
 * fills them, and a missing key leaves null or 0.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

/**
 * Tokens from a login. The field names are the JSON keys. expires_in is the access token's
 * lifetime in seconds, an int because it is passed on as an int extra.
 */
public final class LoginResponse {
    private String access_token;
    private String refresh_token;
    private int expires_in;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public int getExpires_in() {
        return expires_in;
    }

}
