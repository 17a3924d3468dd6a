package com.melleto.gibikeapp.presenter.interactor;

import com.melleto.gibikeapp.application.events.ErrorEvent;
import com.melleto.gibikeapp.application.events.HideProgressEvent;
import com.melleto.gibikeapp.application.events.UserPreferenceUpdateEvent;
import com.melleto.gibikeapp.application.events.UserProfileEvent;
import com.melleto.gibikeapp.model.entities.businessModels.user.User;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.request.UserPreferenceRequest;
import com.squareup.otto.Bus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Interactor for user Profile
 */
public class UserPreferencesInteractor {

	private final Bus bus;

	public UserPreferencesInteractor(final Bus bus) {
		this.bus = bus;
	}

	 /*
	 * @param authToken         The authentication token.
     * @param service           The GiBikeApiService to get answer from the server.
	 */
	public void getUserPreferences(final String authToken, final GiBikeApiService service) {
		// A failure only hides the progress indicator and posts no ErrorEvent, unlike
		// updateUserPreference.
		service.userProfileAsync(authToken, new Callback<User>() {

			@Override
			public void success(final User localUser, final Response response) {
				bus.post(new UserProfileEvent(localUser));
			}
			@Override
			public void failure(RetrofitError error) {
				bus.post(new HideProgressEvent());

			}

		});
	}
    /*
    * @param authToken         The authentication token.
    * @param userPreferenceRequest contains all data for user.
    * @param service           The GiBikeApiService to get answer from the server.
    */
	public void updateUserPreference(final String authToken, final UserPreferenceRequest userPreferenceRequest, final GiBikeApiService service) {
		// The callback takes the raw Response, so no body is converted, and success posts an event
		// with no data.
		service.updateUserPreference(authToken,userPreferenceRequest,new Callback<Response>() {
			@Override
			public void success(Response response, Response response2) {
            bus.post(new UserPreferenceUpdateEvent());

			}

			@Override
			public void failure(RetrofitError error) {
                // Both events are posted on every failure: first the progress is hidden, then the
                // error message is sent.
                bus.post(new HideProgressEvent());
                bus.post(new ErrorEvent(error.getMessage()));
			}
		});
	}
}
