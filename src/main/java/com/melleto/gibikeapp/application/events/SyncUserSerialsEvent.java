package com.melleto.gibikeapp.application.events;

/**
 * notify when a new user serial is added to database
 */
public class SyncUserSerialsEvent {


    /**
     * No payload; the added serial is not carried by the event.
     */
    public SyncUserSerialsEvent() {
    }
}
