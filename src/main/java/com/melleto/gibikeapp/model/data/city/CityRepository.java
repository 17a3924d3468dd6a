/*
 * Stores City entities through the ContentResolver at the cities content URI. Entities are turned
 * into columns by CityValues, and rows are matched on the city_id column. Only insert reports its
 * outcome through the callback. The delete and update methods log the affected row count. Dagger
 * builds it as a singleton from a Context.
 */
package com.melleto.gibikeapp.model.data.city;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.base.BaseDataSource;
import com.melleto.gibikeapp.model.data.base.BaseLocalDataSource;
import com.melleto.gibikeapp.model.entities.businessModels.location.City;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.lang3.NotImplementedException;

/**
 * Repository to handle the data of stored cities
 */
@Singleton
public class CityRepository extends BaseLocalDataSource implements CityDataSource {

    private final String TAG = Logger.makeLogTag(CityRepository.class.getSimpleName());

    @Inject
    public CityRepository(Context context) {
        super(context);
    }

    @Override
    public void getAllForCountry(@NonNull String country, @NonNull BaseDataSource.LoadAllDataCallback<City> callback) {
        throw new NotImplementedException("not implemented");
    }

    @Override
    public void get(@NonNull String entityId, @NonNull BaseDataSource.LoadDataCallback<City> callback) {
        throw new NotImplementedException("not implemented");
    }

    @Override
    public void getAll(@NonNull BaseDataSource.LoadAllDataCallback<City> callback) {
        throw new NotImplementedException("not implemented");
    }

    @Override
    public void insert(@NonNull City city, @NonNull BaseDataSource.UpdateDataCallback<City> callback) {
        Utils.checkNotNull(city);
        // Point columns are filled only when the city has a point.
        ContentValues values = CityValues.from(city);
        Uri uriResult = contentResolver.insert(CityPersistenceContract.CityEntry.CONTENT_URI, values);
        Logger.LOGI(TAG, "City inserted with Uri: " + uriResult);
        // The resolver returns null when the provider did not insert a row.
        if (uriResult != null) {
            callback.onDataUpdated(city);
        } else {
            callback.onDataNotAvailable();
        }
    }

    @Override
    public void delete(@NonNull City city, @NonNull BaseDataSource.UpdateDataCallback<City> callback) {
        Utils.checkNotNull(city);

        // With LIKE, a % or _ inside the id acts as a wildcard and can match more than one row.
        String selection = CityPersistenceContract.CityEntry.COLUMN_CITY_ID + " LIKE ?";
        String[] selectionArgs = {city.getId()};

        // The number of deleted rows is only logged; the callback is not called.
        int res = contentResolver.delete(CityPersistenceContract.CityEntry.CONTENT_URI, selection, selectionArgs);
        Logger.LOGI(TAG, "City deleted with result: " + res);
    }

    @Override
    public void delete(@NonNull String id, @NonNull BaseDataSource.UpdateDataCallback<City> callback) {
        // A null id skips the delete, so nothing is logged.
        if (id != null) {
            String selection = CityPersistenceContract.CityEntry.COLUMN_CITY_ID + " LIKE ?";
            String[] selectionArgs = {id};

            int res = contentResolver.delete(CityPersistenceContract.CityEntry.CONTENT_URI, selection, selectionArgs);
            Logger.LOGI(TAG, "City deleted with result: " + res);
        }
    }

    @Override
    public void deleteAll() {

    }

    @Override
    public void update(@NonNull String id, @NonNull ContentValues contentValues, @NonNull BaseDataSource.UpdateDataCallback<City> callback) {
        Utils.checkNotNull(id);

        String selection = CityPersistenceContract.CityEntry.COLUMN_CITY_ID + " LIKE ?";
        String[] selectionArgs = {id};

        // res is the number of rows changed, which is 0 when no city_id matches.
        int res = contentResolver.update(CityPersistenceContract.CityEntry.CONTENT_URI, contentValues, selection, selectionArgs);
        Logger.LOGI(TAG, "City updated with result: " + res);
    }
}
