/*
 * Page of serial records with paging counts. The field named pages is read from the per_page key,
 * so getPages returns the page size, not a count of pages.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

import com.google.gson.annotations.SerializedName;

public final class GiBikeReponse {

    private final SerialResponse[] serials;

    @SerializedName(value = "per_page")
    private final int pages;

    private final int total;

    private final int page;

    public GiBikeReponse(SerialResponse[] serialResponses, int pages, int total, int page) {
        this.serials = serialResponses;
        this.pages = pages;
        this.total = total;
        this.page = page;
    }

    public int getPage() {
        return page;
    }

    public int getPages() {
        return pages;
    }

    public int getTotal() {
        return total;
    }

}
