/*
 * Adds a city lookup filtered by country to the generic data source contract, with the result
 * delivered as a list.
 */
package com.melleto.gibikeapp.model.data.city;

import android.support.annotation.NonNull;

import com.melleto.gibikeapp.model.data.base.BaseDataSource;
import com.melleto.gibikeapp.model.entities.businessModels.location.City;

/**
 * Interface to define methods for the city dataSource
 */
public interface CityDataSource extends BaseDataSource<City> {

    void getAllForCountry(@NonNull String country, @NonNull LoadAllDataCallback<City> callback);
}
