/*
 * Keeps the local content provider and shared preferences in step with the remote API for a
 * signed-in user, and records routing hints for the caller. checkRefreshToken turns the refresh
 * token carried in the params Bundle into an access token, and the other protected helpers take
 * that token as their argument. Those helpers fetch the profile, bike serials and pending
 * requests, register the device for push messages, and upload finished tracks that are not yet
 * synced. Results go back to the caller through the same Bundle: URIs of stored rows, the activity
 * class to start, a start-fragment key and a notification result flag. Track upload runs in a
 * fixed order: create the server track if it has no API id, send its points, then finish it and
 * mark the local row synced.
 */
package com.melleto.gibikeapp.model.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.GiBikeApplication;
import com.melleto.gibikeapp.application.service.AuthTokensService;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.UnitUtils;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.base.BaseDataSource;
import com.melleto.gibikeapp.model.data.city.CityPersistenceContract;
import com.melleto.gibikeapp.model.data.city.CityRepository;
import com.melleto.gibikeapp.model.data.country.CountryPersistenceContract;
import com.melleto.gibikeapp.model.data.country.CountryRepository;
import com.melleto.gibikeapp.model.data.notification.NotificationRepository;
import com.melleto.gibikeapp.model.data.trackpoint.TrackPointPersistenceContract.TrackPointEntry;
import com.melleto.gibikeapp.model.data.trackpoint.TrackPointRepository;
import com.melleto.gibikeapp.model.data.user.UserPersistenceContract;
import com.melleto.gibikeapp.model.data.user.UserRepository;
import com.melleto.gibikeapp.model.data.user.UserValues;
import com.melleto.gibikeapp.model.data.usertrack.UserTrackPersistenceContract.UserTrackEntry;
import com.melleto.gibikeapp.model.data.usertrack.UserTrackRepository;
import com.melleto.gibikeapp.model.entities.businessModels.location.City;
import com.melleto.gibikeapp.model.entities.businessModels.location.Country;
import com.melleto.gibikeapp.model.entities.businessModels.notifications.Notification;
import com.melleto.gibikeapp.model.entities.businessModels.serial.UserSerial;
import com.melleto.gibikeapp.model.entities.businessModels.track.TrackPoint;
import com.melleto.gibikeapp.model.entities.businessModels.track.UserTrack;
import com.melleto.gibikeapp.model.entities.businessModels.user.User;
import com.melleto.gibikeapp.model.entities.transactionEntities.FriendRequestResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.PendingRequestResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.RefreshTokenResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.ShareGiBikeRequestResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.ShareRouteRequestResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.UserSerialsResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.UserTrackResponse;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.request.FinishUserTrackRequest;
import com.melleto.gibikeapp.model.network.request.NotificationRegisterRequest;
import com.melleto.gibikeapp.model.network.request.RefreshToken;
import com.melleto.gibikeapp.model.network.request.StartUserTrackRequest;
import com.melleto.gibikeapp.model.network.request.TrackPointRequest;
import com.melleto.gibikeapp.view.activity.ActivationActivity;
import com.melleto.gibikeapp.view.activity.LoginActivity;
import com.melleto.gibikeapp.view.activity.MainActivity;
import com.melleto.gibikeapp.view.fragment.MySettingsFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

import retrofit.RetrofitError;

/**
 * Holds no instance fields, so every helper works only through its arguments, the params Bundle,
 * shared preferences and the content provider.
 */
public abstract class BaseSyncTask implements Task, TaskConstant.StartExtra {

    private static final String TAG = Logger.makeLogTag(BaseSyncTask.class);

    /**
     * Preference key for the stored push token; registerDevice treats any non-empty value here as
     * already registered, so clearing it makes the next call register again.
     */
    public static final String PREFERENCE_GCM_TOKEN = "com.melleto.gibikeapp.EXTRA_GCM_TOKEN";

