package com.melleto.gibikeapp.application.events;

/**
 * notify when user requests Bignay profile
 */
public final class GiBikeProfileEvent {


    /**
     * No payload; the type alone carries the profile request.
     */
    public GiBikeProfileEvent() {
    }

}
