/*
 * Tracks checked item ids in a SparseBooleanArray that only ever holds true entries, so its keys
 * are exactly the checked ids. Saving writes those keys as an int array, and restoring rebuilds
 * the set from it.
 */
package com.melleto.gibikeapp.application.util;

import android.os.Bundle;
import android.util.SparseBooleanArray;

/**
 * Any number of items can be checked at once.
 */
public class MultiChoiceMode implements ChoiceMode {

    private static final String STATE_CHECKED_ITEMS = "MultiChoiceMode.STATE_CHECKED_ITEMS";

    private final SparseBooleanArray checkedItems = new SparseBooleanArray();

    @Override
    public void setChecked(int itemId, boolean checked) {
        if (checked) {
            checkedItems.put(itemId, true);
        } else {
            // Deleting instead of storing false keeps the keys equal to the checked ids, which
            // onSaveInstanceState relies on.
            checkedItems.delete(itemId);
        }
    }

    @Override
    public boolean isChecked(int itemId) {
        return checkedItems.get(itemId);
    }

    @Override
    public boolean isSingleChoice() {
        return false;
    }

    @Override
    public void clean() {
        checkedItems.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        int[] checked = new int[checkedItems.size()];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = checkedItems.keyAt(i);
        }
        outState.putIntArray(STATE_CHECKED_ITEMS, checked);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        int[] checked = savedInstanceState.getIntArray(STATE_CHECKED_ITEMS);
        // With no saved array the current checks are kept; otherwise they are replaced, e.g. a
        // saved [3, 7] leaves only 3 and 7 checked.
        if (checked != null) {
            checkedItems.clear();
            for (int itemId : checked) {
                checkedItems.put(itemId, true);
            }
        }
    }
}
