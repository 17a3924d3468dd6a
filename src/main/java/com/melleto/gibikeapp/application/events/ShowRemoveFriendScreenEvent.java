package com.melleto.gibikeapp.application.events;

/**
 * notify when current user requests to show remove a Friend
 */
public final class ShowRemoveFriendScreenEvent {


    /**
     * No payload; the type alone asks for the remove friend screen.
     */
    public ShowRemoveFriendScreenEvent() {
    }

}
