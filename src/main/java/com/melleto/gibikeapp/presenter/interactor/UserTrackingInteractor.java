/*
 * Records a ride as a track, from location fixes to a local database and a remote API. The
 * constructor subscribes to LocationService. Each fix passes through distance, time, speed and
 * accuracy filters, and while the state is RUNNING it is stored as a TrackPoint in the local
 * repository and queued for upload. startSavingTrack and stopSavingTrack post work to a
 * main-thread handler. Starting creates the track remotely when online, then inserts it locally
 * and schedules a sync check every 15 s that uploads the queue in one batch. Stopping cancels that
 * check and runs a final flush, after which the track summary is sent to the API and the local row
 * is marked finished.
 */
package com.melleto.gibikeapp.presenter.interactor;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.melleto.gibikeapp.application.util.Lists;
import com.melleto.gibikeapp.application.util.LocationService;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.NetworkUtils;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.base.BaseDataSource;
import com.melleto.gibikeapp.model.data.trackpoint.TrackPointPersistenceContract;
import com.melleto.gibikeapp.model.data.trackpoint.TrackPointRepository;
import com.melleto.gibikeapp.model.data.usertrack.UserTrackPersistenceContract;
import com.melleto.gibikeapp.model.data.usertrack.UserTrackRepository;
import com.melleto.gibikeapp.model.entities.businessModels.track.TrackPoint;
import com.melleto.gibikeapp.model.entities.businessModels.track.UserTrack;
import com.melleto.gibikeapp.model.entities.transactionEntities.TrackPointResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.UserTrackResponse;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.request.FinishUserTrackRequest;
import com.melleto.gibikeapp.model.network.request.StartUserTrackRequest;
import com.melleto.gibikeapp.model.network.request.TrackPointRequest;

import java.util.LinkedHashSet;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import rx.Observer;

/**
 * Every method below reads and writes the same fields (currentState, userTrack, the pending queue,
 * finishedTrack), so the singleton scope makes all callers share one recording session.
 */
@Singleton
public class UserTrackingInteractor {

    private static final String TAG = Logger.makeLogTag(UserTrackingInteractor.class);
    /**
     * Delay in milliseconds both before the first sync check after a start and between later
     * periodic checks.
     */
    private final int TIME_CHECK_TRACKPOINTS_SYNC_MILLIS = 15000 ;
    private final Context context ;
    private final GiBikeApiService giBikeApiService ;
    private final SharedPreferences preferences ;
    private final UserTrackRepository userTrackRepository ;
    private final TrackPointRepository trackPointRepository ;
    private LocationService locationService ;
    /**
     * Handler on the main looper: the start, stop and periodic sync runnables run one at a time on
     * the main thread, in the order they were posted.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Starts as STOPPED; onLocationChanged stores points only while RUNNING, and finishUserTrack
     * does nothing unless RUNNING.
     */
    private STATES currentState = STATES.STOPPED ;
    /**
     * Replaced by a new object on each start; its local row id and API id are filled in during
     * initialization.
     */
    private UserTrack userTrack ;
    /**
     * Last accepted fix. The filters compare each new fix against it, and while it is null (the
     * very first fix) every check is skipped.
     */
    private Location lastKnowLocation ;
    private UserTrackingListener listener ;
    /**
     * Insertion order is kept, so points are uploaded in the order they were recorded; a point
     * equal to one already queued is not added twice.
     */
    private final LinkedHashSet<TrackPoint> pointsPendingToSync = new LinkedHashSet<>();
    //Used to send all remaining points plus to finish track
    private boolean finishedTrack = false ;
    /**
     * Forwards every emitted location to onLocationChanged.
     */
    private Observer<Location> locationObserver;

