/*
 * Updates a user serial's nickname and avatar on the server, then writes the returned serial into
 * the local row addressed by a content Uri. The work runs in a fresh AsyncTask per call. The error
 * text, or null, passes from doInBackground to onPostExecute on the main thread. There a null or
 * empty value posts GiBikeProfileEvent and anything else posts an ErrorEvent.
 */
package com.melleto.gibikeapp.presenter.interactor;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.events.ErrorEvent;
import com.melleto.gibikeapp.application.events.GiBikeProfileEvent;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.model.data.base.BaseDataSource;
import com.melleto.gibikeapp.model.data.userserial.UserSerialRepository;
import com.melleto.gibikeapp.model.data.userserial.UserSerialValues;
import com.melleto.gibikeapp.model.entities.businessModels.error.DetailError;
import com.melleto.gibikeapp.model.entities.businessModels.serial.UserSerial;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.request.UpdateUserSerialRequest;
import com.squareup.otto.Bus;

import javax.inject.Inject;

import retrofit.RetrofitError;

public class GiBikeProfileInteractor {

	private final Bus bus;
	private final GiBikeApiService giBikeApiService;
	private final UserSerialRepository userSerialRepository;


	@Inject
	public GiBikeProfileInteractor(GiBikeApiService giBikeApiService, Bus bus, UserSerialRepository userSerialRepository) {
		this.giBikeApiService = giBikeApiService;
		this.bus = bus;
		this.userSerialRepository = userSerialRepository;
	}

	/**
	 * Call on the main thread, since AsyncTask.execute requires it; uri's last segment must be the
	 * numeric local row id.
	 */
	public void updateGiBikeProfile(String nickname, String avatar, String token, String serialNumber, Uri uri, Context context) {
		new UpdateProfileTask(giBikeApiService,
				bus,
				nickname,
				avatar,
				serialNumber,
				token,
				uri,
				context,
				userSerialRepository).execute();
	}

	/**
	 * Static nested class, so it keeps no implicit reference to the outer interactor; everything
	 * it needs is passed into its fields.
	 */
	private static final class UpdateProfileTask extends AsyncTask<Void, Void, String> {

		private final Bus bus;
		private final GiBikeApiService giBikeApiService;
		private final String nickname;
		/**
		 * Avatar value sent to the server.
		 */
		private final String profile;
		private final Uri uri;
		private final UserSerialRepository userSerialRepository;
		private final String token;
		private final String serial;
		private final Context context;


		private UpdateProfileTask(GiBikeApiService giBikeApiService,
								  Bus bus,
								  String nickname,
								  String profile,
								  String serial,
								  String token,
								  Uri uri,
								  Context context,
								  UserSerialRepository userSerialRepository) {
			this.giBikeApiService = giBikeApiService;
			this.bus = bus;
			this.nickname = nickname;
			this.profile = profile;
			this.uri = uri;
			this.serial = serial;
			this.context = context;
			this.token = token;
			this.userSerialRepository = userSerialRepository;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Only avatar and nickname are set on the outgoing serial.
			UserSerial userSerial = new UserSerial();
			userSerial.setAvatar(profile);
			userSerial.setNickname(nickname);
			UpdateUserSerialRequest updateUserSerialRequest = new UpdateUserSerialRequest(userSerial);


			UserSerial remoteUserSerial;
			String error = null;
			try {
				// Blocking call, allowed here because doInBackground runs off the main thread.
				remoteUserSerial = giBikeApiService.updateUserSerial(token, serial, updateUserSerialRequest);

			} catch (RetrofitError retrofitError) {
				try {
					Logger.LOGE(TAG, "update profile error", retrofitError);
					// Prefers the server's message; a parse failure or a null body (its
					// getMessage() call throws) falls back to "Unknown Error".
					DetailError tmp = (DetailError) retrofitError.getBodyAs(DetailError.class);
					error = tmp.getMessage();
				} catch (Exception e) {
					error = "Unknown Error";
				}
				// The early return skips the local update entirely.
				return error;
			}

			// A null response body counts as failure and uses the localized profile-update error
			// text.
			if (remoteUserSerial == null) {
				error = context.getString(R.string.updating_profile_error);
			}else{
				// parseId reads the trailing numeric segment, so a uri ending in 5 gives row id 5.
				long rowId = ContentUris.parseId(uri);
				ContentValues contentValues = UserSerialValues.from(remoteUserSerial);
				// Both callbacks are empty, so error stays null and success is reported whatever
				// the local write does.
				userSerialRepository.updateWithRowId(rowId, contentValues, new BaseDataSource.UpdateDataCallback<UserSerial>() {
					@Override
					public void onDataUpdated(UserSerial userSerial) {

					}

					@Override
					public void onDataNotAvailable() {

					}
				});
			}

			return error;
		}

		@Override
		protected void onPostExecute(String error) {
			// isEmpty treats null and "" alike, so both count as success.
			if (TextUtils.isEmpty(error)) {
				bus.post(new GiBikeProfileEvent());
			} else {
				bus.post(new ErrorEvent(error));
			}
		}

	}

	/**
	 * Logger tag; the nested task reads it as a static field of the enclosing class.
	 */
	private static final String TAG = Logger.makeLogTag(GiBikeProfileInteractor.class);
}
