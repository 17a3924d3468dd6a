/*
 * Body for logging in through an external provider, holding provider, token and user_id strings
 * whose field names become the JSON keys under Gson's default naming.
 */
package com.melleto.gibikeapp.model.network.request;

public class LoginProviderRequest {
    private final String provider;
    private final String token;
    private final String user_id;

    public LoginProviderRequest(String provider, String token, String userId) {
        this.provider = provider;
        this.token = token;
        this.user_id = userId;
    }

    public String getToken() {
        return token;
    }

    public String getProvider() {
        return provider;
    }

    public String getUser_id() {
        return user_id;
    }
}
