// Stand-in for the form validations library (de.psdev.formvalidations): FieldValidationException,
// one failed rule of one field, with a readable message for the user.
package de.psdev.formvalidations;

public class FieldValidationException extends Exception {

    public FieldValidationException(String message) {
        super(message);
    }
}
