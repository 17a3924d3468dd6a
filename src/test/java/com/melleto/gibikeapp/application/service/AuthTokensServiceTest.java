/*
 * A Robolectric test that AuthTokensService renews the access token without user action. The stub
 * backend issues tokens that last four seconds. After sign-in, the test polls the preference
 * holding the latest token until a first token appears, then until it changes, and finally checks
 * that the backend saw a refresh_token request.
 */
package com.melleto.gibikeapp.application.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import com.melleto.gibikeapp.JobSteps;
import com.melleto.gibikeapp.application.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Servers;
import stubs.backend.BackendServer;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class AuthTokensServiceTest {

    /**
     * The service times its refresh on a java.util.concurrent scheduler, i.e. on wall time, which
     * the host's clock does not move: the backend issues short-lived tokens and the test waits.
     */
    static String awaitNewToken(AppHost host, SharedPreferences prefs, String old) throws InterruptedException {
        // Polls up to 40 times at 250 ms intervals, about 10 s of wall time, which is more than
        // twice the 4 s token lifetime.
        for (int i = 0; i < 40; i++) {
            String token = prefs.getString(AuthTokensService.PREFERENCE_LATEST_TOKEN, "");
            if (!token.isEmpty() && !token.equals(old)) {
                return token;
            }
            Thread.sleep(250);
            // Settling between polls runs whatever work the host has queued, so results delivered
            // to the main thread are applied.
            host.settle();
        }
        // On timeout the old value is returned, so the caller's assertNotEquals fails instead of
        // this helper throwing.
        return old;
    }

    @Test
    public void theAccessTokenIsRefreshedWhenItExpires() throws Exception {
        BackendServer backend = Servers.start();
        backend.setTokenLifetimeSeconds(4);
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        AppHost host = JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1");
        SharedPreferences prefs = PreferenceUtil.getSharedPreferences(host.current());
        // Passing an empty string accepts any non-empty token, so this waits for the first token
        // stored after sign-in.
        String first = awaitNewToken(host, prefs, "");
        assertFalse(first.isEmpty());
        assertNotEquals(first, awaitNewToken(host, prefs, first));
        assertTrue(backend.received().contains("POST /api/v1/refresh_token"));
        // Ends the four-second refresh chain, which would otherwise run on into later tests.
        host.current().stopService(new Intent(host.current(), AuthTokensService.class));
        host.settle();
    }
}
