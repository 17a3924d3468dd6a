/*
 * Keeps an access token fresh in the background as an Android started service. onStartCommand
 * takes a token, its lifetime in seconds and a refresh token from the intent extras, or reloads
 * the refresh token from SharedPreferences when they are absent. A single-thread scheduled
 * executor runs refreshTokenRunnable, which calls the API, saves the new token through updateToken
 * and reschedules itself. The refreshToken field is shared between the main thread and the
 * executor thread.
 */
package com.melleto.gibikeapp.application.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;

import com.melleto.gibikeapp.application.GiBikeApplication;
import com.melleto.gibikeapp.model.entities.transactionEntities.RefreshTokenResponse;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.request.RefreshToken;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import static com.melleto.gibikeapp.application.util.Logger.LOGD;
import static com.melleto.gibikeapp.application.util.Logger.LOGE;
import static com.melleto.gibikeapp.application.util.Logger.LOGI;
import static com.melleto.gibikeapp.application.util.Logger.makeLogTag;

public final class AuthTokensService extends Service {

    /**
     * Keys under which updateToken stores the refresh token and the latest access token.
     */
    public static final String PREFERENCE_REFRESH = "com.santext.gibike.REFRESH_TOKEN";
    public static final String PREFERENCE_LATEST_TOKEN = "com.santext.gibike.LATEST_TOKEN";
    /**
     * onStartCommand uses these extras only when all three are present.
     */
    public static final String EXTRA_TOKEN = "com.santext.gibike.EXTRA_TOKEN";
    public static final String EXTRA_EXPIRE = "com.santext.gibike.EXTRA_EXPIRE";
    public static final String EXTRA_REFRESH_TOKEN = "com.santext.gibike.EXTRA_REFRESH_TOKEN";

    private static final String TAG = makeLogTag(AuthTokensService.class);
    private final ScheduledExecutorService executorService = Executors
            .newSingleThreadScheduledExecutor();

    /**
     * On success, the next refresh runs after the response's expires_in seconds. Any exception
     * retries after 30 seconds, so the loop runs until the executor is shut down.
     */
    private final Runnable refreshTokenRunnable = new Runnable() {
        @Override
        public void run() {
            LOGD(TAG, "Refreshing token", null);
            try {
                RefreshTokenResponse refreshTokenResponse =
                        giBikeApiService.refreshToken(new RefreshToken(refreshToken));
                updateToken(refreshTokenResponse.getToken());
                scheduleRefreshToken(refreshTokenResponse.getExpires_in());
                LOGI(TAG, "Succesfully refreshed token");
            } catch (Exception ex) {

                LOGE(TAG, "Failed refreshing token. Scheduling for one minute in the future", ex);
                scheduleRefreshToken(30);
            }
        }
    };

    /**
     * Sent with each refresh. It is set only in onStartCommand; a refresh response does not
     * replace it.
     */
    private String refreshToken;
    private GiBikeApiService giBikeApiService;
    private SharedPreferences sharedPreferences;

    private ScheduledFuture scheduledFuture;
    private Intent alarmIntent;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();
        giBikeApiService = GiBikeApplication.instance(this)
                .provideApplicationComponent().giBikeService();
        sharedPreferences = GiBikeApplication.instance(this)
                .provideApplicationComponent().sharedPreferences();
        alarmIntent = new Intent(this, AuthTokensService.class);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // START_STICKY lets the system recreate a killed service with a null intent, which takes
        // the preferences branch below.
        int result = Service.START_STICKY;
        LOGD(TAG, "Start Token Service", null);

        if (intent != null &&
                intent.getExtras() != null &&
                intent.getExtras().containsKey(EXTRA_TOKEN) &&
                intent.getExtras().containsKey(EXTRA_EXPIRE) &&
                intent.getExtras().containsKey(EXTRA_REFRESH_TOKEN)) {

            String token = intent.getExtras().getString(EXTRA_TOKEN);
            // Falls back to 3600 seconds if the extra is not stored as an int.
            int expire = intent.getIntExtra(EXTRA_EXPIRE, 3600);
            refreshToken = intent.getExtras().getString(EXTRA_REFRESH_TOKEN);

            scheduleRefreshToken(expire);
            updateToken(token);
        } else {
            refreshToken = sharedPreferences.getString(PREFERENCE_REFRESH, "");

            // The stored token's remaining lifetime is unknown, so this refreshes after one
            // second. An empty refresh token is scheduled too, but stopSelf normally leads to
            // onDestroy, whose shutdownNow drops that pending task.
            scheduleRefreshToken(1);

            if (TextUtils.isEmpty(refreshToken)) {
                LOGD(TAG, "Error Starting Token Service", null);
                stopSelf();
                result = super.onStartCommand(intent, flags, startId);
            }
        }

        return result;
    }

    /**
     * apply updates memory at once and writes to disk asynchronously.
     */
    private void updateToken(String access_token) {

        LOGD(TAG, "Update Token", null);

        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(PREFERENCE_LATEST_TOKEN, access_token);
        edit.putString(PREFERENCE_REFRESH, refreshToken);
        edit.apply();
    }

    @Override
    public void onDestroy() {
        LOGD(TAG, "Destroy Token Service", null);
        stopSchedule();
        super.onDestroy();
    }

    /**
     * Cancelling first keeps at most one refresh pending.
     */
    private void scheduleRefreshToken(int expires) {
        if (scheduledFuture != null) {
            scheduledFuture.cancel(true);
        }
        scheduledFuture = executorService.schedule(refreshTokenRunnable, expires, TimeUnit.SECONDS);
    }

    private void stopSchedule() {
        // After shutdownNow any later schedule call is rejected, so this instance cannot refresh
        // again.
        this.executorService.shutdownNow();
    }
}