    /**
     * Returns the server user, or null when the profile call throws. Any exception after the fetch
     * is logged and swallowed, so a non-null user can come back while params lacks the URI extras.
     */
    protected final User getUserProfile(final GiBikeApiService giBikeApiService,
                                  final String token,
                                  final Bundle params,
                                  final Context applicationContext,
                                  final UserRepository userRepository,
                                  final CountryRepository countryRepository,
                                  final CityRepository cityRepository){
        // Stays null unless the local update or insert path assigns it, and only a non-null value
        // lets the URI extras be written at the end.
        Uri dirUri =  null;
        User user =  null;
        try {
            user = giBikeApiService.userProfile(token);
            Logger.LOGD(TAG, "getting user profile: " + user.toString(), null);

            //update shared preferences
            final SharedPreferences sp = GiBikeApplication.instance(applicationContext)
                    .provideApplicationComponent()
                    .sharedPreferences();
            // With no preferences object on the server user, the stored unit, language and
            // nickname settings are left as they were.
            if (user.getPreferences() != null) {
                sp.edit()
                        .putString("com.melleto.gibikeapp.DISTANCE_UNIT", user.getPreferences().getDistanceUnit())
                        .putString("com.melleto.gibikeapp.LANGUAGE", user.getPreferences().getLanguage())
                        .putBoolean("com.melleto.gibikeapp.SHOW_NICKNAME", user.getPreferences().showNickname())
                        .apply();
                // An empty server unit was just written by the apply above; this second apply
                // overwrites it with a unit derived from the device's measurement system, and any
                // other system leaves the empty value in place.
                if (user.getPreferences().getDistanceUnit() == null || user.getPreferences().getDistanceUnit().isEmpty()) {
                    switch (UnitUtils.getDeviceUnitySystem()) {
                        case IMPERIAL:
                            sp.edit().putString("com.melleto.gibikeapp.DISTANCE_UNIT", MySettingsFragment.sPreferenceAcron.get("Miles")).apply();
                            break;
                        case METRIC:
                            sp.edit().putString("com.melleto.gibikeapp.DISTANCE_UNIT", MySettingsFragment.sPreferenceAcron.get("Kilometer")).apply();
                            break;
                        default:
                            break;
                    }

                }
            }
            // The last user id is recorded whether or not the server sent preferences.
            Utils.updateLastUserId(sp, user.getId());

            User localUser;
            // Looks the user up by server id and keeps the local copy in localUser for the
            // freshness check below.
            if ((localUser = userRepository.get(user.getId())) != null) {
                Logger.LOGD(TAG, "user already exists", null);
                // Only a strictly newer server copy replaces the local row: local 100 and server
                // 150 updates, while 150 and 150 keeps the local data.
                if (localUser.getUpdatedOn() < user.getUpdatedOn()) {
                    // The update is keyed by the local row id, not by the server id.
                    final long userRowId = localUser.getRowId();
                    userRepository.updateWithRowId(userRowId,UserValues.from(user),new BaseDataSource.UpdateDataCallback<UserSerial>() {
                        @Override
                        public void onDataUpdated(UserSerial serialUpdated) {}
                        @Override
                        public void onDataNotAvailable() {}
                    });
                }
                // The user URI is built from the id whether or not an update ran, so an existing
                // user always yields a URI here.
                dirUri = UserPersistenceContract.UserEntry.buildUriWithUserId(localUser.getId());
            } else {
                Logger.LOGD(TAG, "insert User", null);
                // On insert the URI comes from the repository; a null return leaves dirUri null
                // and leads to the error log at the end.
                dirUri = userRepository.insertAndReturnUri(user,new BaseDataSource.UpdateDataCallback<User>() {
                    @Override
                    public void onDataUpdated(User updatedUser) {}
                    @Override
                    public void onDataNotAvailable() {}
                });
            }


            Country country = user.getCountry();
            City city = user.getCity();
            Uri countryUri = null;
            Uri cityUri = null;
            // City handling sits inside the country branch, so a city that comes with a null
            // country is neither checked nor stored, and cityUri stays null.
            if (country != null) {
                // Existence is tested by querying the provider on the country's API id; any row
                // counts as already present, and only an empty result inserts.
                countryUri = CountryPersistenceContract.CountryEntry.buildUriWithCountryApiId(country.getId());
                final Cursor countryCursor = applicationContext
                        .getContentResolver()
                        .query(
                                countryUri,
                                null,
                                null,
                                null,
                                null
                        );
                if (countryCursor.getCount() > 0) {
                    Logger.LOGD(TAG, "country already exists", null);
                } else {
                    Logger.LOGD(TAG, "insert country", null);
                    countryRepository.insert(country,new BaseDataSource.UpdateDataCallback<Country>() {
                        @Override
                        public void onDataUpdated(Country updatedCountry) {}
                        @Override
                        public void onDataNotAvailable() {}
                    });
                }

                // Closed only after the insert decision, because getCount is read from this
                // cursor.
                countryCursor.close();

                if (city != null) {
                    // Same lookup-then-insert pattern as the country, keyed by the city's API id.
                    cityUri = CityPersistenceContract.CityEntry.buildUriWithCityApiId(city.getId());
                    final Cursor cityCursor = applicationContext
                            .getContentResolver()
                            .query(
                                    cityUri,
                                    null,
                                    null,
                                    null,
                                    null
                            );
                    if (cityCursor.getCount() > 0) {
                        Logger.LOGD(TAG, "city already exists", null);
                    } else {
                        Logger.LOGD(TAG, "insert city", null);
                        cityRepository.insert(city,new BaseDataSource.UpdateDataCallback<City>() {
                            @Override
                            public void onDataUpdated(City updatedCity) {}
                            @Override
                            public void onDataNotAvailable() {}
                        });
                    }

                    cityCursor.close();
                } else {
                    Logger.LOGD(TAG, "city is null", null);
                }
            }

            // The country and city URIs are published only alongside the user URI; without a user
            // URI, params gets none of them.
            if (dirUri != null) {
                    Logger.LOGD(TAG, "User profile ends Success", null);
                    params.putParcelable("com.melleto.gibike.EXTRA_USER_URI", dirUri);
                    if (countryUri != null) {
                        params.putParcelable("com.melleto.gibike.EXTRA_COUNTRY_URI", countryUri);
                    }
                    if (cityUri != null) {
                        params.putParcelable("com.melleto.gibike.EXTRA_CITY_URI", cityUri);
                    }
            } else {
                    Logger.LOGD(TAG, "User profile ends with Error", null);
            }

        } catch (RetrofitError e) {
            // Network failures land here before user is assigned, so the method returns null.
            Logger.LOGE(TAG, "getUserProfile", e);
        }catch (Exception e){
            // Catches any other failure, including ones during local storage after the fetch, so
            // the partly processed user is still returned.
            Logger.LOGE(TAG, "getUserProfile", e);
        }
        return user;
    }

