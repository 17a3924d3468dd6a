/*
 * Contract between the main screen and its presenters. It covers progress and error display and
 * switching among the route, social, settings and dashboard screens. It gives access to the main,
 * serial, dashboard, route and friend presenters, the data fragment and an Otto bus. It also
 * covers Facebook sharing, the bike list, the lock screen and logout.
 */
package com.melleto.gibikeapp.view.viewInterfaces;

import android.content.Context;
import android.graphics.Bitmap;

import com.melleto.gibikeapp.presenter.DashboardPresenter;
import com.melleto.gibikeapp.presenter.FriendPresenter;
import com.melleto.gibikeapp.presenter.MainPresenter;
import com.melleto.gibikeapp.presenter.RoutePresenter;
import com.melleto.gibikeapp.presenter.SerialPresenter;
import com.melleto.gibikeapp.view.fragment.DataFragment;
import com.squareup.otto.Bus;

import java.util.List;

public interface MainView {

    void showProgress();

    void hideProgress();

    void showError(String message);

    MainPresenter getPresenter();

    void showRouteScreen();

    void showSocialScreen();

    void showSettingsScreen();

    void showDashboardScreen();

    Context getContext();

    SerialPresenter getSerialPresenter();

    DashboardPresenter getDashboardPresenter();

    void keepActivityAwake(boolean allow);

    RoutePresenter getRoutePresenter();

    DataFragment getDataFragment();

    void shareOnFacebook(Bitmap image);

    void showMessageProgress(String text);
    void hideMessageProgress();

    FriendPresenter getFriendPresenter();

    void showLockScreen();
    void showBikeList(List<String> deviceNames);
    void logout();
    Bus getBus();

    /**
     * One visibility flag per menu entry, in the order listed.
     */
    void updateMenu(boolean showLock,
                    boolean showSettings,
                    boolean showRide,
                    boolean showRoutes,
                    boolean showSocial);

    /**
     * Getter and setter pair that stores whether the update-this-bike dialog is shown.
     */
    boolean isUpdateThisBikeDialogShown();
    void setIsUpdateThisBikeDialogShown(boolean isShown);

    /**
     * These match Activity.isFinishing and Activity.finish, so an implementing Activity already
     * satisfies them.
     */
    boolean isFinishing();
    void finish();
}
