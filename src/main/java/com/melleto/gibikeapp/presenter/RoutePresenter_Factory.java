/*
 * Builds RoutePresenter instances for Dagger's Factory interface. The constructor keeps one
 * Provider for each RoutePresenter constructor argument. Each get() call asks every provider for a
 * value and passes the values, in constructor order, to a new RoutePresenter. The static create
 * method wraps the eight providers in a factory. No presenter is cached here, so whether two get()
 * calls share dependencies depends only on what the providers return.
 */
package com.melleto.gibikeapp.presenter;

import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.GoogleService;
import com.melleto.gibikeapp.presenter.interactor.AddressInteractor;
import com.melleto.gibikeapp.presenter.interactor.FetchRouteInteractor;
import com.melleto.gibikeapp.presenter.interactor.SaveRouteInteractor;
import com.melleto.gibikeapp.view.viewInterfaces.MainView;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Its only state is the eight provider references, which are final and set once, so get() can be
 * called any number of times.
 */
public final class RoutePresenter_Factory implements Factory<RoutePresenter> {
  private final Provider<MainView> viewProvider;
  private final Provider<GiBikeApiService> giBikeApiServiceProvider;
  private final Provider<GoogleService> googleServiceProvider;
  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<SaveRouteInteractor> saveRouteInteractorProvider;
  private final Provider<FetchRouteInteractor> fetchRouteInteractorProvider;
  private final Provider<AddressInteractor> addressInteractorProvider;
  private final Provider<Gson> gsonProvider;

  /**
   * Each assert rejects a null provider only when Java assertions are enabled at runtime. Without
   * them a null is stored silently, and the failure appears later as a NullPointerException inside
   * get().
   */
  public RoutePresenter_Factory(Provider<MainView> viewProvider, Provider<GiBikeApiService> giBikeApiServiceProvider, Provider<GoogleService> googleServiceProvider, Provider<SharedPreferences> preferencesProvider, Provider<SaveRouteInteractor> saveRouteInteractorProvider, Provider<FetchRouteInteractor> fetchRouteInteractorProvider, Provider<AddressInteractor> addressInteractorProvider, Provider<Gson> gsonProvider) {  
    assert viewProvider != null;
    this.viewProvider = viewProvider;
    assert giBikeApiServiceProvider != null;
    this.giBikeApiServiceProvider = giBikeApiServiceProvider;
    assert googleServiceProvider != null;
    this.googleServiceProvider = googleServiceProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert saveRouteInteractorProvider != null;
    this.saveRouteInteractorProvider = saveRouteInteractorProvider;
    assert fetchRouteInteractorProvider != null;
    this.fetchRouteInteractorProvider = fetchRouteInteractorProvider;
    assert addressInteractorProvider != null;
    this.addressInteractorProvider = addressInteractorProvider;
    assert gsonProvider != null;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public RoutePresenter get() {  
    // Providers are queried in the order of the RoutePresenter constructor parameters. Every
    // provider has a distinct type, so a wrong order fails to compile instead of injecting the
    // wrong object. A new presenter is created on every call.
    return new RoutePresenter(viewProvider.get(), giBikeApiServiceProvider.get(), googleServiceProvider.get(), preferencesProvider.get(), saveRouteInteractorProvider.get(), fetchRouteInteractorProvider.get(), addressInteractorProvider.get(), gsonProvider.get());
  }

  /**
   * Static way to obtain the factory. It returns the Factory interface type, so callers depend
   * only on get() and not on this class.
   */
  public static Factory<RoutePresenter> create(Provider<MainView> viewProvider, Provider<GiBikeApiService> giBikeApiServiceProvider, Provider<GoogleService> googleServiceProvider, Provider<SharedPreferences> preferencesProvider, Provider<SaveRouteInteractor> saveRouteInteractorProvider, Provider<FetchRouteInteractor> fetchRouteInteractorProvider, Provider<AddressInteractor> addressInteractorProvider, Provider<Gson> gsonProvider) {  
    return new RoutePresenter_Factory(viewProvider, giBikeApiServiceProvider, googleServiceProvider, preferencesProvider, saveRouteInteractorProvider, fetchRouteInteractorProvider, addressInteractorProvider, gsonProvider);
  }
}
