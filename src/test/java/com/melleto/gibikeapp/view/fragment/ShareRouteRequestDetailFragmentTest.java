/*
 * Checks that a route offered by one user can be accepted by its receiver in the app, and that it
 * then appears among the receiver's shared routes. The backend is seeded directly. Ana's route is
 * built from a directions answer and shared over HTTP through OtherUser. Bob's app is then driven
 * from the social notification list into the detail screen and on to the routes pager. Assertions
 * read both the backend (the share's status and Bob's routes) and the screen text through
 * host.describe.
 */
package com.melleto.gibikeapp.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melleto.gibikeapp.OtherUser;
import com.melleto.gibikeapp.JobSteps;
import com.melleto.gibikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubs.Servers;
import stubs.backend.BackendServer;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class ShareRouteRequestDetailFragmentTest {

    @Test
    public void acceptedRouteShareJoinsTheFriendsSharedRoutes() throws Exception {
        BackendServer backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.addUser("bob@example.com", "secret2", "Bob", "Lee");
        backend.addBike("bob@example.com", "SN100002");
        backend.addFriends("ana@example.com", "bob@example.com");
        // The share is made before Bob signs in, so the notification is already on the backend
        // when his app first loads the list.
        shareRouteFromAnotherPhone(backend);

        AppHost host = JobSteps.signIn(AppHost.launch(), "bob@example.com", "secret2");
        host.current().findViewById(R.id.social).performClick();
        host.settle();
        host.current().findViewById(R.id.social_menu).findViewById(R.id.notification).performClick();
        host.settle();
        ListView list = (ListView) social(host, "NotificationFragment").findViewById(android.R.id.list);
        // performItemClick needs the row view, its position and its adapter id; row 0 is taken to
        // be Ana's route share.
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        host.settle();
        View detail = social(host, "FRAGMENT_DETAIL_TAG");
        assertEquals("Sunday ride", ((TextView) detail.findViewById(R.id.route_name)).getText().toString());
        detail.findViewById(R.id.accept).performClick();
        host.settle();

        // Both checks read the backend directly: the share's status is accepted, and Bob has
        // exactly one route, marked as shared.
        assertEquals("accepted", backend.routeSharesTo("bob@example.com").get(0).get("status").getAsString());
        List<JsonObject> routes = backend.routesOf("bob@example.com");
        assertEquals(1, routes.size());
        assertTrue(routes.get(0).get("shared").getAsBoolean());
        host.current().findViewById(R.id.routes).performClick();
        host.settle();
        host.current().findViewById(R.id.route_saved).performClick();
        host.settle();
        ((ViewPager) host.current().findViewById(R.id.pager)).setCurrentItem(1);
        host.settle();
        assertTrue(host.describe(), host.describe().contains("Sunday ride"));
    }

    /** Ana, on her phone, saves a route from Sol to the Prado and shares it with Bob. */
    private static void shareRouteFromAnotherPhone(BackendServer backend) throws Exception {
        // The directions server comes from the gibike.google.endpoint system property, so the
        // route is read from a live answer rather than hard-coded.
        String directions = System.getProperty("gibike.google.endpoint") + "/maps/api/directions/json"
                + "?origin=40.41693,-3.70354&destination=40.41378,-3.69215&mode=bicycling";
        JsonObject route;
        // try-with-resources closes the reader and the URL stream even if parsing fails; the first
        // entry of routes is kept whole.
        try (InputStreamReader in = new InputStreamReader(new URL(directions).openStream(), StandardCharsets.UTF_8)) {
            route = new JsonParser().parse(in).getAsJsonObject().getAsJsonArray("routes").get(0).getAsJsonObject();
        }
        // Bob is signed in here only to learn his id for the request's to field.
        String bobId = OtherUser.signIn(backend, "bob@example.com", "secret2").id;
        OtherUser ana = OtherUser.signIn(backend, "ana@example.com", "secret1");
        JsonObject saved = ana.call("POST", "/users/me/routes",
                "{\"routes\":[{\"name\":\"Sunday ride\",\"route\":" + route + "}]}");
        String userRoute = saved.getAsJsonArray("user_routes").get(0).getAsJsonObject().get("id").getAsString();
        ana.call("POST", "/users/me/routes/share",
                "{\"share_route_request\":{\"to\":\"" + bobId + "\",\"user_route\":\"" + userRoute + "\"}}");
    }

    /** The view of SocialFragment's child screen with that tag. */
    private static View social(AppHost host, String tag) {
        // SocialFragment is looked up by its simple class name used as a tag, then the child
        // screen in its child fragment manager; getView is null if that child has no view yet.
        Fragment social = ((FragmentActivity) host.current()).getSupportFragmentManager()
                .findFragmentByTag(SocialFragment.class.getSimpleName());
        return social.getChildFragmentManager().findFragmentByTag(tag).getView();
    }
}
