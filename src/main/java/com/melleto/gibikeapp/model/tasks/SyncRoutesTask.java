/*
 * Downloads the user's routes from the API and stores them locally. With a non-empty token it
 * fetches the user-route list, then fetches each full route by its route id and inserts the pair
 * through the user-route repository. An empty token is reported as an auth error, a failed list
 * request as ERROR, and SUCCESS is sent once the loop ends.
 */
package com.melleto.gibikeapp.model.tasks;

import android.content.Context;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.GiBikeApplication;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.model.data.userroute.UserRouteRepository;
import com.melleto.gibikeapp.model.entities.businessModels.route.Route;
import com.melleto.gibikeapp.model.entities.businessModels.route.UserRoute;
import com.melleto.gibikeapp.model.entities.transactionEntities.UserRoutesResponse;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.GoogleService;
import com.melleto.gibikeapp.presenter.interactor.BaseServiceInteractor;

import retrofit.RetrofitError;

public class SyncRoutesTask implements Task, TaskConstant.RouteExtra, TaskConstant {
    private static final String TAG = Logger.makeLogTag(SyncRoutesTask.class);

    @Override
    public void execute(Context context, Bundle params, GiBikeApiService service, GoogleService googleService) {
        UserRouteRepository userRouteRepository = ((GiBikeApplication) context.getApplicationContext()).provideApplicationComponent().userRouteRepository();
        ResultReceiver receiver = params.getParcelable("com.melleto.gibike.RESULT_RECEIVER");
        String token = params.getString("com.santext.gibike.EXTRA_TOKEN");
        // Unlike the failed-request path below, this ERROR carries an EXTRA_ERROR message taken
        // from the auth_error string.
        if (TextUtils.isEmpty(token)) {
            params.putString("com.melleto.gibikeapp.EXTRA_ERROR", context.getString(R.string.auth_error));
            if (receiver != null) {
                receiver.send(BaseServiceInteractor.ERROR, params);
            }
        }else{
            UserRoutesResponse userRoutesResponse = null;
            try {
                userRoutesResponse = service.routes(token);
            } catch (RetrofitError error) {
                // A failed request leaves the response null, which the next check reports as ERROR
                // with no EXTRA_ERROR message.
                Logger.LOGE(TAG, "Get UserRoute", error);
            }
            if (userRoutesResponse == null) {
                if(receiver != null) {
                    receiver.send(BaseServiceInteractor.ERROR, params);
                }
            }else{
                // Each route needs its own request. A failure for one is logged and skipped, so
                // SUCCESS can be sent even when some or all routes were not stored.
                for (UserRoute userRoute : userRoutesResponse.getUserRoutes()) {
                    Route route = null;
                    try {
                        route = service.route(token, userRoute.getRouteId());
                    } catch (RetrofitError error) {
                        Logger.LOGE(TAG, "Get Route", error);
                    }
                    if (route == null) {
                        Logger.LOGE(TAG, "route null", new UnknownError("route should be null"));
                    } else {
                        checkLocalRoutes(context, userRoute, route, userRouteRepository);
                    }
                }
                if(receiver != null) {
                    receiver.send(BaseServiceInteractor.SUCCESS, params);
                }
            }
        }
    }

    /**
     * Stores each fetched pair, handing the repository the value of route.getRoute() rather than
     * the Route object itself.
     */
    private void checkLocalRoutes(Context context, UserRoute userRoute, Route route, UserRouteRepository userRouteRepository) {
        userRouteRepository.insert(userRoute, route.getRoute());
    }
}
