/*
 * Top-level error body of a failed call, holding an overall message plus per-field detail entries.
 * Each detail entry is a DetailError.
 */
package com.melleto.gibikeapp.model.entities.businessModels.error;

import java.util.Map;

/**
 * Gson-mapped error body with per-field details. errors is a list of maps from a field name, or
 * "_all", to that field's messages, for example [{"email":[{"message":"taken"}]}]. The name
 * shadows java.lang.Error, so callers use the full name.
 */
public final class Error {

    private String message;

    /**
     * Each array element is one map, and one field may map to several DetailError entries, each
     * with its own code and message.
     */
    private Map<String, DetailError[]>[] errors;

    public String getMessage() {
        return message;
    }

    /**
     * The internal array is returned as is. Null when the body has no errors key.
     */
    public Map<String, DetailError[]>[] getErrors() {
        return errors;
    }

}
