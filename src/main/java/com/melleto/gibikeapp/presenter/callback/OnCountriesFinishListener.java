/*
 * Receives the country array that a country lookup returns on success.
 */
package com.melleto.gibikeapp.presenter.callback;

import com.melleto.gibikeapp.model.entities.businessModels.location.Country;

public interface OnCountriesFinishListener {
    void onSuccess(Country[] countries);
}