    /**
     * Returns a fresh access token, or null after marking LoginActivity as the activity to start.
     * Example: an empty refresh token returns null with the login route; a failed refresh also
     * returns null with the login route; a successful refresh starts the token service and returns
     * the new token.
     */
    protected String checkRefreshToken(final Context applicationContext, final Bundle params, final GiBikeApiService giBikeApiService) {
        // get refresh token
        String refreshToken  = params.getString("com.melleto.gibikeapp.EXTRA_REFRESH_TOKEN","");
        RefreshTokenResponse refreshTokenResponse = null;
        String token = null;
        // TextUtils.isEmpty covers both a missing extra, which defaults to "", and an explicit
        // empty value.
        if (TextUtils.isEmpty(refreshToken)) {
            params.putSerializable("com.melleto.gibikeapp.EXTRA_START_ACTIVITY_CLASS", LoginActivity.class);
        } else {
            // get new token
            RefreshToken refreshTokenObj = new RefreshToken(refreshToken);

            try {
                refreshTokenResponse = giBikeApiService.refreshToken(refreshTokenObj);

            } catch (RetrofitError e) {
                // Only Retrofit errors are caught; the response then stays null and the caller is
                // sent to login below.
                Logger.LOGE(TAG, e.getMessage(), e);
            }
            if (refreshTokenResponse == null) {
                params.putSerializable("com.melleto.gibikeapp.EXTRA_START_ACTIVITY_CLASS", LoginActivity.class);
            } else {
                // The service gets the refresh token that was sent, together with the new access
                // token and its expiry from the response.
                startRefreshTokenService(applicationContext, refreshTokenResponse, refreshToken);
                token = refreshTokenResponse.getToken();
            }
        }
        return token;
    }

    /**
     * Passes the new access token, the refresh token and the expiry to AuthTokensService as intent
     * extras; the protected overload below forwards a whole Bundle instead.
     */
    private void startRefreshTokenService(Context applicationContext, RefreshTokenResponse refreshTokenResponse, String refreshToken) {
        final Intent intent = new Intent(applicationContext, AuthTokensService.class);

        intent.putExtra("com.santext.gibike.EXTRA_TOKEN",refreshTokenResponse.getToken());
        intent.putExtra("com.santext.gibike.EXTRA_REFRESH_TOKEN",refreshToken);
        intent.putExtra("com.santext.gibike.EXTRA_EXPIRE",refreshTokenResponse.getExpires_in());
        applicationContext.startService(intent);
    }

