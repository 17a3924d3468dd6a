package com.melleto.gibikeapp.application.events;

/**
 * Notify low battery event
 */
public final class LowBatteryEvent {


    /**
     * No payload; the type alone signals the low battery condition.
     */
    public LowBatteryEvent() {
    }

}
