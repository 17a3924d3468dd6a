package com.melleto.gibikeapp.application.events;

/**
 * Notify when user reject a friend connection request
 */
public final class FriendRejectRequestEvent {

    /**
     * No payload; receivers do not learn which request was rejected.
     */
    public FriendRejectRequestEvent() {
    }

}
