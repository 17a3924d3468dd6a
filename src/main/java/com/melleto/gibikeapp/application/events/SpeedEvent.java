package com.melleto.gibikeapp.application.events;

/**
 * notify when speed was reported
 */
public class SpeedEvent {

    /**
     * Non-final, unlike most events here, so the value can change after construction.
     */
    public double speed;

    public SpeedEvent(double speed) {
        this.speed=speed;

    }
}
