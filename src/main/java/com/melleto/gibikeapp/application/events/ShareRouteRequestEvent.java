package com.melleto.gibikeapp.application.events;

import com.melleto.gibikeapp.model.entities.transactionEntities.ShareRouteRequestResponse;

/**
 * Notify when a Share Route Request was received correctly
 */
public class ShareRouteRequestEvent {

    /**
     * The whole response, whereas GetShareRouteRequestEvent carries only one nested request.
     */
    public final ShareRouteRequestResponse shareRouteRequestResponse;

    public ShareRouteRequestEvent(ShareRouteRequestResponse shareRouteRequestResponse) {
        this.shareRouteRequestResponse = shareRouteRequestResponse;

    }
}
