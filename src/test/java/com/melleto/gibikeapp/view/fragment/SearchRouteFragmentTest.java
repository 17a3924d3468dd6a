/*
 * Tests route search and saving on the route tab through RouteSteps. Each test starts from a fresh
 * backend with a rider who owns a bike. The tests check the default From of My Location, the
 * picked destination and the line drawn between them. They also check that a saved route reaches
 * the backend and the saved-routes screen, and that an empty name or identical ends are refused.
 */
package com.melleto.gibikeapp.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.melleto.gibikeapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.Servers;
import stubs.backend.BackendServer;
import stubs.host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class SearchRouteFragmentTest {

    private BackendServer backend;

    @Before
    public void riderWithBike() throws Exception {
        backend = Servers.start();
        backend.addUser("ana@example.com", "secret1", "Ana", "Ruiz");
        backend.addBike("ana@example.com", "SN100001");
    }

    @Test
    public void routeFromMyLocationToAPickedAddressIsDrawnOnTheMap() {
        AppHost host = RouteSteps.onRouteTab("ana@example.com", "secret1");
        // After the GPS fix, From reads My Location.
        assertTrue(text(host, R.id.from), text(host, R.id.from).endsWith("My Location"));

        RouteSteps.pickAddress(host, R.id.to, "Prado", 1);

        assertTrue(text(host, R.id.to), text(host, R.id.to).endsWith("Calle de Ruiz de Alarcon 23, 28014 Madrid, Spain"));
        // Picking a destination fills in a default route name starting with "Route".
        assertTrue(host.describe(), text(host, R.id.route_name).startsWith("Route"));
        // Exactly one line is drawn. It starts at the fix latitude and ends at the destination's
        // longitude, each within 1e-4 degrees.
        List<List<LatLng>> lines = RouteSteps.lines(host.current().findViewById(R.id.mapview));
        assertEquals(1, lines.size());
        List<LatLng> line = lines.get(0);
        assertEquals(RouteSteps.HERE_LAT, line.get(0).latitude, 1e-4);
        assertEquals(-3.69215, line.get(line.size() - 1).longitude, 1e-4);
    }

    @Test
    public void savedRouteReachesTheBackendAndMyRoutes() {
        AppHost host = RouteSteps.onRouteTab("ana@example.com", "secret1");
        RouteSteps.searchAndSave(host, "To the museum");

        assertEquals(1, backend.routesOf("ana@example.com").size());
        assertEquals("To the museum", backend.routesOf("ana@example.com").get(0).get("name").getAsString());
        // route_saved opens the saved routes, where the new name must show.
        host.current().findViewById(R.id.route_saved).performClick();
        host.settle();
        assertTrue(host.describe(), host.describe().contains("To the museum"));
    }

    @Test
    public void routeWithoutNameOrWithTheSameEndsIsRefused() {
        AppHost host = RouteSteps.onRouteTab("ana@example.com", "secret1");
        // An empty name is refused with a dialog, and nothing reaches the backend.
        RouteSteps.searchAndSave(host, "");
        assertEquals("Please enter a route name.", RouteSteps.dialogMessage());
        assertEquals(0, backend.routesOf("ana@example.com").size());

        // From is my location; choosing my location as destination too is refused.
        RouteSteps.pickAddress(host, R.id.to, "", 0);
        // Picking row 0 with empty text makes To the same as From. The refusal leaves To at the
        // address picked earlier.
        assertEquals("The start and destination cannot be the same.", RouteSteps.dialogMessage());
        assertTrue(text(host, R.id.to), text(host, R.id.to).endsWith("Calle de Ruiz de Alarcon 23, 28014 Madrid, Spain"));
    }

    private static String text(AppHost host, int id) {
        // Full text of a TextView on the current activity.
        return ((TextView) host.current().findViewById(id)).getText().toString();
    }
}
