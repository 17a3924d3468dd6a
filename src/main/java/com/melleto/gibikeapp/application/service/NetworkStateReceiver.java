/*
 * Handles connectivity broadcasts, acting only when the attached network info reports the
 * CONNECTED state. On that event it starts AuthTokensService and then queues CheckSyncTracksTask
 * on TaskExecutorService with the saved refresh token. Both are started with plain startService
 * calls, so neither waits for the other.
 */
package com.melleto.gibikeapp.application.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.melleto.gibikeapp.application.util.PreferenceUtil;
import com.melleto.gibikeapp.model.tasks.CheckSyncTracksTask;

public class NetworkStateReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Only CONNECTIVITY_ACTION intents are examined; any other action does nothing.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

            // A missing network info extra or any state other than CONNECTED starts nothing.
            if (networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.CONNECTED) {
                Intent authTokensServiceIntent = new Intent(context, AuthTokensService.class);
                context.startService(authTokensServiceIntent);

                // The refresh token defaults to an empty string when unsaved; unlike the
                // push-message service's tasks, no session token or request id is added to this
                // intent.
                String refreshToken = PreferenceUtil.getSharedPreferences(context).getString("com.santext.gibike.REFRESH_TOKEN", "");
                Intent checkSyncTracksTaskIntent = new Intent(context, TaskExecutorService.class);
                CheckSyncTracksTask task = new CheckSyncTracksTask();
                checkSyncTracksTaskIntent.putExtra("com.melleto.gibike.COMMAND", task);
                checkSyncTracksTaskIntent.putExtra("com.melleto.gibikeapp.EXTRA_REFRESH_TOKEN", refreshToken);
                context.startService(checkSyncTracksTaskIntent);

            } else if (networkInfo != null && networkInfo.getDetailedState() == NetworkInfo.DetailedState.DISCONNECTED) {

            }
        }
    }
}