    /**
     * Reads every track row into memory first and closes the cursor before syncing, so no cursor
     * is held open across the network calls and provider updates made in syncTrack.
     */
    protected void checkSyncTracks(Context applicationContext, GiBikeApiService giBikeApiService, String token) {
        Logger.LOGI(TAG, "checkSyncTracks()");
        final Cursor userTrackCursor = applicationContext
                .getContentResolver()
                .query(
                        UserTrackEntry.CONTENT_URI,
                        null,
                        null,
                        null,
                        null
                );
        // A null cursor means nothing is synced on this run.
        if (userTrackCursor != null) {
            final List<UserTrack> trackList = new ArrayList<>();
            while (userTrackCursor.moveToNext()) {
                long id = userTrackCursor.getLong(userTrackCursor.getColumnIndex("_id"));
                UserTrack userTrack = new UserTrack();
                userTrack.setAverageSpeed(userTrackCursor.getDouble(userTrackCursor.getColumnIndex(UserTrackEntry.COLUMN_AVG_SPEED)));
                userTrack.setCreatedOn(userTrackCursor.getLong(userTrackCursor.getColumnIndex(UserTrackEntry.COLUMN_CREATION_DATE)));
                // Flags are stored as integers and only the value 1 counts as true, which matches
                // the Boolean values syncTrack writes back.
                userTrack.setIsFinished(userTrackCursor.getInt(userTrackCursor.getColumnIndex(UserTrackEntry.COLUMN_IS_FINISHED)) == 1);
                userTrack.setIsSynced(userTrackCursor.getInt(userTrackCursor.getColumnIndex(UserTrackEntry.COLUMN_IS_SYNCED)) == 1);
                userTrack.setMaxAltitude(userTrackCursor.getDouble(userTrackCursor.getColumnIndex(UserTrackEntry.COLUMN_MAX_ALTITUDE)));
                userTrack.setMaxSpeed(userTrackCursor.getDouble(userTrackCursor.getColumnIndex(UserTrackEntry.COLUMN_MAX_SPEED)));
                userTrack.setMinAltitude(userTrackCursor.getDouble(userTrackCursor.getColumnIndex(UserTrackEntry.COLUMN_MIN_ALTITUDE)));
                userTrack.setName(userTrackCursor.getString(userTrackCursor.getColumnIndex(UserTrackEntry.COLUMN_NAME)));
                userTrack.setId(id);
                userTrack.setApiId(userTrackCursor.getString(userTrackCursor.getColumnIndex(UserTrackEntry.COLUMN_USER_TRACK_API_ID)));
                userTrack.setTotalDistance(userTrackCursor.getDouble(userTrackCursor.getColumnIndex(UserTrackEntry.COLUMN_TOTAL_DISTANCE)));
                userTrack.setTotalTimeSeconds(userTrackCursor.getLong(userTrackCursor.getColumnIndex(UserTrackEntry.COLUMN_TOTAL_TIME)));
                Logger.LOGI(TAG, "TRACK " + id + " has SYNC VALUE: " + userTrackCursor.getInt(userTrackCursor.getColumnIndex(UserTrackEntry.COLUMN_IS_SYNCED)) + " and FINISHED VALUE: " + userTrackCursor.getInt(userTrackCursor.getColumnIndex(UserTrackEntry.COLUMN_IS_FINISHED)));
                trackList.add(userTrack);
            }
            userTrackCursor.close();
            for (UserTrack userTrack : trackList) {
                // Only tracks that are finished and not yet synced are uploaded; tracks still
                // being recorded and already synced tracks are skipped.
                if (!userTrack.isSynced() && userTrack.isFinished()) {
                    // Points are loaded only for tracks that will actually be synced.
                    userTrack.setPoints(getTrackPointsForTrack(applicationContext, userTrack));
                    syncTrack(userTrack, giBikeApiService, token, applicationContext);
                }
            }
        }
    }

