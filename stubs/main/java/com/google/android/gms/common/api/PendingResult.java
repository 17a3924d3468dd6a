// Stand-in for Google Play services' PendingResult: the answer of a call to a service,
// either waited for (await, blocking the calling thread) or delivered to a ResultCallback
// on the main looper. Each stand-in service supplies its own subclass.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public abstract class PendingResult<R extends Result> {

    /**
     * Blocks until the answer is there or the time is up; on time-out the answer carries a
     * failed Status.
     */
    public abstract R await(long time, TimeUnit units);

    /**
     * Returns at once; the callback gets the answer on the main looper.
     */
    public abstract void setResultCallback(ResultCallback<? super R> callback);
}
