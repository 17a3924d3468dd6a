package com.melleto.gibikeapp.application.events;

/**
 * notify when current user request to save a route
 */
public final class SaveRouteEvent {


    /**
     * No payload; the route to save is not carried by the event.
     */
    public SaveRouteEvent() {
    }

}
