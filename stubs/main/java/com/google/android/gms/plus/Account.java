// Stand-in for Google Play services' Plus Account API. Sign-in is not rebuilt: a connected
// client is signed in to the one stand-in account, STAND_IN_ACCOUNT_NAME.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Account {

    public static final String STAND_IN_ACCOUNT_NAME = "rider@example.com";

    Account() {
    }

    /**
     * Null while the client is not connected (not signed in).
     */
    public String getAccountName(GoogleApiClient client) {
        return client.isConnected() ? STAND_IN_ACCOUNT_NAME : null;
    }

    /**
     * The stand-in account is the only one, so there is no other choice to forget.
     */
    public void clearDefaultAccount(GoogleApiClient client) {
    }
}
