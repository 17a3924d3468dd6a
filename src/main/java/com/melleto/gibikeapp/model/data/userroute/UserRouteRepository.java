/*
 * Writes user routes through the ContentResolver inherited from BaseLocalDataSource. Rows are
 * addressed either by the user_route_id column on CONTENT_URI or by a route_id Uri. Inserts turn
 * the route and its directions result into ContentValues via UserRouteValues and return the
 * provider's Uri. Updates and deletes only log the affected-row count they get back.
 */
package com.melleto.gibikeapp.model.data.userroute;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.model.data.base.BaseLocalDataSource;
import com.melleto.gibikeapp.model.entities.businessModels.route.UserRoute;
import com.melleto.gibikeapp.model.entities.transactionEntities.DirectionResponse;

import javax.inject.Singleton;

import static com.melleto.gibikeapp.application.util.Logger.LOGI;
import static com.melleto.gibikeapp.application.util.Utils.checkNotNull;
import static com.melleto.gibikeapp.model.data.userroute.UserRoutePersistenceContract.PATH_USER_ROUTE_ID;
import static com.melleto.gibikeapp.model.data.userroute.UserRoutePersistenceContract.UserRouteEntry.COLUMN_USER_ROUTE_ID;
import static com.melleto.gibikeapp.model.data.userroute.UserRoutePersistenceContract.UserRouteEntry.CONTENT_URI;

@Singleton
public class UserRouteRepository extends BaseLocalDataSource implements UserRouteDataSource {
    private final String TAG = Logger.makeLogTag(UserRouteRepository.class);

    public UserRouteRepository(Context context) {
        super(context);
    }

    @Override
    public void get(String id, LoadDataCallback<UserRoute> callback) {

    }

    @Override
    public void getAll(LoadAllDataCallback<UserRoute> callback) {

    }

    @Override
    public void update(String id, ContentValues values, UpdateDataCallback<UserRoute> callback) {
        checkNotNull(id);
        // The id is bound as the single ? argument, so user_route_id is matched against it with
        // LIKE rather than spliced into the SQL.
        String selection = COLUMN_USER_ROUTE_ID + " LIKE ?";
        String[] selectionArgs = {id};
        // Targets the whole collection Uri, so the selection alone decides which rows change; res
        // is the number of rows updated.
        int res = contentResolver.update(CONTENT_URI, values, selection, selectionArgs);
        LOGI(TAG, "Route updated with result: " + res);
    }

    @Override
    public void delete(UserRoute object, UpdateDataCallback<UserRoute> callback) {
        checkNotNull(object);
        String selection = COLUMN_USER_ROUTE_ID + " LIKE ?";
        String[] selectionArgs = {object.getId()};
        int res = contentResolver.delete(CONTENT_URI, selection, selectionArgs);
        LOGI(TAG, "Route deleted with result: " + res);
    }

    @Override
    public void delete(String id, UpdateDataCallback<UserRoute> callback) {
        // Passes no selection, so which rows go depends entirely on how the provider reads the
        // .../route/route_id/<id> Uri. That is the shape getUserRouteApiIdFromUri parses at
        // segment 2.
        int res = contentResolver.delete(CONTENT_URI.buildUpon().appendPath(PATH_USER_ROUTE_ID).appendPath(id).build(), null, null);
        LOGI(TAG, "Route deleted with result: " + res);
    }

    @Override
    public void deleteAll() {

    }

    @Override
    public void insert(UserRoute object, UpdateDataCallback<UserRoute> callback) {

    }

    @Override
    public Uri insert(UserRoute userRoute, DirectionResponse.RouteEntity routeEntity) {
        // Both arguments are checked up front because UserRouteValues reads fields from each of
        // them.
        checkNotNull(userRoute);
        checkNotNull(routeEntity);
        ContentValues values = UserRouteValues.from(userRoute, routeEntity);
        // ContentResolver.insert returns the new row's Uri, or null when the provider reports no
        // insert, and that value is passed straight to the caller.
        Uri uri = contentResolver.insert(CONTENT_URI, values);
        LOGI(TAG, "Route inserted with Uri: " + uri);
        return uri;
    }
}
