package com.melleto.gibikeapp.application.events;

import com.melleto.gibikeapp.model.entities.transactionEntities.BatteryMessage;

/**
 * Notify when a Bignay battery is updated
 */
public class BatteryUpdateEvent {

    /**
     * The message is held by reference, so later changes to it show through.
     */
    public final BatteryMessage batteryMessage;

    public BatteryUpdateEvent(BatteryMessage batteryMessage) {
        this.batteryMessage = batteryMessage;
    }

}
