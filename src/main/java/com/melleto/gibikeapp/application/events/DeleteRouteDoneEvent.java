package com.melleto.gibikeapp.application.events;

/**
 * Notify when delete route process is completed
 */
public class DeleteRouteDoneEvent {

    /**
     * False when deletion failed; the field stays writable after construction.
     */
    public boolean success;

    public DeleteRouteDoneEvent(boolean success) {
        this.success = success;
    }
}
