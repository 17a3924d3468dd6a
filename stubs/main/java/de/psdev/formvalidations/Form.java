// Stand-in for the form validations library (de.psdev.formvalidations): Form.
// isValid checks every added field's current text against its rules. Each field that fails is
// reported to the error handler with its first failed rule; each field that passes has its error
// reset. The form is valid when no field fails.
package de.psdev.formvalidations;

import java.util.ArrayList;
import java.util.List;

public class Form {

    private final List<Field> fields = new ArrayList<>();
    private FormErrorHandler errorHandler;

    private Form() {
    }

    public static Form create() {
        return new Form();
    }

    public Form addField(Field field) {
        fields.add(field);
        return this;
    }

    public Form errorHandler(FormErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
        return this;
    }

    public boolean isValid() {
        boolean valid = true;
        for (Field field : fields) {
            try {
                field.check();
                if (errorHandler != null) {
                    errorHandler.resetError(field);
                }
            } catch (FieldValidationException e) {
                valid = false;
                if (errorHandler != null) {
                    errorHandler.handleError(e);
                }
            }
        }
        return valid;
    }
}
