package com.melleto.gibikeapp.application.events;

/**
 * notify when current user requests to show About App Screen
 */
public final class ShowAboutAppScreenEvent {


    /**
     * No payload; the type alone asks for the About App screen.
     */
    public ShowAboutAppScreenEvent() {
    }

}
