package com.melleto.gibikeapp.application.events;

import com.melleto.gibikeapp.model.entities.businessModels.route.Route;

import java.util.List;

/**
 * Notify when a search route request is received
 */
public class SearchRouteEvent {

    /**
     * The list is stored as given, so later changes to it show through.
     */
    public final List<Route> modelRoutes;

    public SearchRouteEvent(List<Route> modelRoutes) {
        this.modelRoutes = modelRoutes;

    }
}
