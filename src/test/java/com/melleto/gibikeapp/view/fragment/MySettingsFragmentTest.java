/*
 * Checks that the distance-unit and nickname choices in Settings are saved to the backend's user
 * preferences. It also checks that the dashboard then shows distances in the chosen unit. Taps go
 * through click() by id on the current activity.
 */
package com.melleto.gibikeapp.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonObject;
import com.melleto.gibikeapp.JobSteps;
import com.melleto.gibikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.Servers;
import stubs.backend.BackendServer;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class MySettingsFragmentTest {

    @Test
    public void distanceUnitAndNicknameChoicesReachTheBackendAndTheDashboard() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.addBike("ana@example.com", "SN100001");
        AppHost host = JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1");
        click(host, R.id.settings);
        // A new account has no unit: the device's (en-US: miles) is taken.
        assertTrue(host.describe(), host.describe().contains("Miles"));

        click(host, R.id.distance_unit);
        // Picking from the unit dialog is followed by settle before the next tap.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Kilometer
        host.settle();
        // One tap on show_nickname leaves it true in the saved preferences.
        click(host, R.id.show_nickname);
        // Preferences are read straight from the backend profile under users_prefs, so these
        // assertions check what was saved, not what the screen shows.
        JsonObject prefs = backend.profileOf("ana@example.com").getAsJsonObject("users_prefs");
        assertEquals("km", prefs.get("distance_unit").getAsString());
        assertTrue(prefs.get("show_nickname").getAsBoolean());

        click(host, R.id.dashboard);
        // The dashboard shows zero distance with the km suffix, so the chosen unit reached it.
        assertTrue(host.describe(), host.describe().contains("0.0km"));
    }

    private static void click(AppHost host, int id) {
        host.current().findViewById(id).performClick();
        host.settle();
    }
}
