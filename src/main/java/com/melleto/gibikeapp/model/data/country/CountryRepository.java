/*
 * Writes countries through the inherited contentResolver into the country table at
 * CountryEntry.CONTENT_URI. CountryValues turns each entity into column values, and the resolver
 * result is logged after each write. Inserts and deletes run synchronously on the calling thread
 * and finish before the method returns. Rows are matched by the country_id column.
 */
package com.melleto.gibikeapp.model.data.country;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.base.BaseDataSource;
import com.melleto.gibikeapp.model.data.base.BaseLocalDataSource;
import com.melleto.gibikeapp.model.entities.businessModels.location.Country;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.apache.commons.lang3.NotImplementedException;

@Singleton
public class CountryRepository extends BaseLocalDataSource implements CountryDataSource {
    private final String TAG = Logger.makeLogTag(CountryRepository.class.getSimpleName());


    @Inject
    public CountryRepository(Context context) {
        super(context);
    }

    @Override
    public void get(String countryId, LoadDataCallback<Country> callback) {
        throw new NotImplementedException("not implemented");
    }

    @Override
    public void getAll(LoadAllDataCallback<Country> callback) {
        throw new NotImplementedException("not implemented");
    }

    /**
     * Hands values to contentResolver.insert at CONTENT_URI. The id goes only to
     * Utils.checkNotNull and does not choose a row, so the row written is whatever values
     * describe.
     */
    @Override
    public void update(String id, ContentValues values, UpdateDataCallback<Country> callback) {

        Utils.checkNotNull(id);
        Uri uri = contentResolver.insert(CountryPersistenceContract.CountryEntry.CONTENT_URI, values);

        Logger.LOGI(TAG, "Country inserted with uri: " + uri);

    }

    @Override
    public void delete(Country object, UpdateDataCallback<Country> callback) {
        Utils.checkNotNull(object);

        // The id is bound as a selection argument rather than spliced into the SQL text. The
        // resolver returns how many rows were removed, and that count is logged.
        String selection = CountryPersistenceContract.CountryEntry.COLUMN_COUNTRY_ID + " LIKE ?";

        String[] selectionArgs = {object.getId()};

        int res = contentResolver.delete(CountryPersistenceContract.CountryEntry.CONTENT_URI, selection, selectionArgs);

        Logger.LOGI(TAG, "Country deleted with result: " + res);

    }

    @Override
    public void delete(String id, UpdateDataCallback<Country> callback) {
        String selection = CountryPersistenceContract.CountryEntry.COLUMN_COUNTRY_ID + " LIKE ?";

        String[] selectionArgs = {id};

        int res = contentResolver.delete(CountryPersistenceContract.CountryEntry.CONTENT_URI, selection, selectionArgs);

        Logger.LOGI(TAG, "Country deleted with result: " + res);
    }

    @Override
    public void deleteAll() {

    }

    @Override
    public void insert(Country country, BaseDataSource.UpdateDataCallback<Country> updateDataCallback) {
        Utils.checkNotNull(country);
        // Maps the country's id, name and geoname id to their columns. The URI of the inserted row
        // is logged, and ContentResolver.insert may return null for it.
        ContentValues values = CountryValues.from(country);

        Uri uri = contentResolver.insert(CountryPersistenceContract.CountryEntry.CONTENT_URI, values);

        Logger.LOGI(TAG, "Country inserted with Uri: "+uri);

    }
}
