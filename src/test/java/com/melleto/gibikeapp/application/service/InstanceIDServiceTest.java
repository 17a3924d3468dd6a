/*
 * Checks that a rotated push token reaches the backend. After sign-in the stored instance-id
 * preferences are cleared and InstanceIDService is started, as the platform does on a token
 * refresh. The token InstanceID now returns must be new and appended to the user's device list,
 * exactly one entry longer than before.
 */
package com.melleto.gibikeapp.application.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.iid.InstanceID;
import com.melleto.gibikeapp.JobSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.Servers;
import stubs.backend.BackendServer;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class InstanceIDServiceTest {

    @Test
    public void aRefreshedPushTokenIsRegisteredWithTheBackend() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.addBike("ana@example.com", "SN100001");
        AppHost host = JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1");
        Application app = RuntimeEnvironment.getApplication();
        List<String> before = backend.devicesOf("ana@example.com");

        // Google Play services rotates the install's token (the stand-in keeps it in this file)
        // and starts the app's token listener.
        app.getSharedPreferences("gms_instance_id", Context.MODE_PRIVATE).edit().clear().commit();
        app.startService(new Intent("com.google.android.gms.iid.InstanceID").setClass(app, InstanceIDService.class));
        host.settle();

        // With the stored value cleared, getToken yields the newly generated token, which must be
        // the last device registered.
        String token = InstanceID.getInstance(app).getToken("any", "GCM");
        assertFalse(before.contains(token));
        List<String> after = backend.devicesOf("ana@example.com");
        assertEquals(after.toString(), before.size() + 1, after.size());
        assertEquals(token, after.get(after.size() - 1));
    }
}
