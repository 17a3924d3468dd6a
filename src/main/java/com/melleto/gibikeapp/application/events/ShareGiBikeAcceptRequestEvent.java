package com.melleto.gibikeapp.application.events;

/**
 * Notify when current user accept a Share Bignay request to somebody
 */
public final class ShareGiBikeAcceptRequestEvent {


    /**
     * No payload; the type alone reports the accepted share request.
     */
    public ShareGiBikeAcceptRequestEvent() {


    }
}
