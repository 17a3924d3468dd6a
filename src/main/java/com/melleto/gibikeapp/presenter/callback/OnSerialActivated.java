package com.melleto.gibikeapp.presenter.callback;

/**
 * Interface used for serial activated action result
 */
public interface OnSerialActivated {
    /**
     * Success carries no data; only the failure path returns a message.
     */
    void onSerialRegistrationOk();
    void onError(String errorMessage);
}
