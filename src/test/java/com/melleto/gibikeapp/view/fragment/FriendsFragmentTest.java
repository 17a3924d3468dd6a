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
public class FriendsFragmentTest {

    @Test
    public void explore() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.addUser("bo@example.com", "secret2", "Bo", "Lind");
        backend.addUser("cy@example.com", "secret3", "Cy", "Moss");
        backend.addFriends("ana@example.com", "cy@example.com");
        backend.addBike("ana@example.com", "SN100001");
        AppHost host = JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1");
        System.out.println("XX1 " + host.describe());
        host.current().findViewById(R.id.social).performClick();
        host.settle();
        System.out.println("XX2 " + host.describe());
    }
}
