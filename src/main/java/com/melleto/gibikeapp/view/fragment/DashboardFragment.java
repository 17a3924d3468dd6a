/*
 * Shows the riding dashboard: a map with the current route and the rider's position, a panel with
 * assistance level, battery, speed and distance, and a light toggle. Shared state is read from the
 * DataFragment found by tag in onCreate (board state, cached location, current route), and user
 * actions are turned into MainMessage updates or presenter calls. Otto events from the bike
 * connection and location service then update the panel and camera. The map arrives
 * asynchronously: onViewCreated starts it and onMapReady stores it, enables my-location behind a
 * permission check, draws any route and hides the progress indicator. Location can arrive before
 * or after the map is ready, so the camera is positioned in both places, and updateMapCamera skips
 * the move while map is null.
 */
package com.melleto.gibikeapp.view.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.events.BatteryUpdateEvent;
import com.melleto.gibikeapp.application.events.DistanceEvent;
import com.melleto.gibikeapp.application.events.FinishCurrentRideEvent;
import com.melleto.gibikeapp.application.events.GiFlyConnectedEvent;
import com.melleto.gibikeapp.application.events.LocationEvent;
import com.melleto.gibikeapp.application.events.MainMessageEvent;
import com.melleto.gibikeapp.application.events.ResetDistanceEvent;
import com.melleto.gibikeapp.application.events.SpeedEvent;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.application.util.ViewUtils;
import com.melleto.gibikeapp.model.entities.businessModels.route.Route;
import com.melleto.gibikeapp.model.entities.transactionEntities.BatteryMessage;
import com.melleto.gibikeapp.model.entities.transactionEntities.DirectionResponse;
import com.melleto.gibikeapp.model.entities.transactionEntities.MainMessage;
import com.melleto.gibikeapp.presenter.DashboardPresenter;
import com.melleto.gibikeapp.presenter.MainPresenter;
import com.melleto.gibikeapp.view.activity.MainActivity;
import com.melleto.gibikeapp.view.viewInterfaces.MainView;
import com.melleto.gibikeapp.view.widget.DashboardAssistanceView;
import com.melleto.gibikeapp.view.widget.DashboardPanelView;
import com.melleto.gibikeapp.view.widget.OnToggleMenuListener;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class DashboardFragment extends BaseFragment implements OnMapReadyCallback, DashboardAssistanceView.OnLevelListener {

    private static final String TAG = Logger.makeLogTag(DashboardFragment.class);

    private MapView mapView;
    private GoogleMap map;
    private DashboardPresenter presenter;
    private MainPresenter mainPresenter;
    private View myLocation, cancelRouteBtn;
    private CheckBox light;
    private LocationManager locationManager;
    private DataFragment dataFragment;
    private Route currentRoute;
    /**
     * Last known fix. It comes from the DataFragment cache in onViewCreated or from each
     * LocationEvent, and it drives camera placement and the visibility of the custom location
     * button.
     */
    private Location location;
    private DashboardPanelView panel;
    /**
     * Set when a disconnection unchecks the light in code, so the change callback that follows
     * skips the error dialog once and then clears the flag. If the light was already unchecked, no
     * callback fires and the flag stays set until the next change.
     */
    private boolean preventShowErrorFlag = false;
    /**
     * Becomes true on the first updateMapCamera call. updateMyLocation passes it as the animate
     * flag, so the first fix jumps the camera and later fixes animate.
     */
    private boolean firstLocationRendered = false;
    private final float DEFAULT_CAMERA_ZOOM = 15f;

    /**
     * Id to identify a LOCATION permission request.
     */
    private static final int PERMISSION_REQUEST_LOCATION = 0x5A;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looked up by its class's simple name as the tag. It must already be added by the
        // activity, because the rest of this class dereferences it without a null check.
        dataFragment = (DataFragment) getFragmentManager().findFragmentByTag(DataFragment.class.getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dashboard, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Main map
        mapView = (MapView) view.findViewById(R.id.mapview);
        // MapView needs each lifecycle callback forwarded, and onCreate must run before
        // getMapAsync; onMapReady is called later.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        // Location button
        myLocation = view.findViewById(R.id.my_location);
        myLocation.setOnClickListener(locationClickListener);


        // Cancel route
        cancelRouteBtn = view.findViewById(R.id.cancelRouteBtn);
        cancelRouteBtn.setOnClickListener(cancelRouteListener);

        // Light checkbox
        light = (CheckBox) view.findViewById(R.id.light);

        // Widens the touch area of the small location button and light checkbox inside their
        // parent views.
        ViewUtils.expandTouchArea((View) myLocation.getParent(), myLocation, 100);
        ViewUtils.expandTouchArea((View) light.getParent(), light, 100);

        // Panel
        panel = (DashboardPanelView) view.findViewById(R.id.dashboard_panel);

        // Runs before the light listener is attached below, so restoring the checked state sends
        // nothing to the bike and shows no dialog.
        setupCurrentGiBikeState();

        // Light listener
        light.setOnCheckedChangeListener(lightCheckbox);

        ((MainActivity) getActivity()).registerMenutChange(panel);

        //Initialize map
        MapsInitializer.initialize(getActivity());
        // The progress shown here is hidden 500 ms after onMapReady.
        mainPresenter = ((MainView) getActivity()).getPresenter();

        mainPresenter.showProgress();

        /* In case we have the location already loaded we set it, this way we avoid to wait for locationManager to ping. */
        if (location != null){
            // The map is usually still null here, so this mainly sets firstLocationRendered;
            // onMapReady moves the camera again from the same field.
            updateMapCamera(0f, new LatLng(location.getLatitude(), location.getLongitude()), DEFAULT_CAMERA_ZOOM, false);
        } else {
            // Falls back to the DataFragment cache and copies it into the field so that onMapReady
            // can use it too.
            if (dataFragment.locationData.location != null) {
                location = dataFragment.locationData.location;
                updateMapCamera(0f, new LatLng(location.getLatitude(), location.getLongitude()), DEFAULT_CAMERA_ZOOM, false);
            } else {
                // Permission check (this above to try to avoid the permissions popup, sometimes we have the information already on the DataFragment).
                DataFragmentPermissionsDispatcher.requestLocationsWithCheck(dataFragment);
            }
        }
    }

    /**
     * Sets up different components to the current values on the DataFragment
     */
    private void setupCurrentGiBikeState() {
        // mainState stays null until the board has reported; until then the light and assistance
        // keep their layout defaults.
        MainMessage main = dataFragment.boardData.mainState;
        if (main != null) {
            light.setChecked(main.isLights());
            panel.setAssistanceLevel(main.getAssistance());

        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // presenter is only assigned here, so enableMyLocation, loadCurrentRoute and route
        // cancelling depend on running after this method.
        presenter = ((MainView) getActivity()).getDashboardPresenter();

        // Assistance level and menu toggle listeners
        panel.setLevelListener(this);
        // The hosting activity must implement OnToggleMenuListener, or this cast throws.
        panel.setOnToggleListener((OnToggleMenuListener) getActivity());

        ((MainActivity) getActivity()).initMenuPosition();

        // Location
        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean showExpanded;
        // The saved menu preference is kept per orientation: landscape defaults to collapsed
        // (false) and portrait to expanded (true).
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showExpanded = ((MainActivity) getActivity()).getGiBikeSharedPrefs().getBoolean("KEY_LANDSCAPE_SHOW_EXPANDED_MENU", false);
        } else {
            showExpanded = ((MainActivity) getActivity()).getGiBikeSharedPrefs().getBoolean("KEY_PORTRAIT_SHOW_EXPANDED_MENU", true);
        }
        if (!showExpanded) {
            // Posted so the fade runs after layout. The activity is checked again because the
            // fragment may be detached by then.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    MainActivity activity = (MainActivity) getActivity();
                    if (activity != null) {
                        activity.fadeOutBottom(false);
                    }
                }
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the generated dispatcher, which calls enableMyLocation once fine
        // location is granted.
        DashboardFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        // The map view is resumed before super. updateMenu then redraws the panel from the
        // DataFragment, because distance and speed events are dropped while the fragment is not
        // resumed.
        mapView.onResume();
        super.onResume();
        updateMenu();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    /**
     * Panel values are restored only while connected, and each only when its message is known.
     * updateAssistanceLevel needs both the main and the battery state.
     */
    private void updateMenu() {
        // Update menu to dashboard
        ((MainView) getActivity()).getPresenter().menuDashboard();
        // Update current panel
        panel.enableAssistance(dataFragment.boardData.connected);
        if (dataFragment.boardData.batteryState != null && dataFragment.boardData.connected) {
            // Set battery level
            panel.updateEnergy(dataFragment.boardData.batteryState);
        }
        if (dataFragment.boardData.mainState != null && dataFragment.boardData.connected) {
            // Assistance level
            panel.setAssistanceLevel(dataFragment.boardData.mainState.getAssistance());
        }
        if (dataFragment.boardData.mainState != null && dataFragment.boardData.batteryState != null && dataFragment.boardData.connected) {
            panel.updateAssistanceLevel(dataFragment.boardData.mainState, dataFragment.boardData.batteryState);
        }
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
        super.onLowMemory();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Stored for the helpers. clearMap and updateMapCamera check it for null; drawRoute and
        // the location button use it directly.
        map = googleMap;

        // Location permission
        DashboardFragmentPermissionsDispatcher.enableMyLocationWithCheck(DashboardFragment.this);

        // The built-in button is hidden because the custom myLocation view replaces it, with its
        // visibility set by cameraChangeListener.
        map.getUiSettings().setMyLocationButtonEnabled(false);

        // Clears the map and redraws the DataFragment route, if any, now that the map exists.
        loadCurrentRoute();

        /* In case we have the location already loaded we set it, this way we avoid to wait for locationManager to ping */
        if (location != null) {
            updateMapCamera(0f, new LatLng(location.getLatitude(), location.getLongitude()), DEFAULT_CAMERA_ZOOM, false);
        }

        // Camera change listener
        map.setOnCameraChangeListener(cameraChangeListener);

        // Hide progress after a short delay
        View view = getView();
        if (view != null) {
            // Hides the progress indicator 500 ms after the map is ready, and only while the view
            // still exists.
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainPresenter.hideProgress();
                }
            }, 500);
        }
    }

    @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    void enableMyLocation() {
        // Reached from onMapReady or from a granted permission result. It turns on the blue-dot
        // layer and starts location updates that later arrive as LocationEvents.
        map.setMyLocationEnabled(true);
        // Start location service
        presenter.getLocationService().startLocationRequest();
    }

    private void loadCurrentRoute() {
        // Reset view
        clearMap();
        // The route is owned by the DataFragment. Null means no active route, so the cancel button
        // is hidden; otherwise the screen is registered, the route drawn and the camera centred on
        // the cached fix.
        currentRoute = dataFragment.dashboardData.currentRoute;
        if (currentRoute != null) {
            presenter.registerScreen();
            drawRoute();
            setZoomToMyLocation();
        } else {
            // Hide view
            cancelRouteBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSelectLevelZero() {
        Logger.LOGI(TAG, "onSelectLevelZero");
        // Each level callback goes through updateAssistance, which does nothing while disconnected
        // or when the level is already the selected one.
        updateAssistance(MainMessage.Assistance.TYPE_0);
    }

    @Override
    public void onSelectLevelOne() {
        Logger.LOGI(TAG, "onSelectLevelOne");
        updateAssistance(MainMessage.Assistance.TYPE_1);
    }

    @Override
    public void onSelectLevelTwo() {
        Logger.LOGI(TAG, "onSelectLevelTwo");
        updateAssistance(MainMessage.Assistance.TYPE_2);
    }

    @Override
    public void onSelectLevelThree() {
        Logger.LOGI(TAG, "onSelectLevelThree");
        updateAssistance(MainMessage.Assistance.TYPE_3);
    }

    private void showConnectionError() {
        // Shown when the light is toggled while no board is connected.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getText(R.string.oops_error_message_title));
        builder.setMessage(getText(R.string.not_connected_to_bluetooth));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void updateAssistance(MainMessage.Assistance type) {
        if (dataFragment.boardData.connected) {
            MainMessage main = dataFragment.boardData.mainState;
            if (main != null && main.getAssistance() != type) {
                // Copies the current state with only assistance changed and sends it through the
                // MainPresenter. The panel is not touched here; onMainMessageUpdate sets it when a
                // MainMessageEvent arrives.
                MainMessage update = new MainMessage(main.isLock(), main.isLights(), main.isAutoLock(), type);
                ((MainView) getActivity()).getPresenter().updateMainValues(update);
            }
        }
    }

    // Helpers

    private void setZoomToMyLocation() {
        // Uses the DataFragment's cached fix, not the location field, and leaves the camera alone
        // when there is none.
        if (dataFragment.locationData.location != null) {
            double latitude = dataFragment.locationData.location.getLatitude();
            double longitude = dataFragment.locationData.location.getLongitude();
            updateMapCamera(0.0f, new LatLng(latitude, longitude), DEFAULT_CAMERA_ZOOM, false);
        }
    }

    private void drawRoute() {
        // Clears first so that repeated calls do not stack polylines and markers.
        map.clear();
        List<LatLng> points = new ArrayList<>();
        // Joins the decoded polylines of every usable step of every leg, in order. For example,
        // steps decoding to 3 and 4 points give 7 points, and the shared point at a join appears
        // twice.
        for (DirectionResponse.Leg leg : currentRoute.getRoute().legs) {
            for (DirectionResponse.Step step : leg.steps) {
                if (step != null && step.polyline != null && step.polyline.points != null) {
                    List<LatLng> stepList = PolyUtil.decode(step.polyline.points);
                    points.addAll(stepList);
                }
            }
        }

        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.addAll(points);
        polylineOptions.width(10f);
        polylineOptions.color(getResources().getColor(R.color.polyline));

        MarkerOptions start = new MarkerOptions();
        MarkerOptions end = new MarkerOptions();

        // Start and destination markers sit on the first and last decoded points, so the route
        // must decode to at least one point.
        start.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_start)).position(points.get(0));
        end.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_destination)).position(points.get(points.size() - 1));
        map.addMarker(start);
        map.addMarker(end);
        map.addPolyline(polylineOptions);
    }

    private void clearMap() {
        if (map != null) {
            map.clear();
        }
    }

    private void updateMapCamera(float bearing, LatLng latLng, float zoom, boolean animate) {
        //Light checker to avoid animation when move to first located
        if (!firstLocationRendered) {
            firstLocationRendered = true;
        }
        // Update map
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, zoom, 0f, bearing));
        // With no map yet the move is skipped, but firstLocationRendered has already been set
        // above.
        if (map != null) {
            if (animate) {
                map.animateCamera(cameraUpdate);
            } else {
                map.moveCamera(cameraUpdate);
            }
        }
    }

    // Listeners

    private View.OnClickListener locationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            boolean gps_enabled = false;
            boolean network_enabled = false;

            // The dialog is offered only when both GPS and network providers are off.
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!gps_enabled & !network_enabled) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getText(R.string.location_provider_title));
                builder.setMessage(getText(R.string.gps_network_message));
                builder.setPositiveButton(getText(R.string.activate_dialog_button), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings so the user can switch a provider on.
                        Intent in = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(in);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                // With a provider on, this recentres on the last fix with north up and no
                // animation; without a fix it does nothing.
                if (location != null) {
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), DEFAULT_CAMERA_ZOOM, 0f, 0f));
                    map.moveCamera(cameraUpdate);
                }
            }
        }
    };

    private View.OnClickListener cancelRouteListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.alert_dialog_cancel_route_message))
                    .setNegativeButton(getString(R.string.no), new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setPositiveButton(getString(R.string.yes), new AlertDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The route is cleared in the DataFragment first, so loadCurrentRoute
                            // clears the map and hides the cancel button. The readouts are then
                            // zeroed and the presenter finishes the ride.
                            dataFragment.dashboardData.currentRoute = null;
                            loadCurrentRoute();
                            if (panel != null) {
                                panel.setDistanceValue(0.0);
                                panel.setSpeedValue(0.0);
                            }
                            presenter.finishCurrentRide();
                        }
                    })
                    .show();
        }
    };

    private GoogleMap.OnCameraChangeListener cameraChangeListener = new GoogleMap.OnCameraChangeListener() {
        @Override
        public void onCameraChange(CameraPosition cameraPosition) {
            if (location != null) {
                // Latitude and longitude are compared after Utils.round to 4 places; a match hides
                // the recentre button.
                if (Utils.round(cameraPosition.target.latitude, 4) == Utils.round(location.getLatitude(), 4) || Utils.round(cameraPosition.target.longitude, 4) == Utils.round(location.getLongitude(), 4)) {
                    myLocation.setVisibility(View.INVISIBLE);
                } else {
                    myLocation.setVisibility(View.VISIBLE);
                }
            } else {
                // With no fix there is nothing to recentre on, so the button stays hidden.
                myLocation.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Checkbox for Light onchecked changes
     */
    private CompoundButton.OnCheckedChangeListener lightCheckbox = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // While connected, sends a copy of the current state with only the lights changed.
            if (dataFragment.boardData.connected) {
                MainMessage currentMainState = dataFragment.boardData.mainState;
                if (currentMainState != null) {
                    MainMessage mainMessage = new MainMessage(currentMainState.isLock(), isChecked, currentMainState.isAutoLock(), currentMainState.getAssistance());
                    ((MainView) getActivity()).getPresenter().updateMainValues(mainMessage);
                }
            } else {
                // Do not toggle the button when the app is not connected
                buttonView.setChecked(false);
                // The flag is set by onBLEGiFlyConnected, so the uncheck it causes on
                // disconnection skips the dialog.
                if (!preventShowErrorFlag) {
                    showConnectionError();
                } else {
                    preventShowErrorFlag = false;
                }
            }

        }
    };


    // Otto events

    @Subscribe
    public void onLocationEvent(LocationEvent event) {
        // Null fixes are ignored. Otherwise the fix is stored, the camera follows it with its
        // bearing, and the my-location layer is switched on if it is still off.
        if (event.location != null) {
            location = event.location;
            updateMyLocation();
            if (map != null && !map.isMyLocationEnabled()) {
                map.setMyLocationEnabled(true);
            }
        }
    }

    @Subscribe
    public void onBLEGiFlyConnected(GiFlyConnectedEvent event) {
        // On disconnection the panel is reset to level 0 with empty battery messages. The flag is
        // set before unchecking the light so no error dialog appears.
        panel.enableAssistance(event.connected);
        if (!event.connected) {
            panel.setSpeedValue(0.0);
            panel.setAssistanceLevel(MainMessage.Assistance.TYPE_0);
            panel.updateEnergy(new BatteryMessage(false, 0));
            panel.updateAssistanceLevel(new MainMessage(false, false, false, MainMessage.Assistance.TYPE_0), new BatteryMessage(false, 0));
            preventShowErrorFlag = true;
            light.setChecked(false);
        }

    }

    @Subscribe
    public void onMainMessageUpdate(MainMessageEvent event) {
        // Ignored while disconnected. light.setChecked fires lightCheckbox when the value differs,
        // which sends the same state back through updateMainValues.
        if (dataFragment.boardData.connected) {
            MainMessage message = event.mainMessage;
            if (message != null) {
                panel.setAssistanceLevel(message.getAssistance());
                panel.updateAssistanceLevel(message, dataFragment.boardData.batteryState);
                light.setChecked(message.isLights());
            }
        }
    }

    @Subscribe
    public void onBatteryMessageUpdate(BatteryUpdateEvent event) {
        // Applied and cached whatever the connection state; the cache is written after the panel
        // so later updateMenu calls reuse it.
        BatteryMessage newBatteryMessage = event.batteryMessage;
        panel.updateEnergy(newBatteryMessage);
        panel.updateAssistanceLevel(dataFragment.boardData.mainState, newBatteryMessage);
        dataFragment.boardData.batteryState = newBatteryMessage;
    }

    @Subscribe
    public void onResetDistanceEvent(ResetDistanceEvent event) {
        // Guards against the event arriving before onViewCreated has set the panel.
        if (panel != null) {
            panel.setDistanceValue(0.0);
            panel.setSpeedValue(0.0);
        }
    }

    @Subscribe
    public void onDistanceEvent(DistanceEvent event) {
        if (event != null) {
            // Only update while the screen is resumed
            if (isResumed()) {
                panel.setDistanceValue(event.distance);
            }
        }
    }

    @Subscribe
    public void onSpeedEvent(SpeedEvent event) {
        if (event != null) {
            // Only update while the screen is resumed and the bike is connected
            if (isResumed() && dataFragment.boardData != null && dataFragment.boardData.connected) {
                panel.setSpeedValue(event.speed);
            }
        }
    }

    @Subscribe
    public void onFinishCurrentRide(FinishCurrentRideEvent event) {
        // Removes the drawn route and markers; currentRoute and the DataFragment route are left
        // unchanged here.
        clearMap();
    }

    private void updateMyLocation() {
        // Animates only once a first camera update has happened, and rotates the map to the fix's
        // bearing.
        updateMapCamera(location.getBearing(), new LatLng(location.getLatitude(), location.getLongitude()), DEFAULT_CAMERA_ZOOM, firstLocationRendered);
    }
}
