/*
 * Receives push messages and turns them into local broadcasts, background tasks and system
 * notifications, dropping every message while no user id is saved in the injected preferences. The
 * "loc-key" request type picks the path: firmware updates broadcast a dialog request, queue a
 * firmware check and post a notification; profile updates queue a profile fetch whose result is
 * rebroadcast; other types take the sender name from "loc-args" and branch on the action type
 * Utils derives from the request type. Background work goes to TaskExecutorService as an intent
 * carrying a Task under the COMMAND key, the saved session token, a request id and sometimes a
 * ResultReceiver whose callback runs on the main looper. Fields are injected in onCreate, so every
 * other method depends on onCreate having run first.
 */
package com.melleto.gibikeapp.application.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import com.google.android.gms.gcm.GcmListenerService;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.GiBikeApplication;
import com.melleto.gibikeapp.application.dependencyInjection.component.ApplicationComponent;
import com.melleto.gibikeapp.application.events.FriendsUpdatedEvent;
import com.melleto.gibikeapp.application.events.SyncUserSerialsEvent;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.notification.NotificationPersistenceContract;
import com.melleto.gibikeapp.model.data.user.UserRepository;
import com.melleto.gibikeapp.model.data.userserial.UserSerialRepository;
import com.melleto.gibikeapp.model.entities.businessModels.user.User;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.tasks.CheckFirmwareUpdateTask;
import com.melleto.gibikeapp.model.tasks.GetProfileTask;
import com.melleto.gibikeapp.model.tasks.SyncNotificationTask;
import com.melleto.gibikeapp.model.tasks.SyncUserSerialsTask;
import com.melleto.gibikeapp.model.tasks.Task;
import com.melleto.gibikeapp.view.activity.MainActivity;
import com.squareup.otto.Bus;

import javax.inject.Inject;

import retrofit.RetrofitError;

import static com.melleto.gibikeapp.application.util.Logger.LOGE;
import static com.melleto.gibikeapp.application.util.Logger.LOGI;
import static com.melleto.gibikeapp.application.util.Logger.makeLogTag;

/**
 * Class that receives incoming messages from GCM
 */
public class GiBikeGCMService extends GcmListenerService {
	/**
	 * Request code of the PendingIntents of plain notifications. Accept/reject notifications use
	 * their notify() id instead, so each type keeps its own request's extras.
	 */
	public static final int NOTIFICATION_ID = 90993;
	/**
	 * Bundle key for the content URI that MainActivity and NotificationRequestService intents
	 * receive from the notification methods below.
	 */
	public static final String EXTRA_NOTIFICATION_URI = "com.melleto.gibikeapp.EXTRA_NOTIFICATION_URI";
	/**
	 * Request-type values compared against the "loc-key" entry of each incoming message.
	 */
	public static final String FIRMWARE_UPDATE = "FIRMWARE_UPDATE";
	public static final String PROFILE_UPDATE = "PROFILE_UPDATE";
	private static final String TAG = makeLogTag(GiBikeGCMService.class);
	/**
	 * Key of a JSON string array in the message whose first element is used as the sender name in
	 * notification text.
	 */
	private static final String EXTRA_ARGUMENTS = "loc-args";
	private static final String EXTRA_REQUEST_TYPE = "loc-key";
	/**
	 * Injected fields stay null until onCreate calls inject(this); the message handlers read bus,
	 * apiService, context and preferences from them.
	 */
	@Inject
	Bus bus;
	@Inject
	UserSerialRepository userSerialRepository;
	@Inject
	GiBikeApiService apiService;
	@Inject
	Context context;
	@Inject
	SharedPreferences preferences;
	@Inject
	UserRepository userRepository;


	@Override
	public void onCreate() {
		super.onCreate();
		final ApplicationComponent applicationComponent = ((GiBikeApplication) getApplication()).provideApplicationComponent();
		applicationComponent.inject(this);
	}

