/*
 * Exercises the Notifications screen under Social, with one pending friend request seeded in the
 * backend. One test accepts it from the detail screen and checks the new friendship and the
 * emptied list. The other withdraws the request on the backend after the list is shown, so opening
 * it hits a request that no longer exists. Views are found through SocialFragment's child
 * fragments by tag.
 */
package com.melleto.gibikeapp.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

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
public class NotificationFragmentTest {

    /**
     * Id of the seeded request. openNotifications sets it, and the withdrawal test uses it to
     * remove the request behind the displayed list.
     */
    private String requestId;

    @Test
    public void acceptingAListedFriendRequestMakesFriends() throws Exception {
        BackendServer backend = Servers.start();
        AppHost host = openNotifications(backend);
        ListView list = list(host);
        // A single row: the seeded request.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(host.describe(), host.describe().contains("Bo Lind sent you a friend request."));

        open(host, list);
        assertTrue(host.describe(), host.describe().contains("Accept"));
        // The detail opens as a child of SocialFragment tagged FRAGMENT_DETAIL_TAG.
        screen(host, "FRAGMENT_DETAIL_TAG").findViewById(R.id.accept).performClick();
        host.settle();
        assertEquals(Collections.singleton("bo@example.com"), backend.friendsOf("ana@example.com"));
        // The list is re-read through list(host), so the count is taken from the list on screen
        // after accepting.
        assertEquals(0, list(host).getAdapter().getCount());
    }

    @Test
    public void aWithdrawnRequestIsReportedAndDropped() throws Exception {
        BackendServer backend = Servers.start();
        AppHost host = openNotifications(backend);
        // The request is withdrawn only on the backend, so the row is still listed and tapping it
        // is what reveals the change.
        backend.withdrawFriendRequest(requestId);

        open(host, list(host));
        assertEquals("This request could not be updated.",
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Dismissing the error drops the stale row, and no friendship was made.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle();
        assertEquals(0, list(host).getAdapter().getCount());
        assertEquals(Collections.emptySet(), backend.friendsOf("ana@example.com"));
    }

    /** Bo has sent Ana a friend request; Ana signs in and opens Social, then Notifications. */
    private AppHost openNotifications(BackendServer backend) {
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.addUser("bo@example.com", "secret2", "Bo", "Lind");
        // A bike lets sign-in open MainActivity.
        backend.addBike("ana@example.com", "SN100001");
        // Bo is the sender and the signed-in user the receiver. The returned id is kept in
        // requestId.
        requestId = backend.sendFriendRequest("bo@example.com", "ana@example.com");
        AppHost host = JobSteps.signIn(AppHost.launch(), "ana@example.com", "secret1");
        host.current().findViewById(R.id.social).performClick();
        host.settle();
        host.current().findViewById(R.id.social_menu).findViewById(R.id.notification).performClick();
        return host.settle();
    }

    private static ListView list(AppHost host) {
        return (ListView) screen(host, "NotificationFragment").findViewById(android.R.id.list);
    }

    /** Taps the first row. */
    private static void open(AppHost host, ListView list) {
        // Row 0 with the adapter's id for it: the same arguments a real tap on the first row
        // passes.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        host.settle();
    }

    /** The view of SocialFragment's child screen with that tag. */
    private static View screen(AppHost host, String tag) {
        Fragment social = ((FragmentActivity) host.current()).getSupportFragmentManager()
                .findFragmentByTag(SocialFragment.class.getSimpleName());
        // findFragmentByTag gives null for an absent tag, so a missing screen fails here with a
        // NullPointerException.
        return social.getChildFragmentManager().findFragmentByTag(tag).getView();
    }
}
