package com.melleto.gibikeapp.view.activity;

import static org.junit.Assert.assertTrue;

import com.melleto.gibikeapp.JobSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Servers;
import stubs.backend.BackendServer;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void freshInstallStartsOnTheLoginScreen() throws Exception {
        Servers.start();
        AppHost host = AppHost.launch();
        assertTrue(host.describe(), host.current() instanceof LoginActivity);
    }

    @Test
    public void signedInUserWithoutBikesIsAskedToActivateOne() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        AppHost host = JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1");
        assertTrue(host.describe(), host.current() instanceof ActivationActivity);
    }
}
