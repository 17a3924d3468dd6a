// Stand-in for the Google Maps web services the app calls (GoogleService and the static-map URL of
// APIConstant.StaticMap, fetched by StaticMapInteractor): directions, geocoding (address=, latlng=,
// place_id=), distance matrix and static map, answered by a local HTTP server on 127.0.0.1 (a free
// port). Answers are computed from the request: a route is the straight line from origin to destination
// (an encoded polyline, haversine distance, duration at a set speed per travel mode); geocoding searches
// the place list /stubs/places.json (case-insensitive substring of name or address; reverse = nearest
// place); the static map is a plain generated picture of the requested path. Only used by the start
// class and tests.
package stubs.maps;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import stubs.backend.LocalHttpServer;
import stubs.backend.LocalHttpServer.Reply;
import stubs.backend.LocalHttpServer.Request;

public final class MapsWebServer {

    /** Straight-line routes are split into this many segments. */
    private static final int ROUTE_SEGMENTS = 10;
    private static final double EARTH_RADIUS_M = 6371000d;

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final List<Place> places = new ArrayList<>();
    private LocalHttpServer http;

    private static final class Place {
        String placeId, name, address, city, country;
        double lat, lng;
    }

    private MapsWebServer() {
    }

    /** Loads the place list and starts the server on 127.0.0.1 on a free port. */
    public static MapsWebServer start() throws IOException {
        MapsWebServer server = new MapsWebServer();
        server.loadPlaces();
        server.http = new LocalHttpServer("maps-stand-in", server::handle);
        return server;
    }

    /** "http://127.0.0.1:port", to use in place of https://maps.googleapis.com. */
    public String url() {
        return http.url();
    }

    public void stop() {
        http.stop();
    }

