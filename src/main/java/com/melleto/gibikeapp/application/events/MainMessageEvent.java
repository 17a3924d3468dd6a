package com.melleto.gibikeapp.application.events;

import com.melleto.gibikeapp.model.entities.transactionEntities.MainMessage;

/**
 * Notify when a MainMessage was received from Bignay
 */
public class MainMessageEvent {

    /**
     * The message is stored by reference as received, with no null check.
     */
    public final MainMessage mainMessage;

    public MainMessageEvent(MainMessage mainMessage) {

        this.mainMessage = mainMessage;
    }
}
