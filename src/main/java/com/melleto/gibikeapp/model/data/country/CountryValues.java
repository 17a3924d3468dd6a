/*
 * Converts a Country into ContentValues keyed by the CountryEntry column names, which
 * CountryRepository then inserts. The country must be non-null, because its getters are called
 * directly.
 */
package com.melleto.gibikeapp.model.data.country;

import android.content.ContentValues;

import com.melleto.gibikeapp.model.entities.businessModels.location.Country;

public class CountryValues {
    public static ContentValues from(Country country) {
        ContentValues values = new ContentValues();
        values.put(CountryPersistenceContract.CountryEntry.COLUMN_COUNTRY_ID, country.getId());
        values.put(CountryPersistenceContract.CountryEntry.COLUMN_GEO_NAME_ID, country.getGeonameId());
        values.put(CountryPersistenceContract.CountryEntry.COLUMN_NAME, country.getName());
        return values;
    }


}
