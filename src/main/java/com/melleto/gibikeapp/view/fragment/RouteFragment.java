/*
 * Hosts the route section, swapping three child screens (search, saved and detail) in
 * R.id.route_container and recording the current one in currentFragment. The RoutePanelView menu
 * calls back into onRoutePath and onRouteSaved to switch screens. The screen index, the route
 * number and id, and the no-internet flag go into the saved state and are used to rebuild the
 * screen after recreation. Battery and connection data are read from a DataFragment found by tag.
 * Otto events update the panel and write new battery data back to that fragment. Results of
 * activities started by child screens arrive here and are re-posted on the bus as events.
 */
package com.melleto.gibikeapp.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.events.BatteryUpdateEvent;
import com.melleto.gibikeapp.application.events.GiFlyConnectedEvent;
import com.melleto.gibikeapp.application.events.SelectAddressEvent;
import com.melleto.gibikeapp.application.events.ShareRouteDoneEvent;
import com.melleto.gibikeapp.application.events.ShowDetailRouteEvent;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.model.entities.businessModels.place.Place;
import com.melleto.gibikeapp.model.entities.transactionEntities.BatteryMessage;
import com.melleto.gibikeapp.model.entities.transactionEntities.MainMessage;
import com.melleto.gibikeapp.presenter.MainPresenter;
import com.melleto.gibikeapp.presenter.RoutePresenter;
import com.melleto.gibikeapp.view.activity.MainActivity;
import com.melleto.gibikeapp.view.viewInterfaces.MainView;
import com.melleto.gibikeapp.view.widget.OnToggleMenuListener;
import com.melleto.gibikeapp.view.widget.RouteMenuView;
import com.melleto.gibikeapp.view.widget.RoutePanelView;
import com.squareup.otto.Subscribe;

/**
 * Route fragment contains the following screens:
 *
 * - Search route
 * - Route saved
 * - Detail route
 */
public class RouteFragment extends BaseFragment implements RouteMenuView.OnSelectMenuListener {

    private final static String TAG = Logger.makeLogTag(RouteFragment.class);
    /**
     * Bundle keys for the saved screen state. The route keys carry what
     * DetailRouteFragment.newInstance needs to be rebuilt.
     */
    private static final String EXTRA_FRAGMENT = "com.melleto.gibikeapp.EXTRA_FRAGMENT";
    private static final String EXTRA_ROUTE_ID = "com.melleto.gibikeapp.EXTRA_ROUTE_ID";
    private static final String EXTRA_ROUTE_NRO = "com.melleto.gibikeapp.EXTRA_ROUTE_NRO";
    /**
     * Screen indices kept in currentFragment and in the bundle. A restored value outside 0–2
     * matches no case in the switch, so no screen is shown explicitly.
     */
    private static final int SEARCH_ROUTE = 0;
    private static final int SAVED_ROUTE = 1;
    private static final int DETAIL_ROUTE = 2;
    private static final String EXTRA_NO_INTERNET_DIALOG_SHOWN = "EXTRA_NO_INTERNET_DIALOG_SHOWN";

