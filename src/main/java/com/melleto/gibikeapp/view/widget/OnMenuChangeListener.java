/*
 * Callback that reports how far a side menu has slid and whether it is the left one.
 */
package com.melleto.gibikeapp.view.widget;

public interface  OnMenuChangeListener {
    void animateMenu(float slideOffset, boolean isLeft);
}
