package com.melleto.gibikeapp.application.events;

/**
 * Notify when a Bignay bluetooth connecting status was changed
 */
public final class GiFlyConnectedEvent {


    /**
     * True on connect, false on disconnect; set once at construction.
     */
    public final boolean connected;

    public GiFlyConnectedEvent(boolean connected) {
        this.connected = connected;
    }


}
