/*
 * One int holds the checked item id, or -1 when none is checked, and is saved and restored under a
 * single Bundle key.
 */
package com.melleto.gibikeapp.application.util;

import android.os.Bundle;

/**
 * At most one item is checked: checking an item unchecks the previous one.
 */
public class SingleChoiceMode implements ChoiceMode {

    private static final String STATE_CHECKED_POSITION = "SingleChoiceMode.STATE_CHECKED_POSITION";
    private static final int NO_POSITION = -1;

    private int checkedPosition = NO_POSITION;

    @Override
    public void setChecked(int itemId, boolean checked) {
        if (checked) {
            // Checking another id replaces the previous one: with 4 checked, setChecked(9, true)
            // leaves only 9.
            checkedPosition = itemId;
        } else if (checkedPosition == itemId) {
            // Only the currently checked id clears the choice: with 4 checked, setChecked(2,
            // false) keeps 4.
            checkedPosition = NO_POSITION;
        }
    }

    @Override
    public boolean isChecked(int itemId) {
        return checkedPosition == itemId;
    }

    @Override
    public boolean isSingleChoice() {
        return true;
    }

    /**
     * The checked item, or -1 when none is.
     */
    public int getCheckedPosition() {
        return checkedPosition;
    }

    @Override
    public void clean() {
        checkedPosition = NO_POSITION;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_CHECKED_POSITION, checkedPosition);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // A Bundle without the key restores to no choice.
        checkedPosition = savedInstanceState.getInt(STATE_CHECKED_POSITION, NO_POSITION);
    }
}
