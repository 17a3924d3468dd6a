/*
 * Looks up cycling directions between two places and wraps each returned route as a numbered
 * Route, and hands route saving to a background service task. Nothing is returned to the caller;
 * progress, results and errors are all posted on the Otto bus. findRoutes posts ProgressEvent,
 * then SearchRouteEvent and HideProgressEvent, and retries with driving directions when the
 * cycling request returns no routes. saveRoute starts TaskExecutorService with a SaveRouteTask and
 * the inherited mResultReceiver, so the task's outcome comes back through onProgress, onSuccess
 * and onError.
 */
package com.melleto.gibikeapp.presenter.interactor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melleto.gibikeapp.application.events.ErrorEvent;
import com.melleto.gibikeapp.application.events.HideProgressEvent;
import com.melleto.gibikeapp.application.events.ProgressEvent;
import com.melleto.gibikeapp.application.events.SaveRouteEvent;
import com.melleto.gibikeapp.application.events.SearchRouteEvent;
import com.melleto.gibikeapp.application.service.TaskExecutorService;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.model.entities.businessModels.place.Place;
import com.melleto.gibikeapp.model.entities.businessModels.route.Route;
import com.melleto.gibikeapp.model.entities.transactionEntities.DirectionResponse;
import com.melleto.gibikeapp.model.network.APIConstant;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.GoogleService;
import com.melleto.gibikeapp.model.network.request.SaveRouteRequest;
import com.melleto.gibikeapp.model.tasks.SaveRouteTask;
import com.melleto.gibikeapp.model.tasks.Task;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SaveRouteInteractor  extends BaseServiceInteractor  implements APIConstant.Direction{

    /**
     * Log tag used when either directions request fails.
     */
    private static final String TAG = Logger.makeLogTag(SaveRouteInteractor.class);
    private final GiBikeApiService giBikeApiService;
    private final GoogleService googleService;
    private final Bus bus;

    public SaveRouteInteractor(GiBikeApiService giBikeApiService,
                               GoogleService googleService,
                               Bus bus) {
        this.giBikeApiService = giBikeApiService;
        this.googleService = googleService;
        this.bus = bus;
    }

    @Override
    protected void onProgress() {
        bus.post(new ProgressEvent());
    }

    /**
     * Progress is hidden before SaveRouteEvent is posted, so subscribers reacting to the save
     * already see the progress state cleared.
     */
    @Override
    protected void onSuccess(Bundle resultData) {
        bus.post(new HideProgressEvent());
        bus.post(new SaveRouteEvent());
    }

    @Override
    protected void onCancelled(Bundle resultData) {

    }

    /**
     * The message is read from the result bundle under the EXTRA_ERROR key; if that extra is
     * absent, getString returns null and ErrorEvent receives null.
     */
    @Override
    protected void onError(Bundle resultData) {
        bus.post(new ErrorEvent(resultData.getString("com.melleto.gibikeapp.EXTRA_ERROR")));
    }

    /**
     * Each place becomes a "lat,lng" string, so latitude 40.4 and longitude -3.7 give "40.4,-3.7".
     * Both places and their LatLng must be non-null. routeName is final because the anonymous
     * callbacks read it.
     */
    public void findRoutes(Place placeFrom, Place placeTo, final String routeName) {
        final String from = String.format("%s,%s",
                String.valueOf(placeFrom.getLatLng().latitude),
                String.valueOf(placeFrom.getLatLng().longitude));
        final String to = String.format("%s,%s",
                String.valueOf(placeTo.getLatLng().latitude),
                String.valueOf(placeTo.getLatLng().longitude));
        // The progress event is posted before the request because the callbacks below arrive
        // asynchronously.
        bus.post(new ProgressEvent());
        googleService.direction(from, to, "bicycling", "metrics", "en_us", "highways", true, new Callback<DirectionResponse>() {
            @Override
            public void success(DirectionResponse directionResponse, Response response) {
                // A null response, a null route list and an empty list all take the driving
                // fallback branch.
                if (directionResponse != null && directionResponse.routes != null && directionResponse.routes.size() > 0) {
                    // Routes are numbered from 1, so name "Home" with three routes gives "Home 1",
                    // "Home 2" and "Home 3". Ids are 0 and the text fields are empty; only the
                    // name and the raw RouteEntity carry data.
                    int routeNro = 1;
                    List<Route> modelRoutes = new ArrayList<>();
                    for (DirectionResponse.RouteEntity route : directionResponse.routes) {
                        modelRoutes.add(new Route(0l,
                                0l,
                                routeName+" "+routeNro, "", "", "",
                                "",route));
                        routeNro++;
                    }
                    // Results are posted before the progress indicator is hidden.
                    bus.post(new SearchRouteEvent(modelRoutes));
                    bus.post(new HideProgressEvent());
                } else {
                    // No bicycling route found, fall back to driving directions
                    googleService.direction(from, to, "driving", "metrics", "en_us", "highways", true, new Callback<DirectionResponse>() {
                        @Override
                        public void success(DirectionResponse directionResponse, Response response) {
                            // The same non-empty check as the cycling branch; if driving also
                            // yields nothing, progress is hidden and an ErrorEvent is posted.
                            if (directionResponse != null && directionResponse.routes != null && directionResponse.routes.size() > 0) {
                                int routeNro = 1;
                                List<Route> modelRoutes = new ArrayList<>();
                                for (DirectionResponse.RouteEntity route : directionResponse.routes) {
                                    modelRoutes.add(new Route(0l,
                                            0l,
                                            routeName+" "+routeNro, "", "", "",
                                            "",route));
                                    routeNro++;
                                }
                                bus.post(new SearchRouteEvent(modelRoutes));
                                bus.post(new HideProgressEvent());
                            } else {
                                bus.post(new HideProgressEvent());
                                bus.post(new ErrorEvent(""));
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            Logger.LOGE(TAG, "findRoutes", error);
                            bus.post(new ErrorEvent(""));
                        }
                    });
                }
            }

            @Override
            public void failure(RetrofitError error) {
                Logger.LOGE(TAG, "findRoutes", error);
                bus.post(new ErrorEvent(""));
            }
        });
    }

    /**
     * Returns as soon as the service is started. The Intent carries the SaveRouteTask command,
     * request id 55, the inherited result receiver that routes the reply back to this class's
     * callbacks, the request and the token. The task and the request must fit an Intent extra
     * overload to be stored.
     */
    public void saveRoute(SaveRouteRequest.SaveRoute saveRoute,
                          Context context, String token) {
        Intent commandService = new Intent(context, TaskExecutorService.class);

        Task task = new SaveRouteTask();
        commandService.putExtra("com.melleto.gibike.REQUEST_ID", 55);
        commandService.putExtra("com.melleto.gibike.RESULT_RECEIVER", mResultReceiver);
        commandService.putExtra("com.melleto.gibike.COMMAND", task);
        commandService.putExtra("com.melleto.gibike.REQUEST", saveRoute);
        commandService.putExtra("com.santext.gibike.EXTRA_TOKEN", token);
        context.startService(commandService);
    }
}
