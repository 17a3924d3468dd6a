package com.melleto.gibikeapp.model.entities.transactionEntities;

/**
 * Reply of the Google geocoding calls. Nothing reads it, so it has no fields and Gson ignores
 * every key in the body.
 */
public final class GeoCoderResponse {
}
