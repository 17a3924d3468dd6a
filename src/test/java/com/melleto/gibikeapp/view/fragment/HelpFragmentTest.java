/*
 * Checks the help flow reached from Settings: a typed message is sent, the backend stores it with
 * the sender's email, and the success view appears. The test then goes back and opens the about
 * screen from Settings. Taps go by view id on the current activity through click().
 */
package com.melleto.gibikeapp.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.melleto.gibikeapp.JobSteps;
import com.melleto.gibikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.Servers;
import stubs.backend.BackendServer;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class HelpFragmentTest {

    @Test
    public void helpMessageReachesTheBackendAndAboutOpensFromSettings() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.addBike("ana@example.com", "SN100001");
        AppHost host = JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1");
        click(host, R.id.settings);
        click(host, R.id.help);
        ((EditText) host.current().findViewById(R.id.message)).setText("The light blinks");
        click(host, R.id.send);

        // helpMessages holds one JSON object per send, so exactly one entry proves the single tap
        // sent once.
        List<JsonObject> messages = backend.helpMessages();
        assertEquals(1, messages.size());
        assertEquals("The light blinks", messages.get(0).get("message").getAsString());
        assertEquals("ana@example.com", messages.get(0).get("email").getAsString());
        assertEquals(View.VISIBLE, host.current().findViewById(R.id.help_success).getVisibility());

        // leftText leads back to Settings, where app_information opens the about screen.
        click(host, R.id.leftText);
        click(host, R.id.app_information);
        assertTrue(host.describe(), host.describe().contains("Gi Fly Bike 1.0"));
    }

    private static void click(AppHost host, int id) {
        // The id is looked up on whichever activity is current at that moment, and then the host
        // settles.
        host.current().findViewById(id).performClick();
        host.settle();
    }
}
