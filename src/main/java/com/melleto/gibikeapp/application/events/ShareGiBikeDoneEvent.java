package com.melleto.gibikeapp.application.events;

/**
 * Notify when current user has finished the share Bignay with current friend
 */
public final class ShareGiBikeDoneEvent {


    /**
     * No payload; the friend involved is not carried by the event.
     */
    public ShareGiBikeDoneEvent() {
    }

}