    /**
     * Returns the track's points, looked up by local track id, in cursor order; the LinkedHashSet
     * keeps that order and drops points that compare equal. A null cursor makes it return null.
     */
    private LinkedHashSet<TrackPoint> getTrackPointsForTrack(Context applicationContext, UserTrack userTrack) {
        Logger.LOGI(TAG, "getTrackPointsForTrack() TrackID: " + userTrack.getId() + " TrackAPIId: " + userTrack.getApiId());
        final Cursor trackPointCursor = applicationContext
                .getContentResolver()
                .query(
                        TrackPointEntry.buildUriWithTrackId(userTrack.getId()),
                        null,
                        null,
                        null,
                        null
                );

        if (trackPointCursor != null) {
            LinkedHashSet<TrackPoint> trackPointList = new LinkedHashSet<>();
            while (trackPointCursor.moveToNext()) {
                // Each point is built with a reference to its parent track.
                TrackPoint trackPoint = new TrackPoint(userTrack);
                trackPoint.setId(trackPointCursor.getLong(trackPointCursor.getColumnIndex("_id")));
                trackPoint.setAltitude(trackPointCursor.getDouble(trackPointCursor.getColumnIndex(TrackPointEntry.COLUMN_ALTITUDE)));
                trackPoint.setCourse(trackPointCursor.getDouble(trackPointCursor.getColumnIndex(TrackPointEntry.COLUMN_COURSE)));
                trackPoint.setIsSynced(trackPointCursor.getInt(trackPointCursor.getColumnIndex(TrackPointEntry.COLUMN_IS_SYNCED)) == 1);
                trackPoint.setLat(trackPointCursor.getDouble(trackPointCursor.getColumnIndex(TrackPointEntry.COLUMN_LATITUDE)));
                trackPoint.setLon(trackPointCursor.getDouble(trackPointCursor.getColumnIndex(TrackPointEntry.COLUMN_LONGITUDE)));
                trackPoint.setSpeed(trackPointCursor.getDouble(trackPointCursor.getColumnIndex(TrackPointEntry.COLUMN_SPEED)));
                // The stored timestamp is divided by 1000 later, when syncTrackPoints builds the
                // request.
                trackPoint.setTimestamp(trackPointCursor.getDouble(trackPointCursor.getColumnIndex(TrackPointEntry.COLUMN_TIMESTAMP)));

                // The Location carries only latitude and longitude, with an empty provider name;
                // altitude, speed and course stay in the TrackPoint fields.
                Location loc = new Location("");
                loc.setLongitude(trackPoint.getLon());
                loc.setLatitude(trackPoint.getLat());

                trackPoint.setLocation(loc);

                trackPointList.add(trackPoint);
            }

            trackPointCursor.close();

            return trackPointList;
        }

        return null;
    }

