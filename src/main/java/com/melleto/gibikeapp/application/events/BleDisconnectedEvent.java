/*
 * Carries only a CharSequence message, stored unchanged, for receivers.
 */
package com.melleto.gibikeapp.application.events;

public final class BleDisconnectedEvent {

    public final CharSequence message;

    public BleDisconnectedEvent(CharSequence message) {
        this.message =message;
    }

}