    /**
     * The key and language parameters are never read, so a request without a key still gets
     * answers, where the real services answer REQUEST_DENIED.
     */
    private Reply handle(Request r) throws IOException {
        if (!"GET".equals(r.method)) {
            return json(status("INVALID_REQUEST"));
        }
        switch (r.path) {
            case "/maps/api/directions/json":
                return json(directions(r));
            case "/maps/api/geocode/json":
                return json(geocode(r));
            case "/maps/api/distancematrix/json":
                return json(distanceMatrix(r));
            case "/maps/api/staticmap":
                return staticMap(r);
            default:
                return new Reply(404, "text/plain", ("Not found: " + r.path).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ------------------------------------------------------------------ directions

    private JsonObject directions(Request r) {
        // Waypoints, alternatives and avoid are never read: the answer always holds one route with
        // one leg and one step, and no geocoded_waypoints, whatever the request asks.
        String origin = r.query.get("origin");
        String destination = r.query.get("destination");
        if (isEmpty(origin) || isEmpty(destination)) {
            return status("INVALID_REQUEST");
        }
        // An origin or destination written as place_id:..., which the real service accepts, is
        // searched as plain text in names and addresses, so it is usually not found.
        Place from = resolve(origin);
        Place to = resolve(destination);
        if (from == null || to == null) {
            JsonObject o = status("NOT_FOUND");
            o.add("routes", new JsonArray());
            return o;
        }
        boolean imperial = "imperial".equalsIgnoreCase(r.query.get("units"));
        double meters = haversine(from.lat, from.lng, to.lat, to.lng);
        // Duration comes from a fixed speed with no roads or traffic; for example 10 km driving at
        // 40 km/h gives 900 s, shown as 15 mins.
        long seconds = Math.round(meters / speed(r.query.get("mode")));

        List<double[]> line = new ArrayList<>();
        for (int i = 0; i <= ROUTE_SEGMENTS; i++) {
            double f = (double) i / ROUTE_SEGMENTS;
            line.add(new double[]{from.lat + (to.lat - from.lat) * f, from.lng + (to.lng - from.lng) * f});
        }
        String points = encodePolyline(line);

        JsonObject step = new JsonObject();
        step.add("distance", distance(meters, imperial));
        step.add("duration", duration(seconds));
        step.add("start_location", location(from.lat, from.lng));
        step.add("end_location", location(to.lat, to.lng));
        step.addProperty("html_instructions", "Head to <b>" + to.name + "</b>");
        step.add("polyline", polyline(points));
        step.addProperty("travel_mode", mode(r.query.get("mode")).toUpperCase(Locale.US));
        JsonArray steps = new JsonArray();
        steps.add(step);

        JsonObject leg = new JsonObject();
        leg.add("distance", distance(meters, imperial));
        leg.add("duration", duration(seconds));
        leg.addProperty("start_address", from.address);
        leg.addProperty("end_address", to.address);
        leg.add("start_location", location(from.lat, from.lng));
        leg.add("end_location", location(to.lat, to.lng));
        leg.add("steps", steps);
        JsonArray legs = new JsonArray();
        legs.add(leg);

        JsonObject bounds = new JsonObject();
        bounds.add("northeast", location(Math.max(from.lat, to.lat), Math.max(from.lng, to.lng)));
        bounds.add("southwest", location(Math.min(from.lat, to.lat), Math.min(from.lng, to.lng)));

        JsonObject route = new JsonObject();
        route.add("bounds", bounds);
        route.add("legs", legs);
        route.add("overview_polyline", polyline(points));
        route.addProperty("summary", from.name + " - " + to.name);
        route.add("warnings", new JsonArray());
        route.add("waypoint_order", new JsonArray());
        JsonArray routes = new JsonArray();
        routes.add(route);

        JsonObject o = status("OK");
        o.add("routes", routes);
        return o;
    }

    private static String mode(String mode) {
        return isEmpty(mode) ? "driving" : mode.toLowerCase(Locale.US);
    }

    /** Metres per second for the travel mode. */
    private static double speed(String mode) {
        switch (mode(mode)) {
            case "bicycling":
                return 15d / 3.6;
            case "walking":
                return 5d / 3.6;
            case "transit":
                return 25d / 3.6;
            default:
                return 40d / 3.6;
        }
    }

    // ------------------------------------------------------------------ geocoding

    private JsonObject geocode(Request r) {
        List<Place> found = new ArrayList<>();
        String address = r.query.get("address");
        String latlng = r.query.get("latlng");
        String placeId = r.query.get("place_id");
        if (!isEmpty(placeId)) {
            for (Place p : places) {
                if (p.placeId.equals(placeId)) found.add(p);
            }
        } else if (!isEmpty(latlng)) {
            double[] point = parseLatLng(latlng);
            if (point == null) {
                return status("INVALID_REQUEST");
            }
            // Every place comes back, nearest first, however far from the point; the real service
            // returns only addresses at or around that location.
            found.addAll(places);
            found.sort(Comparator.comparingDouble(p -> haversine(point[0], point[1], p.lat, p.lng)));
        } else if (!isEmpty(address)) {
            // Only the country filter is applied; locality, postal_code and the other components
            // the real service matches are ignored.
            String country = component(r.query.get("components"), "country");
            for (Place p : search(address)) {
                if (country == null || country.equalsIgnoreCase(p.country)) found.add(p);
            }
        } else {
            return status("INVALID_REQUEST");
        }
        JsonArray results = new JsonArray();
        for (Place p : found) {
            results.add(placeJson(p));
        }
        JsonObject o = status(found.isEmpty() ? "ZERO_RESULTS" : "OK");
        o.add("results", results);
        return o;
    }

    private List<Place> search(String text) {
        String needle = text.trim().toLowerCase(Locale.US);
        List<Place> found = new ArrayList<>();
        for (Place p : places) {
            if (p.name.toLowerCase(Locale.US).contains(needle) || p.address.toLowerCase(Locale.US).contains(needle)) {
                found.add(p);
            }
        }
        return found;
    }

    /** "lat,lng" gives that point (named after the nearest place); text is geocoded. */
    private Place resolve(String text) {
        double[] point = parseLatLng(text);
        if (point == null) {
            List<Place> found = search(text);
            return found.isEmpty() ? null : found.get(0);
        }
        Place nearest = null;
        for (Place p : places) {
            if (nearest == null || haversine(point[0], point[1], p.lat, p.lng) < haversine(point[0], point[1], nearest.lat, nearest.lng)) {
                nearest = p;
            }
        }
        Place at = new Place();
        at.lat = point[0];
        at.lng = point[1];
        at.name = nearest == null ? text : nearest.name;
        at.address = nearest == null ? text : nearest.address;
        return at;
    }

    private JsonObject placeJson(Place p) {
        JsonArray components = new JsonArray();
        components.add(component(p.name, p.name, "point_of_interest"));
        components.add(component(p.city, p.city, "locality"));
        components.add(component(countryName(p.address), p.country, "country"));

        JsonObject viewport = new JsonObject();
        viewport.add("northeast", location(p.lat + 0.0015, p.lng + 0.0015));
        viewport.add("southwest", location(p.lat - 0.0015, p.lng - 0.0015));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location(p.lat, p.lng));
        // location_type is always ROOFTOP and the viewport a fixed 0.0015 degrees each way,
        // whatever kind of place it is.
        geometry.addProperty("location_type", "ROOFTOP");
        geometry.add("viewport", viewport);

        JsonArray types = new JsonArray();
        types.add("point_of_interest");
        types.add("establishment");

        JsonObject o = new JsonObject();
        o.add("address_components", components);
        o.addProperty("formatted_address", p.address);
        o.add("geometry", geometry);
        o.addProperty("place_id", p.placeId);
        o.addProperty("name", p.name);
        o.add("types", types);
        return o;
    }

    private static JsonObject component(String longName, String shortName, String type) {
        JsonObject o = new JsonObject();
        o.addProperty("long_name", longName);
        o.addProperty("short_name", shortName);
        JsonArray types = new JsonArray();
        types.add(type);
        o.add("types", types);
        return o;
    }

    private static String countryName(String address) {
        int comma = address.lastIndexOf(',');
        return comma < 0 ? address : address.substring(comma + 1).trim();
    }

    /** The value of "key:value" in a "|"-separated components filter, or null. */
    private static String component(String components, String key) {
        if (isEmpty(components)) return null;
        for (String part : components.split("\\|")) {
            int colon = part.indexOf(':');
            if (colon > 0 && part.substring(0, colon).trim().equalsIgnoreCase(key)) {
                return part.substring(colon + 1).trim();
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ distance matrix

    private JsonObject distanceMatrix(Request r) {
        String origins = r.query.get("origins");
        String destinations = r.query.get("destinations");
        if (isEmpty(origins) || isEmpty(destinations)) {
            return status("INVALID_REQUEST");
        }
        boolean imperial = "imperial".equalsIgnoreCase(r.query.get("units"));
        double speed = speed(r.query.get("mode"));
        JsonArray originAddresses = new JsonArray();
        JsonArray destinationAddresses = new JsonArray();
        List<Place> to = new ArrayList<>();
        // Any number of origins and destinations is answered; the real service rejects requests
        // over its size limits.
        for (String d : destinations.split("\\|")) {
            Place p = resolve(d);
            to.add(p);
            destinationAddresses.add(p == null ? "" : p.address);
        }
        JsonArray rows = new JsonArray();
        for (String o : origins.split("\\|")) {
            Place from = resolve(o);
            originAddresses.add(from == null ? "" : from.address);
            JsonArray elements = new JsonArray();
            for (Place dest : to) {
                JsonObject element = new JsonObject();
                if (from == null || dest == null) {
                    element.addProperty("status", "NOT_FOUND");
                } else {
                    double meters = haversine(from.lat, from.lng, dest.lat, dest.lng);
                    element.add("distance", distance(meters, imperial));
                    element.add("duration", duration(Math.round(meters / speed)));
                    element.addProperty("status", "OK");
                }
                elements.add(element);
            }
            JsonObject row = new JsonObject();
            row.add("elements", elements);
            rows.add(row);
        }
        JsonObject o = status("OK");
        o.add("origin_addresses", originAddresses);
        o.add("destination_addresses", destinationAddresses);
        o.add("rows", rows);
        return o;
    }

    // ------------------------------------------------------------------ static map

    /** A plain picture of the requested path(s): light background, each path scaled to fit, in its color. */
    private Reply staticMap(Request r) throws IOException {
        int width = 500;
        int height = 500;
        // center, zoom, scale, markers and maptype are never read: the picture is framed on the
        // path alone, so a request with only a center and zoom gets a blank background.
        String size = r.query.get("size");
        if (!isEmpty(size) && size.matches("\\d+x\\d+")) {
            String[] wh = size.split("x");
            width = Math.max(1, Math.min(640, Integer.parseInt(wh[0])));
            height = Math.max(1, Math.min(640, Integer.parseInt(wh[1])));
        }
        List<double[]> path = new ArrayList<>();
        Color color = Color.BLUE;
        float weight = 5f;
        String spec = r.query.get("path");
        if (!isEmpty(spec)) {
            for (String part : spec.split("\\|", -1)) {
                if (part.startsWith("enc:")) {
                    path.addAll(decodePolyline(spec.substring(spec.indexOf("enc:") + 4)));
                    break;
                } else if (part.startsWith("color:")) {
                    color = color(part.substring(6));
                } else if (part.startsWith("weight:")) {
                    try {
                        weight = Float.parseFloat(part.substring(7));
                    } catch (NumberFormatException ignored) {
                    }
                } else {
                    // Only "lat,lng" points are drawn; a path point given as an address, which the
                    // real service geocodes, is dropped.
                    double[] point = parseLatLng(part);
                    if (point != null) path.add(point);
                }
            }
        }

        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(new Color(0xE8, 0xE6, 0xDF));
        g.fillRect(0, 0, width, height);
        if (path.size() > 0) {
            double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE, minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
            for (double[] p : path) {
                minLat = Math.min(minLat, p[0]);
                maxLat = Math.max(maxLat, p[0]);
                minLng = Math.min(minLng, p[1]);
                maxLng = Math.max(maxLng, p[1]);
            }
            double span = Math.max(Math.max(maxLat - minLat, maxLng - minLng), 1e-6);
            double scale = (Math.min(width, height) - 40) / span;
            double centerLat = (minLat + maxLat) / 2;
            double centerLng = (minLng + maxLng) / 2;
            int[] xs = new int[path.size()];
            int[] ys = new int[path.size()];
            for (int i = 0; i < path.size(); i++) {
                xs[i] = (int) Math.round(width / 2d + (path.get(i)[1] - centerLng) * scale);
                ys[i] = (int) Math.round(height / 2d - (path.get(i)[0] - centerLat) * scale);
            }
            g.setColor(color);
            g.setStroke(new BasicStroke(weight, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            if (path.size() == 1) {
                g.fillOval(xs[0] - 4, ys[0] - 4, 8, 8);
            } else {
                g.drawPolyline(xs, ys, path.size());
            }
        }
        g.dispose();

        String format = r.query.get("format");
        // gif, which the real service offers, still gets PNG bytes; only formats beginning with jp
        // give JPEG.
        boolean jpeg = format != null && format.toLowerCase(Locale.US).startsWith("jp");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, jpeg ? "jpg" : "png", out);
        return new Reply(200, jpeg ? "image/jpeg" : "image/png", out.toByteArray());
    }

    /**
     * Only red, green, black, white and blue are known by name; other names the real service
     * accepts, such as yellow or gray, fall back to blue, and a 0xRRGGBBAA colour loses its alpha.
     */
    private static Color color(String name) {
        switch (name.toLowerCase(Locale.US)) {
            case "red": return Color.RED;
            case "green": return new Color(0, 160, 0);
            case "black": return Color.BLACK;
            case "white": return Color.WHITE;
            case "blue": return Color.BLUE;
            default:
                try {
                    return new Color((int) Long.parseLong(name.replace("0x", "").substring(0, 6), 16));
                } catch (RuntimeException e) {
                    return Color.BLUE;
                }
        }
    }

    // ------------------------------------------------------------------ helpers

    /** The standard encoded polyline format (1e5 precision, zig-zag, 5-bit chunks offset by 63). */
    private static String encodePolyline(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encodeValue(lat - lastLat, sb);
            encodeValue(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encodeValue(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    private static List<double[]> decodePolyline(String encoded) {
        List<double[]> points = new ArrayList<>();
        int index = 0;
        long lat = 0;
        long lng = 0;
        while (index < encoded.length()) {
            long[] value = new long[2];
            for (int k = 0; k < 2; k++) {
                long result = 0;
                int shift = 0;
                int b;
                do {
                    if (index >= encoded.length()) return points;
                    b = encoded.charAt(index++) - 63;
                    result |= (long) (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                value[k] = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
            }
            lat += value[0];
            lng += value[1];
            points.add(new double[]{lat / 1e5, lng / 1e5});
        }
        return points;
    }

    private static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_RADIUS_M * Math.asin(Math.min(1, Math.sqrt(a)));
    }

    private static double[] parseLatLng(String text) {
        String[] parts = text.split(",");
        if (parts.length != 2) return null;
        try {
            double lat = Double.parseDouble(parts[0].trim());
            double lng = Double.parseDouble(parts[1].trim());
            return Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonObject distance(double meters, boolean imperial) {
        JsonObject o = new JsonObject();
        String text;
        if (imperial) {
            double miles = meters / 1609.344;
            text = miles < 0.1 ? Math.round(meters * 3.28084) + " ft" : String.format(Locale.US, "%.1f mi", miles);
        } else {
            text = meters < 1000 ? Math.round(meters) + " m" : String.format(Locale.US, "%.1f km", meters / 1000);
        }
        o.addProperty("text", text);
        o.addProperty("value", Math.round(meters));
        return o;
    }

    private static JsonObject duration(long seconds) {
        long minutes = Math.max(1, Math.round(seconds / 60d));
        String text = minutes < 60
                ? minutes + (minutes == 1 ? " min" : " mins")
                : (minutes / 60) + (minutes / 60 == 1 ? " hour " : " hours ") + (minutes % 60) + " mins";
        JsonObject o = new JsonObject();
        o.addProperty("text", text);
        o.addProperty("value", seconds);
        return o;
    }

    private static JsonObject location(double lat, double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", lat);
        o.addProperty("lng", lng);
        return o;
    }

    private static JsonObject polyline(String points) {
        JsonObject o = new JsonObject();
        o.addProperty("points", points);
        return o;
    }

    private static JsonObject status(String status) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        return o;
    }

    private Reply json(JsonObject o) {
        return Reply.json(200, gson.toJson(o));
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private void loadPlaces() throws IOException {
        InputStream in = MapsWebServer.class.getResourceAsStream("/stubs/places.json");
        if (in == null) {
            throw new IOException("place list /stubs/places.json is not on the class path");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            for (JsonElement e : new JsonParser().parse(reader).getAsJsonObject().getAsJsonArray("places")) {
                JsonObject o = e.getAsJsonObject();
                Place p = new Place();
                p.placeId = o.get("place_id").getAsString();
                p.name = o.get("name").getAsString();
                p.address = o.get("address").getAsString();
                p.city = o.get("city").getAsString();
                p.country = o.get("country").getAsString();
                p.lat = o.get("lat").getAsDouble();
                p.lng = o.get("lng").getAsDouble();
                places.add(p);
            }
        }
    }
}
