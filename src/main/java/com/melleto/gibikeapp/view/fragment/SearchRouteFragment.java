/*
 * Shows a map on which the user picks a start and a destination, asks the route presenter for
 * routes between them, and draws the selected route. Places come from three sources: the shared
 * DataFragment, which restores them in onActivityCreated and receives them back in onDestroy;
 * address-picker results delivered as SelectAddressEvent; and the device location, which fills an
 * empty start place as "my location". Route results arrive as SearchRouteEvent, and mCurrentRoute
 * indexes the selected route in mRoutes; the panel's next/prev callbacks move that index. The
 * redraw retries every 500 ms on the main-thread handler until both the map and a usable list
 * exist. Presenters are taken from the host activity in onActivityCreated, after onViewCreated has
 * bound the views, and every click handler and event handler that uses presenter depends on that
 * step having run.
 */
package com.melleto.gibikeapp.view.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.events.LocationEvent;
import com.melleto.gibikeapp.application.events.SearchRouteEvent;
import com.melleto.gibikeapp.application.events.SelectAddressEvent;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.application.util.ViewUtils;
import com.melleto.gibikeapp.model.entities.businessModels.place.Place;
import com.melleto.gibikeapp.model.entities.businessModels.route.Route;
import com.melleto.gibikeapp.model.entities.transactionEntities.DirectionResponse;
import com.melleto.gibikeapp.presenter.MainPresenter;
import com.melleto.gibikeapp.presenter.RoutePresenter;
import com.melleto.gibikeapp.view.activity.SelectAddressActivity;
import com.melleto.gibikeapp.view.viewInterfaces.MainView;
import com.melleto.gibikeapp.view.widget.RouteSearchPanelView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * PermissionsDispatcher generates SearchRouteFragmentPermissionsDispatcher from this annotation;
 * its setMyLocationEnabledWithCheck runs setMyLocationEnabled only when ACCESS_FINE_LOCATION is
 * granted, and otherwise routes to the denied or never-ask-again methods below.
 */
@RuntimePermissions
public class SearchRouteFragment extends BaseFragment implements OnMapReadyCallback {

    private static final String TAG = Logger.makeLogTag(MyRouteFragment.class);

    /**
     * Request code for the address picker, which is started from the parent fragment, so any code
     * that matches the result must use this same value.
     */
    public static final int SELECT_ADDRESS_CODE = 1908;
    /**
     * Bundle key for mCurrentRoute; only the index is saved, so the route list itself has to come
     * back through a new search.
     */
    private final String EXTRA_CURRENT_ROUTE = "EXTRA_CURRENT_ROUTE";
    /**
     * Index of the shown route in mRoutes. It is clamped in onSearchRouteEvent and by the
     * next/prev callbacks, and saved across recreation.
     */
    private int mCurrentRoute = 0;
    private MapView mapView;
    private GoogleMap map;

