/*
 * Exercises bike activation after sign-in, in which a serial number typed by hand or shown to the
 * camera is registered to the user and opens the main screen. Each test starts a backend with one
 * user, signs in through the app and drives the activation screen. Results are checked both on
 * screen and by asking the backend, through a separate client, which serials the user owns. The
 * typeSerial helper fills the manual code field, taps activate and settles the host, so callers
 * see the screen that results.
 */
package com.melleto.gibikeapp.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.melleto.gibikeapp.JobSteps;
import com.melleto.gibikeapp.OtherUser;
import com.melleto.gibikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Servers;
import stubs.backend.BackendServer;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ActivationActivityTest {

    /**
     * Returns the settled host, so the caller's next check sees whichever activity the activation
     * led to.
     */
    private static AppHost typeSerial(AppHost host, String serial) {
        Activity screen = host.current();
        ((EditText) screen.findViewById(R.id.code_manual)).setText(serial);
        screen.findViewById(R.id.activate).performClick();
        return host.settle();
    }

    @Test
    public void typedSerialForSaleRegistersTheBikeAndOpensMain() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        AppHost host = JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1");
        // The user has no bike yet, so signing in lands on the activation screen this helper types
        // into.
        typeSerial(host, "SN100001");
        assertTrue(host.describe(), host.current() instanceof MainActivity);
        assertEquals("SN100001", host.current().getIntent().getStringExtra("serial"));
        // A second client signed in as the same user reads the serial list, which proves the
        // registration was stored on the server and not only on the device.
        assertEquals("SN100001", OtherUser.signIn(backend, "ana@example.com", "secret1").call("GET", "/users/me/serials", null)
                .getAsJsonArray("serials").get(0).getAsJsonObject().getAsJsonObject("serial").get("number").getAsString());
    }

    @Test
    public void qrCodeOfASerialForSaleShownToTheCameraRegistersTheBike() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        AppHost host = JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1");
        // Without a bike, sign-in must stop on activation before the camera is shown anything.
        assertTrue(host.describe(), host.current() instanceof ActivationActivity);
        // The camera reading the code activates directly, with no button tap needed.
        host.showCamera("SN100001");
        assertTrue(host.describe(), host.current() instanceof MainActivity);
        assertEquals("SN100001", host.current().getIntent().getStringExtra("serial"));
    }

    @Test
    public void secondBikeActivatedFromMyGiBikesJoinsTheList() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        // Registering a first bike through the API makes sign-in skip activation and open the main
        // screen, so the list can be reached.
        OtherUser.signIn(backend, "ana@example.com", "secret1").call("POST", "/users/me/serials",
                "{\"serials\":[{\"serial\":\"SN100002\",\"type\":\"owned\"}]}");
        AppHost host = JobSteps.openMyGiBikes(JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1"));
        // The list's footer starts activating a new bike.
        ListView list = (ListView) JobSteps.bikeRow(host).getParent();
        // getView builds a fresh view for the last position, which is the footer, and its click
        // listener is attached there, so clicking it acts like tapping the row.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        host.settle();
        assertTrue(host.describe(), host.current() instanceof ActivationActivity);
        typeSerial(host, "SN100003");
        assertTrue(host.describe(), host.current() instanceof MainActivity);
        // A newly activated bike is listed under a default nickname formed from its serial.
        assertTrue(host.describe(), host.describe().contains("Bike SN100003"));
    }

    @Test
    public void blankOrUnknownSerialIsRefusedOnTheActivationScreen() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        AppHost host = JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1");
        // An empty code is refused on the device with a toast, before any request.
        typeSerial(host, "");
        assertEquals(host.current().getString(R.string.error_empty_serial_code), ShadowToast.getTextOfLatestToast());
        typeSerial(host, "SN999999");
        // An unknown serial keeps the user on the activation screen and shows the server's
        // message, which names the serial, in an alert.
        assertTrue(host.describe(), host.current() instanceof ActivationActivity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Unknown serial number SN999999", shadowOf(dialog).getMessage().toString());
    }
}
