/*
 * Firmware step contract: take each reply, give the next command and its send delay.
 */
package com.melleto.gibikeapp.application.bluetooth.interfaces;

public interface FirmwareProcessHandler {
    void handleResponse(byte[] rx);

    byte[] provideCommand();

    int getDelayTime();
}
