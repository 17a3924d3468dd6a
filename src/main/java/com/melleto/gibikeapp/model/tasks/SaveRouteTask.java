/*
 * Sends a route from params to the API to be saved and stores each returned user route locally.
 * The SaveRoute parcel is wrapped into a SaveRouteRequest and, when a token is present, passed to
 * service.saveRoute. Each UserRoute in the response is marked not shared and inserted together
 * with the route that was sent, and the insert URI goes to the receiver. A missing token, a failed
 * request and a null response are each reported as ERROR, with a message under EXTRA_ERROR.
 */
package com.melleto.gibikeapp.model.tasks;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.TextUtils;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.GiBikeApplication;
import com.melleto.gibikeapp.model.data.userroute.UserRouteRepository;
import com.melleto.gibikeapp.model.entities.businessModels.route.UserRoute;
import com.melleto.gibikeapp.model.entities.transactionEntities.UserRoutesResponse;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.GoogleService;
import com.melleto.gibikeapp.model.network.request.SaveRouteRequest;
import com.melleto.gibikeapp.presenter.interactor.BaseServiceInteractor;

import java.util.Map;

import retrofit.RetrofitError;

public class SaveRouteTask implements Task, TaskConstant, TaskConstant.RouteExtra {
    @Override
    public void execute(Context context, Bundle params, GiBikeApiService service, GoogleService googleService) {
        UserRouteRepository userRouteRepository = ((GiBikeApplication) context.getApplicationContext()).provideApplicationComponent().userRouteRepository();
        ResultReceiver receiver = params.getParcelable("com.melleto.gibike.RESULT_RECEIVER");
        SaveRouteRequest.SaveRoute saveRoute = params.getParcelable("com.melleto.gibike.REQUEST");
        SaveRouteRequest request = new SaveRouteRequest(saveRoute);
        String token = params.getString("com.santext.gibike.EXTRA_TOKEN");
        // A null or empty token is treated as an auth failure and no request is made.
        if (TextUtils.isEmpty(token)) {
            params.putString("com.melleto.gibikeapp.EXTRA_ERROR", context.getString(R.string.auth_error));
                receiver.send(BaseServiceInteractor.ERROR, params);
        }else{
            UserRoutesResponse userRoutesResponse = null;
            try {
                userRoutesResponse = service.saveRoute(token, request);
            } catch (RetrofitError retrofitError) {
                // The exception message is the fallback; if the error body parses as a Map, its
                // "message" entry replaces it. Parse failures are swallowed so the fallback stays.
                String error = retrofitError.getMessage();
                try{
                    Map errors = (Map) retrofitError.getBodyAs(Map.class);
                    if(errors != null){error = (String) errors.get("message");}
                }catch (Exception e){}
                params.putString("com.melleto.gibikeapp.EXTRA_ERROR", error);
                receiver.send(BaseServiceInteractor.ERROR, params);
                return;
            }
            if (userRoutesResponse == null) {
                params.putString("com.melleto.gibikeapp.EXTRA_ERROR", "Conexion error");
                receiver.send(BaseServiceInteractor.ERROR, params);
                return;
            }
            UserRoute[] userRoutes = userRoutesResponse.getUserRoutes();
            // SUCCESS is sent once per returned route, each time overwriting EXTRA_INSERTED_ROUTE
            // in the same bundle, so a response with two routes gives two callbacks. An empty
            // array gives none.
            for (UserRoute userRoute : userRoutes) {
                userRoute.setShared(false);
                // saveRoute.route is the route from the request, stored alongside each user route
                // the server returned.
                Uri insertedRoute = userRouteRepository.insert(userRoute, saveRoute.route);
                params.putParcelable("com.melleto.gibike.EXTRA_INSERTED_ROUTE", insertedRoute);
                receiver.send(BaseServiceInteractor.SUCCESS, params);
            }
        }
    }
}
