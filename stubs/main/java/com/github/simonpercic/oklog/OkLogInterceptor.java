// Stand-in for OkLog (com.github.simonpercic:oklog) for OkHttp 2: OkLogInterceptor.
// An OkHttp 2 interceptor that logs one line for each request (method and URL) and one for each
// response (code, message, URL and time taken), or the failure, through android.util.Log.
package com.github.simonpercic.oklog;

import android.util.Log;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

public class OkLogInterceptor implements Interceptor {

    private static final String TAG = "OkLog";

    private OkLogInterceptor() {
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(TAG, "--> " + request.method() + " " + request.urlString());
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Log.d(TAG, "<-- FAILED " + request.urlString() + ": " + e.getMessage());
            throw e;
        }
        long tookMs = (System.nanoTime() - start) / 1000000L;
        Log.d(TAG, "<-- " + response.code() + " " + response.message() + " "
                + response.request().urlString() + " (" + tookMs + "ms)");
        return response;
    }

    public static class Builder {

        private Builder() {
        }

        public OkLogInterceptor build() {
            return new OkLogInterceptor();
        }
    }
}
