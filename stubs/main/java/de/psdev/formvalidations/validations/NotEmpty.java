// Stand-in for the form validations library (de.psdev.formvalidations): the NotEmpty rule, failing
// a field whose text is empty. The message names the field by its hint when it has one.
package de.psdev.formvalidations.validations;

import android.text.TextUtils;

import de.psdev.formvalidations.Field;
import de.psdev.formvalidations.FieldValidationException;

public class NotEmpty implements Validation {

    private NotEmpty() {
    }

    public static NotEmpty build() {
        return new NotEmpty();
    }

    @Override
    public void validate(Field field, String text) throws FieldValidationException {
        if (TextUtils.isEmpty(text)) {
            throw new FieldValidationException(FieldNames.of(field) + " must not be empty");
        }
    }
}
