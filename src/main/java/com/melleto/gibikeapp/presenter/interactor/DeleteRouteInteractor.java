/*
 * Deletes a user route on the server, then removes it locally and starts a background route sync,
 * reporting the outcome as a DeleteRouteDoneEvent on the bus. The API callback in deleteRoute acts
 * only on a 204 reply. In that case it deletes the route from UserRouteRepository and starts
 * TaskExecutorService with a SyncRoutesTask and the receiver from getResultReceiver(). The
 * onSuccess and onError hooks then post true or false. A failed API call posts false directly and
 * skips both the local delete and the sync.
 */
package com.melleto.gibikeapp.presenter.interactor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melleto.gibikeapp.application.dependencyInjection.scope.ActivityScope;
import com.melleto.gibikeapp.application.events.DeleteRouteDoneEvent;
import com.melleto.gibikeapp.application.service.TaskExecutorService;
import com.melleto.gibikeapp.application.util.PreferenceUtil;
import com.melleto.gibikeapp.model.data.base.BaseDataSource;
import com.melleto.gibikeapp.model.data.userroute.UserRouteRepository;
import com.melleto.gibikeapp.model.entities.businessModels.route.UserRoute;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.tasks.SyncRoutesTask;
import com.melleto.gibikeapp.model.tasks.Task;
import com.squareup.otto.Bus;

import javax.inject.Inject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@ActivityScope
public class DeleteRouteInteractor extends BaseServiceInteractor {

    /**
     * Receives DeleteRouteDoneEvent from the two result hooks and from the API failure callback.
     */
    private Bus bus;
    /**
     * Used both to build the service Intent and to read the stored token from shared preferences.
     */
    private Context context;
    private UserRouteRepository userRouteRepository;

    @Inject
    public DeleteRouteInteractor(Bus bus, Context context, UserRouteRepository userRouteRepository) {
        this.bus = bus;
        this.context = context;
        this.userRouteRepository = userRouteRepository;
    }

    @Override
    protected void onProgress() {

    }

    @Override
    protected void onSuccess(Bundle resultData) {
        // The only service request started in this class is the route sync, so a true result here
        // follows that sync rather than the delete request alone.
        bus.post(new DeleteRouteDoneEvent(true));
    }

    @Override
    protected void onCancelled(Bundle resultData) {

    }

    @Override
    protected void onError(Bundle resultData) {
        bus.post(new DeleteRouteDoneEvent(false));
    }

    /**
     * routeId is final because the anonymous callback captures it for the local delete; token is
     * used only for the API call.
     */
    public void deleteRoute(String token, final String routeId, GiBikeApiService giBikeApiService) {
        giBikeApiService.deleteRoute(token, routeId, new Callback<Void>() {
            @Override
            public void success(Void aVoid, Response response) {
                // Any other success status ends silently: no local delete, no sync and no event
                // are posted.
                if (response.getStatus() == 204) { // No Content
                    // Both callback methods are empty, so the sync below starts whether or not a
                    // local route was found.
                    userRouteRepository.delete(routeId, new BaseDataSource.UpdateDataCallback<UserRoute>() {
                        @Override
                        public void onDataUpdated(UserRoute userRoute) {

                        }

                        @Override
                        public void onDataNotAvailable() {

                        }
                    });
                    Intent intent = new Intent(context, TaskExecutorService.class);
                    Task syncRouteTask = new SyncRoutesTask();
                    // The sync uses the token saved in shared preferences, or an empty string when
                    // none is stored; this local variable shadows the token parameter.
                    String token = PreferenceUtil.getSharedPreferences(context).getString("com.santext.gibike.LATEST_TOKEN","");
                    // FetchRouteInteractor sends the same request id for its route sync.
                    intent.putExtra("com.melleto.gibike.REQUEST_ID", 56);

                    intent.putExtra("com.melleto.gibike.COMMAND", syncRouteTask);
                    intent.putExtra("com.santext.gibike.EXTRA_TOKEN", token);
                    intent.putExtra("com.melleto.gibike.RESULT_RECEIVER", getResultReceiver());
                    context.startService(intent);
                }
            }

            @Override
            public void failure(RetrofitError e) {
                // Network and HTTP errors alike end here without touching local data or starting a
                // sync.
                bus.post(new DeleteRouteDoneEvent(false));
            }
        });
    }
}
