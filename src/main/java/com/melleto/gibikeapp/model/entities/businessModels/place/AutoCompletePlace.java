/*
 * An immutable pair of a place id and its display text.
 */
package com.melleto.gibikeapp.model.entities.businessModels.place;

/**
 * One autocomplete suggestion, copied out of the Places prediction buffer so it outlives the
 * buffer's release. placeId is used to fetch the full place when the suggestion is picked.
 */
public final class AutoCompletePlace {

    /**
     * The fields are public and final, so callers read them directly and there are no getters.
     */
    public final String placeId;

    public final String description;

    public AutoCompletePlace(String placeId, String description) {
        this.placeId = placeId;
        this.description = description;
    }

}
