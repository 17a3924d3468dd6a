package com.melleto.gibikeapp.application.events;

import com.melleto.gibikeapp.model.entities.transactionEntities.DirectionResponse;

/**
 * notify when a new ride route was received
 */
public final class RideRouteEvent {


    /**
     * Route entity from the directions response, passed by reference.
     */
    public final DirectionResponse.RouteEntity route;

    public RideRouteEvent(DirectionResponse.RouteEntity route) {
        this.route = route;
    }
}
