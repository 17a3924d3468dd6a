package com.melleto.gibikeapp.application.events;

/**
 * event to finish current ride correctly
 */
public class FinishCurrentRideEvent {

    /**
     * No payload; the type alone asks for the ride to end.
     */
    public FinishCurrentRideEvent(){

    }

}
