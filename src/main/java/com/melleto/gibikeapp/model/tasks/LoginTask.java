/*
 * Runs the post-login setup steps in a fixed order: fetch and store the profile, check the user's
 * bikes, register the device, then sync notifications using the fetched profile. The three boolean
 * results are ANDed, giving SUCCESS to the optional receiver only if all passed and ERROR
 * otherwise. Whatever the outcome, the refresh-token service is started afterwards with the same
 * params.
 */
package com.melleto.gibikeapp.model.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.melleto.gibikeapp.application.GiBikeApplication;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.model.data.city.CityRepository;
import com.melleto.gibikeapp.model.data.country.CountryRepository;
import com.melleto.gibikeapp.model.data.user.UserRepository;
import com.melleto.gibikeapp.model.entities.businessModels.user.User;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.GoogleService;
import com.melleto.gibikeapp.presenter.interactor.BaseServiceInteractor;

public class LoginTask extends BaseSyncTask {
    private static final String TAG = Logger.makeLogTag(LoginTask.class);

    @Override
    public void execute(Context context, Bundle params, GiBikeApiService service, GoogleService googleService) {
        UserRepository userRepository = ((GiBikeApplication) context.getApplicationContext()).provideApplicationComponent().userRepository();
        CountryRepository countryRepository = ((GiBikeApplication) context.getApplicationContext()).provideApplicationComponent().countryRepository();
        CityRepository cityRepository = ((GiBikeApplication) context.getApplicationContext()).provideApplicationComponent().cityRepository();
        ResultReceiver receiver = params.getParcelable("com.melleto.gibike.RESULT_RECEIVER");
        String token = params.getString("com.santext.gibike.EXTRA_TOKEN");
        // The profile is fetched first because syncNotifications needs it, and the token from
        // params is used without a refresh check.
        User profile = getUserProfile(service, token, params, context, userRepository, countryRepository, cityRepository);
        boolean resultCheckGiBikes = checkGibikes(params, service, context, token);
        boolean resultRegisterDevice = registerDevice(token, params, context, service);
        boolean resultSyncNotifications = syncNotifications(profile, service, token, context, params);
        // Every step has already run by this point, so a failed earlier step does not stop the
        // later ones.
        if(resultCheckGiBikes && resultRegisterDevice && resultSyncNotifications) {
            if (receiver != null) {
                receiver.send(BaseServiceInteractor.SUCCESS, params);
            }
        }else{
            if (receiver != null) {
                receiver.send(BaseServiceInteractor.ERROR, params);
            }
        }
        // This runs after the receiver callback, on ERROR as well as SUCCESS.
        startRefreshTokenService(context,params);
    }
}
