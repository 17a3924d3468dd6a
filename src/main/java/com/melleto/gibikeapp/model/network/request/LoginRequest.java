/*
 * Holds the credentials that Gson writes as a login body; with no getters, only serialisation
 * reads them.
 */
package com.melleto.gibikeapp.model.network.request;

/**
 * Sent as "email" and "password", named after the Java fields.
 */
public final class LoginRequest {
    private final String email;
    private final String password;

    public LoginRequest(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
