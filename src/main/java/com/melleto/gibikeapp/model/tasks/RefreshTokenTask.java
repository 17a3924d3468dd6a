/*
 * Runs only the inherited checkRefreshToken with the given params; the returned token is discarded
 * and no receiver is notified here.
 */
package com.melleto.gibikeapp.model.tasks;

import android.content.Context;
import android.os.Bundle;

import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.GoogleService;

public class RefreshTokenTask extends BaseSyncTask {
    @Override
    public void execute(Context context, Bundle params, GiBikeApiService service, GoogleService googleService) {
        checkRefreshToken(context, params, service);
    }
}
