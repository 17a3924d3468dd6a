/*
 * One page of a user's routes with its paging data: total, the current page number and the page
 * size taken from per_page. Fields are public and final, and the getters return the same values.
 */
package com.melleto.gibikeapp.model.entities.transactionEntities;

import com.google.gson.annotations.SerializedName;
import com.melleto.gibikeapp.model.entities.businessModels.route.UserRoute;

public final class UserRoutesResponse {
    @SerializedName("user_routes")
    public final UserRoute[] userRoutes;
    /**
     * total, page and perPage are stored as given; no page count is derived here.
     */
    public final int total;
    public final int page;
    @SerializedName("per_page")
    public final int perPage;



    public UserRoutesResponse(UserRoute[] userRoutes,int total,int page,int perPage){
        this.userRoutes=userRoutes;
        this.total=total;
        this.page=page;
        this.perPage=perPage;
    }

    public UserRoute[] getUserRoutes() {
        return userRoutes;
    }

    public int getTotal() {
        return total;
    }

    public int getPage() {
        return page;
    }

    public int getPerPage() {
        return perPage;
    }



}