    /**
     * Runs three steps in order: create the server track when there is no API id, upload the
     * points if any are unsynced, then finish the track and rewrite the local row. A failure in
     * the first step is logged and the method goes on to the later steps.
     */
    private void syncTrack(UserTrack userTrack, GiBikeApiService giBikeApiService, String token, Context applicationContext) {
        final UserTrackRepository userTrackRepository = ((GiBikeApplication) applicationContext.getApplicationContext())
                .provideApplicationComponent()
                .userTrackRepository();
        final TrackPointRepository trackPointRepository = ((GiBikeApplication) applicationContext.getApplicationContext())
                .provideApplicationComponent()
                .trackPointRepository();


        Logger.LOGI(TAG, "syncTrack() TrackID: " + userTrack.getId() + " TrackAPIId: " + userTrack.getApiId());
        // A null or empty API id both mean the track was never created on the server.
        if ((userTrack.getApiId() == null || userTrack.getApiId().isEmpty())) {
            try {
                // The start request is built from a StartUserTrack with no fields set here.
                StartUserTrackRequest.StartUserTrack userTrackCreate =
                        new StartUserTrackRequest.StartUserTrack();
                final StartUserTrackRequest startUserTrackRequest =
                        new StartUserTrackRequest(userTrackCreate);

                UserTrackResponse userTrackResponse = giBikeApiService.startUserTrack(token, startUserTrackRequest);
                userTrack.setApiId(userTrackResponse.id);
                // The track stays unsynced after creation; only a successful finish below marks it
                // synced.
                userTrack.setIsSynced(false);
                Logger.LOGI(TAG, "created track!");
                ContentValues values = new ContentValues();
                values.put(UserTrackEntry.COLUMN_CREATION_DATE, userTrack.getCreatedOn());
                values.put(UserTrackEntry.COLUMN_NAME, userTrack.getName());
                values.put(UserTrackEntry.COLUMN_TRACK_DESCRIPTION, userTrack.getDescription());
                // A null API id is stored as "", which the check above still reads as not created,
                // so creation is tried again on the next run.
                values.put(UserTrackEntry.COLUMN_USER_TRACK_API_ID, userTrack.getApiId() == null ? "" : userTrack.getApiId());

                // Rows are addressed by the local id as a string, and only the creation date,
                // name, description and API id columns are written.
                userTrackRepository.update(String.valueOf(userTrack.getId()),values,new BaseDataSource.UpdateDataCallback<UserTrack>() {
                    @Override
                    public void onDataUpdated(UserTrack data) { }

                    @Override
                    public void onDataNotAvailable() { }
                });

            } catch (RetrofitError e) {
                Logger.LOGE(TAG, "failed creating track", e);

                userTrack.setIsSynced(false);
            }
        }
        // This list only decides whether an upload happens; syncTrackPoints itself sends every
        // point the track holds.
        ArrayList<TrackPoint> pendingTrackPoints = new ArrayList<>();
        for (TrackPoint trackPoint : userTrack.getPoints()) {
            if (!trackPoint.isSynced()) {
                pendingTrackPoints.add(trackPoint);
            }
        }
        if (pendingTrackPoints.size() > 0) {
            syncTrackPoints(applicationContext, userTrack, token, giBikeApiService, trackPointRepository);
        }
        try {
            // An empty token skips finishing, so the local row stays unsynced and the track is
            // picked up again by the next checkSyncTracks run.
            if (!token.isEmpty()) {
                final FinishUserTrackRequest finishUserTrackRequest = userTrack.summary();
                giBikeApiService.finishUserTrack(token, userTrack.getApiId(), finishUserTrackRequest);
                // Both flags are set only after finishUserTrack returns without throwing.
                userTrack.setIsSynced(true);
                userTrack.setIsFinished(true);
                Logger.LOGI(TAG, "finished track with API");
                ContentValues values = new ContentValues();
                values.put(UserTrackEntry.COLUMN_AVG_SPEED, userTrack.getAverageSpeed());
                values.put(UserTrackEntry.COLUMN_CREATION_DATE, userTrack.getCreatedOn());
                // The Boolean flags are written as 1 or 0, matching the getInt == 1 reads in
                // checkSyncTracks.
                values.put(UserTrackEntry.COLUMN_IS_FINISHED, userTrack.isFinished());
                values.put(UserTrackEntry.COLUMN_IS_SYNCED, userTrack.isSynced());
                values.put(UserTrackEntry.COLUMN_MAX_ALTITUDE, userTrack.getMaxAltitude());
                values.put(UserTrackEntry.COLUMN_MAX_SPEED, userTrack.getMaxSpeed());
                values.put(UserTrackEntry.COLUMN_MIN_ALTITUDE, userTrack.getMinAltitude());
                values.put(UserTrackEntry.COLUMN_NAME, userTrack.getName());
                values.put(UserTrackEntry.COLUMN_TOTAL_DISTANCE, userTrack.getTotalDistance());
                values.put(UserTrackEntry.COLUMN_TOTAL_TIME, userTrack.getTotalTimeSeconds());
                userTrackRepository.update(String.valueOf(userTrack.getId()), values, new BaseDataSource.UpdateDataCallback<UserTrack>() {
                    @Override
                    public void onDataUpdated(UserTrack userTrack) {
                    }

                    @Override
                    public void onDataNotAvailable() {
                    }
                });
                Logger.LOGI(TAG, "UserTrack finished Locally");

            }
        } catch (Exception e) {
            // Any failure while finishing leaves the local row unsynced, so the track is retried
            // on a later run.
            Logger.LOGE(TAG, "failed finishing track", e);
            userTrack.setIsSynced(false);
        }

    }

