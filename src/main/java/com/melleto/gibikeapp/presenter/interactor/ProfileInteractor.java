/*
 * Updates the user's profile on the server and copies the result into local storage, reporting
 * progress, success or an error message through a GenericCallback. updateProfileInteractor stores
 * the callback and runs a ProfileUpdateTask. That AsyncTask does the network call and the database
 * writes in the background, then hands the outcome back on the main thread. The inherited
 * service-result hooks forward to the same stored callback; onError reads its error text from the
 * result bundle.
 */
package com.melleto.gibikeapp.presenter.interactor;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.model.data.base.BaseDataSource;
import com.melleto.gibikeapp.model.data.city.CityRepository;
import com.melleto.gibikeapp.model.data.country.CountryRepository;
import com.melleto.gibikeapp.model.data.user.UserRepository;
import com.melleto.gibikeapp.model.data.user.UserValues;
import com.melleto.gibikeapp.model.entities.businessModels.error.DetailError;
import com.melleto.gibikeapp.model.entities.businessModels.location.City;
import com.melleto.gibikeapp.model.entities.businessModels.location.Country;
import com.melleto.gibikeapp.model.entities.businessModels.serial.UserSerial;
import com.melleto.gibikeapp.model.entities.businessModels.user.User;
import com.melleto.gibikeapp.model.entities.transactionEntities.UserResponse;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.request.UserProfileRequest;
import com.melleto.gibikeapp.model.tasks.TaskConstant;
import com.melleto.gibikeapp.presenter.callback.GenericCallback;

import java.util.Iterator;
import java.util.Set;

import retrofit.RetrofitError;

public class ProfileInteractor extends BaseServiceInteractor implements TaskConstant.ProfileExtra {
    /**
     * Set by each updateProfileInteractor call; the overridden hooks below use the callback from
     * the latest call.
     */
    private GenericCallback<UserResponse, String, String> callback;

    /**
     * Returns immediately. All results arrive through the callback from the AsyncTask's
     * main-thread methods.
     */
    public void updateProfileInteractor(String token, UserProfileRequest.UserRequest request, Country countryDBToInsert, City cityDBToInsert, GiBikeApiService service, Uri imageUri, GenericCallback<UserResponse, String, String> callback, Context context, UserRepository userRepository, CountryRepository countryRepository,
                                        CityRepository cityRepository) {
        this.callback = callback;
        ProfileUpdateTask task = new ProfileUpdateTask(token, request, service, imageUri, callback, countryDBToInsert, cityDBToInsert, context, userRepository, countryRepository, cityRepository);
        task.execute();
    }

    @Override
    protected void onProgress() {
        callback.onProgress(null);
    }

    @Override
    protected void onSuccess(Bundle resultData) {
        callback.onSuccess(null);
    }

    @Override
    protected void onCancelled(Bundle resultData) {

    }

    @Override
    protected void onError(Bundle resultData) {// API errors
        // Bundle.getString returns null when the key is absent, so the callback may receive a null
        // message.
        String errorMessage = resultData.getString("com.melleto.gibikeapp.EXTRA_ERROR");
        callback.onError(errorMessage);
    }

    /**
     * A static nested class, so it holds no reference to the interactor and receives everything it
     * needs through the constructor. The String result doubles as a status: empty means success,
     * and anything else is the message to show.
     */
    private static class ProfileUpdateTask extends AsyncTask<Void, Void, String> {
        private final static String TAG = Logger.makeLogTag(ProfileUpdateTask.class);
        private final String token;
        private final UserProfileRequest.UserRequest userRequest;
        private final GiBikeApiService service;
        private final Uri uri;
        private final GenericCallback<UserResponse, String, String> callback;
        private final Country country;
        private final City city;
        private final Context context;
        private final UserRepository userRepository;
        private final CountryRepository countryRepository;
        private final CityRepository cityRepository;
        /**
         * Written on the background thread and read in onPostExecute, which AsyncTask runs after
         * doInBackground has returned.
         */
        UserResponse userResponse;

