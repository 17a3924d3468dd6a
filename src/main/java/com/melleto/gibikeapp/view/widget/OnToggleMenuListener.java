/*
 * Callback pair asking an implementer to show or hide the menu.
 */
package com.melleto.gibikeapp.view.widget;

public interface OnToggleMenuListener {
    void showMenu();
    void hideMenu();
}
