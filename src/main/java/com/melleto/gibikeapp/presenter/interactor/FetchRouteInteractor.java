/*
 * Starts a background route sync and translates its progress and result into bus events.
 * fetchUserRoutes starts TaskExecutorService with a SyncRoutesTask, the caller's token and this
 * interactor's result receiver. The hooks inherited from BaseServiceInteractor map progress to
 * ProgressEvent and success to HideProgressEvent followed by RouteListEvent. Errors become an
 * ErrorEvent carrying the message from the result bundle.
 */
package com.melleto.gibikeapp.presenter.interactor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melleto.gibikeapp.application.events.ErrorEvent;
import com.melleto.gibikeapp.application.events.HideProgressEvent;
import com.melleto.gibikeapp.application.events.ProgressEvent;
import com.melleto.gibikeapp.application.events.RouteListEvent;
import com.melleto.gibikeapp.application.service.TaskExecutorService;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.model.network.APIConstant;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.GoogleService;
import com.melleto.gibikeapp.model.tasks.SyncRoutesTask;
import com.melleto.gibikeapp.model.tasks.Task;
import com.squareup.otto.Bus;

public class FetchRouteInteractor extends BaseServiceInteractor
        implements APIConstant.Direction {

    /**
     * Bundle key read in onError; if the key is absent, getString returns null and the ErrorEvent
     * carries a null message.
     */
    public static final String EXTRA_ERROR_MESSAGE = "EXTRA_ERROR_MESSAGE";
    private static final String TAG = Logger.makeLogTag(FetchRouteInteractor.class);

    private final GiBikeApiService giBikeApiService;
    private final GoogleService googleService;
    private final Bus bus;

    public FetchRouteInteractor(GiBikeApiService giBikeApiService,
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

    @Override
    protected void onSuccess(Bundle resultData) {
        // Posted in this order so the progress indicator is hidden before the RouteListEvent,
        // which carries no payload.
        bus.post(new HideProgressEvent());
        bus.post(new RouteListEvent());
    }

    @Override
    protected void onCancelled(Bundle resultData) {

    }

    @Override
    protected void onError(Bundle resultData) {
        // resultData must be non-null here, or getString throws.
        String errorMessage = resultData.getString(EXTRA_ERROR_MESSAGE);
        bus.post(new ErrorEvent(errorMessage));
    }

    /**
     * Unlike the sync in DeleteRouteInteractor, the caller supplies both the Context and the
     * token.
     */
    public void fetchUserRoutes(Context context, String token) {
        Intent intent = new Intent(context, TaskExecutorService.class);
        Task syncRouteTask = new SyncRoutesTask();
        intent.putExtra("com.melleto.gibike.REQUEST_ID", 56);
        // Inherited base-class field; DeleteRouteInteractor passes the same receiver through
        // getResultReceiver().
        intent.putExtra("com.melleto.gibike.RESULT_RECEIVER", mResultReceiver);
        intent.putExtra("com.melleto.gibike.COMMAND", syncRouteTask);
        intent.putExtra("com.santext.gibike.EXTRA_TOKEN", token);
        context.startService(intent);
    }
}
