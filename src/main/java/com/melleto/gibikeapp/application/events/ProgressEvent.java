package com.melleto.gibikeapp.application.events;

/**
 * Notify when a progress is to show
 */
public final class ProgressEvent {


    /**
     * No payload; HideProgressEvent is the matching event that hides it.
     */
    public ProgressEvent() {
    }

}
