/*
 * Shows one of a user's saved routes on a map and lets the user step through the others, and
 * delete, share or ride the shown route. Once the map is ready, a cursor loader reads the saved
 * routes of the user whose URI is in the activity's intent extras. buildRouteArray turns the rows
 * into Route objects, and the route with the requested id, or else the requested position, is
 * drawn as a polyline with start and end markers and framed by the camera. The panel's next and
 * prev callbacks move mCurrentRoute, which every action listener reads. Delete and share outcomes
 * come back as bus events or activity results, and ride hands the route over through the shared
 * DataFragment.
 */
package com.melleto.gibikeapp.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.Gson;
import com.google.maps.android.PolyUtil;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.events.DeleteRouteDoneEvent;
import com.melleto.gibikeapp.application.events.ShareRouteDoneEvent;
import com.melleto.gibikeapp.model.data.user.UserPersistenceContract;
import com.melleto.gibikeapp.model.data.userroute.UserRoutePersistenceContract;
import com.melleto.gibikeapp.model.entities.businessModels.route.Route;
import com.melleto.gibikeapp.model.entities.transactionEntities.DirectionResponse;
import com.melleto.gibikeapp.presenter.MainPresenter;
import com.melleto.gibikeapp.view.activity.ShareActivity;
import com.melleto.gibikeapp.view.viewInterfaces.MainView;
import com.melleto.gibikeapp.view.widget.GiBikeTwoOptionToolbar;
import com.melleto.gibikeapp.view.widget.RouteDetailSelectorPanelView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DetailRouteFragment extends BaseFragment implements OnMapReadyCallback, LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Request code for the share activity; onActivityResult checks for the same value.
     */
    public static final int SHARE_ROUTE_REQUEST_CODE = 1259;
    /**
     * Fallback position used when routeId matches no loaded route; reset to 0 after a delete and
     * when it points past the list.
     */
    private int routeNro;
    private String routeId;
    private MapView mapView;
    private GoogleMap map;
    /**
     * Starts as an empty list, so the panel callbacks see empty rather than null before the first
     * load; buildRouteArray replaces it wholesale.
     */
    private List<Route> mRoutes = Collections.emptyList();
    /**
     * Index into mRoutes of the shown route; the delete, ride and share listeners all act on it.
     */
    private int mCurrentRoute = 0;
    private MainPresenter mainPresenter;
    private GiBikeTwoOptionToolbar toolbar;
    private RouteDetailSelectorPanelView panelView;
    private DataFragment dataFragment;


    public static DetailRouteFragment newInstance(int routeNro, String routeId) {
        DetailRouteFragment fragment = new DetailRouteFragment();
        Bundle args = new Bundle();
        args.putInt("routeNro", routeNro);
        args.putString("routeId", routeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            routeNro = getArguments().getInt("routeNro");
            routeId = getArguments().getString("routeId");
        }
        // Looked up through the parent's fragment manager under the simple class name as tag;
        // routeData is only recreated when the lookup succeeds.
        dataFragment = (DataFragment) getParentFragment()
                .getFragmentManager()
                .findFragmentByTag(DataFragment.class.getSimpleName());
        if(dataFragment!=null && dataFragment.routeData == null) {
            dataFragment.routeData = new DataFragment.RouteFragmentData();
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail_route, container,
                false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        toolbar = (GiBikeTwoOptionToolbar) view.findViewById(R.id.toolbar);
        toolbar.setText(getText(R.string.back), getText(R.string.saved_route_title), null);
        toolbar.setOnClickLeftAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });

        panelView = (RouteDetailSelectorPanelView) view.findViewById(R.id.detail_panel);
        panelView.setOnRouteDetailSelection(changeRoute);
        panelView.setDeleteRouteOnClickListener(onDeleteClickListener);
        panelView.setShareRouteOnClickListener(onShareClickListener);
        panelView.setRideClickListener(onRideClickListener);
        mapView = (MapView) view.findViewById(R.id.mapview);
        // The MapView gets the fragment's lifecycle calls by hand, which is why onResume, onPause,
        // onDestroy and onLowMemory forward to it; null restores no saved map state.
        mapView.onCreate(null);
        mapView.getMapAsync(this);
        MapsInitializer.initialize(getActivity());

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mainPresenter = ((MainView) getActivity()).getPresenter();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.setMyLocationEnabled(true);
        // Loading starts only once the map exists, because onLoadFinished draws on it straight
        // away; loader id 4 is reused by the restart after a delete.
        getLoaderManager().initLoader(4, getActivity().getIntent().getExtras(), this);
    }

    /**
     * Frames the route's bounding box from its southwest and northeast corners, with 17 pixels of
     * padding around it, and jumps there without animation.
     */
    private void updateMapCamera(Route route) {

        LatLngBounds.Builder builder = LatLngBounds.builder();
        builder.include(new LatLng(route.getRoute().bounds.southwest.lat, route.getRoute().bounds.southwest.lng));
        builder.include(new LatLng(route.getRoute().bounds.northeast.lat, route.getRoute().bounds.northeast.lng));
        CameraUpdate center = CameraUpdateFactory.
                newLatLngBounds(builder.build(), 17);

        map.moveCamera(center);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The user URI comes from the activity's intent extras; its API id selects that user's
        // saved routes, ordered by _id so positions match across loads.
        Uri userUri = args.getParcelable("com.melleto.gibike.EXTRA_USER_URI");
        String idUser = UserPersistenceContract.UserEntry.getUserApiIdFromUri(userUri, getContext());
        Uri uri = UserRoutePersistenceContract.UserRouteEntry.buildUriWithUserApiId(idUser);
        return new CursorLoader(getActivity(), uri, null, null, null, "_id ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        if (data != null) {
            buildRouteArray(data);
            // The id lookup overrides the position passed in; the position is used only if no
            // route has that id, and it is reset to 0 if it points past the list. Example: three
            // routes, routeNro 5 and an unknown id give index 0; a matching id on the second row
            // gives 1. With no routes, the screen pops itself.
            if (mRoutes.size() > 0) {
                findSelectedRoute();
                if (routeNro >= mRoutes.size())
                    routeNro = 0;
                mCurrentRoute = routeNro;

                updateMapCamera(mRoutes.get(routeNro));
                updateRouteOnMap(mRoutes.get(routeNro));
                panelView.updateRouteTitle(mRoutes.get(routeNro).getName());

            } else
                getFragmentManager().popBackStack();

        }
    }

    /**
     * First match wins; routeNro is left unchanged when no id matches.
     */
    private void findSelectedRoute() {
        for (int i = 0; i < mRoutes.size(); i++) {
            if (mRoutes.get(i).getId().equals(routeId)) {
                routeNro = i;
                break;
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private final RouteDetailSelectorPanelView.OnRouteDetailSelection changeRoute = new RouteDetailSelectorPanelView.OnRouteDetailSelection() {
        @Override
        public CharSequence onNext() {

            // Steps forward and redraws; past the end the index is pulled back to the last route
            // and the map is left as is. Example: three routes, index 2 becomes 3, fails the bound
            // check, returns to 2, and route 2's name is returned again.
            if (mRoutes.isEmpty())
                return "";
            mCurrentRoute++;
            if (mCurrentRoute < mRoutes.size() && mRoutes.get(mCurrentRoute)!=null) {
                updateRouteOnMap(mRoutes.get(mCurrentRoute));
                updateMapCamera(mRoutes.get(mCurrentRoute));
            } else
                mCurrentRoute = mRoutes.size() - 1;
            return mRoutes.get(mCurrentRoute).getName();
        }

        @Override
        public CharSequence onPrev() {
            if (mRoutes.isEmpty())
                return "";
            // Mirror of onNext: stepping below 0 clamps to 0 without redrawing.
            mCurrentRoute--;
            if (mCurrentRoute>=0 && mRoutes.get(mCurrentRoute)!=null) {
                updateRouteOnMap(mRoutes.get(mCurrentRoute));
                updateMapCamera(mRoutes.get(mCurrentRoute));
            } else
                mCurrentRoute = 0;
            return mRoutes.get(mCurrentRoute).getName();
        }
    };

    private final android.view.View.OnClickListener onDeleteClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.delete_route_confirm_dialog_message))
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Progress stays visible until onDeleteRouteDoneEvent hides it.
                            mainPresenter.showProgress();
                            Route route = mRoutes.get(mCurrentRoute);
                            mainPresenter.deleteRoute(route.getId());
                        }
                    }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).show();
        }
    };

    private final android.view.View.OnClickListener onRideClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // The route goes into the shared DataFragment before switching to the dashboard, and
            // the last cached fix is passed along; that fix is null if no location has arrived
            // yet.
            Route route = mRoutes.get(mCurrentRoute);
            if(dataFragment.dashboardData==null) {
                dataFragment.dashboardData = new DataFragment.DashboardFragmentData();
            }
            dataFragment.dashboardData.currentRoute = route;
            mainPresenter.showDashboard();
            ((MainView)getActivity()).getDashboardPresenter().startRide(route, dataFragment.locationData.location);
        }
    };

    private final android.view.View.OnClickListener onShareClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ShareActivity.class);
            // Route must implement Parcelable for this extra.
            intent.putExtra("com.melleto.gibike.EXTRA_ROUTE", mRoutes.get(mCurrentRoute));
            intent.putExtra("com.melleto.gibike.EXTRA_FRAGMENT", ShareRouteFragment.class.getName());
            // Started from the parent fragment; onActivityResult below checks the same request
            // code.
            getParentFragment().startActivityForResult(intent, SHARE_ROUTE_REQUEST_CODE);

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // RESULT_OK and RESULT_CANCELED end silently and any other code shows the generic error;
        // the success message instead comes from ShareRouteDoneEvent.
        if (requestCode == SHARE_ROUTE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK || resultCode == Activity.RESULT_CANCELED) {
                return;
            }
            showShareRouteAlert(getText(R.string.share_route_dialog_title), getText(R.string.share_route_generic_error));
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Subscribe
    public void onSharedRouteDone(ShareRouteDoneEvent event) {
        showShareRouteAlert(getText(R.string.share_route_dialog_title), getText(R.string.share_route_dialog_message));
    }

    private void showShareRouteAlert(CharSequence title, CharSequence message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * This replaces the list on every load and reads the cursor forward from its first row.
     * Each row's route JSON is parsed into a RouteEntity.
     */
    private void buildRouteArray(Cursor data) {
        mRoutes = new ArrayList<>();
        // Rewinds before reading because a cursor delivered again may already sit past its last
        // row from an earlier pass.
        data.moveToPosition(-1);
        while (data.moveToNext()) {
            String userId = data.getString(data.getColumnIndex(UserRoutePersistenceContract.UserRouteEntry.COLUMN_USER_ID));
            String routeId = data.getString(data.getColumnIndex(UserRoutePersistenceContract.UserRouteEntry.COLUMN_ROUTE_ID));
            String routeRaw = data.getString(data.getColumnIndex(UserRoutePersistenceContract.UserRouteEntry.COLUMN_ROUTE));
            String endAndress = data.getString(data.getColumnIndex(UserRoutePersistenceContract.UserRouteEntry.COLUMN_END_ADDRESS));
            String startAddress = data.getString(data.getColumnIndex(UserRoutePersistenceContract.UserRouteEntry.COLUMN_START_ADDRESS));
            String name = data.getString(data.getColumnIndex(UserRoutePersistenceContract.UserRouteEntry.COLUMN_NAME));
            String userRouteId = data.getString(data.getColumnIndex(UserRoutePersistenceContract.UserRouteEntry.COLUMN_USER_ROUTE_ID));
            Gson gson = new Gson();
            DirectionResponse.RouteEntity route = gson.fromJson(routeRaw, DirectionResponse.RouteEntity.class);
            Route r = new Route(0L, 0L, name, userId, routeId, startAddress, endAndress, route);
            r.setUserRouteId(userRouteId);
            mRoutes.add(r);
        }
    }

    @Subscribe
    public void onDeleteRouteDoneEvent(DeleteRouteDoneEvent event) {
        mainPresenter.hideProgress();
        // After a successful delete the list reloads from index 0: routeId still names the deleted
        // route, so findSelectedRoute finds no match and the first route is shown, or the screen
        // pops if none remain.
        if (event.success) {
            routeNro = 0;
            getLoaderManager().restartLoader(4, getActivity().getIntent().getExtras(), this);
        }
    }


    private void updateRouteOnMap(Route route) {

        // Clearing first removes the previous route's polyline and markers.
        map.clear();

        // Decoded points of every step are joined in leg and step order, skipping steps without
        // encoded points, so the first point is the start and the last point the end, where the
        // two markers go.
        List<LatLng> latLngs = new ArrayList<>();
        for (DirectionResponse.Leg leg : route.getRoute().legs) {
            for (DirectionResponse.Step step : leg.steps) {
                if (step != null && step.polyline != null && step.polyline.points != null) {
                    List<LatLng> latLng = PolyUtil.decode(step.polyline.points);
                    latLngs.addAll(latLng);
                }
            }
        }

        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.addAll(latLngs);
        polylineOptions.width(10f);
        polylineOptions.color(getResources().getColor(R.color.polyline));

        MarkerOptions markerStart = new MarkerOptions();
        MarkerOptions markerEnd = new MarkerOptions();
        markerStart.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_start)).position(latLngs.get(0));
        markerEnd.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_destination)).position(latLngs.get(latLngs.size() - 1));

        map.addMarker(markerStart);
        map.addMarker(markerEnd);
        map.addPolyline(polylineOptions);
    }

}
