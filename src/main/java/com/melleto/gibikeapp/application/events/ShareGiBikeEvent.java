package com.melleto.gibikeapp.application.events;

/**
 * Notify when a Share Bignay request was done correctly
 */
public final class ShareGiBikeEvent {


    /**
     * No payload; only the type reports the successful share request.
     */
    public ShareGiBikeEvent() {
    }
}
