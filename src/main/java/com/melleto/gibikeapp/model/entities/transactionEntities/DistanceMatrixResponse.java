/*
 * Matrix result parsed from JSON: a top-level status and a list of rows. Each row is a list of
 * elements, and each element carries its own distance, duration and status. Distance and Duration
 * here are separate types from those in DirectionResponse and are not Serializable.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

import java.util.List;

public final class DistanceMatrixResponse {

    public final String status;

    public final List<Row> rows;

    public DistanceMatrixResponse(String status, List<Row> rows) {
        this.status = status;
        this.rows = rows;
    }

    public static final class Row {

        public final List<Element> elements;

        public Row(List<Element> elements) {
            this.elements = elements;
        }
    }

    /**
     * Each element carries its own status alongside the response-level status.
     */
    public static final class Element {

        public final Distance distance;

        public final Duration duration;

        public final String status;

        public Element(Distance distance, Duration duration, String status) {
            this.distance = distance;
            this.duration = duration;
            this.status = status;
        }
    }

    /**
     * value is a String, like text, and needs parsing before numeric use. Duration below follows
     * the same pattern.
     */
    public static final class Distance {

        public final String text;

        public final String value;

        public Distance(String text, String value) {
            this.text = text;
            this.value = value;
        }
    }

    public static final class Duration {

        public final String text;

        public final String value;

        public Duration(String text, String value) {
            this.text = text;
            this.value = value;
        }
    }

}
