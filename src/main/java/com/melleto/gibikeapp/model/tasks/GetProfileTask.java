/*
 * Loads the user's profile with the token from params and then signals completion. The user,
 * country and city repositories come from the application component and are handed to the
 * inherited getUserProfile. After that, result code 0 goes to the optional receiver and observers
 * of the user "profile" URI are notified. Without a token nothing happens at all, not even a
 * receiver callback.
 */
package com.melleto.gibikeapp.model.tasks;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.melleto.gibikeapp.application.GiBikeApplication;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.model.data.city.CityRepository;
import com.melleto.gibikeapp.model.data.country.CountryRepository;
import com.melleto.gibikeapp.model.data.user.UserPersistenceContract;
import com.melleto.gibikeapp.model.data.user.UserRepository;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.GoogleService;

public class GetProfileTask extends BaseSyncTask {
    private static final String TAG = Logger.makeLogTag(SplashTask.class);


    @Override
    public void execute(Context context, Bundle params, GiBikeApiService service, GoogleService googleService) {
        UserRepository userRepository = ((GiBikeApplication) context.getApplicationContext()).provideApplicationComponent().userRepository();
        CountryRepository countryRepository = ((GiBikeApplication) context.getApplicationContext()).provideApplicationComponent().countryRepository();
        CityRepository cityRepository = ((GiBikeApplication) context.getApplicationContext()).provideApplicationComponent().cityRepository();
        String token = params.getString("com.santext.gibike.EXTRA_TOKEN");
        if (token != null) {
            // The returned profile is discarded, so the code sent below does not depend on whether
            // this call succeeded.
            this.getUserProfile(service, token, params, context, userRepository, countryRepository, cityRepository);
        ResultReceiver receiver = params.getParcelable("com.melleto.gibike.RESULT_RECEIVER");
            if (receiver != null) {
                receiver.send(0, params);
            }
            // Appending "profile" to the user CONTENT_URI targets the content observers registered
            // on that URI, so they can reload.
            Uri updatedUri = UserPersistenceContract.UserEntry.CONTENT_URI.buildUpon().appendPath("profile").build();
            context.getContentResolver().notifyChange(updatedUri,null);
        }
    }
}
