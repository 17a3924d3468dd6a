/*
 * Declares a per-item-id checked-state contract with a single-choice flag, a way to clear all
 * state, and saving and restoring that state through a Bundle.
 */
package com.melleto.gibikeapp.application.util;

import android.os.Bundle;

public interface ChoiceMode {

    void setChecked(int itemId, boolean checked);

    boolean isChecked(int itemId);

    boolean isSingleChoice();

    void clean();

    void onSaveInstanceState(Bundle outState);

    void onRestoreInstanceState(Bundle savedInstanceState);
}
