/*
 * Writes MainActivity's seven injected fields (five presenters, SharedPreferences and an Otto Bus)
 * from one Provider each. create and the constructor only store the providers, and nothing is
 * fetched until injectMembers runs and calls get on every provider in field order. The static
 * inject methods each set one field from a provider the caller supplies, leaving the other fields
 * untouched.
 */
package com.melleto.gibikeapp.view.activity;

import android.content.SharedPreferences;

import com.melleto.gibikeapp.presenter.DashboardPresenter;
import com.melleto.gibikeapp.presenter.FriendPresenter;
import com.melleto.gibikeapp.presenter.MainPresenter;
import com.melleto.gibikeapp.presenter.RoutePresenter;
import com.melleto.gibikeapp.presenter.SerialPresenter;
import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * Kept for the life of this injector. Each injectMembers call asks them again, so injecting
   * twice writes whatever the providers return the second time.
   */
  private final Provider<MainPresenter> presenterProvider;
  private final Provider<RoutePresenter> routePresenterProvider;
  private final Provider<FriendPresenter> friendPresenterProvider;
  private final Provider<DashboardPresenter> dashboardPresenterProvider;
  private final Provider<SerialPresenter> serialPresenterProvider;
  private final Provider<SharedPreferences> sharedPreferencesProvider;
  private final Provider<Bus> busProvider;

  public MainActivity_MembersInjector(Provider<MainPresenter> presenterProvider,
      Provider<RoutePresenter> routePresenterProvider,
      Provider<FriendPresenter> friendPresenterProvider,
      Provider<DashboardPresenter> dashboardPresenterProvider,
      Provider<SerialPresenter> serialPresenterProvider,
      Provider<SharedPreferences> sharedPreferencesProvider, Provider<Bus> busProvider) {
    // Each assert checks only when assertions are enabled; otherwise a null provider is stored and
    // fails later at get.
    assert presenterProvider != null;
    this.presenterProvider = presenterProvider;
    assert routePresenterProvider != null;
    this.routePresenterProvider = routePresenterProvider;
    assert friendPresenterProvider != null;
    this.friendPresenterProvider = friendPresenterProvider;
    assert dashboardPresenterProvider != null;
    this.dashboardPresenterProvider = dashboardPresenterProvider;
    assert serialPresenterProvider != null;
    this.serialPresenterProvider = serialPresenterProvider;
    assert sharedPreferencesProvider != null;
    this.sharedPreferencesProvider = sharedPreferencesProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  /**
   * Takes the same parameters in the same order as the constructor. Each has a distinct type, so a
   * misordered call does not compile.
   */
  public static MembersInjector<MainActivity> create(Provider<MainPresenter> presenterProvider,
      Provider<RoutePresenter> routePresenterProvider,
      Provider<FriendPresenter> friendPresenterProvider,
      Provider<DashboardPresenter> dashboardPresenterProvider,
      Provider<SerialPresenter> serialPresenterProvider,
      Provider<SharedPreferences> sharedPreferencesProvider, Provider<Bus> busProvider) {
    return new MainActivity_MembersInjector(presenterProvider, routePresenterProvider, friendPresenterProvider, dashboardPresenterProvider, serialPresenterProvider, sharedPreferencesProvider, busProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // Rejecting null up front gives a clear message instead of a NullPointerException at the first
    // field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Fields are written in this order. If a provider's get throws, the fields already written
    // keep their new values and the later ones keep their old values.
    instance.presenter = presenterProvider.get();
    instance.routePresenter = routePresenterProvider.get();
    instance.friendPresenter = friendPresenterProvider.get();
    instance.dashboardPresenter = dashboardPresenterProvider.get();
    instance.serialPresenter = serialPresenterProvider.get();
    instance.sharedPreferences = sharedPreferencesProvider.get();
    // The Bus is written last, so code that needs bus set must wait until injectMembers returns.
    instance.bus = busProvider.get();
  }

  /**
   * Each static setter calls get once on the given provider and writes only its own field; a null
   * instance throws a plain NullPointerException.
   */
  public static void injectPresenter(MainActivity instance, Provider<MainPresenter> presenterProvider) {
    instance.presenter = presenterProvider.get();
  }

  public static void injectRoutePresenter(MainActivity instance, Provider<RoutePresenter> routePresenterProvider) {
    instance.routePresenter = routePresenterProvider.get();
  }

  public static void injectFriendPresenter(MainActivity instance, Provider<FriendPresenter> friendPresenterProvider) {
    instance.friendPresenter = friendPresenterProvider.get();
  }

  public static void injectDashboardPresenter(MainActivity instance, Provider<DashboardPresenter> dashboardPresenterProvider) {
    instance.dashboardPresenter = dashboardPresenterProvider.get();
  }

  public static void injectSerialPresenter(MainActivity instance, Provider<SerialPresenter> serialPresenterProvider) {
    instance.serialPresenter = serialPresenterProvider.get();
  }

  public static void injectSharedPreferences(MainActivity instance, Provider<SharedPreferences> sharedPreferencesProvider) {
    instance.sharedPreferences = sharedPreferencesProvider.get();
  }

  public static void injectBus(MainActivity instance, Provider<Bus> busProvider) {
    instance.bus = busProvider.get();
  }
}
