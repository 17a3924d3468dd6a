/*
 * Adds an array of per-field join errors to ErrorResponse. It is set after the no-argument
 * constructor and read back through getErrors.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

public class JoinErrorResponse extends ErrorResponse {

    private JoinFieldErrorResponse[] errors;

    public JoinErrorResponse() {
        super();
    }

    public JoinFieldErrorResponse[] getErrors() {
        return errors;
    }

    public void setErrors(JoinFieldErrorResponse[] errors) {
        this.errors = errors;
    }
}
