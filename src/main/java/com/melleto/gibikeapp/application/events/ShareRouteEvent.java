package com.melleto.gibikeapp.application.events;

/**
 * Notify when a route can be shared
 */
public class ShareRouteEvent {


    /**
     * No payload; the route to share is not carried by the event.
     */
    public ShareRouteEvent() {
    }
}
