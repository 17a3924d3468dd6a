// Stand-in for Google Play services' GoogleAuthUtil. Google sign-in is not rebuilt: the
// stand-in account (Plus' Account.STAND_IN_ACCOUNT_NAME) gets a token derived from the account
// name and scope (not a secret); any other account is refused.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.plus.Account;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, GoogleAuthException {
        if (!Account.STAND_IN_ACCOUNT_NAME.equals(accountName)) {
            throw new GoogleAuthException("Unknown account: " + accountName);
        }
        String seed = accountName + " " + scope;
        return "google-stand-in-" + UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8")));
    }
}
