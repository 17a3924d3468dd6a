package com.melleto.gibikeapp.application.events;

/**
 * Notify when a Share Route request was accepted correctly
 */
public final class ShareRouteAcceptRequestEvent{


    /**
     * No payload; the accepted request is not identified by the event.
     */
    public ShareRouteAcceptRequestEvent() {
    }
}
