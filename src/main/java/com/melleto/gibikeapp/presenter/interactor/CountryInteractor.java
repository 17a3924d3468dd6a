/*
 * Loads countries from the API service through asynchronous Retrofit callbacks and passes the
 * array to an OnCountriesFinishListener. Both methods ask for page 1 with per_page set to 300.
 * querySpecificCountry also adds the caller's text as q. On failure the RetrofitError is only
 * logged under this class's tag, and the listener is not called.
 */
package com.melleto.gibikeapp.presenter.interactor;

import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.model.entities.transactionEntities.CountryResponse;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.presenter.callback.OnCountriesFinishListener;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CountryInteractor {

    private static final String TAG = Logger.makeLogTag(CountryInteractor.class);

    @Inject
    public CountryInteractor(){}

    /**
     * Both methods build their paging entries the same way, so a change to paging must be made in
     * each.
     */
    public void listAllCountries(GiBikeApiService giBikeApiService, String token, final OnCountriesFinishListener listener){
        Map<String, String> queryString = new HashMap<String, String>();
        queryString.put("page", "1");
        queryString.put("per_page","300");
        giBikeApiService.countries(
                token,
                queryString,
                new Callback<CountryResponse>() {
                    @Override
                    public void success(CountryResponse countryResponse, Response response) {
                        listener.onSuccess(countryResponse.countries);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Only logged, with the error attached; the listener has no method for
                        // failures.
                        Logger.LOGE(TAG, "failure", error);
                    }
                });
    }

    public void querySpecificCountry(GiBikeApiService giBikeApiService, String token, String query, final OnCountriesFinishListener listener){
        Map<String, String> queryString = new HashMap<String, String>();
        queryString.put("page", "1");
        queryString.put("per_page","300");
        // Added after the paging entries; each key appears once, so the order in the map does not
        // matter.
        queryString.put("q", query);
        giBikeApiService.countries(
                token,
                queryString,
                new Callback<CountryResponse>() {
                    @Override
                    public void success(CountryResponse countryResponse, Response response) {
                        listener.onSuccess(countryResponse.countries);
                    }
                    @Override
                    public void failure(RetrofitError error) {
                        Logger.LOGE(TAG, "failure", error);
                    }
                });
    }
}
