package com.melleto.gibikeapp.application.events;

/**
 * Notify when a borrow request result should be shown
 */
public final class ShowBorrowScreenEvent {


    /**
     * No payload; the borrow result is not carried by the event.
     */
    public ShowBorrowScreenEvent() {
    }

}
