// Stand-in for the Facebook Android SDK 4.x: login.widget.LoginButton.
// A plain Button reading "Log in with Facebook" that can be put in a layout. A click signs in the
// one stand-in account through the stand-in LoginManager, with the read permissions set on the
// button, and hands the result to the callback registered with registerCallback.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {

    private List<String> readPermissions = new ArrayList<>();
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Log in with Facebook");
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions = new ArrayList<>(permissions);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The CallbackManager is ignored; the SDK's button registers through it, while this
        // button's click calls the callback directly.
        this.callback = callback;
    }

    private void logIn() {
        LoginResult result = LoginManager.getInstance().logInWithReadPermissions(readPermissions);
        if (callback != null) {
            callback.onSuccess(result);
        }
    }
}
