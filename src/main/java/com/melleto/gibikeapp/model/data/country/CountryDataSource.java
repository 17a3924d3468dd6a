/*
 * Declares the country data source as the generic BaseDataSource operations typed to Country,
 * adding no methods of its own.
 */
package com.melleto.gibikeapp.model.data.country;

import com.melleto.gibikeapp.model.data.base.BaseDataSource;
import com.melleto.gibikeapp.model.entities.businessModels.location.Country;

public interface CountryDataSource extends BaseDataSource<Country> {


}
