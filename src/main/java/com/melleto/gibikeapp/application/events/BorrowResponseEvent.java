package com.melleto.gibikeapp.application.events;

/**
 * Notify when a Bignay borrow request was recevived
 */
public final class BorrowResponseEvent {


    /**
     * No payload; the event only signals that a request arrived.
     */
    public BorrowResponseEvent() {
    }

}
