package com.melleto.gibikeapp.view.fragment;

import static org.junit.Assert.assertTrue;

import com.melleto.gibikeapp.JobSteps;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Servers;
import stubs.backend.BackendServer;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class RouteJobsTest {

    @Test
    public void smoke() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.addBike("ana@example.com", "SN100001");
        AppHost host = JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1");
        System.out.println(host.describe());
        assertTrue(host.describe(), host.current() instanceof MainActivity);
        host.current().findViewById(R.id.routes).performClick();
        host.settle();
        System.out.println(host.describe());
    }
}
