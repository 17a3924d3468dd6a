// Stand-in for Google Play services' places GeoDataApi. There is no places service here: both
// calls ask the maps web geocode endpoint (see GeocodeLookup). Autocomplete geocodes the typed
// text, each result giving a prediction (place id, formatted address); place by id geocodes
// the place id, the first result giving the place. No result for an id is a failed status.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class GeoDataApi {

    GeoDataApi() {
    }

    /**
     * The bounds and filter do not narrow the geocode query.
     */
    public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client,
                                                                                 String query,
                                                                                 LatLngBounds bounds,
                                                                                 AutocompleteFilter filter) {
        return new GeocodeLookup<AutocompletePredictionBuffer>("address", query) {
            @Override
            AutocompletePredictionBuffer toResult(Status status, List<Hit> hits) {
                List<AutocompletePrediction> predictions = new ArrayList<>();
                for (Hit hit : hits) {
                    predictions.add(new AutocompletePrediction(hit.placeId, hit.address));
                }
                return new AutocompletePredictionBuffer(status, predictions);
            }
        };
    }

    /**
     * Takes one id, where Play services' getPlaceById takes any number of ids.
     */
    public PendingResult<PlaceBuffer> getPlaceById(GoogleApiClient client, final String placeId) {
        return new GeocodeLookup<PlaceBuffer>("place_id", placeId) {
            @Override
            PlaceBuffer toResult(Status status, List<Hit> hits) {
                if (status.isSuccess() && hits.isEmpty()) {
                    return new PlaceBuffer(new Status(Status.ERROR, "No place with id " + placeId, null),
                            Collections.<Place>emptyList());
                }
                List<Place> places = new ArrayList<>();
                for (Hit hit : hits.subList(0, Math.min(1, hits.size()))) {
                    places.add(new Place(hit.placeId, hit.location, hit.viewport, Locale.getDefault()));
                }
                return new PlaceBuffer(status, places);
            }
        };
    }
}
