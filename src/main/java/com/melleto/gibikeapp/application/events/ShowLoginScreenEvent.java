package com.melleto.gibikeapp.application.events;

/**
 * Notify when Login Screen should be shown
 */
public class ShowLoginScreenEvent {


    /**
     * No payload; the type alone asks for the Login Screen.
     */
    public ShowLoginScreenEvent() {
    }
}
