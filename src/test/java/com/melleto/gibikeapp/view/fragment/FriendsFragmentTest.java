/*
 * Robolectric tests of adding and removing friends on Social's child screens against a stub
 * backend. friendsOfAna signs in and opens My friends, and searchToAdd opens Add friends and types
 * a query. screen finds SocialFragment by its class's simple name and then a child screen by tag;
 * null gives SocialFragment's own view, which holds the rightText Done button. Every action
 * settles the host. The tests check the result dialog's count and the backend's state: a selection
 * survives a widened search, and a request the server refuses is not counted.
 */
package com.melleto.gibikeapp.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.melleto.gibikeapp.JobSteps;
import com.melleto.gibikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;

import stubs.Servers;
import stubs.backend.BackendServer;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FriendsFragmentTest {

    @Test
    public void addAndRemoveFriends() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.addUser("bo@example.com", "secret2", "Bo", "Lind");
        backend.addUser("cy@example.com", "secret3", "Cy", "Moss");
        backend.addUser("di@example.com", "secret4", "Di", "Park");
        backend.addFriends("ana@example.com", "cy@example.com");
        backend.addFriends("ana@example.com", "di@example.com");
        backend.addBike("ana@example.com", "SN100001");
        AppHost host = friendsOfAna();
        assertTrue(host.describe(), host.describe().contains("Cy Moss"));

        // Add: search "Bo", pick the result, Done.
        View add = searchToAdd(host, "Bo");
        click(host, ((RecyclerView) add.findViewById(R.id.recycle_view)).getChildAt(0));
        // rightText sits on SocialFragment's own view, not on the child screen, and acts as Done.
        click(host, screen(host, null).findViewById(R.id.rightText));
        assertEquals("Friend requests sent: 1", dialogMessage());
        // Bo's incoming requests hold only Ana's address.
        assertEquals(Collections.singletonList("ana@example.com"), backend.friendRequestsTo("bo@example.com"));
        // The result dialog is dismissed before switching to the remove flow.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();

        // Remove: search "Cy" among friends, pick, Done.
        click(host, screen(host, "FriendsFragment").findViewById(R.id.remove));
        View remove = screen(host, "RemoveFriendsFragment");
        ((EditText) remove.findViewById(R.id.typed_friend)).setText("Cy");
        host.settle();
        click(host, ((RecyclerView) remove.findViewById(R.id.recycle_view)).getChildAt(0));
        click(host, screen(host, null).findViewById(R.id.rightText));
        assertEquals("Friends removed: 1", dialogMessage());
        // Removing Cy leaves Di as Ana's only friend on the backend.
        assertEquals(Collections.singleton("di@example.com"), backend.friendsOf("ana@example.com"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        // My friends shows the one left alone.
        RecyclerView list = (RecyclerView) screen(host, "FriendsFragment").findViewById(R.id.recycle_view);
        // My friends must list exactly one row after the removal.
        assertEquals(host.describe(), 1, list.getChildCount());
        assertTrue(host.describe(), host.describe().contains("Di Park") && !host.describe().contains("Cy Moss"));
    }

    @Test
    public void aFriendTickedBeforeTheSearchIsWidenedIsTheOneWhoGetsTheRequest() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.addUser("berg@example.com", "secret2", "Bo", "Berg");
        backend.addUser("lind@example.com", "secret3", "Bo", "Lind");
        backend.addBike("ana@example.com", "SN100001");
        AppHost host = friendsOfAna();

        // Tick Bo Lind found by "Lind", then search just "Bo": Bo Berg now comes first.
        View add = searchToAdd(host, "Lind");
        click(host, ((RecyclerView) add.findViewById(R.id.recycle_view)).getChildAt(0));
        ((EditText) add.findViewById(R.id.typed_friend)).setText("Bo");
        host.settle();
        click(host, screen(host, null).findViewById(R.id.rightText));
        assertEquals("Friend requests sent: 1", dialogMessage());
        assertEquals(Collections.singletonList("ana@example.com"), backend.friendRequestsTo("lind@example.com"));
        // Bo Berg, now first in the list, must get no request.
        assertEquals(Collections.emptyList(), backend.friendRequestsTo("berg@example.com"));
    }

    @Test
    public void aRequestTheServerRefusesIsNotCountedAsSent() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.addUser("bo@example.com", "secret2", "Bo", "Lind");
        backend.addUser("cy@example.com", "secret3", "Cy", "Moss");
        backend.addBike("ana@example.com", "SN100001");
        // A request already pending from Ana to Bo makes the server refuse a second one.
        backend.sendFriendRequest("ana@example.com", "bo@example.com");
        AppHost host = friendsOfAna();

        // Tick both found by "o": Bo, already asked, whom the server refuses, and Cy.
        View add = searchToAdd(host, "o");
        RecyclerView found = (RecyclerView) add.findViewById(R.id.recycle_view);
        click(host, found.getChildAt(0));
        click(host, found.getChildAt(1));
        click(host, screen(host, null).findViewById(R.id.rightText));
        // Only Cy's request succeeds, so the dialog counts 1, not the 2 ticked.
        assertEquals("Friend requests sent: 1", dialogMessage());
        assertEquals(Collections.singletonList("ana@example.com"), backend.friendRequestsTo("cy@example.com"));
    }

    /** Ana signed in, on Social's My friends. */
    private static AppHost friendsOfAna() {
        AppHost host = JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1");
        host.current().findViewById(R.id.social).performClick();
        host.settle();
        host.current().findViewById(R.id.social_menu).findViewById(R.id.friends).performClick();
        host.settle();
        return host;
    }

    /** From My friends, opens Add friends and searches for the text; returns that screen's view. */
    private static View searchToAdd(AppHost host, String text) {
        click(host, screen(host, "FriendsFragment").findViewById(R.id.add));
        View add = screen(host, "AddFriendsFragment");
        ((EditText) add.findViewById(R.id.typed_friend)).setText(text);
        host.settle();
        return add;
    }

    private static String dialogMessage() {
        return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** The view of SocialFragment's child screen with that tag (SocialFragment's own for null). */
    private static View screen(AppHost host, String tag) {
        Fragment social = ((FragmentActivity) host.current()).getSupportFragmentManager()
                .findFragmentByTag(SocialFragment.class.getSimpleName());
        // If no child screen has that tag, findFragmentByTag returns null and getView throws a
        // NullPointerException.
        return tag == null ? social.getView() : social.getChildFragmentManager().findFragmentByTag(tag).getView();
    }

    private static void click(AppHost host, View view) {
        view.performClick();
        host.settle();
    }
}
