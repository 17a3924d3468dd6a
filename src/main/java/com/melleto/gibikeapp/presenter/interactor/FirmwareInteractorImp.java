/*
 * Downloads firmware for a serial number and hands the decoded bytes to a listener. The payload
 * text has a fixed prefix that is cut off before Base64 decoding. A failed request is turned into
 * the message from the server's error body.
 */
package com.melleto.gibikeapp.presenter.interactor;

import android.util.Base64;

import com.melleto.gibikeapp.model.entities.transactionEntities.Firmware;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.presenter.callback.GenericCallback;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FirmwareInteractorImp implements FirmwareInteractor {

	/**
	 * Only its length is used: the first 7 characters of the payload are dropped whatever they
	 * contain.
	 */
	private static final String HEADER = "base64,";

	public void downloadFirmware(String serial, GiBikeApiService giBikeApiService, final GenericCallback<byte[], Void, String> listener) {
		giBikeApiService.downloadSerial(serial, new Callback<Firmware>() {
			@Override
			public void success(Firmware firmware, Response response) {
				// getData() must be non-null and at least 7 characters long, or substring throws.
				String rawString = firmware.getData();
				// Strip the "base64," prefix before decoding the payload
				listener.onSuccess(Base64.decode(rawString.substring(HEADER.length(), rawString.length()), Base64.DEFAULT));
			}

			@Override
			public void failure(RetrofitError error) {
				// The app's own Error type, not java.lang.Error, which is why the name is fully
				// qualified; its message is handed to onError.
				com.melleto.gibikeapp.model.entities.businessModels.error.Error tmp = (com.melleto.gibikeapp.model.entities.businessModels.error.Error) error.getBodyAs(com.melleto.gibikeapp.model.entities.businessModels.error.Error.class);
				listener.onError(tmp.getMessage());
			}
		});
	}
}
