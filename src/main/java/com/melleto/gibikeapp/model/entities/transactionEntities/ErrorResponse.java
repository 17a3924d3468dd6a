/*
 * Holds one server error text that Gson fills from the message key; there is no setter, so only
 * Gson writes it.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

/**
 * An error message under the message key. Used for a whole error body and for each entry of the
 * per-field arrays in JoinFieldErrorResponse.
 */
public class ErrorResponse {

    private String message;

    public ErrorResponse() {
    }

    public String getMessage() {
        return message;
    }

}
