/*
 * Receives the array of cities a city lookup returns on success.
 */
package com.melleto.gibikeapp.presenter.callback;

import com.melleto.gibikeapp.model.entities.businessModels.location.City;

public interface OnCityFinishListener {
    void cities(City[] cities);
}
