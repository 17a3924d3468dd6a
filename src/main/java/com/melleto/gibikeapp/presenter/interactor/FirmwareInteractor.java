/*
 * Marker interface with no methods; downloadFirmware is reachable only through the concrete
 * FirmwareInteractorImp type.
 */
package com.melleto.gibikeapp.presenter.interactor;

public interface FirmwareInteractor {
}
