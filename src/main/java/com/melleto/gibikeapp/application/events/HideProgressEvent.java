package com.melleto.gibikeapp.application.events;

/**
 * Notify when a progress is to hide
 */
public final class HideProgressEvent {

    /**
     * No payload; ProgressEvent is the counterpart that shows progress.
     */
    public HideProgressEvent() {
    }

}
