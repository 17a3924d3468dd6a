package com.melleto.gibikeapp.application.events;

import com.melleto.gibikeapp.model.entities.transactionEntities.ShareGiBikeRequestResponse;

/**
 * notify when user selected a Bignay Request list item to observe detail
 */
public class GiBikeRequestDetailEvent {

    /**
     * One request entry nested in the response, not the whole response; kept by reference.
     */
    public final ShareGiBikeRequestResponse.ShareGiBikeRequest shareGiBikeRequest;

    public GiBikeRequestDetailEvent(ShareGiBikeRequestResponse.ShareGiBikeRequest shareGiBikeRequest) {
        this.shareGiBikeRequest = shareGiBikeRequest;
    }

}
