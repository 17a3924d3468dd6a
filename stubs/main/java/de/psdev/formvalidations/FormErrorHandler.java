// Stand-in for the form validations library (de.psdev.formvalidations): FormErrorHandler, told of
// each field that fails a rule and of each field that passes them all.
package de.psdev.formvalidations;

public interface FormErrorHandler {

    void handleError(FieldValidationException exception);

    void resetError(Field field);
}
