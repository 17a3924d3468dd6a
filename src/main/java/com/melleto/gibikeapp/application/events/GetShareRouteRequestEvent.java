package com.melleto.gibikeapp.application.events;

import com.melleto.gibikeapp.model.entities.transactionEntities.ShareRouteRequestResponse;

/**
 * notify when user selected a Share Route Request list item to observe detail
 */
public class GetShareRouteRequestEvent {

    /**
     * A single request entry from the response, not the whole response; kept by reference.
     */
    public final ShareRouteRequestResponse.ShareRouteRequest shareRouteRequest;

    public GetShareRouteRequestEvent(ShareRouteRequestResponse.ShareRouteRequest shareRouteRequest) {
        this.shareRouteRequest = shareRouteRequest;
    }
}
