package com.melleto.gibikeapp.application.events;

/**
 * notify when current user requests a route list
 */
public final class RouteListEvent {


    /**
     * No payload; the type alone carries the route list request.
     */
    public RouteListEvent() {
    }

}
