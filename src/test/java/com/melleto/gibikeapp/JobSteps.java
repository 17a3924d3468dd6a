package com.melleto.gibikeapp;

import android.app.Activity;
import android.widget.EditText;

import stubs.host.AppHost;

/** Steps a person takes that many job tests begin with. */
public final class JobSteps {

    private JobSteps() {
    }

    /** From the login screen, signs in with the sign-in form and settles on the screen that follows. */
    public static AppHost signIn(AppHost host, String email, String password) {
        host.current().findViewById(R.id.sign_in).performClick();
        host.settle();
        Activity login = host.current();
        ((EditText) login.findViewById(R.id.username)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return host.settle();
    }
}
