/*
 * Body carrying a single email value, sent under "email" with Gson's default naming.
 */
package com.melleto.gibikeapp.model.network.request;

public final class ForgotRequest {
    private final String email;

    public ForgotRequest(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
