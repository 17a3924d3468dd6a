package com.melleto.gibikeapp.application.events;

/**
 * Notify when current user cancel the correspondent share Bignay request process
 */
public final class ShareGiBikeCancelEvent {


    /**
     * No payload; the type alone reports the cancelled share process.
     */
    public ShareGiBikeCancelEvent() {
    }

}
