package com.melleto.gibikeapp.application.events;

/**
 * Notify when current user reject a Share Bignay request from somebody
 */
public class ShareGiBikeRejectRequestEvent {


    /**
     * No payload; the rejected request is not identified by the event.
     */
    public ShareGiBikeRejectRequestEvent() {


    }
}
