/*
 * Maps a UserRoute and its directions result into the ContentValues row that the route provider
 * stores, keyed by the UserRouteEntry column names. The directions result is not split into
 * columns; Gson serialises it whole into one JSON string. The shared flag is stored as an integer.
 */
package com.melleto.gibikeapp.model.data.userroute;

import android.content.ContentValues;

import com.google.gson.Gson;
import com.melleto.gibikeapp.model.entities.businessModels.route.UserRoute;
import com.melleto.gibikeapp.model.entities.transactionEntities.DirectionResponse;

import static com.melleto.gibikeapp.model.data.userroute.UserRoutePersistenceContract.UserRouteEntry.COLUMN_END_ADDRESS;
import static com.melleto.gibikeapp.model.data.userroute.UserRoutePersistenceContract.UserRouteEntry.COLUMN_NAME;
import static com.melleto.gibikeapp.model.data.userroute.UserRoutePersistenceContract.UserRouteEntry.COLUMN_ROUTE;
import static com.melleto.gibikeapp.model.data.userroute.UserRoutePersistenceContract.UserRouteEntry.COLUMN_ROUTE_ID;
import static com.melleto.gibikeapp.model.data.userroute.UserRoutePersistenceContract.UserRouteEntry.COLUMN_START_ADDRESS;
import static com.melleto.gibikeapp.model.data.userroute.UserRoutePersistenceContract.UserRouteEntry.COLUMN_UPDATED_ON;
import static com.melleto.gibikeapp.model.data.userroute.UserRoutePersistenceContract.UserRouteEntry.COLUMN_USER_ID;
import static com.melleto.gibikeapp.model.data.userroute.UserRoutePersistenceContract.UserRouteEntry.COLUMN_USER_ROUTE_ID;
import static com.melleto.gibikeapp.model.data.userroute.UserRoutePersistenceContract.UserRouteEntry.COLUMN_USER_ROUTE_SHARED;

public class UserRouteValues {
    public static ContentValues from(UserRoute userRoute, DirectionResponse.RouteEntity routeEntity) {
        ContentValues values = new ContentValues();
        Gson gson = new Gson();
        values.put(COLUMN_USER_ID, userRoute.getUserId());
        values.put(COLUMN_NAME, userRoute.getName());
        // The whole RouteEntity is stored as JSON text, so reading it back needs Gson.fromJson
        // with DirectionResponse.RouteEntity as the target type.
        values.put(COLUMN_ROUTE, gson.toJson(routeEntity));
        values.put(COLUMN_START_ADDRESS, userRoute.getStartAddress());
        values.put(COLUMN_END_ADDRESS, userRoute.getEndAddress());
        values.put(COLUMN_ROUTE_ID, userRoute.getRouteId());
        // getId() fills user_route_id, the column UserRouteRepository matches when updating or
        // deleting a route.
        values.put(COLUMN_USER_ROUTE_ID, userRoute.getId());
        // SQLite has no boolean type, so true is stored as 1 and false as 0.
        values.put(COLUMN_USER_ROUTE_SHARED, userRoute.isShared() ? 1 : 0);
        values.put(COLUMN_UPDATED_ON, userRoute.getUpdatedOn());
        return values;
    }
}
