/*
 * Checks that connectivity coming back makes the app refresh its access token. After sign-in it
 * waits for the first token in shared preferences and confirms no refresh call was made yet. It
 * then broadcasts CONNECTIVITY_ACTION with a connected Wi-Fi NetworkInfo. A different token and a
 * POST to /api/v1/refresh_token show the receiver acted.
 */
package com.melleto.gibikeapp.application.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.melleto.gibikeapp.JobSteps;
import com.melleto.gibikeapp.application.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.Servers;
import stubs.backend.BackendServer;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class NetworkStateReceiverTest {

    @Test
    public void connectivityBackRefreshesTheAccessToken() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        AppHost host = JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1");
        SharedPreferences prefs = PreferenceUtil.getSharedPreferences(host.current());
        // awaitNewToken waits for a stored token that differs from the value given; "" here
        // accepts the first one saved after sign-in.
        String first = AuthTokensServiceTest.awaitNewToken(host, prefs, "");
        assertFalse(first.isEmpty());
        assertFalse(backend.received().contains("POST /api/v1/refresh_token"));

        Intent connected = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The extra describes an available, CONNECTED Wi-Fi network, so the broadcast reads as
        // connectivity regained rather than lost.
        connected.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        host.current().getApplicationContext().sendBroadcast(connected);
        host.settle();
        assertNotEquals(first, AuthTokensServiceTest.awaitNewToken(host, prefs, first));
        assertTrue(backend.received().contains("POST /api/v1/refresh_token"));
    }
}
