/*
 * Base for interactors that get results back through a ResultReceiver and turn each result code
 * into a call to one of the abstract handlers. The receiver is built in the constructor on a
 * Handler bound to the main looper, so the handlers run on the main thread. A caller passes
 * getResultReceiver() to the sender, which reports results with a code and a Bundle.
 */
package com.melleto.gibikeapp.presenter.interactor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

public abstract class BaseServiceInteractor{
    /**
     * Senders must use one of these four codes; any other code makes onReceiveResult throw
     * UnsupportedOperationException.
     */
    public static final int SUCCESS = 1;
    public static final int CANCELLED = 2;
    public static final int PROGRESS = 3;
    public static final int ERROR = 4;

    protected final ResultReceiver mResultReceiver;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());

    public BaseServiceInteractor() {
        mResultReceiver = new ServiceReceiver(mHandler);
    }

    public ResultReceiver getResultReceiver() {
        return mResultReceiver;
    }

    protected abstract void onSuccess(Bundle data);
    protected abstract void onProgress();
    protected abstract void onError(Bundle data);
    protected abstract void onCancelled(Bundle data);

    /**
     * Dispatches service results to the matching callback on the main thread.
     */
    protected class ServiceReceiver extends ResultReceiver {

        public ServiceReceiver(Handler handler) {
            super(handler);
        }

        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            switch (resultCode){
                case SUCCESS:
                    onSuccess(resultData);
                    break;

                case CANCELLED:
                    onCancelled(resultData);
                    break;

                // The bundle is dropped here, since onProgress takes no data.
                case PROGRESS:
                    onProgress();
                    break;

                case ERROR:
                    onError(resultData);
                    break;

                default:
                    throw new UnsupportedOperationException("Unknown result code");
            }
        }
    }
}
