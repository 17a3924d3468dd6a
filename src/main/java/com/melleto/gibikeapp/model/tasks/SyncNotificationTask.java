/*
 * Fetches the current profile from the API with the token in params and passes it to the inherited
 * syncNotifications. SUCCESS goes to the optional receiver only when the sync returns true. A
 * RetrofitError from the profile request is logged and reported as ERROR.
 */
package com.melleto.gibikeapp.model.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.model.entities.businessModels.user.User;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.GoogleService;
import com.melleto.gibikeapp.presenter.interactor.BaseServiceInteractor;

import retrofit.RetrofitError;

public class SyncNotificationTask extends BaseSyncTask implements TaskConstant {
    private static final String TAG = Logger.makeLogTag(SyncNotificationTask.class);
    @Override
    public void execute(Context context, Bundle params, GiBikeApiService service, GoogleService googleService) {
        ResultReceiver receiver = params.getParcelable("com.melleto.gibike.RESULT_RECEIVER");
        String token = params.getString("com.santext.gibike.EXTRA_TOKEN");
        try {
            User userProfile = service.userProfile(token);
            boolean resultSyncNotifications = syncNotifications(userProfile, service, token, context, params);
            // When the sync returns false, no code at all is sent to the receiver.
            if(resultSyncNotifications) {
                if (receiver != null) {
                    receiver.send(BaseServiceInteractor.SUCCESS, params);
                }
            }
        } catch (RetrofitError retrofitError) {
            Logger.LOGE(TAG, "Pending Request", retrofitError);
            if(receiver != null) {
                receiver.send(BaseServiceInteractor.ERROR, params);
            }
        }
    }
}
