package com.melleto.gibikeapp.model.data.city;

import android.content.ContentValues;

import com.melleto.gibikeapp.model.entities.businessModels.location.City;

/**
 * Class to create the ContentValues for the City entity
 * from the City model
 */
public class CityValues {

    /**
     * Maps a City onto the column names from CityPersistenceContract for insertion through the
     * ContentResolver.
     */
    public static ContentValues from(City city) {
        ContentValues values = new ContentValues();
        values.put(CityPersistenceContract.CityEntry.COLUMN_CITY_ID, city.getId());
        values.put(CityPersistenceContract.CityEntry.COLUMN_COUNTRY_ID, city.getCountry());
        values.put(CityPersistenceContract.CityEntry.COLUMN_NAME, city.getName());
        values.put(CityPersistenceContract.CityEntry.COLUMN_TIME_ZONE, city.getId());
        // Without a point, the type, latitude and longitude columns are left out of the map
        // entirely. A null type is stored as an empty string.
        if (city.getPoint() != null) {
            values.put(CityPersistenceContract.CityEntry.COLUMN_POINT_TYPE,
                    city.getPoint().getType() == null ? "" : city.getPoint().getType());
            // Element 0 of coordinates goes to the latitude column and element 1 to longitude, so
            // the array needs at least two entries.
            values.put(CityPersistenceContract.CityEntry.COLUMN_POINT_LAT, city.getPoint().getCoordinates()[0]);
            values.put(CityPersistenceContract.CityEntry.COLUMN_POINT_LON, city.getPoint().getCoordinates()[1]);
        }
        return values;
    }
}
