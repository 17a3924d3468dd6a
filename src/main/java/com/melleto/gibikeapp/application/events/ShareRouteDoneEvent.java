package com.melleto.gibikeapp.application.events;

/**
 * Notify when Share route process is done
 */
public final  class ShareRouteDoneEvent {

    /**
     * No payload; the type alone marks the share route process finished.
     */
    public ShareRouteDoneEvent() {
    }

}
