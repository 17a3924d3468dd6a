package com.melleto.gibikeapp.model.entities.transactionEntities;

/**
 * Reply to sending track points. Only its arrival matters, so it has no fields and Gson ignores
 * every key in the body.
 */
public final class TrackPointResponse {
}
