/*
 * Checks that the second page of Social's pager lists a bike the backend holds for the user. The
 * bike is registered through a separate REST session rather than through this app, so the list has
 * to come from the backend.
 */
package com.melleto.gibikeapp.view.fragment;

import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.melleto.gibikeapp.JobSteps;
import com.melleto.gibikeapp.OtherUser;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Servers;
import stubs.backend.BackendServer;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MyGibikesFragmentTest {

    @Test
    public void myGiBikesListsTheBikesTheBackendHoldsForTheUser() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        // Ana registered her bike on another phone.
        OtherUser.signIn(backend, "ana@example.com", "secret1").call("POST", "/users/me/serials",
                "{\"serials\":[{\"serial\":\"SN100002\",\"type\":\"owned\"}]}");
        AppHost host = JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1");
        // The owned serial is enough for sign-in to reach MainActivity, even without addBike.
        assertTrue(host.describe(), host.current() instanceof MainActivity);
        host.current().findViewById(R.id.social).performClick();
        host.settle();
        ((ViewPager) host.current().findViewById(R.id.pager)).setCurrentItem(1);
        // Page index 1 is the bikes list. The host settles before the screen text is read.
        host.settle();
        String screen = host.describe();
        assertTrue(screen, screen.contains("Bike SN100002"));
    }
}
