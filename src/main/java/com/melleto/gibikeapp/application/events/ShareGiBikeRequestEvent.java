package com.melleto.gibikeapp.application.events;

import com.melleto.gibikeapp.model.entities.transactionEntities.ShareGiBikeRequestResponse;

/**
 * Notify when a Share Bignay Request was received correctly
 */
public class ShareGiBikeRequestEvent {

    /**
     * The whole response, unlike GiBikeRequestDetailEvent, which carries one nested request.
     */
    public final ShareGiBikeRequestResponse shareGiBikeRequestResponse;

    public ShareGiBikeRequestEvent(ShareGiBikeRequestResponse shareGiBikeRequestResponse) {
        this.shareGiBikeRequestResponse = shareGiBikeRequestResponse;

    }
}
