// Stand-in for the form validations library (de.psdev.formvalidations): Validation, one rule a
// field's text must pass (NotEmpty, IsEmail).
package de.psdev.formvalidations.validations;

import de.psdev.formvalidations.Field;
import de.psdev.formvalidations.FieldValidationException;

public interface Validation {

    /**
     * Throws when the field's text breaks this rule.
     */
    void validate(Field field, String text) throws FieldValidationException;
}
