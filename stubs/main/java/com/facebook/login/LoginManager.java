// Stand-in for the Facebook Android SDK 4.x: LoginManager.
// Facebook's login (its app or web dialog and servers) is not rebuilt. Logging in signs in the one
// stand-in account at once, with a fresh token granted the asked read permissions; logging out
// forgets that token.
package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    private static final String STAND_IN_USER_ID = "100000000000001";
    private static LoginManager instance;

    private AccessToken currentAccessToken;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Signs in the stand-in account. Called by the stand-in LoginButton when it is clicked.
     */
    public LoginResult logInWithReadPermissions(Collection<String> permissions) {
        // Unlike the SDK's method, which takes an Activity and returns void, this takes no
        // Activity and returns the result directly.
        currentAccessToken = new AccessToken("standin-" + UUID.randomUUID().toString().replace("-", ""),
                STAND_IN_USER_ID, permissions);
        return new LoginResult(currentAccessToken);
    }

    public void logOut() {
        currentAccessToken = null;
    }
}
