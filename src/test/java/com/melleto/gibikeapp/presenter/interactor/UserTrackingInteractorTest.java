/*
 * Robolectric end-to-end tests of ride tracking. Each test starts a stub backend holding a user
 * and a bike and signs in on the Route tab. It then simulates Bluetooth connect and disconnect
 * broadcasts and GPS fixes while advancing the host's clock, and finally inspects the track the
 * backend received. lat and lng place evenly spaced fixes from RouteSteps' starting point to the
 * destination. network switches connectivity through the shadowed ConnectivityManager, and bike
 * sends the local broadcast that reports the link state. One test switches the default locale,
 * which restoreTheLocale puts back after every test.
 */
package com.melleto.gibikeapp.presenter.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.Location;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.model.data.trackpoint.TrackPointPersistenceContract.TrackPointEntry;
import com.melleto.gibikeapp.view.fragment.RouteSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import stubs.Servers;
import stubs.backend.BackendServer;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class UserTrackingInteractorTest {

    /**
     * Destination of the ride; fix 5 from lat and lng lands on it.
     */
    private static final double TO_LAT = 40.41378, TO_LNG = -3.69215;

    /**
     * Read when the instance is created. JUnit 4 creates one instance per test, so this is the
     * locale from before that test changed it.
     */
    private final Locale phone = Locale.getDefault();

    @After
    public void restoreTheLocale() {
        Locale.setDefault(phone);
    }

    @Test
    public void rideToTheDestinationIsRecordedAsAFinishedTrack() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.addBike("ana@example.com", "SN100001");
        AppHost host = RouteSteps.onRouteTab("ana@example.com", "secret1");
        RouteSteps.pickAddress(host, R.id.to, "Prado", 1);
        host.current().findViewById(R.id.ride_route).performClick();
        host.settle();
        // Before riding, the screen shows the planned route distance as "0.6ml".
        assertTrue(host.describe(), host.describe().contains("0.6ml"));

        bike(BluetoothInteractor.ConnectionState.CONNECTED);
        host.settle();
        // Five fixes 6 s apart, each reporting speed 6, walk a straight line to the destination.
        for (int i = 1; i <= 5; i++) {
            host.advance(Duration.ofSeconds(6));
            RouteSteps.fix(lat(i), lng(i), 6);
            host.settle();
            if (i == 2) {
                // GPS jitter while waiting at a light: a fix 5 m from the last one adds no point.
                host.advance(Duration.ofSeconds(6));
                RouteSteps.fix(lat(i) + 0.00005, lng(i), 6);
                host.settle();
            }
        }
        // Arrived: the remaining distance is back to zero.
        assertTrue(host.describe(), host.describe().contains("  0.0ml\n  Distance"));
        bike(BluetoothInteractor.ConnectionState.DISCONNECTED);
        host.settle();

        List<JsonObject> tracks = backend.tracksOf("ana@example.com");
        // One finished track is expected, with 5 points; the jitter fix adds none.
        assertEquals(1, tracks.size());
        JsonObject track = tracks.get(0);
        assertTrue(track.get("is_finished").getAsBoolean());
        assertEquals(5, track.getAsJsonArray("points").size());
        assertEquals(6.0, track.get("max_speed").getAsDouble(), 1e-9);
        float[] ridden = new float[1];
        Location.distanceBetween(lat(1), lng(1), TO_LAT, TO_LNG, ridden);
        // The expected total is the straight line from fix 1, the first recorded point, to the
        // destination, within 1 m, not a distance measured from the starting point.
        assertEquals(ridden[0], track.get("total_distance").getAsDouble(), 1);
        // Finishing the ride leaves a fragment tagged "last_track" on screen.
        assertNotNull(((FragmentActivity) host.current()).getSupportFragmentManager().findFragmentByTag("last_track"));
    }

    @Test
    public void rideRecordedOfflineReachesTheBackendWhenTheNetworkReturns() throws Exception {
        Locale.setDefault(Locale.GERMANY); // a German phone writes decimals with a comma
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.addBike("ana@example.com", "SN100001");
        AppHost host = RouteSteps.onRouteTab("ana@example.com", "secret1");
        // The network goes down before the bike connects, so nothing can be uploaded during the
        // ride.
        network(false);
        bike(BluetoothInteractor.ConnectionState.CONNECTED);
        host.settle();
        for (int i = 1; i <= 3; i++) {
            host.advance(Duration.ofSeconds(6));
            RouteSteps.fix(lat(i), lng(i), 5);
            host.settle();
        }
        bike(BluetoothInteractor.ConnectionState.DISCONNECTED);
        host.settle();
        assertEquals(0, backend.tracksOf("ana@example.com").size());

        // Regaining the network broadcasts CONNECTIVITY_ACTION; the test expects the pending track
        // to be uploaded after that.
        network(true);
        host.settle();

        List<JsonObject> tracks = backend.tracksOf("ana@example.com");
        assertEquals(1, tracks.size());
        assertTrue(tracks.get(0).get("is_finished").getAsBoolean());
        assertEquals(3, tracks.get(0).getAsJsonArray("points").size());
        // All three fixes report speed 5, so the average is 5.
        assertEquals(5.0, tracks.get(0).get("average_speed").getAsDouble(), 1e-9);
        JsonObject point = tracks.get(0).getAsJsonArray("points").get(0).getAsJsonObject();
        // Under the German locale the value must still be "5.00" with a dot, so point values are
        // not formatted with the default locale's separator.
        assertEquals("5.00", point.get("speed").getAsString());
        assertEquals("0.00", point.get("height").getAsString());
        // The phone marks the points it sent as synced.
        Cursor unsent = RuntimeEnvironment.getApplication().getContentResolver().query(
                TrackPointEntry.CONTENT_URI, null, TrackPointEntry.COLUMN_IS_SYNCED + " = 0", null, null);
        assertEquals(0, unsent.getCount());
        unsent.close();
    }

    @Test
    public void rideWithoutMovingStillFinishesItsTrack() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.addBike("ana@example.com", "SN100001");
        AppHost host = RouteSteps.onRouteTab("ana@example.com", "secret1");
        bike(BluetoothInteractor.ConnectionState.CONNECTED);
        host.advance(Duration.ofSeconds(6));
        // A single fix 0.00005 degrees of longitude from the start, at speed 0: the test expects
        // it to add no point, yet the track must still be uploaded as finished.
        RouteSteps.fix(RouteSteps.HERE_LAT, RouteSteps.HERE_LNG + 0.00005, 0);
        host.settle();
        bike(BluetoothInteractor.ConnectionState.DISCONNECTED);
        host.settle();

        List<JsonObject> tracks = backend.tracksOf("ana@example.com");
        assertEquals(1, tracks.size());
        assertEquals(0, tracks.get(0).getAsJsonArray("points").size());
        assertTrue(tracks.get(0).get("is_finished").getAsBoolean());
    }

    /** Fix i of 5 on the straight way from Sol to the Prado. */
    private static double lat(int i) {
        // i runs from 1 to 5. Each step covers a fifth of the way, so i = 5 reaches the
        // destination.
        return RouteSteps.HERE_LAT + (TO_LAT - RouteSteps.HERE_LAT) * i / 5;
    }

    private static double lng(int i) {
        return RouteSteps.HERE_LNG + (TO_LNG - RouteSteps.HERE_LNG) * i / 5;
    }

    /** The phone loses or regains its network; on regaining it the system announces the change. */
    private static void network(boolean connected) {
        Context app = RuntimeEnvironment.getApplication();
        // The detailed and coarse states are set together so both read connected or both read
        // disconnected.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(connected ? info : null);
        // Only regaining is broadcast; losing the network just changes what the
        // ConnectivityManager reports.
        if (connected) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                    .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info));
        }
    }

    /** The bike service reports the Bluetooth link, as when the bike connects and when the rider leaves it. */
    private static void bike(BluetoothInteractor.ConnectionState state) {
        // The action and extra names must match what the app's receiver reads, or the broadcast is
        // ignored.
        Intent intent = new Intent("GIBIKE_BLE_SERVICE_RESULT_ACTION")
                .putExtra("RESULT_METHOD", "RESULT_METHOD_CONNECTION_STATE_CHANGE")
                .putExtra("EXTRA_NEW_CONNECTION_STATE", state);
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent);
    }
}