	@Override
	public void onMessageReceived(String from, Bundle data) {
		// Gson is taken from the application component rather than from an injected field.
		Gson gson = GiBikeApplication.instance(this).provideApplicationComponent().gson();
		LOGI(TAG, "onMessageReceived: " + data);
		// A null or empty latest user id means nobody is logged in, so the message is dropped
		// without any broadcast, task or notification.
		if (Utils.getLatestUserId(preferences) == null || Utils.getLatestUserId(preferences).isEmpty()) {
			LOGI(TAG, "User has not logged in. Ignoring message.");
			return;
		}

		final String requestType = data.getString(EXTRA_REQUEST_TYPE);
		// A message without a "loc-key" entry falls through every branch and is ignored.
		if (requestType != null) {
			if (requestType.equals(FIRMWARE_UPDATE)) {
				// The local "GCM_MESSAGES" broadcast is sent before the profile request, so in-app
				// receivers get the dialog message even if that request fails afterwards.
				Intent intent = new Intent("GCM_MESSAGES");
				intent.putExtra("EXTRA_MESSAGE", "EXTRA_MESSAGE_SHOW_FIRMWARE_UPDATE_DIALOG");
				LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
				localBroadcastManager.sendBroadcast(intent);
				processNewFirmwareUpdateNotification(data);
			} else {
				if (requestType.equals(PROFILE_UPDATE)) {
					processUpdateProfileNotification(data);
				} else {
					// The "extra" entry must hold JSON for Extras and "loc-args" a non-empty JSON
					// string array; element 0 becomes the sender name.
					final String extra = data.getString("extra");
					final Extras extras = gson.fromJson(extra, Extras.class);
					final String userFrom = gson.fromJson(data.getString(EXTRA_ARGUMENTS), String[].class)[0];

					// For action type 1000 the notification list is synced first, and the
					// actionable notification is posted only from the receiver callback, whatever
					// result code the sync task sends; extras.requestId travels as the server
					// notification id.
					if (1000 == Utils.getNotificationActionType(requestType)) {
						syncNotifications(new ResultReceiver(new Handler(Looper.getMainLooper())) {
							@Override
							protected void onReceiveResult(int resultCode, Bundle resultData) {
								super.onReceiveResult(resultCode, resultData);
								createActionNotificationType(requestType, userFrom, extras.requestId);

							}
						});
					} else {
						// For action type 1001 any side refresh runs first, then a plain
						// notification pointing at the notifications content URI is posted at once
						// without waiting for that refresh.
						if (1001 == Utils.getNotificationActionType(requestType)) {
							final int notificationType = Utils.getNotificationType(requestType);
							switch (notificationType) {
							case 201:
								if (bus != null) {
									// The bus is used on the main thread only; this runs on the
									// listener's worker thread.
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											bus.post(new FriendsUpdatedEvent());
										}
									});
								}
								break;

							// Types 301 and 401 resync user serials; every other notification type
							// in this branch only gets the notification.
							case 301:
							case 401:
								syncGiBikes();
								break;
							}
							createAcceptNotification(requestType, userFrom, NotificationPersistenceContract.NotificationEntry.CONTENT_URI);

						} else {
							// Action type 1002 never posts a notification; only BIKE_SHARE_REVOKE
							// triggers a serial resync, and other request types with this action
							// type do nothing.
							if (1002 == Utils.getNotificationActionType(requestType)) {
								switch (requestType) {
								case "BIKE_SHARE_REVOKE":
									syncGiBikes();
									break;
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Blocks on the profile request to learn the user id, then queues the firmware check and posts
	 * the firmware notification; a RetrofitError is logged and skips both the task and the
	 * notification.
	 */
	private void processNewFirmwareUpdateNotification(Bundle data) {
		try {
			// Falls back to an empty token when no session token has been saved.
			final String token = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
			User user = apiService.userProfile(token);

			Intent intent = new Intent(context, TaskExecutorService.class);
			Task task = new CheckFirmwareUpdateTask();
			// Uses request id 56, the same id the profile-update task uses.
			intent.putExtra("com.melleto.gibike.REQUEST_ID", 56);
			intent.putExtra("com.melleto.gibike.COMMAND", task);
			intent.putExtra("com.santext.gibike.EXTRA_TOKEN", token);
			intent.putExtra("com.melleto.gibike.EXTRA_USER_ID", user.getId());
			context.startService(intent);
			createFirmwareUpdateNotification(FIRMWARE_UPDATE, null, NotificationPersistenceContract.NotificationEntry.CONTENT_URI);
		} catch (RetrofitError error) {
			LOGE(TAG, error.getMessage(), error);
		}
	}

	/**
	 * The profile is fetched first only to read the user id; on a RetrofitError the method returns
	 * before any task is queued.
	 */
	private void processUpdateProfileNotification(Bundle data) {
		final String token = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
		User user;
		try {
			user = apiService.userProfile(token);
		} catch (RetrofitError error) {
			LOGE(TAG, error.getMessage(), error);
			return;
		}
		Intent intent = new Intent(context, TaskExecutorService.class);
		Task task = new GetProfileTask();
		intent.putExtra("com.melleto.gibike.REQUEST_ID", 56);
		intent.putExtra("com.melleto.gibike.COMMAND", task);
		intent.putExtra("com.santext.gibike.EXTRA_TOKEN", token);
		intent.putExtra("com.melleto.gibike.RESULT_RECEIVER",
				new ResultReceiver(new Handler(Looper.getMainLooper())) {
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData) {
						super.onReceiveResult(resultCode, resultData);
						// A null result bundle sends no broadcast; otherwise every result extra is
						// copied into the "GCM_MESSAGES" broadcast next to the profile-updated
						// marker.
						if (resultData != null) {
							Intent intent = new Intent("GCM_MESSAGES");
							intent.putExtra("EXTRA_MESSAGE", "EXTRA_MESSAGE_PROFILE_UPDATED");
							intent.putExtras(resultData);
							LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(GiBikeGCMService.this);
							localBroadcastManager.sendBroadcast(intent);
						}
					}
				});
		intent.putExtra("com.melleto.gibike.EXTRA_USER_ID", user.getId());
		context.startService(intent);
	}

	/**
	 * The notify id is the notification type of the request type, so a newer firmware notification
	 * replaces an older one still shown; tapping opens MainActivity with the start-fragment extra.
	 */
	private void createFirmwareUpdateNotification(String requestType, final String fromUserName, final Uri notificationUri) {
		final String msg = Utils.getNotificationMessage(requestType, fromUserName, this).toString();
		final String title = Utils.getNotificationTitle(requestType, this).toString();
		final int id = Utils.getNotificationType(requestType);
		final Bundle bundle = new Bundle();
		bundle.putString("EXTRA_START_FRAGMENT", "EXTRA_START_FRAGMENT_SOCIAL_PROFILE_MY_GIBIKES");
		sendNotification(id, title, msg, bundle);
	}


	private void createAcceptNotification(String requestType, final String fromUserName, final Uri notificationUri) {
		final String msg = Utils.getNotificationMessage(requestType, fromUserName, this).toString();
		final String title = Utils.getNotificationTitle(requestType, this).toString();
		// The notify id comes from the request type, so two messages of the same type share one
		// notification slot and the later replaces the earlier.
		final int id = Utils.getNotificationType(requestType);
		final Bundle bundle = new Bundle();
		bundle.putParcelable(EXTRA_NOTIFICATION_URI, notificationUri);
		sendNotification(id, title, msg, bundle);
	}

	/**
	 * Builds the accept/reject notification; the notification type serves both as the notify id
	 * and as the value that decides which actions are offered.
	 */
	private void createActionNotificationType(String requestType, final String fromUserName, final String notificationId) {
		final String msg = Utils.getNotificationMessage(requestType, fromUserName, this).toString();
		final String title = Utils.getNotificationTitle(requestType, this).toString();
		final int notificationType = Utils.getNotificationType(requestType);
		// Types 301 and 401 resync user serials here as well, once the notification sync has
		// reported back.
		if (401 == notificationType || 301 == notificationType) {
			syncGiBikes();
		}
		final Bundle bundle = new Bundle();
		bundle.putParcelable(EXTRA_NOTIFICATION_URI, NotificationPersistenceContract.NotificationEntry.CONTENT_URI);
		bundle.putString("com.melleto.gibikeapp.EXTRA_NOTIFICATION_ID", notificationId);
		bundle.putString("EXTRA_START_FRAGMENT",
				"EXTRA_START_FRAGMENT_SOCIAL_NOTIFICATIONS_DETAIL");
		sendNotificationWithAction(notificationType, title, msg, bundle, notificationType);

	}

	/**
	 * Queues the notification sync with request id 1020; the receiver is attached only when
	 * non-null, so callers may pass null to fire and forget.
	 */
	private void syncNotifications(ResultReceiver resultReceiver) {

		// Reads the session token through the component's SharedPreferences instead of the
		// injected field; an unsaved token yields an empty string.
		final String token = GiBikeApplication
				.instance(this)
				.provideApplicationComponent()
				.sharedPreferences()
				.getString("com.santext.gibike.LATEST_TOKEN",
						"");

		Task task = new SyncNotificationTask();
		Intent intent = new Intent(this, TaskExecutorService.class);
		intent.putExtra("com.melleto.gibike.COMMAND", task);
		intent.putExtra("com.santext.gibike.EXTRA_TOKEN", token);

		if (resultReceiver != null) {
			intent.putExtra("com.melleto.gibike.RESULT_RECEIVER", resultReceiver);
		}
		intent.putExtra("com.melleto.gibike.REQUEST_ID", 1020);

		startService(intent);
	}

	/**
	 * Posts a framework notification that auto-cancels on tap and opens MainActivity with the
	 * given bundle as extras.
	 */
	private void sendNotification(int id, String title, String msg, Bundle bundle) {

		NotificationManager mNotificationManager = (NotificationManager)
				getSystemService(Context.NOTIFICATION_SERVICE);

		Intent resultIntent = new Intent(this, MainActivity.class);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		resultIntent.putExtras(bundle);

		// Plain notifications' content PendingIntents target MainActivity with request code NOTIFICATION_ID. With
		// FLAG_UPDATE_CURRENT, each new one overwrites the extras of any earlier notification
		// still shown, so tapping an older one opens with the newest extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder notification = new Notification.Builder(this)
				.setSmallIcon(getNotificationIcon())
				.setContentTitle(title)
				.setStyle(new Notification.BigTextStyle().bigText(msg))
				.setContentText(msg)
				.setAutoCancel(true);

		notification.setContentIntent(contentIntent);

		mNotificationManager.notify(id, notification.build());
	}

	/**
	 * Public, and the id doubles as the PendingIntent request code for accept, reject and content
	 * intents alike.
	 */
	public void sendNotificationWithAction(int id, String title, String msg, Bundle bundle, int requestType) {

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Each buildOperationIntent call writes the token and id into this same bundle, so the
		// content intent built below also carries them.
		Intent acceptOperation = buildOperationIntent("com.melleto.gibikeapp.ACTION_REQUEST_ACCEPT", id, bundle);
		Intent rejectOperation = buildOperationIntent("com.melleto.gibikeapp.ACTION_REQUEST_REJECT", id, bundle);
		// Accept and reject differ by action; the request code is the notify() id, so a newer
		// notification of another type does not overwrite this one's extras.
		PendingIntent acceptPendingIntent = PendingIntent.getService(this, id, acceptOperation, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Action acceptAction = new NotificationCompat.Action(R.drawable.ic_action_done, "Accept", acceptPendingIntent);
		PendingIntent rejectPendingIntent = PendingIntent.getService(this, id, rejectOperation, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Action rejectAction = new NotificationCompat.Action(R.drawable.ic_action_cancel, "Reject", rejectPendingIntent);

		Intent resultIntent = new Intent(this, MainActivity.class);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		resultIntent.putExtras(bundle);
		PendingIntent contentIntent = PendingIntent.getActivity(this, id, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// The title is shrunk to 85 percent of normal size across its full length.
		SpannableString spanTitle = new SpannableString(title);
		spanTitle.setSpan(new RelativeSizeSpan(0.85f), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		NotificationCompat.Builder notification = null;
		// Request type 400 only offers the reject action
		if (requestType == 400) {
			notification = new NotificationCompat.Builder(this)
					.addAction(rejectAction)
					.setSmallIcon(getNotificationIcon())
					.setContentTitle(spanTitle)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
					.setContentText(msg)
					.setLocalOnly(true)
					.setPriority(Notification.PRIORITY_HIGH)
					.setAutoCancel(true);
		} else {
			notification = new NotificationCompat.Builder(this)
					.addAction(acceptAction)
					.addAction(rejectAction)
					.setSmallIcon(getNotificationIcon())
					.setContentTitle(spanTitle)
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
					.setContentText(msg)
					.setLocalOnly(true)
					.setPriority(Notification.PRIORITY_HIGH)
					.setAutoCancel(true);
		}
		// Tapping the body opens MainActivity with the same bundle; auto-cancel removes the
		// notification afterwards.
		notification.setContentIntent(contentIntent);

		mNotificationManager.notify(id, notification.build());
	}

	/**
	 * Targets NotificationRequestService with the given action string, which is what tells accept
	 * apart from reject; it also adds the session token and id to the caller's bundle before
	 * copying it into the intent.
	 */
	private Intent buildOperationIntent(String operationReject, int id, Bundle bundle) {

		final String token = GiBikeApplication
				.instance(this)
				.provideApplicationComponent()
				.sharedPreferences()
				.getString("com.santext.gibike.LATEST_TOKEN",
						"");

		Intent operationIntent = new Intent(this, NotificationRequestService.class);
		operationIntent.setAction(operationReject);
		bundle.putString("com.santext.gibike.EXTRA_TOKEN", token);
		bundle.putInt("com.melleto.gibikeapp.EXTRA_REQUEST_ID", id);
		operationIntent.putExtras(bundle);
		return operationIntent;
	}

	/**
	 * Queues a user-serial sync with request id 1010, the session token and the refresh token,
	 * each defaulting to an empty string when unsaved.
	 */
	public void syncGiBikes() {
		final String token = GiBikeApplication
				.instance(this)
				.provideApplicationComponent()
				.sharedPreferences()
				.getString("com.santext.gibike.LATEST_TOKEN",
						"");

		final String refreshToken = preferences.getString("com.santext.gibike.REFRESH_TOKEN", "");
		Intent intent = new Intent(this, TaskExecutorService.class);
		Task task = new SyncUserSerialsTask();
		intent.putExtra("com.melleto.gibike.COMMAND", task);
		intent.putExtra("com.melleto.gibike.REQUEST_ID", 1010);
		intent.putExtra("com.melleto.gibike.RESULT_RECEIVER",
				new ResultReceiver(new Handler(Looper.getMainLooper())) {
					@Override
					protected void onReceiveResult(int resultCode, Bundle resultData) {
						super.onReceiveResult(resultCode, resultData);
						if (bus != null) {
							bus.post(new SyncUserSerialsEvent());
						}

					}
				});
		intent.putExtra("com.santext.gibike.EXTRA_TOKEN", token);
		intent.putExtra("com.melleto.gibikeapp.EXTRA_REFRESH_TOKEN", refreshToken);
		startService(intent);
	}

	private int getNotificationIcon() {
		// API 21 and above use the lollypop drawable; older versions use the other one.
		final boolean whiteIcon = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
		return whiteIcon ? R.drawable.giflybike_notification_lollypop : R.drawable.giflybike_notification;
	}

	/**
	 * Gson fills these final fields by reflection from the JSON keys "noti-id" and "user-id"; only
	 * requestId is read by the message handler.
	 */
	private static final class Extras {
		@SerializedName("noti-id")
		final String requestId;
		@SerializedName("user-id")
		final String userId;

		private Extras(String userId, String requestId) {
			this.userId = userId;
			this.requestId = requestId;
		}
	}
}
