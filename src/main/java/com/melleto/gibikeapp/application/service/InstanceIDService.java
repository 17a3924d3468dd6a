/*
 * Reacts to an instance ID token refresh by requesting a new push token for the saved sender
 * entity, storing the token and entity in shared preferences, and then registering the new token
 * with the backend. The backend call uses the saved session token and runs on an AsyncTask. An
 * IOException from the token request is logged, and nothing is then saved or registered.
 */
package com.melleto.gibikeapp.application.service;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;
import com.google.android.gms.iid.InstanceIDListenerService;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.GiBikeApplication;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.request.NotificationRegisterRequest;

import java.io.IOException;

import retrofit.RetrofitError;

import static com.melleto.gibikeapp.application.util.Logger.LOGE;
import static com.melleto.gibikeapp.application.util.Logger.LOGI;
import static com.melleto.gibikeapp.application.util.Logger.makeLogTag;

public class InstanceIDService extends InstanceIDListenerService {
	private static final String TAG = makeLogTag(InstanceIDService.class);
	/**
	 * Preference key holding the latest push token; ENTITY holds the sender id the token was
	 * requested for.
	 */
	public final static String TOKEN = "com.melleto.gibikeapp.application.service.TOKEN";
	public final static String ENTITY = "com.melleto.gibikeapp.application.service.ENTITY";

	@Override
	public void onTokenRefresh() {
		LOGI(TAG, "onTokenRefresh");
		try {
			refreshToken();
		} catch (IOException e) {
			LOGE(TAG, "refresh token", e);
		}
	}

	private void refreshToken() throws IOException {
		LOGI(TAG, "refreshToken");
		final InstanceID iid = InstanceID.getInstance(this);
		final SharedPreferences preferences = GiBikeApplication.instance(this).provideApplicationComponent().sharedPreferences();
		final String token = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
		final String oldToken = preferences.getString(TOKEN, "");
		// With no saved entity the project_id string resource is used, and it is written back so
		// later refreshes keep the same sender.
		final String entity = preferences.getString(ENTITY, getString(R.string.project_id));
		final String newToken = iid.getToken(entity, "GCM");
		// apply() writes asynchronously, and the token is saved before registration, so it is kept
		// locally even when registration fails or is skipped.
		preferences.edit().putString(TOKEN, newToken).putString(ENTITY, entity).apply();
		registerDevice(token, newToken, oldToken);
	}

	private void registerDevice(final String token, final String newToken, final String oldToken) {
		// The blocking registration call runs on the AsyncTask's background thread, away from the
		// caller.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				GiBikeApiService giBikeApiService =
						GiBikeApplication.instance(InstanceIDService.this).provideApplicationComponent().giBikeService();


				// An empty session token skips registration with only a logged error; the new push
				// token stays saved locally.
				if (TextUtils.isEmpty(token)) {
					LOGE(TAG, "Token is empty", new IllegalArgumentException("Token can not be empty"));
				} else {
					// The device entry is sent with the new push token and the "gcm" type.
					NotificationRegisterRequest request = new NotificationRegisterRequest(new NotificationRegisterRequest.Device(newToken, "gcm"));
					try {
						giBikeApiService.registerDevice(token, request);
					} catch (RetrofitError error) {
						LOGE(TAG, "Delete and register Device", error);
					}
				}
				return null;
			}

			// Runs once the background step has returned, whichever branch it took, so the message
			// is logged even when registration was skipped or failed.
			@Override
			protected void onPostExecute(Void aVoid) {
				LOGI(TAG, "notification token was updated successfully");
			}
		}.execute();
	}
}
