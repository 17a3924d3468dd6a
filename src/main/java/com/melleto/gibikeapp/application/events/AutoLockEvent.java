package com.melleto.gibikeapp.application.events;

/**
 * Notify when autolock state is changed
 */
public final class AutoLockEvent {

    /**
     * Auto-lock state after the change; fixed once the event is built.
     */
    public final boolean value;

    public AutoLockEvent(boolean value) {
        this.value = value;
    }

}
