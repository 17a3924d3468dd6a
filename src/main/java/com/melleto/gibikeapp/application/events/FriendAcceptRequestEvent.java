package com.melleto.gibikeapp.application.events;

/**
 * Notify when user accept a friend connection request
 */
public final class FriendAcceptRequestEvent{

    /**
     * No payload; receivers do not learn which request was accepted.
     */
    public FriendAcceptRequestEvent() {
    }


}
