/*
 * Covers the owner's side of a borrow request. Both users are created on a fresh backend, the
 * borrower sends the request through the REST API, and the owner opens it from Social's
 * notifications in the app. One test accepts it and finds the bike shared to the borrower. In the
 * other the owner has no activated bike and gets a dialog, and its OK leaves no request and
 * nothing shared.
 */
package com.melleto.gibikeapp.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melleto.gibikeapp.JobSteps;
import com.melleto.gibikeapp.OtherUser;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubs.Servers;
import stubs.backend.BackendServer;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class LoanGiBikeRequestDetailFragmentTest {

    /**
     * Set by anaOpensBensRequest so each test can query the backend as either user afterwards;
     * that helper must run first.
     */
    private OtherUser ana;
    private OtherUser ben;

    /** Ben asks Ana, from his phone, for a bike; Ana opens that request from her notifications. */
    private AppHost anaOpensBensRequest(boolean bikeActivated) throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.addUser("ben@example.com", "secret2", "Ben", "Ortiz");
        ana = OtherUser.signIn(backend, "ana@example.com", "secret1");
        ben = OtherUser.signIn(backend, "ben@example.com", "secret2");
        ana.call("POST", "/users/me/serials", "{\"serials\":[{\"serial\":\"SN100003\",\"type\":\"owned\"}]}");
        // Activation ties the registered serial to a gibike_id and a device address. The second
        // test skips it to get the no-bike dialog.
        if (bikeActivated) {
            ana.call("POST", "/users/me/serials/SN100003/activate", "{\"gibike_id\":\"g1\",\"device_address\":\"AA:BB\"}");
        }
        // Expiry in Unix seconds, two days out: 2 * 24 * 3600 = 172800 s added to the current
        // time.
        long until = System.currentTimeMillis() / 1000 + 2 * 24 * 3600;
        ben.call("POST", "/users/me/bikes/borrow", "{\"share_bike_request\":{\"to\":\"" + ana.id
                + "\",\"expiration_date\":\"" + until + "\"}}");

        AppHost host = JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1");
        assertTrue(host.describe(), host.current() instanceof MainActivity);
        host.current().findViewById(R.id.social).performClick();
        host.settle();
        host.current().findViewById(R.id.social_menu).findViewById(R.id.notification).performClick();
        host.settle();
        Fragment social = ((FragmentActivity) host.current()).getSupportFragmentManager()
                .findFragmentByTag(SocialFragment.class.getSimpleName());
        ListView list = (ListView) social.getChildFragmentManager()
                .findFragmentByTag(NotificationFragment.class.getSimpleName()).getView().findViewById(android.R.id.list);
        // The request is the only notification, so row 0 opens it. The id is taken from the list,
        // as a real tap would pass it.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // settle returns the host, so this hands back whatever the tap opened: the detail screen,
        // or the dialog when no bike is activated.
        return host.settle();
    }

    @Test
    public void ownerAcceptsABorrowRequestFromItsDetail() throws Exception {
        AppHost host = anaOpensBensRequest(true);
        // The detail names the serial registered above.
        assertTrue(host.describe(), host.describe().contains("Bike SN100003"));
        host.current().findViewById(R.id.accept).performClick();
        host.settle();
        // After accepting, the borrow prompt text is no longer on screen.
        assertTrue(host.describe(), !host.describe().contains("would like to borrow"));

        // The borrower's first serial is now the owner's bike, typed Shared.
        JsonObject held = ben.call("GET", "/users/me/serials", null).getAsJsonArray("serials")
                .get(0).getAsJsonObject();
        assertEquals("Shared", held.get("type").getAsString());
        assertEquals("SN100003", held.getAsJsonObject("serial").get("number").getAsString());
    }

    @Test
    public void ownerWithoutAnActivatedBikeIsToldSoAndOkDeclinesTheRequest() throws Exception {
        AppHost host = anaOpensBensRequest(false);
        // Opening the request without an activated bike shows this dialog, and its text must match
        // the app's no_gibike_to_loan_message string.
        AlertDialog none = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(host.current().getString(R.string.no_gibike_to_loan_message), shadowOf(none).getMessage().toString());
        none.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // OK declined the request: the owner has no pending bike request, and the borrower holds
        // no serial.
        assertEquals(0, ana.call("GET", "/users/me/requests", null).getAsJsonObject("requests")
                .getAsJsonArray("bike").size());
        assertEquals(0, ben.call("GET", "/users/me/serials", null).getAsJsonArray("serials").size());
    }
}
