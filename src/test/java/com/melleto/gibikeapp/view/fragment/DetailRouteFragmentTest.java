/*
 * Works on a saved route's detail screen, deleting it and sharing it with a friend. The @Before
 * step starts a backend with a user who owns a bike and a friend, searches and saves one route,
 * then opens it from the saved-routes list. The backend and host fields it fills are fresh for
 * each test. The shareWithBob helper goes through the share screen, and the tests then check what
 * the backend recorded and which dialog message appears.
 */
package com.melleto.gibikeapp.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.view.activity.ShareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.Servers;
import stubs.backend.BackendServer;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class DetailRouteFragmentTest {

    private BackendServer backend;
    private AppHost host;

    @Before
    public void savedRouteOpenedFromMyRoutes() throws Exception {
        backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.addBike("ana@example.com", "SN100001");
        backend.addUser("bob@example.com", "secret2", "Bob", "Lee");
        // Without this friendship the share screen would have no one to list.
        backend.addFriends("ana@example.com", "bob@example.com");
        host = RouteSteps.searchAndSave(RouteSteps.onRouteTab("ana@example.com", "secret1"), "To the museum");
        host.current().findViewById(R.id.route_saved).performClick();
        host.settle();
        // Item 0 is the only saved route, so this opens its detail screen.
        shadowOf((ListView) host.current().findViewById(android.R.id.list)).performItemClick(0);
        host.settle();
    }

    @Test
    public void deletedRouteLeavesTheBackendAndTheList() {
        // The detail map draws the saved route as exactly one line.
        assertEquals(1, RouteSteps.lines(host.current().findViewById(R.id.mapview)).size());
        host.current().findViewById(R.id.delete_route).performClick();
        host.settle();
        assertEquals("Do you want to delete this route?", RouteSteps.dialogMessage());
        // Confirms the delete dialog; the assertions after it check that the route left both the
        // server and the list.
        RouteSteps.answerDialog(host, null);

        assertEquals(0, backend.routesOf("ana@example.com").size());
        assertFalse(host.describe(), host.describe().contains("To the museum"));
    }

    @Test
    public void routeSharedWithAFriendIsRecordedAsARequest() {
        shareWithBob();

        List<JsonObject> shares = backend.routeSharesTo("bob@example.com");
        assertEquals(1, shares.size());
        // A share starts as a pending request for the friend, not as an accepted route.
        assertEquals("pending", shares.get(0).get("status").getAsString());
        assertEquals("To the museum", shares.get(0).getAsJsonObject("user_route").get("name").getAsString());
        assertEquals("The route has been shared.", RouteSteps.dialogMessage());
    }

    @Test
    public void sharingTheSameRouteAgainShowsTheServersRefusal() {
        shareWithBob();
        // The second share is refused by the server, so only one share record may exist.
        shareWithBob();

        // The refusal keeps the user on the share screen.
        assertTrue(host.describe(), host.current() instanceof ShareActivity);
        assertEquals("This route was already shared with Bob Lee", RouteSteps.dialogMessage());
        assertEquals(1, backend.routeSharesTo("bob@example.com").size());
    }

    /** From the route detail: Share, pick the friend, look at the route's picture and send. */
    private void shareWithBob() {
        host.current().findViewById(R.id.share_route).performClick();
        host.settle();
        ((RecyclerView) host.current().findViewById(R.id.recycle_view)).getChildAt(0).performClick();
        host.settle();
        assertTrue(host.describe(), host.describe().contains("To the museum"));
        // The route's picture must be loaded before the share is sent.
        assertNotNull(((ImageView) host.current().findViewById(R.id.route_image)).getDrawable());
        host.current().findViewById(R.id.share).performClick();
        host.settle();
    }
}
