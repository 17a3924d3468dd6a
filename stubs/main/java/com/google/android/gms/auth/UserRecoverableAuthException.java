// Stand-in for Google Play services' UserRecoverableAuthException: a token needs the user to
// act first, through the Intent it carries. The stand-in sign-in never asks the user.
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

    private final Intent intent;

    public UserRecoverableAuthException(String message, Intent intent) {
        super(message);
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }
}
