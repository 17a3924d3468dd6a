package com.melleto.gibikeapp.view.activity;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Servers;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void freshInstallStartsOnTheLoginScreen() throws Exception {
        Servers.start();
        AppHost host = AppHost.launch();
        assertTrue(host.describe(), host.current() instanceof LoginActivity);
    }
}
