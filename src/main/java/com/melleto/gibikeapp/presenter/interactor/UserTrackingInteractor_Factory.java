/*
 * Builds UserTrackingInteractor instances for dependency injection. It holds one Provider per
 * constructor argument, and each get() pulls a fresh value from every provider and passes them in
 * the constructor's parameter order. get() builds a new interactor on every call.
 */
package com.melleto.gibikeapp.presenter.interactor;

import android.content.Context;
import android.content.SharedPreferences;

import com.melleto.gibikeapp.application.util.LocationService;
import com.melleto.gibikeapp.model.data.trackpoint.TrackPointRepository;
import com.melleto.gibikeapp.model.data.usertrack.UserTrackRepository;
import com.melleto.gibikeapp.model.network.GiBikeApiService;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Each field is the source for the constructor argument with the matching name.
 */
public final class UserTrackingInteractor_Factory implements Factory<UserTrackingInteractor> {
  private final Provider<Context> contextProvider;
  private final Provider<LocationService> locationServiceProvider;
  private final Provider<GiBikeApiService> giBikeApiServiceProvider;
  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<TrackPointRepository> trackPointRepositoryProvider;
  private final Provider<UserTrackRepository> userTrackRepositoryProvider;

  public UserTrackingInteractor_Factory(
      Provider<Context> contextProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<GiBikeApiService> giBikeApiServiceProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<TrackPointRepository> trackPointRepositoryProvider,
      Provider<UserTrackRepository> userTrackRepositoryProvider) {
    // These checks reject a null provider only when Java assertions are enabled; otherwise a null
    // is stored and fails later in get().
    assert contextProvider != null;
    this.contextProvider = contextProvider;
    assert locationServiceProvider != null;
    this.locationServiceProvider = locationServiceProvider;
    assert giBikeApiServiceProvider != null;
    this.giBikeApiServiceProvider = giBikeApiServiceProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert trackPointRepositoryProvider != null;
    this.trackPointRepositoryProvider = trackPointRepositoryProvider;
    assert userTrackRepositoryProvider != null;
    this.userTrackRepositoryProvider = userTrackRepositoryProvider;
  }

  @Override
  public UserTrackingInteractor get() {
    // The argument order must match the interactor constructor: context, location service, API
    // service, preferences, point repository, track repository.
    return new UserTrackingInteractor(
        contextProvider.get(),
        locationServiceProvider.get(),
        giBikeApiServiceProvider.get(),
        preferencesProvider.get(),
        trackPointRepositoryProvider.get(),
        userTrackRepositoryProvider.get());
  }

  /**
   * Static shorthand for the constructor that returns the factory through its Factory interface.
   */
  public static Factory<UserTrackingInteractor> create(
      Provider<Context> contextProvider,
      Provider<LocationService> locationServiceProvider,
      Provider<GiBikeApiService> giBikeApiServiceProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<TrackPointRepository> trackPointRepositoryProvider,
      Provider<UserTrackRepository> userTrackRepositoryProvider) {
    return new UserTrackingInteractor_Factory(
        contextProvider,
        locationServiceProvider,
        giBikeApiServiceProvider,
        preferencesProvider,
        trackPointRepositoryProvider,
        userTrackRepositoryProvider);
  }
}
