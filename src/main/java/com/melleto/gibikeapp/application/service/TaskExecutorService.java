/*
 * Runs Serializable Task objects carried in start intents on one background thread, batching
 * starts that arrive close together. Each onStartCommand queues its intent, dropping any queued
 * intent with the same request id, and restarts a 500 ms delayed message. When that message fires,
 * ServiceHandler drains the whole queue and runs each task with the API and Google services. It
 * stops the service once nothing new has been queued. The queue is shared by the main thread and
 * the handler thread and is only touched while holding its own lock.
 */
package com.melleto.gibikeapp.application.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.melleto.gibikeapp.application.GiBikeApplication;
import com.melleto.gibikeapp.application.util.Lists;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.GoogleService;
import com.melleto.gibikeapp.model.tasks.Task;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class TaskExecutorService extends Service {

    private static final String TAG = Logger.makeLogTag(TaskExecutorService.class);

    /**
     * Batching window. For example, starts at 0, 200 and 400 ms each restart the timer, so the
     * batch runs at about 900 ms.
     */
    private static final int REQUEST_UPDATE_DELAY_MILLIS = 500;

    /**
     * Assigned on the main thread in onCreate and read from the handler thread, hence volatile.
     */
    private volatile Looper mServiceLooper;
    private volatile ServiceHandler mServiceHandler;

    /**
     * Pending intents, guarded by synchronizing on the list itself. onStartCommand writes it and
     * processPendingRequest drains it.
     */
    private final LinkedList<Intent> mScheduleRequest = Lists.newLinkedList();

    private GiBikeApiService giBikeApiService;
    private GoogleService googleService;


    @Override
    public void onCreate() {
        super.onCreate();

        giBikeApiService = GiBikeApplication.instance(this).provideApplicationComponent().giBikeService();
        googleService = GiBikeApplication.instance(this).provideApplicationComponent().googleService();

        // A dedicated thread with its own looper keeps task execution off the main thread.
        HandlerThread mThread = new HandlerThread(TaskExecutorService.class.getSimpleName(), 5);
        mThread.start();

        mServiceLooper = mThread.getLooper();
        mServiceHandler = new ServiceHandler(mServiceLooper, this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Logger.LOGD(TAG,"onStartCommand ID " + intent.getIntExtra(ServiceConstant.EXTRA_REQUEST_ID,-1),null);

        // Removing message 0 and sending it again restarts the delay, so the batch waits until
        // starts have paused for 500 ms.
        mServiceHandler.removeMessages(0);
        mServiceHandler.sendEmptyMessageDelayed(0, REQUEST_UPDATE_DELAY_MILLIS);

        int requestId = intent.getIntExtra(ServiceConstant.EXTRA_REQUEST_ID, 0);

        // Drops any queued intent with the same request id. For example, a queue holding ids 1010
        // and 7 that receives a new 1010 becomes 7 followed by the new 1010.
        synchronized (mScheduleRequest) {
            final Iterator<Intent> updatesIterator = mScheduleRequest.iterator();
            while (updatesIterator.hasNext()) {
                if (updatesIterator.next().getIntExtra(ServiceConstant.EXTRA_REQUEST_ID, 0) == requestId) {
                    updatesIterator.remove();
                }
            }
        }

        // add update into request queue
        synchronized (mScheduleRequest) {
            mScheduleRequest.add(intent);
        }

        // If the process is killed, the system restarts the service and delivers the intent again.
        return START_REDELIVER_INTENT;
    }

    private void processPendingRequest() {
        // copy all scheduled update into processing list
        final List<Intent> scheduleRequest = Lists.newArrayList();
        synchronized (mScheduleRequest) {
            scheduleRequest.addAll(mScheduleRequest);
            mScheduleRequest.clear();
        }

        for (Intent intent : scheduleRequest) {

            Task task = (Task) intent.getSerializableExtra(ServiceConstant.EXTRA_COMMAND);

            if (task != null) {
                Logger.LOGD(TAG, "starting task: " + task.getClass().getSimpleName(), null);
                // Tasks are called on the handler thread, one after another in queue order, with
                // the intent's extras, including tokens and receiver.
                task.execute(this, intent.getExtras(),giBikeApiService,googleService);
            } else {
                // An intent without a task is logged and discarded.
                Logger.LOGE(TAG, "task is null", new NullPointerException("task can't be null"));
            }
        }
    }



    @Override
    public void onDestroy() {
        if(mServiceHandler.isCleaned()) {
            mServiceHandler.recycle();
        }
        // Quitting ends the background thread's looper; any messages still pending are discarded.
        mServiceLooper.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Handler run in a background thread.
     */
    public static class ServiceHandler extends Handler {
        /**
         * A weak reference, so the handler does not by itself keep the service object reachable.
         */
        private final WeakReference<TaskExecutorService> mInstance;

        public ServiceHandler(Looper looper, TaskExecutorService instance) {
            super(looper);
            mInstance = new WeakReference<>(instance);
        }

        @Override
        public void handleMessage(Message msg) {
            // process pending requests
            mInstance.get().processPendingRequest();

            // if there is not remaining request, we stop the service
            int numRemaningRequest;
            // Requests queued while the batch ran keep the service alive, and another delayed pass
            // is scheduled for them.
            synchronized (mInstance.get().mScheduleRequest) {
                numRemaningRequest = mInstance.get().mScheduleRequest.size();
            }
            if (numRemaningRequest == 0) {
                mInstance.get().stopSelf();
            } else {
                // process next requests
                removeMessages(0);
                sendEmptyMessageDelayed(0, REQUEST_UPDATE_DELAY_MILLIS);
            }
        }

        /**
         * Clears the weak reference; after this, isCleaned returns true.
         */
        public void recycle() {
            mInstance.clear();
        }

        public boolean isCleaned() {
            return mInstance.get()==null;
        }
    }
}