    /**
     * The subscription is made here rather than on start, so fixes arrive and update
     * lastKnowLocation even while STOPPED.
     */
    @Inject
    public UserTrackingInteractor(Context context
            , LocationService locationService
            , GiBikeApiService giBikeApiService
            , SharedPreferences preferences
            , TrackPointRepository trackPointRepository,
                                  UserTrackRepository userTrackRepository){
        this.context = context ;
        this.giBikeApiService = giBikeApiService ;
        this.preferences = preferences ;
        this.locationService = locationService ;
        this.userTrackRepository = userTrackRepository ;
        this.trackPointRepository = trackPointRepository ;
        locationObserver = new rx.Observer<Location>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Location location) {
                onLocationChanged(location);
            }
        };
        locationService.subscribeLocationService(locationObserver);
        HandlerThread handlerThread = new HandlerThread(TAG + " - Thread");
        handlerThread.start();
    }

    public enum STATES{
        RUNNING,
        STOPPED
    }

    /**
     * onUpdateSpeed is fired from onLocationChanged for any non-zero speed; onTrackFinished is
     * fired from finishUserTrack with the summarised track.
     */
    public interface UserTrackingListener{
        void onUpdateSpeed(double speed);
        void onTrackFinished(UserTrack userTrack);
    }

    public void setListener(UserTrackingListener listener) {
        this.listener = listener;
    }

    /**
     * Posting instead of calling directly keeps start and stop on the main thread and in the order
     * they were requested.
     */
    public void startSavingTrack(){
        Logger.LOGI(TAG,"startSavingTrack()");
        handler.post(initializeUserTrackRunnable);
    }

    public void stopSavingTrack(){
        Logger.LOGI(TAG,"stopSavingTrack()");
        handler.post(stopUserTrackRunnable);
    }

    private final Runnable initializeUserTrackRunnable = new Runnable() {
        @Override
        public void run() {
            initializeUserTrack();
        }
    };

    private final Runnable stopUserTrackRunnable = new Runnable() {
        @Override
        public void run() {
            finishUserTrack();
        }
    };

    /**
     * Periodic sync check: autoRetry true makes syncTrackPoints reschedule this same runnable.
     */
    private final Runnable syncPointsRunnable = new Runnable() {
        @Override
        public void run() {
            syncTrackPoints(true) ;
        }
    };

    private void initializeUserTrack(){
        Logger.LOGI(TAG,"initializeUserTrack()");
        // A second start while recording keeps the current track instead of replacing it.
        if(currentState == STATES.RUNNING){
            Logger.LOGI(TAG,"already in running state");
        } else {
            userTrack = new UserTrack();
            userTrack.setIsSynced(false);
            userTrack.setIsFinished(false);
            userTrack.setCreatedOn(System.currentTimeMillis());

            // Offline, the track is only created locally and its API id stays null.
            if(!Utils.isOnline(context)){
                initializeUserTrackLocally();
            } else {
                // An empty string is used when no token is stored.
                final String token = preferences.getString("com.santext.gibike.LATEST_TOKEN","");
                final StartUserTrackRequest request = new StartUserTrackRequest(new StartUserTrackRequest.StartUserTrack());
                // The API call blocks, so it runs on a new thread. The finally block makes the
                // local insert and the sync schedule happen whether the remote create succeeded or
                // threw.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            UserTrackResponse response = giBikeApiService.startUserTrack(token, request);
                            // This is the only place the API id is set; after a failed call it
                            // stays null, and point uploads for this track are skipped.
                            userTrack.setApiId(response.id);
                            userTrack.setIsSynced(false);
                            Logger.LOGI(TAG, "created track!");
                        } catch (RetrofitError error) {
                            Logger.LOGE(TAG, "failed creating track", error);
                            userTrack.setIsSynced(false);
                        } finally {
                            currentState = STATES.RUNNING;
                            // Also schedules the periodic points sync
                            initializeUserTrackLocally();
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * Sets RUNNING and schedules the first sync check, then inserts a copy of the track. The local
     * id is taken from the last segment of the returned URI, e.g. a URI ending in /42 gives id 42.
     */
    private void initializeUserTrackLocally(){
        currentState = STATES.RUNNING;
        handler.postDelayed(syncPointsRunnable, TIME_CHECK_TRACKPOINTS_SYNC_MILLIS);
        UserTrack ut = new UserTrack();
        ut.setCreatedOn(userTrack.getCreatedOn());
        ut.setName(userTrack.getName());
        ut.setDescription(userTrack.getDescription());
        // A null API id is stored as an empty string in the local row.
        if(userTrack.getApiId() != null){
            ut.setApiId(userTrack.getApiId());
        } else {
            ut.setApiId("");
        }
        Uri newTrack = userTrackRepository.insert(ut);
        long id = ContentUris.parseId(newTrack);
        userTrack.setId(id);
        Logger.LOGI(TAG, "UserTrack initialized locally with ID=" + newTrack.toString());
        Logger.LOGI(TAG, "API_ID is " + userTrack.getApiId() + " for this track");
    }

    /**
     * Speed is reported to the listener before any filtering, so even rejected fixes update the
     * displayed speed. For example, with the previous fix at elapsed time 0 ms, a fix 50 m away at
     * 3000 ms passes the 20 m check but fails the 5 s check and is dropped.
     */
    private void onLocationChanged(Location location) {
        Logger.LOGI(TAG,"onLocationChanged() " + location.toString());
        double localSpeed = location.getSpeed();
        if(listener != null && localSpeed != 0.0) {
            listener.onUpdateSpeed(localSpeed) ;
        }
        //Check that we have a previous location stored.
        if(lastKnowLocation != null){
            // distanceBetween writes the distance in metres into results[0].
            float [] results = new float[3] ;
            Location.distanceBetween(lastKnowLocation.getLatitude(),
                    lastKnowLocation.getLongitude(),
                    location.getLatitude(),
                    location.getLongitude(),results);
            double distance = results[0] ;
            // Ignore if distance is less than 20 meters from last position.
            if(distance < 20) {
                Logger.LOGI(TAG,"Ignoring location because its less than 20 meters. Distance: " + distance);
                return ;
            }
            // Ignore if way is less than 5 seconds from last position.
            long locationTime =  location.getElapsedRealtimeNanos() / 1000000;
            long lastKnowLocationTime =  lastKnowLocation.getElapsedRealtimeNanos() / 1000000;
            long timeDifference = locationTime - lastKnowLocationTime;
            if(Math.abs((timeDifference)) < 5000) {
                Logger.LOGI(TAG,"Ignoring location because its less than 5 seconds from the last one.");
                Logger.LOGI(TAG,"Time difference: " + (locationTime - lastKnowLocationTime));
                return ;
            }
            //Ignore if speed is negative
            if(location.getSpeed() < 0) {
                Logger.LOGI(TAG,"Ignoring location because the speed has a negative value.");
                Logger.LOGI(TAG,"Speed: " + location.getSpeed());
                return ;
            }
           //Ignore if accuracy is out of range (0 to 32)
            if(location.getAccuracy() < 0 || location.getAccuracy() > 32) {
                Logger.LOGI(TAG,"Ignoring location the accuracy ir out of the range [0-32].");
                Logger.LOGI(TAG,"Accuracy: " + location.getAccuracy());
                return ;
            }
        }
        // Updated even when not RUNNING, so the first point after a start is filtered against a
        // fix taken while stopped.
        lastKnowLocation = new Location(location);
        if(currentState == STATES.RUNNING) {
            TrackPoint trackPoint = new TrackPoint(userTrack);
            trackPoint.setAltitude(lastKnowLocation.getAltitude());
            trackPoint.setCourse(lastKnowLocation.getBearing());
            trackPoint.setIsSynced(false);
            trackPoint.setLat(lastKnowLocation.getLatitude());
            trackPoint.setLon(lastKnowLocation.getLongitude());
            trackPoint.setSpeed(localSpeed);
            // Wall-clock time in milliseconds; syncTrackPoints divides it by 1000 for the API.
            trackPoint.setTimestamp(lastKnowLocation.getTime());
            trackPoint.setLocation(location);
            addTrackPoint(trackPoint);
        } else {
            Logger.LOGI(TAG,"Not adding point because state is not RUNNING !");
        }
    }

    /**
     * This method inserts a track point into the local database and to the Pending Queue.
     * @param trackPoint the point to store
     */
    private void addTrackPoint(TrackPoint trackPoint) {
        // The row is inserted first so the point carries its local id, which
        // markLocalPointsAsSynced later uses to update the row.
        Uri insertedTrackUri = trackPointRepository.insert(trackPoint);
        long trackId = ContentUris.parseId(insertedTrackUri);
        trackPoint.setId(trackId);
        pointsPendingToSync.add(trackPoint) ;
        userTrack.addTrack(trackPoint) ;
        Logger.LOGI(TAG,String.format("addTrackPoint() = %s into User Track=%s",trackPoint.toString(),userTrack.toString()));
    }

    /**
     * Cancels the periodic check, then runs the final flush with autoRetry false. That flush may
     * finish the track right away or from an upload callback later. The listener is then handed
     * the summarised track, and the state becomes STOPPED.
     */
    private void finishUserTrack(){
        Logger.LOGI(TAG, "finishUserTrack()");
        if (currentState != STATES.RUNNING) { //Nothing to stop
            Logger.LOGI(TAG, "State is not RUNNING. Nothing to stop.");
            return;
        } else if (userTrack == null) {
            Logger.LOGI(TAG, "userTrack is null, nothing to insert");
        } else {
            // Removing the pending check first keeps a periodic sync from running after the final
            // flush has started.
            handler.removeCallbacks(syncPointsRunnable);
            syncTrackPoints(false);
            if (listener != null && currentState == STATES.RUNNING) {
                userTrack.summary();
                listener.onTrackFinished(userTrack);
            }
            currentState = STATES.STOPPED ;
        }
    }

    /**
     * Writes the computed statistics into the local track row with the finished flag set to 1.
     * Each caller calls userTrack.summary() right before this.
     */
    private void finishUserTrackLocally(){
        ContentValues contentValues = new ContentValues();
        contentValues.put(UserTrackPersistenceContract.UserTrackEntry.COLUMN_AVG_SPEED, userTrack.getAverageSpeed());
        contentValues.put(UserTrackPersistenceContract.UserTrackEntry.COLUMN_CREATION_DATE, userTrack.getCreatedOn());
        contentValues.put(UserTrackPersistenceContract.UserTrackEntry.COLUMN_IS_FINISHED, 1);
        contentValues.put(UserTrackPersistenceContract.UserTrackEntry.COLUMN_IS_SYNCED, userTrack.isSynced());
        contentValues.put(UserTrackPersistenceContract.UserTrackEntry.COLUMN_MAX_ALTITUDE, userTrack.getMaxAltitude());
        contentValues.put(UserTrackPersistenceContract.UserTrackEntry.COLUMN_MAX_SPEED, userTrack.getMaxSpeed());
        contentValues.put(UserTrackPersistenceContract.UserTrackEntry.COLUMN_MIN_ALTITUDE, userTrack.getMinAltitude());
        contentValues.put(UserTrackPersistenceContract.UserTrackEntry.COLUMN_NAME, userTrack.getName());
        contentValues.put(UserTrackPersistenceContract.UserTrackEntry.COLUMN_TOTAL_DISTANCE, userTrack.getTotalDistance());
        contentValues.put(UserTrackPersistenceContract.UserTrackEntry.COLUMN_TOTAL_TIME, userTrack.getTotalTimeSeconds());
        // The row is addressed by the local id that initializeUserTrackLocally parsed from the
        // insert URI.
        userTrackRepository.update(String.valueOf(userTrack.getId()), contentValues, new BaseDataSource.UpdateDataCallback<UserTrack>() {
            @Override
            public void onDataUpdated(UserTrack data) {
                Logger.LOGI(TAG, "UserTrack finished Locally");
            }

            @Override
            public void onDataNotAvailable() {
            }
        });
    }

    /**
     * The summary request is built on the calling thread, and the blocking API call runs on a new
     * thread. With an empty token the call is skipped, yet the finally block still finishes the
     * track locally with its synced flag unchanged.
     */
    private void finishTrackWithAPI() {
        final FinishUserTrackRequest finishUserTrackRequest = userTrack.summary();
        final String token = preferences.getString("com.santext.gibike.LATEST_TOKEN","");
        new Thread(){
            @Override
            public void run() {
                try {
                    if (!token.isEmpty()) {
                        // The state is set before the call, so points arriving during the request
                        // are no longer stored.
                        currentState = STATES.STOPPED;
                        giBikeApiService.finishUserTrack(token, userTrack.getApiId(), finishUserTrackRequest);
                        userTrack.setIsFinished(true);
                        userTrack.setIsSynced(true);
                        Logger.LOGI(TAG, "Finished track with API");
                    }
                } catch(Exception e){
                    Logger.LOGE(TAG, "Failed finishing track with API", e);
                    userTrack.setIsSynced(false);
                } finally {
                    finishUserTrackLocally();
                }
            }
        }.start();
    }

    /**
     * autoRetry true is the periodic check and false is the final flush from finishUserTrack.
     * finishedTrack records which one ran so the asynchronous upload callback can tell.
     */
    private void syncTrackPoints(boolean autoRetry){
        finishedTrack = !autoRetry;
        Logger.LOGI(TAG,"syncTrackPoints() - Queue size = " + pointsPendingToSync.size());
        // Reached with an empty queue when STOPPED or on the final flush (finishUserTrack calls it
        // while still RUNNING); the track goes straight to the API finish.
        if(pointsPendingToSync.size() == 0 && (currentState == STATES.STOPPED || finishedTrack)){
            // No further periodic check is needed once the track is being finished.
            handler.removeCallbacks(syncPointsRunnable);
            Logger.LOGI(TAG,"No points to sync and state is STOPPED. Skip this step.");
            finishTrackWithAPI();
        } else {
            // The next check is scheduled before any upload is attempted, so a skipped or failed
            // periodic sync is retried 15 s later.
            if(autoRetry){
                Logger.LOGI(TAG,"autoRetry is true, setting next check in " + TIME_CHECK_TRACKPOINTS_SYNC_MILLIS + " millis.");
                handler.postDelayed(syncPointsRunnable,TIME_CHECK_TRACKPOINTS_SYNC_MILLIS);
            }
            //If autoRetry ignore if points are less than 20
            if( (autoRetry && pointsPendingToSync.size() < 20) || pointsPendingToSync.size() == 0){
                Logger.LOGI(TAG,"points are still not enough to auto-sync");
            } else if(!NetworkUtils.isConnected(context) || userTrack.getApiId() == null || userTrack.getApiId().isEmpty()){
                Logger.LOGI(TAG,"Cannot send points because no network or API ID for track is missing.");
                if(finishedTrack){
                    pointsPendingToSync.clear();
                    userTrack.summary();
                    finishUserTrackLocally();
                }
            }else {
                List<TrackPointRequest.TrackPoint> trackPoints = Lists.newArrayList();
                // Uploading a snapshot means points added while the request is in flight remain
                // queued after removeAll in the callback.
                final LinkedHashSet<TrackPoint> sentPoints = new LinkedHashSet<>(pointsPendingToSync);
                for (TrackPoint trackPoint : sentPoints) {
                    TrackPointRequest.TrackPoint point = new TrackPointRequest.TrackPoint(
                            String.valueOf(trackPoint.getLon()),
                            String.valueOf(trackPoint.getLat()),
                            String.valueOf(trackPoint.getAltitude()),
                            String.valueOf(trackPoint.getHorizontalAccuracy()),
                            String.valueOf(trackPoint.getSpeed()),
                            String.valueOf(trackPoint.getCourse()),
                            trackPoint.getTimestamp() / 1000.0);
                    trackPoints.add(point);
                }
                TrackPointRequest.TrackPoint[] trackPointsArray = new TrackPointRequest.TrackPoint[trackPoints.size()];
                trackPoints.toArray(trackPointsArray);
                TrackPointRequest trackPointsRequest = new TrackPointRequest(trackPointsArray);
                String token = preferences.getString("com.santext.gibike.LATEST_TOKEN","");
                // Asynchronous; the callback runs later. On a periodic failure nothing changes, so
                // the queue is retried at the next check.
                giBikeApiService.sendTrackPoints(token,
                        userTrack.getApiId(),
                        trackPointsRequest,
                        new Callback<TrackPointResponse>() {
                            @Override
                            public void success(TrackPointResponse trackPointResponse, Response response) {
                                //Mark track points as synced in the local DB if successful.
                                markLocalPointsAsSynced(sentPoints);
                                // Only the points actually sent are removed, matching the snapshot
                                // above.
                                pointsPendingToSync.removeAll(sentPoints);
                                // On the final flush the finish request follows the upload, so the
                                // API receives the points before the track is closed.
                                if(finishedTrack) {
                                    finishTrackWithAPI();
                                }
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // A failed final upload drops the queue and finishes the track
                                // only locally.
                                if(finishedTrack) {
                                    pointsPendingToSync.clear();
                                    userTrack.summary();
                                    finishUserTrackLocally();
                                }
                            }
                        }
                );
                Logger.LOGI(TAG, "Track points sent to API: " + trackPoints.toString());
            }
        }
    }

    /**
     * Sets the synced flag to 1 on each point's local row with one update per point, ignoring the
     * update callbacks' results.
     */
    private void markLocalPointsAsSynced(LinkedHashSet<TrackPoint> pointsToMark) {
        Logger.LOGI(TAG,"markLocalPointsAsSynced() - Queue size: " + pointsToMark.size());
        for(TrackPoint trackPoint : pointsToMark){
            ContentValues contentValues = new ContentValues();
            contentValues.put(TrackPointPersistenceContract.TrackPointEntry.COLUMN_IS_SYNCED,1);
            trackPointRepository.update(String.valueOf(trackPoint.getId()), contentValues, new BaseDataSource.UpdateDataCallback<TrackPoint>() {
                @Override
                public void onDataUpdated(TrackPoint data) {

                }

                @Override
                public void onDataNotAvailable() {

                }
            });
        }
    }
}
