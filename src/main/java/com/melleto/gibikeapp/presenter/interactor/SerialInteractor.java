/*
 * Declares the serial operations: registering a serial with a listener for the outcome, activating
 * it for a device, fetching its latest firmware and starting a firmware-update check for a user.
 */
package com.melleto.gibikeapp.presenter.interactor;

import com.melleto.gibikeapp.presenter.callback.OnSerialActivated;

public interface SerialInteractor {

    void register(String serial, String token, OnSerialActivated listener);

    void activate(String token, String serial, String uuid, String deviceAddress, String firmwareId);

    void getFirmware(final String token, final String serialId,
                     final boolean toUpdate, final String uuid, final String deviceAddress);

    void findFirmwareUpdate(final String token, final String userId);
}