    /**
     * Sends all of the track's points in a single request, in set iteration order. The set is
     * copied to a list so it can be indexed, and the array is sized to the point count.
     */
    private void syncTrackPoints(Context applicationContext, UserTrack userTrack, String token, GiBikeApiService giBikeApiService, TrackPointRepository trackPointRepository) {
        Logger.LOGI(TAG, "syncTrackPoints() TrackID: " + userTrack.getId() + " TrackAPIId: " + userTrack.getApiId());
        TrackPointRequest.TrackPoint[] trackPointPojos = new TrackPointRequest.TrackPoint[userTrack.getPoints().size()];
        ArrayList<TrackPoint> trackPointsArray = new ArrayList<>();
        trackPointsArray.addAll(userTrack.getPoints());
        for (int i = 0; i < userTrack.getPoints().size(); i++) {
            TrackPoint trackPoint = trackPointsArray.get(i);
            TrackPointRequest.TrackPoint trackPointPojo = new TrackPointRequest.TrackPoint(String.valueOf(trackPoint.getLon()),
                    String.valueOf(trackPoint.getLat()),
                    String.format(Locale.US, "%.2f", trackPoint.getAltitude()),
                    String.valueOf(trackPoint.getHorizontalAccuracy()),
                    String.format(Locale.US, "%.2f", trackPoint.getSpeed()),
                    String.valueOf(trackPoint.getCourse()),
                    trackPoint.getTimestamp() / 1000d
            );
            trackPointPojos[i] = trackPointPojo;
        }

        final TrackPointRequest trackPointRequest = new TrackPointRequest(trackPointPojos);
        try {
            giBikeApiService.sendTrackPoints(token, userTrack.getApiId(), trackPointRequest);
            Logger.LOGI(TAG, "Track points sent to server: " + userTrack.getPoints().toString());
            // After one successful upload, every point is marked synced with a separate provider
            // update each; on a Retrofit error none are marked, so the points are sent again next
            // time.
            for (TrackPoint trackPoint : userTrack.getPoints()) {
                ContentValues values = new ContentValues();
                values.put(TrackPointEntry.COLUMN_IS_SYNCED, 1);

                trackPointRepository.update(String.valueOf(trackPoint.getId()), values, new BaseDataSource.UpdateDataCallback<TrackPoint>() {
                    @Override
                    public void onDataUpdated(TrackPoint trackPoint) {

                    }

                    @Override
                    public void onDataNotAvailable() {

                    }
                });
            }
        } catch (RetrofitError e) {
            Logger.LOGE(TAG, "Error sending point", e);
        }
    }

    /**
     * Counts serials whose activation date is 0 as pending. A positive total routes to
     * MainActivity, and adds the start-fragment extra when any serial is pending; a total of 0
     * routes to ActivationActivity, and a negative total sets nothing. Example: total 2 with one
     * serial at activation date 0 gives MainActivity plus the fragment extra. Returns false only
     * on a Retrofit error.
     */
    protected final boolean checkGibikes(final Bundle params, GiBikeApiService giBikeApiService,
                                   final Context applicationContext, String token) {
        UserSerialsResponse userSerialsResponse = null;
        try {
            int pendingGibikes = 0;
            userSerialsResponse = giBikeApiService.userSerials(token);
            for (UserSerial serial : userSerialsResponse.getUser_serials()) {
                if (serial.getSerial().activationDate == 0) {
                    pendingGibikes++;
                }
            }
            // Routing uses the reported total, while the pending count comes from the returned
            // list.
            if (userSerialsResponse.getTotal() > 0) {
                params.putSerializable("com.melleto.gibikeapp.EXTRA_START_ACTIVITY_CLASS", MainActivity.class);
                if (pendingGibikes > 0) {
                    params.putString("EXTRA_START_FRAGMENT", "EXTRA_START_FRAGMENT_SOCIAL_PROFILE_MY_GIBIKES");
                }
            } else if (userSerialsResponse.getTotal() == 0) {
                params.putSerializable("com.melleto.gibikeapp.EXTRA_START_ACTIVITY_CLASS", ActivationActivity.class);
            }
        } catch (RetrofitError e) {
            Logger.LOGE(TAG, e.getMessage(), e);
            return false;
        }

        return true;
    }



    /**
     * Copies every extra in b onto the intent, so the caller must supply the keys
     * AuthTokensService reads.
     */
    protected final void startRefreshTokenService(final Context applicationContext, final Bundle b) {
        final Intent intent = new Intent(applicationContext, AuthTokensService.class);
        intent.putExtras(b);
        applicationContext.startService(intent);
    }


    /**
     * Returns true at once, with no network call, when a push token is already stored. Otherwise
     * it fetches an Instance ID token, registers it with the API, and saves it only after that
     * call succeeds. A token fetch IOException or a Retrofit error leaves ret false and nothing
     * saved, so the next call tries again.
     */
    protected final boolean registerDevice(final String token, final Bundle params,
                                     final Context applicationContext,
                                     final GiBikeApiService giBikeApiService) {
        boolean ret = false;
        // The sender id passed to getToken is read from the google_oauth_client_id string
        // resource.
        final String gcmProjectNumber = applicationContext.
                getString(R.string.google_oauth_client_id);
        final SharedPreferences sp = GiBikeApplication.instance(applicationContext)
                .provideApplicationComponent()
                .sharedPreferences();
        String savedGCMToken = sp.getString(PREFERENCE_GCM_TOKEN, "");
        if (!TextUtils.isEmpty(savedGCMToken)) {
            Logger.LOGI(TAG, "Device already registered");
            ret = true;
        } else {
            InstanceID instanceID = InstanceID.getInstance(applicationContext);
            try {
                // InstanceID.getToken is a blocking call that can throw IOException, which is
                // handled below.
                final String mGcmToken = instanceID.getToken(gcmProjectNumber, "GCM", null);

                final NotificationRegisterRequest.Device device = new NotificationRegisterRequest.Device(mGcmToken, "gcm");
                final NotificationRegisterRequest registerRequest = new NotificationRegisterRequest(device);
                giBikeApiService.registerDevice(token, registerRequest);

                // Written only after registerDevice returns, so the stored token always marks a
                // completed registration.
                sp.edit().putString(PREFERENCE_GCM_TOKEN, mGcmToken).apply();

                ret = true;

            } catch (IOException e) {
                Logger.LOGE(TAG, "Get Token", e);

            } catch (RetrofitError e) {
                Logger.LOGE(TAG, "register device", e);

            }
        }
        return ret;
    }