        private ProfileUpdateTask(String token, UserProfileRequest.UserRequest request, GiBikeApiService service, Uri uri, GenericCallback<UserResponse, String, String> callback, Country country, City city, Context context, UserRepository userRepository, CountryRepository countryRepository, CityRepository cityRepository) {
            this.token = token;
            this.userRequest = request;
            this.service = service;
            this.uri = uri;
            this.callback = callback;
            this.country = country;
            this.city = city;
            this.context = context;
            this.userRepository = userRepository;
            this.countryRepository = countryRepository;
            this.cityRepository = cityRepository;
        }

        @Override
        protected String doInBackground(Void... params) {
            UserProfileRequest userProfileRequest = new UserProfileRequest(userRequest);
            // Triggers onProgressUpdate on the main thread before the blocking network call
            // starts.
            publishProgress();
            String result;
            try {
                // Synchronous call. A network or HTTP failure throws RetrofitError and skips every
                // database write below.
                userResponse = service.updateProfile(token, userProfileRequest);
                // The stored user is looked up by the id the server returned. Its row id is used
                // to overwrite that row with values built from the response.
                User oldUser = userRepository.get(userResponse.getId());
                User userToInsert = new User(userResponse);
                ContentValues values = UserValues.from(userToInsert);
                userRepository.updateWithRowId(oldUser.getRowId(), values, new BaseDataSource.UpdateDataCallback<UserSerial>() {

                    @Override
                    public void onDataUpdated(UserSerial result) {

                    }

                    @Override
                    public void onDataNotAvailable() {

                    }
                });
                // Country and city are optional and are inserted only when supplied. The update
                // callbacks are empty, so storage outcomes are not reported back.
                if (country != null) {
                    countryRepository.insert(country, new BaseDataSource.UpdateDataCallback<Country>() {
                        @Override
                        public void onDataUpdated(Country result) {

                        }

                        @Override
                        public void onDataNotAvailable() {

                        }
                    });

                }
                if (city != null) {
                    cityRepository.insert(city, new BaseDataSource.UpdateDataCallback<City>() {

                        @Override
                        public void onDataUpdated(City result) {

                        }

                        @Override
                        public void onDataNotAvailable() {

                        }
                    });
                }

                // An empty string tells onPostExecute that the update succeeded.
                result = "";
            } catch (RetrofitError e) {
                Logger.LOGE(TAG, "RetrofitError", e);
                com.melleto.gibikeapp.model.entities.businessModels.error.Error error = (com.melleto.gibikeapp.model.entities.businessModels.error.Error) e.getBodyAs(com.melleto.gibikeapp.model.entities.businessModels.error.Error.class);
                // Picks the message in this order. First, the top-level message when there are no
                // field errors. Next, the first DetailError under the first key of the first error
                // map: errors[0] = {email: [DetailError("already used")]} gives "already used".
                // Last, the Retrofit message when the body cannot be read as an Error.
                if (error != null && (error.getErrors() == null || error.getErrors().length == 0)) {
                    result = error.getMessage();
                } else if (error != null) {
                    Set<String> s = error.getErrors()[0].keySet();
                    Iterator<String> iterator = s.iterator();
                    if (iterator.hasNext()) {
                        String st = iterator.next();
                        result = ((DetailError[]) error.getErrors()[0].get(st))[0].getMessage();
                    } else {
                        result = error.getMessage();
                    }
                } else {
                    result = e.getMessage();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // TextUtils.isEmpty also treats null as empty, so a null message takes the success
            // branch.
            if (TextUtils.isEmpty(result)) {
                callback.onSuccess(userResponse);
            } else {
                // show error message to the user
                callback.onError(result);
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            // Runs on the main thread and passes an empty string as the progress value.
            callback.onProgress("");

        }
    }

}
