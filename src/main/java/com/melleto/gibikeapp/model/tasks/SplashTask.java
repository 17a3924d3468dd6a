/*
 * Decides at startup whether the user can continue or must log in. It first runs
 * checkRefreshToken; a null token puts LoginActivity under EXTRA_START_ACTIVITY_CLASS and reports
 * ERROR. With a token it runs the same sequence as login (profile, bikes, device registration,
 * notifications) plus a track-sync check. SUCCESS is sent only when the bikes, device and
 * notifications steps all returned true.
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
import com.melleto.gibikeapp.view.activity.LoginActivity;

public class SplashTask extends BaseSyncTask {

    private static final String TAG = Logger.makeLogTag(SplashTask.class);

    @Override
    public void execute(Context context, Bundle params, GiBikeApiService service, GoogleService googleService) {
        ResultReceiver receiver = params.getParcelable("com.melleto.gibike.RESULT_RECEIVER");
        String token = this.checkRefreshToken(context, params, service);
        UserRepository userRepository = ((GiBikeApplication)context.getApplicationContext()).provideApplicationComponent().userRepository();
        CountryRepository countryRepository = ((GiBikeApplication)context.getApplicationContext()).provideApplicationComponent().countryRepository();
        CityRepository cityRepository = ((GiBikeApplication)context.getApplicationContext()).provideApplicationComponent().cityRepository();
        if(token == null){
            // An ERROR carrying this extra marks the missing-token case; an ERROR without it comes
            // from the failed steps below.
            params.putSerializable("com.melleto.gibikeapp.EXTRA_START_ACTIVITY_CLASS", LoginActivity.class);
            if (receiver != null) {
                receiver.send(BaseServiceInteractor.ERROR, params);
            }
        }else{
            User profile = getUserProfile(service, token, params, context, userRepository, countryRepository, cityRepository);
            boolean resultCheckGiBikes = checkGibikes(params, service, context, token);
            boolean resultRegisterDevice = registerDevice(token, params, context, service);
            boolean resultSyncNotifications = syncNotifications(profile, service, token, context, params);
            // The track sync returns nothing here, so it cannot affect which result code is sent.
            checkSyncTracks(context, service, token);
            if(resultCheckGiBikes && resultRegisterDevice && resultSyncNotifications) {
                if (receiver != null) {
                    receiver.send(BaseServiceInteractor.SUCCESS, params);
                }
            }else{
                if(receiver != null) {
                    receiver.send(BaseServiceInteractor.ERROR, params);
                }
            }
        }
    }
}
