// Stand-in for the form validations library (de.psdev.formvalidations): Field, a text view and the
// rules its text must pass, checked in the order they were added.
package de.psdev.formvalidations;

import android.widget.TextView;

import de.psdev.formvalidations.validations.Validation;

import java.util.ArrayList;
import java.util.List;

public class Field {

    private final TextView view;
    private final List<Validation> validations = new ArrayList<>();

    private Field(TextView view) {
        this.view = view;
    }

    public static Field using(TextView view) {
        return new Field(view);
    }

    public Field validate(Validation validation) {
        validations.add(validation);
        return this;
    }

    public TextView getView() {
        return view;
    }

    /**
     * Checks the view's current text against each rule, stopping at the first one it fails.
     */
    void check() throws FieldValidationException {
        CharSequence text = view.getText();
        for (Validation validation : validations) {
            validation.validate(this, text == null ? "" : text.toString());
        }
    }
}
