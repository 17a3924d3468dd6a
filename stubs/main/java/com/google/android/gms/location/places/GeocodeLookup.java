// Part of the stand-in for Google Play services' places API: a PendingResult answered by the
// maps web geocode endpoint, GET <base>/maps/api/geocode/json?<param>=<value>, where <base> is
// the system property gibike.google.endpoint (default https://maps.googleapis.com). The lookup
// runs on a worker thread: await waits for it up to the given time (then answers TIMEOUT), a
// ResultCallback gets the answer on the main looper. Each caller turns the geocode results
// into its own kind of answer.
package com.google.android.gms.location.places;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Each call to await or setResultCallback runs its own lookup, so using both sends two requests; a
 * Play services PendingResult runs its call once and gives its result once.
 */
abstract class GeocodeLookup<R extends Result> extends PendingResult<R> {

    /**
     * One entry of the geocode answer's results.
     */
    static final class Hit {
        final String placeId;
        final String address;
        final LatLng location;
        final LatLngBounds viewport;

        Hit(String placeId, String address, LatLng location, LatLngBounds viewport) {
            this.placeId = placeId;
            this.address = address;
            this.location = location;
            this.viewport = viewport;
        }
    }

    private final String param;
    private final String value;

    GeocodeLookup(String param, String value) {
        this.param = param;
        this.value = value;
    }

    /**
     * Makes the answer from the lookup's status and hits (empty unless the status is SUCCESS).
     */
    abstract R toResult(Status status, List<Hit> hits);

    @Override
    public R await(long time, TimeUnit units) {
        FutureTask<R> task = new FutureTask<>(new Callable<R>() {
            @Override
            public R call() {
                return lookup();
            }
        });
        startWorker(task);
        try {
            return task.get(time, units);
        } catch (TimeoutException e) {
            task.cancel(true);
            return toResult(new Status(Status.TIMEOUT, "No geocode answer in time", null),
                    Collections.<Hit>emptyList());
        } catch (InterruptedException e) {
            task.cancel(true);
            Thread.currentThread().interrupt();
            // Interruption answers INTERNAL_ERROR here; Play services answers with its INTERRUPTED
            // status.
            return toResult(new Status(Status.INTERNAL_ERROR, "Interrupted", null),
                    Collections.<Hit>emptyList());
        } catch (ExecutionException e) {
            return toResult(new Status(Status.INTERNAL_ERROR, String.valueOf(e.getCause()), null),
                    Collections.<Hit>emptyList());
        }
    }

    @Override
    public void setResultCallback(final ResultCallback<? super R> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        startWorker(new Runnable() {
            @Override
            public void run() {
                final R result = lookup();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    private static void startWorker(Runnable work) {
        Thread worker = new Thread(work, "places-geocode");
        worker.setDaemon(true);
        worker.start();
    }

    private R lookup() {
        List<Hit> hits = new ArrayList<>();
        Status status;
        try {
            JSONObject answer = new JSONObject(get());
            String geocodeStatus = answer.optString("status");
            if ("OK".equals(geocodeStatus) || "ZERO_RESULTS".equals(geocodeStatus)) {
                JSONArray results = answer.optJSONArray("results");
                for (int i = 0; results != null && i < results.length(); i++) {
                    hits.add(toHit(results.getJSONObject(i)));
                }
                status = new Status(Status.SUCCESS);
            } else {
                status = new Status(Status.ERROR,
                        geocodeStatus + " " + answer.optString("error_message"), null);
            }
        } catch (IOException e) {
            hits.clear();
            status = new Status(Status.NETWORK_ERROR, e.toString(), null);
        } catch (JSONException e) {
            hits.clear();
            status = new Status(Status.INTERNAL_ERROR, e.toString(), null);
        }
        return toResult(status, hits);
    }

    private String get() throws IOException {
        String base = System.getProperty("gibike.google.endpoint", "https://maps.googleapis.com");
        URL url = new URL(base + "/maps/api/geocode/json?" + param + "=" + URLEncoder.encode(value, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    private static Hit toHit(JSONObject result) throws JSONException {
        JSONObject geometry = result.getJSONObject("geometry");
        LatLng location = toLatLng(geometry.getJSONObject("location"));
        LatLngBounds viewport = null;
        JSONObject box = geometry.optJSONObject("viewport");
        if (box != null) {
            viewport = new LatLngBounds(toLatLng(box.getJSONObject("southwest")),
                    toLatLng(box.getJSONObject("northeast")));
        }
        return new Hit(result.getString("place_id"), result.getString("formatted_address"), location, viewport);
    }

    private static LatLng toLatLng(JSONObject point) throws JSONException {
        return new LatLng(point.getDouble("lat"), point.getDouble("lng"));
    }
}
