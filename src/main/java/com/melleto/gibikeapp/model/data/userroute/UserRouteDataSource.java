/*
 * Extends the shared data-source operations for user routes with an insert that also takes the
 * directions route and returns the resulting Uri.
 */
package com.melleto.gibikeapp.model.data.userroute;

import android.net.Uri;

import com.melleto.gibikeapp.model.data.base.BaseDataSource;
import com.melleto.gibikeapp.model.entities.businessModels.route.UserRoute;
import com.melleto.gibikeapp.model.entities.transactionEntities.DirectionResponse;

public interface UserRouteDataSource extends BaseDataSource<UserRoute> {
    Uri insert(UserRoute route, DirectionResponse.RouteEntity routeEntity);
}
