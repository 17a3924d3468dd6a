/*
 * Builds DashboardPresenter instances for Dagger from six Provider objects, one per constructor
 * argument. The providers are stored once, through the constructor or the static create method.
 * Each get() then asks every provider for a value and passes the results to the presenter
 * constructor in its parameter order: interactor, the two service types, context, bus and location
 * service.
 */
package com.melleto.gibikeapp.presenter;

import android.content.Context;

import com.melleto.gibikeapp.application.util.LocationService;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.GoogleService;
import com.melleto.gibikeapp.presenter.interactor.RideRouteInteractor;
import com.squareup.otto.Bus;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DashboardPresenter_Factory implements Factory<DashboardPresenter> {
  private final Provider<RideRouteInteractor> rideRouteInteractorProvider;
  private final Provider<GiBikeApiService> giBikeApiServiceProvider;
  private final Provider<GoogleService> googleServiceProvider;
  private final Provider<Context> contextProvider;
  private final Provider<Bus> busProvider;
  private final Provider<LocationService> locationServiceProvider;

  public DashboardPresenter_Factory(
      Provider<RideRouteInteractor> rideRouteInteractorProvider,
      Provider<GiBikeApiService> giBikeApiServiceProvider,
      Provider<GoogleService> googleServiceProvider,
      Provider<Context> contextProvider,
      Provider<Bus> busProvider,
      Provider<LocationService> locationServiceProvider) {
    // The assert checks run only when the JVM has assertions enabled; otherwise a null provider is
    // stored here and fails later, when get() calls it.
    assert rideRouteInteractorProvider != null;
    this.rideRouteInteractorProvider = rideRouteInteractorProvider;
    assert giBikeApiServiceProvider != null;
    this.giBikeApiServiceProvider = giBikeApiServiceProvider;
    assert googleServiceProvider != null;
    this.googleServiceProvider = googleServiceProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
    assert locationServiceProvider != null;
    this.locationServiceProvider = locationServiceProvider;
  }

  /**
   * The factory keeps no built presenter, so each call makes a new DashboardPresenter and pulls a
   * fresh value from every provider; whether those values are shared depends on the providers.
   */
  @Override
  public DashboardPresenter get() {
    return new DashboardPresenter(
        rideRouteInteractorProvider.get(),
        giBikeApiServiceProvider.get(),
        googleServiceProvider.get(),
        contextProvider.get(),
        busProvider.get(),
        locationServiceProvider.get());
  }

  /**
   * Static entry point with the same argument order as the constructor; it returns the factory
   * typed only as Factory<DashboardPresenter>.
   */
  public static Factory<DashboardPresenter> create(
      Provider<RideRouteInteractor> rideRouteInteractorProvider,
      Provider<GiBikeApiService> giBikeApiServiceProvider,
      Provider<GoogleService> googleServiceProvider,
      Provider<Context> contextProvider,
      Provider<Bus> busProvider,
      Provider<LocationService> locationServiceProvider) {
    return new DashboardPresenter_Factory(
        rideRouteInteractorProvider,
        giBikeApiServiceProvider,
        googleServiceProvider,
        contextProvider,
        busProvider,
        locationServiceProvider);
  }
}
