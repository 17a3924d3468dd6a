/*
 * Shared steps for the route tests: sign in and open the route tab with a simulated GPS fix, pick
 * From or To addresses from suggestion lists, save a route through its name dialog, and read
 * dialogs and drawn lines. Each step settles the host after acting and returns it. That lets calls
 * chain, with the next step seeing the resulting screen. searchAndSave is built from pickAddress
 * and answerDialog.
 */
package com.melleto.gibikeapp.view.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.model.LatLng;
import com.melleto.gibikeapp.JobSteps;
import com.melleto.gibikeapp.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import stubs.host.AppHost;

/** Steps of the route jobs: a rider with a bike on the route tab, searching and saving routes. */
public final class RouteSteps {

    /** Puerta del Sol, where the rider stands. */
    public static final double HERE_LAT = 40.41693, HERE_LNG = -3.70354;

    /**
     * Static helpers only, so there are no instances.
     */
    private RouteSteps() {
    }

    /** Signs in (the user has a bike, so MainActivity opens), opens the route tab and gets a GPS fix. */
    public static AppHost onRouteTab(String email, String password) {
        AppHost host = JobSteps.signIn(AppHost.launch(), email, password);
        host.current().findViewById(R.id.routes).performClick();
        host.settle();
        // The search screen's From field later shows this fix as My Location, and drawn routes
        // start from it.
        fix(HERE_LAT, HERE_LNG, 5);
        return host.settle();
    }

    /** The GPS gives a fix now, as the device's receiver would. */
    public static void fix(double lat, double lng, float speed) {
        // The application's LocationManager is Robolectric's shadowed one, so simulateLocation
        // hands the fix to whatever listens for locations.
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(5);
        location.setSpeed(speed);
        // The fix is stamped with the current time on both the wall clock and the elapsed-realtime
        // clock.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
    }

    /** On the search screen: taps From or To, types, and picks the suggestion in the given row. */
    public static AppHost pickAddress(AppHost host, int field, String typed, int row) {
        // field is R.id.from or R.id.to. Tapping it opens the address screen, whose typed_address
        // box and android.R.id.list suggestions are used next.
        host.current().findViewById(field).performClick();
        host.settle();
        ((EditText) host.current().findViewById(R.id.typed_address)).setText(typed);
        // The host settles after typing, so the row index refers to the suggestions for the typed
        // text.
        host.settle();
        ListView list = (ListView) host.current().findViewById(android.R.id.list);
        // Rows count from 0. With empty text, row 0 is my location, which the refusal test relies
        // on.
        shadowOf(list).performItemClick(row);
        return host.settle();
    }

    /** Searches a route from my location to the Prado museum and saves it under the name. */
    public static AppHost searchAndSave(AppHost host, String name) {
        // Row 1 of the "Prado" suggestions becomes the destination. Tapping save_route then opens
        // the name dialog.
        pickAddress(host, R.id.to, "Prado", 1);
        host.current().findViewById(R.id.save_route).performClick();
        host.settle();
        return answerDialog(host, name);
    }

    /** Types into the route-name dialog (when given) and taps its positive button. */
    public static AppHost answerDialog(AppHost host, String name) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A null name leaves the field as it is. An empty string clears it, which the refusal test
        // uses.
        if (name != null) {
            ((EditText) dialog.findViewById(R.id.route_name)).setText(name);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return host.settle();
    }

    /** The message of the dialog on screen. */
    public static String dialogMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Returns null when the latest dialog has been dismissed, so callers can tell an open
        // message from a closed one.
        return dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
    }

    /** The points of each line drawn on the map of the given MapView stand-in. */
    public static List<List<LatLng>> lines(Object mapView) {
        // Reads fields by name through reflection: the view's map, the map's polylines, and each
        // polyline's points. Renaming any of them breaks this. The result holds one inner list per
        // polyline, in list order.
        Object map = ReflectionHelpers.getField(mapView, "map");
        List<Object> polylines = ReflectionHelpers.getField(map, "polylines");
        List<List<LatLng>> out = new java.util.ArrayList<>();
        for (Object line : polylines) {
            out.add(ReflectionHelpers.<List<LatLng>>getField(line, "points"));
        }
        return out;
    }
}
