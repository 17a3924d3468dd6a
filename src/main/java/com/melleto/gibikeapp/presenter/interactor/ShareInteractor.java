package com.melleto.gibikeapp.presenter.interactor;

import android.content.Context;

import com.google.gson.internal.LinkedTreeMap;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.events.BorrowResponseEvent;
import com.melleto.gibikeapp.application.events.ErrorEvent;
import com.melleto.gibikeapp.application.events.RevokeUserSerialEvent;
import com.melleto.gibikeapp.application.events.ShareGiBikeEvent;
import com.melleto.gibikeapp.application.events.ShareRouteEvent;
import com.melleto.gibikeapp.application.events.UpdateNotificationEvent;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.model.entities.businessModels.error.DetailError;
import com.melleto.gibikeapp.model.entities.businessModels.serial.UserSerial;
import com.melleto.gibikeapp.model.entities.transactionEntities.BorrowResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.ShareResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.ShareRouteRequestResponse;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.request.BorrowGiBikeRequest;
import com.melleto.gibikeapp.model.network.request.ShareGiBikeRequest;
import com.melleto.gibikeapp.model.network.request.ShareRouteRequest;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Interactor for sharing routes and GiBikes with other users
 */
public class ShareInteractor {

	private static final String TAG = Logger.makeLogTag(ShareInteractor.class);
	private final Bus bus;
	private final Context context;

	public ShareInteractor(final Bus bus, final Context context) {
		this.bus = bus;
		this.context = context;
	}

	/**
	 * Share Route with other user
	 *
	 * @param authToken         The authentication token.
	 * @param shareRouteRequest The share route request.
	 * @param service           The GiBikeApiService to get answer from the server.
	 */
	public void shareRoute(final String authToken, final ShareRouteRequest shareRouteRequest, final GiBikeApiService service) {
		// The result reaches subscribers only through the bus. Success posts a ShareRouteEvent
		// with no payload, and failure goes through handleError with a route-specific title.
		service.shareRoute(authToken, shareRouteRequest, new Callback<ShareRouteRequestResponse.ShareRouteRequest>() {

			@Override
			public void success(final ShareRouteRequestResponse.ShareRouteRequest shareRouteRequest, final Response response) {
				bus.post(new ShareRouteEvent());
			}
			@Override
			public void failure(final RetrofitError error) {
				handleError(context.getString(R.string.sharing_route_error_title), error);
			}
		});
	}

	/**
	 * Share GiBike with other user
	 *
	 * @param authToken         The authentication token.
	 * @param shareRouteRequest The share GiBike request.
	 * @param service           The GiBikeApiService to get answer from the server.
	 */
	public void shareGiBike(final String authToken, final ShareGiBikeRequest shareRouteRequest, final GiBikeApiService service) {
		service.shareGiBike(authToken, shareRouteRequest, new Callback<ShareResponse>() {
			@Override
			public void success(final ShareResponse shareResponse, final Response response) {
				bus.post(new ShareGiBikeEvent());
			}

			@Override
			public void failure(final RetrofitError error) {

				handleError(context.getString(R.string.sharing_gifly_error_title), error);
			}
		});
	}

	/**
	 * Borrow GiBike
	 *
	 * @param authToken           The authentication token.
	 * @param borrowGiBikeRequest The borrow GiBike request.
	 * @param giBikeApiService    The GiBikeApiService to get answer from the server.
	 */
	public void borrowGiBike(final String authToken,final BorrowGiBikeRequest borrowGiBikeRequest,final GiBikeApiService giBikeApiService) {
	// Unlike the share methods, borrow and revoke failures skip handleError and post only the
	// error's own message, with no title.
	giBikeApiService.borrowGiBike(authToken,borrowGiBikeRequest,new Callback<BorrowResponse>() {
		@Override
		public void success(BorrowResponse borrowResponse, Response response) {
			bus.post(new BorrowResponseEvent());
		}

		@Override
		public void failure(RetrofitError error) {
            bus.post(new ErrorEvent(error.getMessage()));
		}
	});
	}


	/**
	 * Revoke GiBike
	 *
	 * @param authToken        The authentication token.
	 * @param userSerialId     The ID of the user serial to revoke.
	 * @param giBikeApiService The GiBikeApiService to get answer from the server.
	 */
	public void revokeGiBike(final String authToken,final String userSerialId,final GiBikeApiService giBikeApiService) {
		giBikeApiService.revokeUserSerial(authToken, userSerialId, "", new Callback<UserSerial>() {
			@Override
			public void success(UserSerial userSerial, Response response) {
				bus.post(new RevokeUserSerialEvent());
			}

			@Override
			public void failure(RetrofitError error) {
                bus.post(new ErrorEvent(error.getMessage()));

			}
		});
	}


	/**
	 * Turns a failed share call into bus events. A 404 posts UpdateNotificationEvent instead of an
	 * error. A 400 posts the server's message, and any other status posts the error's own message.
	 * If anything in here throws, the outer catch posts the error's own message.
	 */
	private void handleError(final String errorTitle, final RetrofitError error) {
		try {
			// The body is parsed before the status is checked. A failure with no response makes
			// getResponse() throw below, and that lands in the outer catch.
			DetailError detailError = (DetailError) error.getBodyAs(DetailError.class);

			if (error.getResponse().getStatus() == 404) {
				bus.post(new UpdateNotificationEvent());

			}
            else if (error.getResponse().getStatus() == 400) {
				// If detailError is null, this switch throws and the outer catch handles it.
				switch (detailError.getCode()) {
					// For code 1010 the message sits four levels deep. A missing level, an empty
					// list or an unexpected type throws, and the inner catch falls back to the
					// error's own message.
					case 1010:
						try {
							// Message is nested as errors[0]._all[0].message
							LinkedTreeMap map = (LinkedTreeMap) error.getBodyAs(Map.class);
							ArrayList errors = (ArrayList) map.get("errors");
							Map message = (Map) errors.get(0);
							ArrayList message2 = (ArrayList) message.get("_all");
							Map firstMessage = (Map) message2.get(0);
							String errorMessageText = (String) firstMessage.get("message");
							bus.post(new ErrorEvent(errorTitle, errorMessageText));
	} 					catch (Exception e){
							bus.post(new ErrorEvent(errorTitle,error.getMessage() ));
						}
						break;
					// Other 400 codes carry a top-level "message". If that field is absent,
					// toString() throws and the DetailError message is used instead.
					default:
						try {
							LinkedTreeMap<String, Object> map = (LinkedTreeMap) error.getBodyAs(Map.class);
							String errorMessageText = map.get("message").toString();
							bus.post(new ErrorEvent(errorTitle, errorMessageText));
						} catch (Exception e){
							bus.post(new ErrorEvent(errorTitle, detailError.getMessage()));
						}
						break;
				}
 			}
			else {

				bus.post(new ErrorEvent(errorTitle, error.getMessage()));
			}

		} catch (Exception e){
			bus.post(new ErrorEvent(errorTitle, error.getMessage()));
		}
	}
}
