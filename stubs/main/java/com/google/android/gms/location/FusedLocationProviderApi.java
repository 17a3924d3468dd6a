// Stand-in for Google Play services' FusedLocationProviderApi: hands location requests on to
// the platform's LocationManager, so the device (or Robolectric's location shadow) gives the
// fixes. A high-accuracy request listens to the GPS provider, any other to the network
// provider, each falling back to the other when it is off. Fixes arrive on the main looper;
// numUpdates and expirationDuration end the request as asked.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public final class FusedLocationProviderApi {

    private final Map<LocationListener, Registration> registrations = new HashMap<>();

    FusedLocationProviderApi() {
    }

    /**
     * A listener asked for again replaces its earlier request.
     */
    @SuppressWarnings({"MissingPermission"})
    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        LocationListener listener) {
        removeLocationUpdates(client, listener);
        // The client's connection is not checked; Play services throws IllegalStateException when
        // the client is not connected.
        LocationManager manager =
                (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Registration registration = new Registration(manager, request, listener);
        synchronized (registrations) {
            registrations.put(listener, registration);
        }
        registration.start(chooseProvider(manager, request.priority));
        return new ImmediateResult<>(new Status(Status.SUCCESS));
    }

    public PendingResult<Status> removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        Registration registration;
        synchronized (registrations) {
            registration = registrations.remove(listener);
        }
        if (registration != null) {
            registration.stop();
        }
        return new ImmediateResult<>(new Status(Status.SUCCESS));
    }

    private static String chooseProvider(LocationManager manager, int priority) {
        String first = priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        String second = LocationManager.GPS_PROVIDER.equals(first)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        if (manager.getAllProviders().contains(first) && manager.isProviderEnabled(first)) {
            return first;
        }
        if (manager.getAllProviders().contains(second) && manager.isProviderEnabled(second)) {
            return second;
        }
        // Both off: listen to the first anyway; fixes come once it is turned on.
        return first;
    }

    /**
     * One listener's request to the LocationManager.
     */
    private final class Registration implements android.location.LocationListener, Runnable {

        private final LocationManager manager;
        private final LocationRequest request;
        private final LocationListener listener;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private int delivered;

        Registration(LocationManager manager, LocationRequest request, LocationListener listener) {
            this.manager = manager;
            this.request = request;
            this.listener = listener;
        }

        @SuppressWarnings({"MissingPermission"})
        void start(String provider) {
            // The platform is asked for the fastest interval when one is set, so fixes may come
            // that often; Play services aims at interval and treats the fastest as a floor.
            long minTime = request.fastestInterval >= 0 ? request.fastestInterval : request.interval;
            // Fixes arrive on the main looper whatever thread asked; Play services uses the
            // calling thread's looper.
            manager.requestLocationUpdates(provider, minTime, 0f, this, Looper.getMainLooper());
            if (request.expirationDuration != Long.MAX_VALUE) {
                handler.postDelayed(this, request.expirationDuration);
            }
        }

        void stop() {
            handler.removeCallbacks(this);
            manager.removeUpdates(this);
        }

        /**
         * Ends this request, unless the listener has since asked again.
         */
        private void end() {
            synchronized (registrations) {
                if (registrations.get(listener) != this) {
                    return;
                }
                registrations.remove(listener);
            }
            stop();
        }

        /**
         * The request has expired.
         */
        @Override
        public void run() {
            end();
        }

        @Override
        public void onLocationChanged(Location location) {
            delivered++;
            if (delivered >= request.numUpdates) {
                end();
            }
            listener.onLocationChanged(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    }
}