    /**
     * Fetches all pending friend, bike and route requests and stores them as notifications.
     *
     * @return true if successfully fetched.
     */
    protected final boolean syncNotifications(final User profile,
                                              final GiBikeApiService giBikeApiService, final String token,
                                              final Context applicationContext,
                                              final Bundle params) {
        boolean ret = false;
        try {
            // Only a successful request can make this return true, since addNotifications itself
            // always returns true.
            final PendingRequestResponse response = giBikeApiService.allPendingRequests(token);
            ret = addNotifications(applicationContext, response, profile, params);
        } catch (RetrofitError e) {
            Logger.LOGE(TAG, "Pending Request", e);
        }
        return ret;
    }

    /**
     * Stores one notification per pending request made by someone other than the current user.
     * Friend and route requests show the sender. Bike requests of type "shared" show the sender
     * and those of type "borrow" show the recipient; any other sharing type is ignored. Sets the
     * result flag when params is given and always returns true.
     */
    private boolean addNotifications(final Context applicationContext,
                                     final PendingRequestResponse response, final User profile,
                                     final Bundle params) {
        for (FriendRequestResponse entry : response.requests.friend) {
            if (!entry.getUserFrom().id.equals(profile.getId())) {
                saveNotification("FRIEND_REQUEST", entry.getId(),
                        entry.getUserFrom().id, entry.getUserFrom().fullName, entry.createdOn, entry.getUserFrom().avatar,applicationContext);
            }
        }
        for (ShareGiBikeRequestResponse.ShareGiBikeRequest entry : response.requests.bike) {
            if (entry.sharingType.equals("shared") && !entry.userFrom.id.equals(profile.getId())) {
                saveNotification("BIKE_SHARE", entry.id,
                        entry.userFrom.id, entry.userFrom.fullName, entry.createdOn, entry.userFrom.avatar,applicationContext);
            } else if (entry.sharingType.equals("borrow") && !entry.userTo.id.equals(profile.getId())) {
                saveNotification("BIKE_BORROW", entry.id,
                        entry.userTo.id, entry.userTo.fullName, entry.createdOn, entry.userTo.avatar,applicationContext);
            }
        }
        for (ShareRouteRequestResponse.ShareRouteRequest entry : response.requests.route) {
            if (!entry.userFrom.id.equals(profile.getId())) {
                saveNotification("SHARE_ROUTE", entry.id,
                        entry.userFrom.id, entry.userFrom.fullName, entry.createdOn, entry.userFrom.avatar,applicationContext);
            }
        }
        // With a null params, notifications are still stored but no result flag is reported.
        if (params != null) {
            params.putString("SYNC_NOTIFICATIONS_TASK_RESULT_OK", "SYNC_NOTIFICATIONS_TASK_RESULT_OK");
        }

        return true;
    }


    /**
     * Builds an unread notification whose id is the request id and inserts it, returning the URI
     * from the repository.
     */
    private Uri saveNotification(String requestType, String requestId, String userId,
                                 String userName, long createdOn, String userProfile,Context applicationContext) {


        // The repository is fetched from the application component on every call, so
        // applicationContext.getApplicationContext() must be a GiBikeApplication.
        final NotificationRepository notificationRepository = ((GiBikeApplication) applicationContext.getApplicationContext())
                .provideApplicationComponent()
                .notificationRepository();

        final Notification notification = new Notification();
        notification.setUserName(userName);
        notification.setUserId(userId);
        notification.setStatus("unread");
        notification.setCreatedOn(createdOn);
        notification.setId(requestId);
        notification.setRequestType(requestType);
        notification.setUserProfile(userProfile);

        return notificationRepository.insert(notification);
    }

}
