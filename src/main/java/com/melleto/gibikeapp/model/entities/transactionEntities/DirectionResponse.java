/*
 * Tree of routing data parsed from JSON: a status string and a list of routes. Each route carries
 * bounds, legs and an overview polyline. Each leg holds distance, duration, start and end
 * addresses and locations, and an ordered list of steps. Each step has the same fields plus HTML
 * instructions and its own polyline. The nested types are declared Serializable; the outer
 * response is not.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class DirectionResponse {

    public final String status;

    public final List<RouteEntity> routes;

    public DirectionResponse(String status, List<RouteEntity> routes) {
        this.status = status;
        this.routes = routes;
    }

    public static final class RouteEntity implements Serializable {

        public final Bounds bounds;

        public final List<Leg> legs;

        /**
         * Read from overview_polyline. It holds the path string for the whole route, as opposed to
         * the per-step polylines.
         */
        @SerializedName(value = "overview_polyline")
        public final Polyline overview;

        public RouteEntity(Bounds bounds, List<Leg> legs, Polyline overview) {
            this.bounds = bounds;
            this.legs = legs;
            this.overview = overview;
        }
    }

    /**
     * One instruction within a leg. Its snake_case field names match the JSON keys directly,
     * without SerializedName.
     */
    public static final class Step implements Serializable {

        public final Distance distance;

        public final Duration duration;

        public final String end_address;

        public final String start_address;

        public final Location end_location;

        public final Location start_location;

        public final String html_instructions;

        public final Polyline polyline;

        public Step(Distance distance, Duration duration, String end_address, String start_address, Location end_location, Location start_location, String html_instructions, Polyline polyline) {
            this.distance = distance;
            this.duration = duration;
            this.end_address = end_address;
            this.start_address = start_address;
            this.end_location = end_location;
            this.start_location = start_location;
            this.html_instructions = html_instructions;
            this.polyline = polyline;
        }
    }

    /**
     * Part of a route between a start and an end location, with steps kept in list order as
     * parsed.
     */
    public static final class Leg implements Serializable {

        public final Distance distance;

        public final Duration duration;

        public final String end_address;

        public final String start_address;

        public final Location end_location;

        public final Location start_location;

        public final List<Step> steps;

        public Leg(Distance distance, Duration duration, String end_address, String start_address, Location end_location, Location start_location, List<Step> steps) {
            this.distance = distance;
            this.duration = duration;
            this.end_address = end_address;
            this.start_address = start_address;
            this.end_location = end_location;
            this.start_location = start_location;
            this.steps = steps;
        }
    }

    /**
     * Pair of corner locations enclosing the route.
     */
    public static final class Bounds implements Serializable {

        public final Location northeast;

        public final Location southwest;

        public Bounds(Location northeast, Location southwest) {
            this.northeast = northeast;
            this.southwest = southwest;
        }
    }

    /**
     * Both text and value are Strings, so any arithmetic on value needs parsing first. Duration
     * below has the same shape.
     */
    public static final class Distance implements Serializable {

        public final String text;

        public final String value;

        public Distance(String text, String value) {
            this.text = text;
            this.value = value;
        }
    }

    public static final class Duration implements Serializable {

        public final String text;

        public final String value;

        public Duration(String text, String value) {
            this.text = text;
            this.value = value;
        }
    }

    /**
     * Latitude and longitude pair. The constructor is private, so only this enclosing class or
     * reflective parsing can create instances.
     */
    public static final class Location implements Serializable {

        public final double lat;

        public final double lng;

        private Location(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }
    }

    /**
     * Wraps the path string that routes and steps refer to.
     */
    public static final class Polyline implements Serializable {

        public final String points;

        public Polyline(String points) {
            this.points = points;
        }
    }

}
