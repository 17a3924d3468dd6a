// Stand-in for the form validations library (de.psdev.formvalidations): how the stand-in rules
// name a field in their messages, by its hint, or "This field" when it has none.
package de.psdev.formvalidations.validations;

import android.text.TextUtils;

import de.psdev.formvalidations.Field;

final class FieldNames {

    private FieldNames() {
    }

    static String of(Field field) {
        CharSequence hint = field.getView().getHint();
        return TextUtils.isEmpty(hint) ? "This field" : hint.toString();
    }
}
