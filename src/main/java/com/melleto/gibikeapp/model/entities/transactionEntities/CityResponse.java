/*
 * One page of a city listing: total count, page size, page number and the cities on this page.
 * Field names match the JSON keys directly.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

import com.melleto.gibikeapp.model.entities.businessModels.location.City;

public final class CityResponse {

    public final int total;

    public final int per_page;

    public final int page;

    public final City[] cities;

    public CityResponse(int total, int per_page, int page, City[] cities) {
        this.total = total;
        this.per_page = per_page;
        this.page = page;
        this.cities = cities;
    }
}
