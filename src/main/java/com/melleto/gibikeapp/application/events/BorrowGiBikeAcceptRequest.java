package com.melleto.gibikeapp.application.events;

/**
 * Notify when a borrow Bignay request was accepted correctly
 */
public final class BorrowGiBikeAcceptRequest {


    /**
     * No payload; the type alone signals the accepted request.
     */
    public BorrowGiBikeAcceptRequest() {


    }
}
