/*
 * One error entry from a server response body, holding a code and a message that are read through
 * the two getters.
 */
package com.melleto.gibikeapp.model.entities.businessModels.error;

/**
 * Gson-mapped error body of a failed call: a numeric code (for example 404, or 1010 for a share
 * the server refuses) and a message. Keys that are not fields here, such as errors, are ignored.
 */
public final class DetailError {

    /**
     * Stays 0 when the body has no code key.
     */
    private int code;

    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

}
