// Stand-in for the Facebook Android SDK 4.x: AccessToken.
// The token of the one stand-in account, made by the stand-in LoginManager at each sign-in: the
// token string, the account's user id and the read permissions it was granted.
package com.facebook;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class AccessToken {

    private final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = Collections.unmodifiableSet(new HashSet<>(permissions));
    }

    public String getToken() {
        return token;
    }

    /**
     * Package-private here, while the SDK's AccessToken exposes getUserId publicly.
     */
    String getUserId() {
        return userId;
    }

    Set<String> getPermissions() {
        return permissions;
    }
}
