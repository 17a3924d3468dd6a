/*
 * One page of a country listing: total count, page size, page number and the countries on this
 * page. Field names match the JSON keys directly.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

import com.melleto.gibikeapp.model.entities.businessModels.location.Country;

public final class CountryResponse {

    public final int total;

    public final int per_page;

    public final int page;

    public final Country[] countries;

    public CountryResponse(int total, int per_page, int page, Country[] countries) {
        this.total = total;
        this.per_page = per_page;
        this.page = page;
        this.countries = countries;
    }
}
