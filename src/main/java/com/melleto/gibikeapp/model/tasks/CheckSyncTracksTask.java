/*
 * Calls the inherited checkRefreshToken to refresh the access token when needed, then passes the
 * returned token to the shared track-sync check; nothing is sent to a receiver here.
 */
package com.melleto.gibikeapp.model.tasks;

import android.content.Context;
import android.os.Bundle;

import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.GoogleService;

public class CheckSyncTracksTask extends BaseSyncTask {

    @Override
    public void execute(Context context, Bundle params, GiBikeApiService service, GoogleService googleService) {
        String token = checkRefreshToken(context, params, service);
        checkSyncTracks(context, service, token);
    }
}
