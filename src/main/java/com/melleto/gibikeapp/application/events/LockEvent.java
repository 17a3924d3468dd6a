package com.melleto.gibikeapp.application.events;

/**
 * Notify when Bignay lock state is changed
 */
public final class LockEvent {

    /**
     * Lock state after the change; fixed once the event is built.
     */
    public final boolean value;

    public LockEvent(boolean value) {
        this.value = value;
    }

}
