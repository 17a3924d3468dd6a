// Part of the stand-in for Google Play services' location API: a PendingResult whose answer
// is known at once (the platform's LocationManager answers synchronously). await returns it;
// a ResultCallback gets it on the main looper, as the real service delivers.
package com.google.android.gms.location;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

import java.util.concurrent.TimeUnit;

/**
 * Usable any number of times here; a Play services result can be consumed only once.
 */
final class ImmediateResult<R extends Result> extends PendingResult<R> {

    private final R result;

    ImmediateResult(R result) {
        this.result = result;
    }

    @Override
    public R await(long time, TimeUnit units) {
        return result;
    }

    @Override
    public void setResultCallback(final ResultCallback<? super R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
