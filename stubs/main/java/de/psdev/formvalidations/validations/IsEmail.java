// Stand-in for the form validations library (de.psdev.formvalidations): the IsEmail rule, failing
// a field whose text is not an email address (android.util.Patterns.EMAIL_ADDRESS). The message
// names the field by its hint when it has one.
package de.psdev.formvalidations.validations;

import android.util.Patterns;

import de.psdev.formvalidations.Field;
import de.psdev.formvalidations.FieldValidationException;

public class IsEmail implements Validation {

    private IsEmail() {
    }

    public static IsEmail build() {
        return new IsEmail();
    }

    @Override
    public void validate(Field field, String text) throws FieldValidationException {
        if (!Patterns.EMAIL_ADDRESS.matcher(text).matches()) {
            throw new FieldValidationException(FieldNames.of(field) + " is not a valid email address");
        }
    }
}
