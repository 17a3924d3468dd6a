package com.melleto.gibikeapp.application.events;

/**
 * Notify to delete user serials from database
 */
public final class RevokeUserSerialEvent {

    /**
     * No payload; the type alone triggers the serial deletion.
     */
    public RevokeUserSerialEvent() {
    }

}
