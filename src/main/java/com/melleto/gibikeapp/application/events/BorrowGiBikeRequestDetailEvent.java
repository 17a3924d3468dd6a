package com.melleto.gibikeapp.application.events;

import com.melleto.gibikeapp.model.entities.transactionEntities.BorrowResponse;

/**
 * Notify when a borrow Bignay request was selected
 */
public class BorrowGiBikeRequestDetailEvent {

    /**
     * The selected borrow response is kept by reference, not copied.
     */
    public final BorrowResponse borrowResponse;

    public BorrowGiBikeRequestDetailEvent(BorrowResponse borrowResponse) {
        this.borrowResponse = borrowResponse;
    }

}
