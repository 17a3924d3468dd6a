/*
 * Callbacks that pause and resume the serial activation screen.
 */
package com.melleto.gibikeapp.view.viewInterfaces;

public interface ActivationSerialView {

    void onPauseScreen();
    void onResumeScreen();
}
