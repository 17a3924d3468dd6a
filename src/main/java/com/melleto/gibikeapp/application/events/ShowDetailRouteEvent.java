package com.melleto.gibikeapp.application.events;

/**
 * notify when user want to navigate to a route
 */
public final class ShowDetailRouteEvent {

    /**
     * The route number and its id travel together, neither one validated.
     */
    public final int routeNro;
    public final String routeId;


    public ShowDetailRouteEvent(int routeNro,String routeId) {
        this.routeNro = routeNro;
        this.routeId = routeId;
    }

}
