/*
 * Drives the bike-lending flow end to end under Robolectric. A BackendServer from Servers.start()
 * is seeded with users, and OtherUser sessions set up the shared state over HTTP. The app,
 * launched through AppHost, is then steered through My GiBikes and the lend screen by clicking
 * views, with settle called after each step. anaOnMyGiBikes fills the ana and ben fields that the
 * tests read later, so each test calls it first. One test checks a lend, accept and revoke round
 * trip against backend state. The other checks that a date in the past is refused on the phone and
 * that a duplicate offer is refused by the server.
 */
package com.melleto.gibikeapp.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.melleto.gibikeapp.JobSteps;
import com.melleto.gibikeapp.OtherUser;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.view.activity.MainActivity;
import com.melleto.gibikeapp.view.activity.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

import stubs.Servers;
import stubs.backend.BackendServer;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ShareGiBikeFragmentTest {

    private OtherUser ana;
    private OtherUser ben;

    /** Ana (signed in, on My GiBikes) owns an activated bike and is a friend of Ben. */
    private AppHost anaOnMyGiBikes() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.addUser("ben@example.com", "secret2", "Ben", "Ortiz");
        ana = OtherUser.signIn(backend, "ana@example.com", "secret1");
        ben = OtherUser.signIn(backend, "ben@example.com", "secret2");
        // Ana's bike, registered and activated on her phone; Ana and Ben are friends.
        ana.call("POST", "/users/me/serials", "{\"serials\":[{\"serial\":\"SN100003\",\"type\":\"owned\"}]}");
        // The activate path names the serial registered by the call above, so the two calls keep
        // this order.
        ana.call("POST", "/users/me/serials/SN100003/activate", "{\"gibike_id\":\"g1\",\"device_address\":\"AA:BB\"}");
        ana.call("POST", "/users/me/friends/requests", "{\"friend_request\":{\"to\":\"" + ben.id + "\"}}");
        // Ben has received only Ana's request here, so element 0 of friend_connections is hers,
        // and its id is what the accept path needs.
        String friendRequest = ben.call("GET", "/users/me/friends/requests", null)
                .getAsJsonArray("friend_connections").get(0).getAsJsonObject().get("id").getAsString();
        ben.call("PUT", "/users/me/friends/requests/" + friendRequest + "/accept", null);
        // The app is launched only after the backend state is in place, so My GiBikes first loads
        // with the activated bike and the friendship already present.
        return JobSteps.openMyGiBikes(JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1"));
    }

    /** From My GiBikes: Lend on the bike row, then the first friend; settles on the lend screen. */
    private static void lendToFirstFriend(AppHost host) {
        JobSteps.bikeRow(host).findViewById(R.id.lend).performClick();
        host.settle();
        // host.describe() is the assertion message, so a wrong screen is reported together with
        // what the host currently shows.
        assertTrue(host.describe(), host.current() instanceof ShareActivity);
        RecyclerView friends = (RecyclerView) host.current().findViewById(R.id.recycle_view);
        // Position 0 is Ben, Ana's only friend; findViewHolderForAdapterPosition gives null for a
        // row not yet laid out, which is why settle runs before this lookup.
        friends.findViewHolderForAdapterPosition(0).itemView.performClick();
        host.settle();
    }

    @Test
    public void lentBikeIsSharedOnceTheFriendAcceptsAndRevokeEndsIt() throws Exception {
        AppHost host = anaOnMyGiBikes();
        lendToFirstFriend(host);
        host.current().findViewById(R.id.share).performClick();
        host.settle();
        // getLatestDialog is the most recently shown dialog, here the confirmation shown after the
        // share.
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(host.describe(), done.isShowing());
        done.dismiss();
        host.settle();
        assertTrue(host.describe(), host.current() instanceof MainActivity);

        // The offer is read from Ben's side of the backend rather than from the app, so this
        // checks what the share actually stored; element 0 is his only bike offer.
        JsonObject offer = ben.call("GET", "/users/me/requests", null).getAsJsonObject("requests")
                .getAsJsonArray("bike").get(0).getAsJsonObject();
        assertEquals("shared", offer.get("sharing_type").getAsString());
        // Integer division by 3 600 000 ms per hour truncates: an expiry 86 400 000 ms after
        // sharing, read 5 000 ms later, gives 86 395 000 / 3 600 000 = 23, so both 23 and 24 are
        // accepted.
        long hours = (offer.get("expiration_date").getAsLong() - System.currentTimeMillis()) / 3600000;
        assertTrue("expires in " + hours + " h", hours >= 23 && hours <= 24);
        // Ben accepts before My GiBikes is reopened, so the row can show "Shared with Ben" when
        // the list is read again.
        ben.call("PUT", "/users/me/bikes/share/" + offer.get("id").getAsString() + "/accept", null);

        JobSteps.openMyGiBikes(host);
        assertTrue(host.describe(), host.describe().contains("Shared with Ben"));
        JobSteps.bikeRow(host).findViewById(R.id.revoke).performClick();
        host.settle();
        // An empty user_serials list shows that the backend ended the share, and the row text
        // check shows that the app followed.
        assertEquals(0, ana.call("GET", "/users/me/shared_serials", null).getAsJsonArray("user_serials").size());
        assertTrue(host.describe(), host.describe().contains("With me now"));
    }

    @Test
    public void lendScreenRefusesALoanShorterThanADayAndShowsTheServersRefusal() throws Exception {
        AppHost host = anaOnMyGiBikes();
        // Ana already offered the bike to Ben from her other phone.
        String bike = ana.call("GET", "/users/me/serials", null).getAsJsonArray("serials").get(0)
                .getAsJsonObject().get("id").getAsString();
        // This offer goes straight to the backend, so the app does not know of it, and the later
        // share from the lend screen becomes a duplicate.
        ana.call("POST", "/users/me/bikes/share", "{\"share_bike_request\":{\"to\":\"" + ben.id
                + "\",\"user_serial\":\"" + bike + "\"}}");
        lendToFirstFriend(host);
        // The date shown before the picker opens is kept, to check afterwards that a refused date
        // does not replace it.
        String until = ((TextView) host.current().findViewById(R.id.until)).getText().toString();

        host.current().findViewById(R.id.until).performClick();
        host.settle();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        // updateDate takes a zero-based month, as Calendar.MONTH does, so today's fields pass
        // straight through; a loan ending today is shorter than a day.
        datePicker.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        // getButton gives null until the dialog is shown, which the click on until and settle
        // above ensure.
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        AlertDialog dateError = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(host.current().getString(R.string.date_error_message), shadowOf(dateError).getMessage().toString());
        dateError.dismiss();
        assertEquals(until, ((TextView) host.current().findViewById(R.id.until)).getText().toString());

        // The untouched date passes the local check, so the request reaches the server. The
        // server's refusal keeps the screen on ShareActivity instead of returning to MainActivity
        // as in the first test.
        host.current().findViewById(R.id.share).performClick();
        host.settle();
        AlertDialog refused = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        assertEquals("This bike was already offered to Ben Ortiz", shadowOf(refused).getMessage().toString());
        assertTrue(host.current() instanceof ShareActivity);
    }
}
