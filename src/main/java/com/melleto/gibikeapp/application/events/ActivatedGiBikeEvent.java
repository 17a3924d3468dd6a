package com.melleto.gibikeapp.application.events;

/**
 * Notify when a Bignay GiBike has been added correctly
 */
public class ActivatedGiBikeEvent {

    /**
     * No constructor sets these, so the sender assigns them after creation.
     */
    public String serial;

    public String uuid;

}