    private DataFragment dataFragment;
    private RoutePanelView panel;
    private MainPresenter presenter;
    private RoutePresenter routePresenter;
    private int currentFragment = SEARCH_ROUTE;
    private int routeNro = 0;
    private String routeId;
    /**
     * Shared with SavedRouteFragment through the getter and setter, so the network error message
     * is shown only once. It is cleared when a new search screen is created.
     */
    private boolean noInternetDialogShown = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The DataFragment must already be registered under its simple class name, because
        // updateMenu and the battery handlers read dataFragment.boardData without a null check.
        dataFragment = (DataFragment) getFragmentManager().findFragmentByTag(DataFragment.class.getSimpleName());
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_route, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Only the first creation adds the search screen. On recreation the child FragmentManager
        // brings back its own fragments, so only this fragment's fields are restored and the
        // screen is re-selected.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().add(R.id.route_container,
                    new SearchRouteFragment(), SearchRouteFragment.class.getSimpleName()).commit();
        } else {
            noInternetDialogShown = savedInstanceState.getBoolean(EXTRA_NO_INTERNET_DIALOG_SHOWN);
            if (savedInstanceState.containsKey(EXTRA_FRAGMENT)) {
                currentFragment = savedInstanceState.getInt(EXTRA_FRAGMENT);
                routeNro = savedInstanceState.getInt(EXTRA_ROUTE_NRO, 0);
                routeId = savedInstanceState.getString(EXTRA_ROUTE_ID);

                switch (currentFragment) {
                    case SEARCH_ROUTE:
                        showSearchRouteScreen();
                        break;
                    case SAVED_ROUTE:
                        showRouteSavedScreen();
                        break;
                    case DETAIL_ROUTE:
                        // A restored DetailRouteFragment is kept as it is. Creating another would
                        // add a duplicate and a second back-stack entry.
                        if (getChildFragmentManager().findFragmentByTag(DetailRouteFragment.class.getSimpleName()) == null) {
                            showDetailRouteScreen();
                        }
                        break;
                }
            }
        }

        // panel is assigned here because onActivityCreated and onResume both use it, and both run
        // after this method.
        panel = (RoutePanelView) view.findViewById(R.id.route_panel);
        ((MainActivity) getActivity()).registerMenutChange(panel);
        presenter = ((MainView) getActivity()).getPresenter();
        routePresenter = ((MainView) getActivity()).getRoutePresenter();
        // Routes are requested every time the view is created, including after recreation.
        routePresenter.getRoutes();
    }

    public boolean isNoInternetDialogShown() {
        return noInternetDialogShown;
    }

    public void setNoInternetDialogShown(boolean noInternetDialogShown) {
        this.noInternetDialogShown = noInternetDialogShown;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        panel.setOnToggleListener((OnToggleMenuListener)getActivity());
        panel.setOnSelectMenuListener(this);
        ((MainActivity)getActivity()).initMenuPosition();

        boolean showExpandedMenu;
        // The preference defaults differ by orientation: collapsed in landscape (false) and
        // expanded in portrait (true).
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showExpandedMenu = ((MainActivity) getActivity()).getGiBikeSharedPrefs().getBoolean("KEY_LANDSCAPE_SHOW_EXPANDED_MENU", false);
        } else {
            showExpandedMenu = ((MainActivity) getActivity()).getGiBikeSharedPrefs().getBoolean("KEY_PORTRAIT_SHOW_EXPANDED_MENU", true);
        }

        if (!showExpandedMenu) {
            // Posting delays the fade-out until the view's message queue runs. The activity may be
            // gone by then, hence the null check.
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
    public void onResume() {
        super.onResume();
        updateMenu();
    }

    private void updateMenu(){
        presenter.menuRoute();
        // The panel is refreshed only when a battery state is cached and the board is connected.
        // Otherwise it keeps whatever it last showed.
        if (dataFragment.boardData.batteryState != null && dataFragment.boardData.connected) {
            panel.updateBattery(dataFragment.boardData.mainState, dataFragment.boardData.batteryState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRA_ROUTE_NRO, routeNro);
        outState.putInt(EXTRA_FRAGMENT, currentFragment);
        outState.putString(EXTRA_ROUTE_ID, routeId);
        outState.putBoolean(EXTRA_NO_INTERNET_DIALOG_SHOWN, noInternetDialogShown);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRoutePath() {
        showSearchRouteScreen();
    }

    @Override
    public void onRouteSaved() {
        showRouteSavedScreen();
    }

    /**
     * If a SearchRouteFragment already exists (for example one restored after recreation), nothing
     * is committed and the flag is left unchanged. Only a new search screen replaces the
     * container.
     */
    private void showSearchRouteScreen() {
        currentFragment = SEARCH_ROUTE;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment old = getChildFragmentManager().findFragmentByTag(SearchRouteFragment.class.getSimpleName());

        if (old == null) {
            SearchRouteFragment fragment = new SearchRouteFragment();
            transaction.replace(R.id.route_container, fragment, SearchRouteFragment.class.getSimpleName()).commit();
            noInternetDialogShown = false;
        }
    }

    /**
     * The screen always replaces the container with a new SavedRouteFragment, removing any older
     * one found by tag first, so the pager starts again from scratch.
     */
    private void showRouteSavedScreen() {
        currentFragment = SAVED_ROUTE;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        Fragment old = getChildFragmentManager().findFragmentByTag(SavedRouteFragment.class.getSimpleName());

        if (old != null) {
            transaction.remove(old);
        }

        transaction.replace(R.id.route_container,
                new SavedRouteFragment(), SavedRouteFragment.class.getSimpleName()).commit();
    }

    private void showDetailRouteScreen() {
        currentFragment = DETAIL_ROUTE;
        // The detail screen is added to the back stack, so Back returns to the screen that was
        // showing before it.
        getChildFragmentManager().beginTransaction().replace(R.id.route_container,
                DetailRouteFragment.newInstance(routeNro, routeId),
                        DetailRouteFragment.class.getSimpleName()).addToBackStack(null).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both results are forwarded as bus events rather than handled here, so subscribed child
        // screens can react. The address extras must be present whenever RESULT_OK is returned for
        // SELECT_ADDRESS_CODE.
        if (requestCode == SearchRouteFragment.SELECT_ADDRESS_CODE && resultCode == Activity.RESULT_OK) {
            Place address = data.getParcelableExtra("com.melleto.gibikeapp.ADDRESS");
            SelectAddressFragment.AddressType type = (SelectAddressFragment.AddressType) data.getSerializableExtra("com.melleto.gibikeapp.TYPE");
            bus.post(new SelectAddressEvent(address, type));
        } else if (requestCode == DetailRouteFragment.SHARE_ROUTE_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            bus.post(new ShareRouteDoneEvent());
        }
    }

    @Subscribe
    public void onShowDetailRouteScreen(ShowDetailRouteEvent event) {
        // Keeping the route number and id in fields lets newInstance receive them now and lets
        // onSaveInstanceState rebuild the same detail screen later.
        routeNro = event.routeNro;
        routeId = event.routeId;
        showDetailRouteScreen();
    }

    @Subscribe
    public void onBatteryMessageUpdate(BatteryUpdateEvent event) {
        BatteryMessage newBatteryMessage = event.batteryMessage;
        // The panel combines the cached main state with the new battery message. The message is
        // then cached so updateMenu can redraw it on resume.
        panel.updateBattery(dataFragment.boardData.mainState, newBatteryMessage);
        dataFragment.boardData.batteryState = newBatteryMessage;
    }

    @Subscribe
    public void onBLEGiFlyConnected(GiFlyConnectedEvent event) {
        if (!event.connected) {
            // On disconnect the panel shows messages built from false flags, TYPE_0 and zero. The
            // cached boardData is left untouched.
            panel.updateBattery(new MainMessage(false, false, false, MainMessage.Assistance.TYPE_0), new BatteryMessage(false, 0));
        }
    }
}
