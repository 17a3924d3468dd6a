package com.melleto.gibikeapp.application.events;

/**
 * notify when current friend list is updated
 */
public class FriendsUpdatedEvent {


    /**
     * Carries no list, only the fact that the friend list changed.
     */
    public FriendsUpdatedEvent() {
    }

}
