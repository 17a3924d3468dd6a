/*
 * Checks that a user with no bike can ask a friend to lend hers. Two OtherUser sessions set up the
 * friendship and the owner's bike through the backend's REST API. The borrower then walks the app
 * from My friends to the friend's profile and the loan screen. The result is read back as the
 * owner through the same API, with an expiry about one day ahead.
 */
package com.melleto.gibikeapp.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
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
public class LoanGiBikeFragmentTest {

    @Test
    public void askingAFriendForHisBikeSendsABorrowRequest() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.addUser("ben@example.com", "secret2", "Ben", "Ortiz");
        OtherUser ana = OtherUser.signIn(backend, "ana@example.com", "secret1");
        OtherUser ben = OtherUser.signIn(backend, "ben@example.com", "secret2");
        // The owner registers an owned serial and sends the friend request. The borrower reads the
        // first entry of friend_connections and accepts it, so the two are friends before the app
        // starts.
        ana.call("POST", "/users/me/serials", "{\"serials\":[{\"serial\":\"SN100003\",\"type\":\"owned\"}]}");
        ana.call("POST", "/users/me/friends/requests", "{\"friend_request\":{\"to\":\"" + ben.id + "\"}}");
        String friendRequest = ben.call("GET", "/users/me/friends/requests", null)
                .getAsJsonArray("friend_connections").get(0).getAsJsonObject().get("id").getAsString();
        ben.call("PUT", "/users/me/friends/requests/" + friendRequest + "/accept", null);

        // Ben has no bike: he skips activation, then opens Ana's profile among his friends.
        AppHost host = JobSteps.signIn(AppHost.launch(), "ben@example.com", "secret2");
        // Without a bike the borrower lands on the activation step. rightText skips it, which the
        // next assertion confirms.
        host.current().findViewById(R.id.rightText).performClick();
        host.settle();
        assertTrue(host.describe(), host.current() instanceof MainActivity);
        host.current().findViewById(R.id.social).performClick();
        host.settle();
        host.current().findViewById(R.id.social_menu).findViewById(R.id.friends).performClick();
        host.settle();
        RecyclerView friends = (RecyclerView) host.current().findViewById(R.id.recycle_view);
        // The owner is the borrower's only friend, so adapter position 0 opens her profile.
        friends.findViewHolderForAdapterPosition(0).itemView.performClick();
        host.settle();
        host.current().findViewById(R.id.loan).performClick();
        host.settle();
        Fragment social = ((FragmentActivity) host.current()).getSupportFragmentManager()
                .findFragmentByTag(SocialFragment.class.getSimpleName());
        // The loan button inside LoanGiBikeFragment sends the request. Once that is done, the
        // fragment is gone from SocialFragment's children.
        social.getChildFragmentManager().findFragmentByTag(LoanGiBikeFragment.class.getSimpleName())
                .getView().findViewById(R.id.loan).performClick();
        host.settle();
        assertNull(social.getChildFragmentManager().findFragmentByTag(LoanGiBikeFragment.class.getSimpleName()));

        // The owner sees the borrow request first in requests.bike, with user_to naming the
        // borrower.
        JsonObject ask = ana.call("GET", "/users/me/requests", null).getAsJsonObject("requests")
                .getAsJsonArray("bike").get(0).getAsJsonObject();
        assertEquals("borrow", ask.get("sharing_type").getAsString());
        assertEquals(ben.id, ask.getAsJsonObject("user_to").get("id").getAsString());
        // expiration_date is read as milliseconds. Integer division truncates: a request that
        // expires exactly 24 h after the tap is a few milliseconds short of that when checked,
        // which gives 23. So both 23 and 24 are accepted.
        long hours = (ask.get("expiration_date").getAsLong() - System.currentTimeMillis()) / 3600000;
        assertTrue("until in " + hours + " h", hours >= 23 && hours <= 24);
    }
}
