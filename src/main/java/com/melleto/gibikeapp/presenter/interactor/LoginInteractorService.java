/*
 * Starts background tasks in TaskExecutorService for the login interactors.
 * startRefreshTokenService sends a LoginTask with the access token, refresh token and expiry from
 * a LoginResponse, plus the mResultReceiver inherited from BaseServiceInteractor. syncGiBikes
 * sends a SyncUserSerialsTask that carries the token read from a result bundle.
 */
package com.melleto.gibikeapp.presenter.interactor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melleto.gibikeapp.application.service.TaskExecutorService;
import com.melleto.gibikeapp.model.entities.transactionEntities.LoginResponse;
import com.melleto.gibikeapp.model.tasks.LoginTask;
import com.melleto.gibikeapp.model.tasks.SyncUserSerialsTask;
import com.melleto.gibikeapp.model.tasks.Task;

public abstract class LoginInteractorService extends BaseServiceInteractor {
    protected void startRefreshTokenService(Context context, LoginResponse response) {
        final Intent intent = new Intent(context, TaskExecutorService.class);
        final Task task = new LoginTask();
        // The login task is sent with request id 101 and the sync with 1010, so the two requests
        // carry distinct ids.
        intent.putExtra("com.melleto.gibike.REQUEST_ID", 101);
        intent.putExtra("com.melleto.gibike.COMMAND", task);

        // Passing the receiver lets the service deliver its result back to this interactor's side.
        intent.putExtra("com.melleto.gibike.RESULT_RECEIVER", mResultReceiver);
        intent.putExtra("com.santext.gibike.EXTRA_TOKEN", response.getAccess_token());
        intent.putExtra("com.santext.gibike.EXTRA_REFRESH_TOKEN", response.getRefresh_token());
        intent.putExtra("com.santext.gibike.EXTRA_EXPIRE", response.getExpires_in());
        context.startService(intent);

    }

    protected void syncGiBikes(Context context, Bundle bundle) {
        // Skips the sync entirely when either argument is null; a bundle without the token key
        // sends a null token, since getString returns null for a missing key.
        if (context != null && bundle != null) {
            final Intent intent = new Intent(context, TaskExecutorService.class);
            final SyncUserSerialsTask task = new SyncUserSerialsTask();
            intent.putExtra("com.melleto.gibike.COMMAND", task);
            intent.putExtra("com.melleto.gibike.REQUEST_ID", 1010);
            final String token = bundle.getString("com.santext.gibike.EXTRA_TOKEN");
            intent.putExtra("com.santext.gibike.EXTRA_TOKEN", token);
            context.startService(intent);
        }
    }
}
