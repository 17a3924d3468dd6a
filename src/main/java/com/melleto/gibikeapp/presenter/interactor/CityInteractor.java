/*
 * Fetches the cities of one country from the API service through asynchronous Retrofit callbacks
 * and hands the resulting array to an OnCityFinishListener. Both methods request page 1 with
 * per_page set to 300. queryCity also sends the caller's text as the q parameter, while
 * listAllCities sends none. The service and token are passed in on each call rather than held, so
 * the instance keeps no state.
 */
package com.melleto.gibikeapp.presenter.interactor;

import com.melleto.gibikeapp.model.entities.transactionEntities.CityResponse;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.presenter.callback.OnCityFinishListener;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CityInteractor {
    @Inject
    public CityInteractor(){}

    public void queryCity(GiBikeApiService giBikeApiService, String token, String countryId, CharSequence constraint, final OnCityFinishListener listener) {
        Map<String, String> queryString = new HashMap<String, String>();
        // constraint must not be null, since toString() is called on it.
        queryString.put("q", constraint.toString());
        queryString.put("page", "1");
        queryString.put("per_page","300");
        giBikeApiService.cities(
                token,
                countryId,
                queryString,
                new Callback<CityResponse>() {
                    @Override
                    public void success(CityResponse cityResponse, Response response) {
                        listener.cities(cityResponse.cities);
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                }
        );
    }

    /**
     * Builds the same request as queryCity without the q entry, so only the first page of 300 is
     * asked for and later pages are not requested.
     */
    public void listAllCities(GiBikeApiService giBikeApiService, String token, String countryId, final OnCityFinishListener listener){
        Map<String, String> queryString = new HashMap<String, String>();
        queryString.put("page", "1");
        queryString.put("per_page","300");
        giBikeApiService.cities(
                token,
                countryId,
                queryString,
                new Callback<CityResponse>() {
                    @Override
                    public void success(CityResponse cityResponse, Response response) {
                        listener.cities(cityResponse.cities);
                    }

                    @Override
                    public void failure(RetrofitError error) {

                    }
                }
        );
    }
}
