package com.melleto.gibikeapp.application.events;

/**
 * notify when current user requests to show add a new Friend
 */
public final class ShowAddFriendScreenEvent {


    /**
     * No payload; the type alone asks for the add friend screen.
     */
    public ShowAddFriendScreenEvent() {
    }

}