    private View myLocation;
    /**
     * Device location used for the camera and for "my location" places. Only the first non-null
     * value is taken, from DataFragment or from a LocationEvent; later events are ignored while it
     * is set.
     */
    private Location location;
    private LocationManager locationManager;
    private RoutePresenter presenter;
    private MainPresenter mainPresenter;
    private List<Route> mRoutes;
    private RouteSearchPanelView searchPanelView;
    /**
     * Bound to the main looper so the delayed redraw runs on the UI thread, where the map and the
     * views may be touched.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared state holder, found by tag in the parent fragment's manager. Only onCreate checks it
     * for null; the later methods dereference it directly, so it must exist by then.
     */
    private DataFragment dataFragment;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // restore state
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_CURRENT_ROUTE)) {
            mCurrentRoute = savedInstanceState.getInt(EXTRA_CURRENT_ROUTE);
        }

        // get access to the data fragment where ViewData is stored
        dataFragment = (DataFragment) getParentFragment().getFragmentManager().findFragmentByTag(DataFragment.class.getSimpleName());
        // Creates the route holder lazily so that setPresenterPlaces can read it and onDestroy can
        // write fromPlace/toPlace into it.
        if (dataFragment != null && dataFragment.routeData == null) {
            dataFragment.routeData = new DataFragment.RouteFragmentData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_route, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the index before calling super so onCreate can read it back on recreation.
        outState.putInt(EXTRA_CURRENT_ROUTE, mCurrentRoute);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        myLocation = view.findViewById(R.id.my_location);
        myLocation.setOnClickListener(locationClickListener);
        // Widens the tap target of the small my-location button through its parent view.
        ViewUtils.expandTouchArea((View) myLocation.getParent(), myLocation, 100);


        searchPanelView = (RouteSearchPanelView) view.findViewById(R.id.search_panel);
        searchPanelView.setAddressClickListener(addressTextListener);
        searchPanelView.setOnRoutePanelListener(routePanelListener);
        searchPanelView.setSwitchListener(switchAddressListener);
        searchPanelView.setRideRouteListener(onRideClickListener);
        searchPanelView.setSaveRouteListener(saveRouteListener);

        mapView = (MapView) view.findViewById(R.id.mapview);
        // A MapView needs its host's lifecycle calls forwarded by hand; the matching onResume,
        // onPause, onDestroy and onLowMemory calls appear below.
        mapView.onCreate(savedInstanceState);
        // The map arrives later in onMapReady, so map stays null until then;
        // updateMapCamera(LatLng) checks for that, and the route redraw waits for it.
        mapView.getMapAsync(this);
        MapsInitializer.initialize(getActivity());

        // set the map will be ready when the map view is ready, if it's not ready yet it will be ready when the
        // associated data is ready. If the associated data is not ready it will wait for new location data
        if (location != null) {
            // updateMyLocation calls into presenter, which is assigned in onActivityCreated; this
            // branch therefore relies on an earlier onActivityCreated of the same instance.
            updateMyLocation();

        } else if (dataFragment.locationData.location != null) {
            location = dataFragment.locationData.location;
            // Only moves the camera here, and the move is skipped while map is null; onMapReady
            // re-centres from location, and setPresenterPlaces fills the start place afterwards.
            updateMapCamera(new LatLng(location.getLatitude(), location.getLongitude()));

        } else {
            // No location known yet: the data fragment is asked to check settings, and a later
            // LocationEvent is handled by onLocationEvent.
            dataFragment.requestSettings();
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Used only by locationClickListener to test whether GPS or network location is switched
        // on.
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        presenter = ((MainView) getActivity()).getRoutePresenter();
        mainPresenter = ((MainView) getActivity()).getPresenter();
        // The progress shown here is hidden 500 ms after onMapReady.
        mainPresenter.showProgress();

        // Places must be in the presenter before the titles are written and the search is started.
        setPresenterPlaces();
        updatePlaceTitlesAndFindRoutes();
    }

    /**
     * Writes whichever addresses exist into the panel and starts a search only when both ends are
     * set; the results come back as a SearchRouteEvent.
     */
    private void updatePlaceTitlesAndFindRoutes() {
        // set title text
        if (presenter.getFromPlace() != null) searchPanelView.setFromText(presenter.getFromPlace().getAddress());
        if (presenter.getToPlace() != null) searchPanelView.setToText(presenter.getToPlace().getAddress());

        // find routes once both places are set
        if (presenter.getFromPlace() != null && presenter.getToPlace() != null) presenter.findRoutes();
    }

    /**
     * Precedence: the current location fills the start place only if the presenter has none, and a
     * stored fromPlace then overrides it. For example, a stored start "Station" wins over "my
     * location".
     */
    private void setPresenterPlaces() {
        // set from and to Places in the presenter
        if (dataFragment != null && dataFragment.routeData != null) {
            // default the from place to the current location
            if (dataFragment.locationData.location != null) {
                location = dataFragment.locationData.location;
                // false keeps any start place the presenter already holds.
                updatePresenterFromPlaceWithMyLocation(false);
            }

            // restore the places stored in the view data fragment
            if (dataFragment.routeData.fromPlace != null) presenter.setFromPlace(dataFragment.routeData.fromPlace);
            if (dataFragment.routeData.toPlace != null) presenter.setToPlace(dataFragment.routeData.toPlace);
        }
    }

    private void showCannotSelectSamePlaceDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.oops_error_message_title))
                .setMessage(R.string.locations_cannot_be_equal)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .show();
    }

    @Subscribe
    public void onSelectAddressEvent(SelectAddressEvent event) {
        // A null place in the event means the user chose the current location instead of an
        // address.
        switch (event.type) {
            case TO: {
                final Place newToPlace;
                if (event.place != null) {
                    newToPlace = event.place;

                } else {
                    // create the myLocation Place
                    newToPlace = createMyLocationPlace();
                }

                // check if from and toPlace are the same
                if (presenter.getFromPlace() != null && presenter.getFromPlace().getAddress() != null
                        && presenter.getFromPlace().getAddress().toString().equalsIgnoreCase(newToPlace.getAddress().toString())) {
                    showCannotSelectSamePlaceDialog();
                    // break only leaves the switch; updatePlaceTitlesAndFindRoutes below still
                    // runs with the unchanged places.
                    break;
                }

                presenter.setToPlace(newToPlace);
                searchPanelView.setToText(presenter.getToPlace().getAddress());
                break;
            }
            case FROM: {
                final Place newFromPlace;
                if (event.place != null) {
                    newFromPlace = event.place;

                } else {
                    // create the myLocation Place
                    newFromPlace = createMyLocationPlace();
                }


                // check if from and toPlace are the same
                if (presenter.getToPlace() != null && presenter.getToPlace().getAddress() != null
                        && presenter.getToPlace().getAddress().toString().equalsIgnoreCase(newFromPlace.getAddress().toString())) {
                    showCannotSelectSamePlaceDialog();
                    break;
                }

                presenter.setFromPlace(newFromPlace);
                searchPanelView.setFromText(presenter.getFromPlace().getAddress());
                break;
            }
        }
        // Runs for both cases, including rejected ones, so a search starts whenever both places
        // are set.
        updatePlaceTitlesAndFindRoutes();

    }

    private Place createMyLocationPlace() {
        // Builds a place with an empty first argument, the localized my_location text as its
        // address, and the current coordinates.
        return new Place("", getText(R.string.my_location), new LatLng(location.getLatitude(), location.getLongitude()), null, Locale.getDefault());
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        // A pending redraw is dropped and nothing re-posts it on resume; the map is next redrawn
        // when a SearchRouteEvent arrives.
        mHandler.removeCallbacks(postUpdateWithFirstRoute);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Persisting the places lets the next instance restore them in setPresenterPlaces.
        // presenter is null if onActivityCreated never ran, and then nothing is written.
        super.onDestroy();
        if (mapView != null)
            mapView.onDestroy();
        if (presenter != null) {
            dataFragment.routeData.fromPlace = presenter.getFromPlace();
            dataFragment.routeData.toPlace = presenter.getToPlace();
        }
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
        super.onLowMemory();
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        // The built-in button is hidden; the fragment's own myLocation view takes its place, and
        // cameraChangeListener toggles it.
        map.getUiSettings().setMyLocationButtonEnabled(false);
        SearchRouteFragmentPermissionsDispatcher.setMyLocationEnabledWithCheck(this);
        // Covers a location that became known before the map was ready.
        if (location != null) updateMapCamera(new LatLng(location.getLatitude(), location.getLongitude()));
        map.setOnCameraChangeListener(cameraChangeListener);

        View view = this.getView();
        if(view != null){
            // The 500 ms delay hides the progress; if the view is already gone, nothing is posted
            // and the progress stays visible.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainPresenter.hideProgress();
                }
            }, 500L);
        }
    }

    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    public void setMyLocationEnabled() {
        // Reached only through the dispatcher call in onMapReady, so map is already set when it
        // runs.
        map.setMyLocationEnabled(true);
    }

    @OnNeverAskAgain(Manifest.permission.ACCESS_FINE_LOCATION)
    public void denyPermissionsNeverAskAgain() {
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.app_name))
                .setMessage("You have disabled location permissions for GiFly")
                .show();
    }

    @OnPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)
    public void denyPermissions() {
        // nothing to do
    }

    /**
     * Kept as a single instance so removeCallbacks can cancel it by identity.
     */
    private final Runnable postUpdateWithFirstRoute = new Runnable() {
        @Override
        public void run() {
            updateMapWithCurrentRoute();
        }
    };

    /**
     * Redraws only when map and mRoutes exist and the index points at a non-null route; otherwise
     * it re-posts itself every 500 ms, so it keeps polling until the results arrive.
     */
    private void updateMapWithCurrentRoute() {
        if (map != null && mRoutes != null && mCurrentRoute < mRoutes.size() && mRoutes.get(mCurrentRoute) != null) {
            Route currentRoute = mRoutes.get(mCurrentRoute);
            // The camera is fitted to the route first, then the line and markers are drawn and the
            // panel title is set.
            updateMapCamera(currentRoute);
            updateRouteOnMap(currentRoute);
            searchPanelView.setRouteTitle(currentRoute.getName());
        } else {
            mHandler.postDelayed(postUpdateWithFirstRoute, 500);
        }
    }

    private void updateMapCamera(Route route) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        // The route's southwest and northeast corners define the visible box; the 17 passed below
        // is the padding in pixels around it.
        builder.include(new LatLng(route.getRoute().bounds.southwest.lat, route.getRoute().bounds.southwest.lng));
        builder.include(new LatLng(route.getRoute().bounds.northeast.lat, route.getRoute().bounds.northeast.lng));
        CameraUpdate update = CameraUpdateFactory.newLatLngBounds(builder.build(), 17);

        map.moveCamera(update);
    }

    private void updateMapCamera(LatLng latLng) {
        // Zoom 15 with no tilt or bearing. Does nothing while the map is not ready yet.
        CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, 15.0F, 0, 0));
        if (map != null) map.moveCamera(update);
    }

    private void updateRouteOnMap(Route route) {
        // Clears every earlier marker and line, so only one route is ever visible.
        map.clear();
        DirectionResponse.Leg leg;
        DirectionResponse.Step step;
        List<LatLng> allPointList = new ArrayList<>();

        // Step polylines are decoded from the encoded polyline format and joined in leg order,
        // then step order; null steps or missing points are skipped.
        for (DirectionResponse.Leg leg1 : route.getRoute().legs) {
            leg = leg1;
            for (DirectionResponse.Step step1 : leg.steps) {
                step = step1;
                if (step != null && step.polyline != null && step.polyline.points != null) {
                    String polyline = step.polyline.points;
                    List<LatLng> latLngs = PolyUtil.decode(polyline);
                    allPointList.addAll(latLngs);
                }
            }

        }

        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.addAll(allPointList);
        polylineOptions.width(10);
        polylineOptions.color(getResources().getColor(R.color.polyline));

        MarkerOptions markerStart = new MarkerOptions();
        MarkerOptions markerEnd = new MarkerOptions();
        // The start and end markers take the first and last joined points; for steps of 3 and 4
        // points that gives indexes 0 and 6. At least one decoded point is required, since index 0
        // is read.
        markerStart.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_start)).position(allPointList.get(0));
        markerEnd.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_destination)).position(allPointList.get(allPointList.size() - 1));
        map.addMarker(markerStart);
        map.addMarker(markerEnd);
        map.addPolyline(polylineOptions);
    }

    @Subscribe
    public void onSearchRouteEvent(SearchRouteEvent event) {
        // New results replace the old list. mCurrentRoute is kept unless it is past the end of the
        // new list, then it goes back to the first route.
        mRoutes = event.modelRoutes;
        // Drops any queued retry before the immediate redraw so the two cannot overlap.
        mHandler.removeCallbacks(postUpdateWithFirstRoute);
        if (mCurrentRoute >= mRoutes.size()) mCurrentRoute = 0;
        // Shows the next/prev selector, which needs mRoutes to be set.
        showRouteSelectorPanel();
        updateMapWithCurrentRoute();
    }

    @Subscribe
    public void onLocationEvent(LocationEvent event) {
        // Accepts only the first location, so later updates do not keep moving the camera or
        // resetting the start place.
        if (event.location != null && location == null) {
            location = event.location;
            updateMyLocation();
        }
    }

    private void updateMyLocation() {

        updatePresenterFromPlaceWithMyLocation(false);
        updateMapCamera(new LatLng(location.getLatitude(), location.getLongitude()));
    }

    /**
     * With true, which the my-location button passes, a start place the user picked is replaced;
     * with false, only an empty one is filled.
     */
    private void updatePresenterFromPlaceWithMyLocation(boolean forceUpdate) {
        // update the presenter with my location
        if (presenter.getFromPlace() == null || forceUpdate) {
            presenter.setFromPlace(new Place("", getText(R.string.my_location), new LatLng(location.getLatitude(), location.getLongitude()), null, Locale.getDefault()));
            searchPanelView.setFromText(presenter.getFromPlace().getAddress());
        }
    }

    private final View.OnClickListener addressTextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unknown ids fall back to FROM with an empty current address.
            SelectAddressFragment.AddressType type;
            String currentAddress = "";
            switch (v.getId()) {

                case R.id.from:
                    type = SelectAddressFragment.AddressType.FROM;
                    if (presenter.getFromPlace() != null) {
                        // Compares against the literal "My Location"; a matching place leaves the
                        // picker's text empty instead of pre-filling it with that label.
                        if (!presenter.getFromPlace().getAddress().toString().equalsIgnoreCase("My Location")) {
                            currentAddress = presenter.getFromPlace().getAddress().toString();
                        }
                    }
                    break;
                case R.id.to:
                    type = SelectAddressFragment.AddressType.TO;
                    if (presenter.getToPlace() != null) {
                        if (!presenter.getToPlace().getAddress().toString().equalsIgnoreCase("My Location")) {
                            currentAddress = presenter.getToPlace().getAddress().toString();
                        }
                    }
                    break;
                default:
                    type = SelectAddressFragment.AddressType.FROM;
                    break;
            }

            Intent intent = new Intent(getActivity(), SelectAddressActivity.class);
            // These extra keys are plain strings, so the receiving screen has to read exactly the
            // same spelling.
            intent.putExtra("com.melleto.gibikeapp.EXTRA_FRAGMENT", type);
            intent.putExtra("currentAddress", currentAddress);

            // Coordinates are added only when a location is known.
            if (dataFragment.locationData.location != null) {
                intent.putExtra("currentLocationLat", dataFragment.locationData.location.getLatitude());
                intent.putExtra("currentLocactionLng", dataFragment.locationData.location.getLongitude());
            }


            // Starting the picker from the parent fragment makes Android deliver its result to
            // that parent's onActivityResult.
            getParentFragment().startActivityForResult(intent, SELECT_ADDRESS_CODE);

        }
    };
    private final View.OnClickListener onRideClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads the selected route, so this requires search results to exist.
            Route route = mRoutes.get(mCurrentRoute);
            // Creates the dashboard holder lazily before the route is bound to it.
            if (dataFragment.dashboardData == null) dataFragment.dashboardData = new DataFragment.DashboardFragmentData();

            // bind current route to Activity Data Fragment
            dataFragment.dashboardData.currentRoute = route;
            mainPresenter.showDashboard();
            ((MainView) getActivity()).getDashboardPresenter().startRide(route, dataFragment.locationData.location);
        }
    };
    private final View.OnClickListener switchAddressListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The titles are swapped and the search is repeated only when the presenter reports
            // that a swap happened.
            if (presenter.switchAddress()) {
                searchPanelView.switchAddressTitles(presenter.getFromPlace().getAddress(), presenter.getToPlace().getAddress());
                presenter.findRoutes();
            }
        }
    };
    /**
     * Both callbacks return the name the panel should display for the newly selected route.
     */
    private RouteSearchPanelView.OnRoutePanelListener routePanelListener = new RouteSearchPanelView.OnRoutePanelListener() {
        @Override
        public CharSequence nextRoute() {
            // Example: with 3 routes and index 2, the index goes to 3, which is at least 3, so it
            // returns to 2 with no redraw and route 2's name is returned. Only the line is redrawn
            // here; the camera stays where it is.
            mCurrentRoute++;
            if (mCurrentRoute >= mRoutes.size() || mRoutes.get(mCurrentRoute) == null) {
                mCurrentRoute = mRoutes.size() - 1;
            } else {
                updateRouteOnMap(mRoutes.get(mCurrentRoute));
            }

            return mRoutes.get(mCurrentRoute).getName();
        }

        @Override
        public CharSequence prevRoute() {
            // Example: at index 0 the index goes to -1, is reset to 0, and no redraw happens.
            mCurrentRoute--;
            if (mCurrentRoute < 0 || mRoutes.get(mCurrentRoute) == null) {
                mCurrentRoute = 0;
            } else {
                updateRouteOnMap(mRoutes.get(mCurrentRoute));
            }
            return mRoutes.get(mCurrentRoute).getName();
        }
    };

    private final View.OnClickListener locationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //Check if GPS or network location is turned on
            boolean GpsStatus = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean networkStatus = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Both providers are read before they are combined; the settings dialog appears only
            // when neither is enabled.
            if (!GpsStatus & !networkStatus) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                builder.setTitle(getText(R.string.location_provider_title));
                builder.setMessage(getText(R.string.gps_network_message));

                builder.setPositiveButton(getText(R.string.activate_dialog_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings screen.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                android.app.AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                // Recentres the map and forces the start place back to the current location; when
                // the location is unknown, the tap does nothing.
                if(location!=null) {
                    CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), 15.0F, 0, 0));
                    map.moveCamera(update);
                    updatePresenterFromPlaceWithMyLocation(true);
                }
            }
        }
    };

    private void hideRouteSelectorPanel() {
        searchPanelView.hideRouteSelector();
    }

    private void showRouteSelectorPanel() {
        searchPanelView.showRouteSelector();
    }

    private final View.OnClickListener saveRouteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflated with no parent, because the dialog supplies its own container.
            final View view = inflater.inflate(R.layout.dialog_route_name_layout, null);
            EditText layoutEdit = (EditText) view.findViewById(R.id.route_name);
            // append pre-fills the current route name and leaves the cursor at its end.
            layoutEdit.append(mRoutes.get(mCurrentRoute).getName());
            builder.setView(view)
                    .setPositiveButton(R.string.done, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // The name is read when Done is tapped. An empty name skips the save
                            // and shows a validation error instead.
                            String routeName = ((EditText) view.findViewById(R.id.route_name)).getText().toString();
                            Route routeToSave = mRoutes.get(mCurrentRoute);
                            if(!TextUtils.isEmpty(routeName)) {
                                // Renames the route object held in mRoutes before saving it, so
                                // that list entry carries the new name.
                                routeToSave.setName(routeName);
                                presenter.saveRoute(routeToSave);
                                dialog.dismiss();
                            }else{
                                dialog.dismiss();
                                showError(getText(R.string.validation_error_title), getText(R.string.fill_route_name_message_error));
                            }
                        }
                    });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Cancelling closes the dialog without renaming or saving.
                    dialog.cancel();
                }
            });
            builder.setTitle(R.string.save_route_title_dialog);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

        }
    };

    private GoogleMap.OnCameraChangeListener cameraChangeListener = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            // The button shows only when both latitude and longitude differ from the location
            // after Utils.round(..., 4). A camera moved along just one axis, or a location that is
            // unknown, keeps it hidden.
            if (location != null
                    && Utils.round(cameraPosition.target.latitude, 4) != Utils.round(location.getLatitude(), 4)
                    && Utils.round(cameraPosition.target.longitude, 4) != Utils.round(location.getLongitude(), 4)) {

                myLocation.setVisibility(View.VISIBLE);
            } else {
                myLocation.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Plain one-button dialog, used by the save flow for validation errors.
     */
    private void showError(CharSequence title, CharSequence message){
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.create().show();
    }

}
