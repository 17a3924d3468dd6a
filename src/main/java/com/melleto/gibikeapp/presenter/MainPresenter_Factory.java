/*
 * Builds MainPresenter instances for Dagger from nineteen providers: the view, shared preferences,
 * the API service, ten interactors, five repositories and a Context. The constructor stores each
 * provider. get then asks every provider for a value in a fixed order and passes all nineteen to
 * the MainPresenter constructor. Nothing is cached here, so each get yields a new presenter.
 * Whether its dependencies are reused depends on how each provider was bound. create returns the
 * same object typed as the Factory interface.
 */
package com.melleto.gibikeapp.presenter;

import android.content.Context;
import android.content.SharedPreferences;

import com.melleto.gibikeapp.model.data.notification.NotificationRepository;
import com.melleto.gibikeapp.model.data.trackpoint.TrackPointRepository;
import com.melleto.gibikeapp.model.data.user.UserRepository;
import com.melleto.gibikeapp.model.data.userserial.UserSerialRepository;
import com.melleto.gibikeapp.model.data.usertrack.UserTrackRepository;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.presenter.interactor.BluetoothInteractor;
import com.melleto.gibikeapp.presenter.interactor.DeleteRouteInteractor;
import com.melleto.gibikeapp.presenter.interactor.FetchFriendInteractor;
import com.melleto.gibikeapp.presenter.interactor.NotificationInteractor;
import com.melleto.gibikeapp.presenter.interactor.RideRouteInteractor;
import com.melleto.gibikeapp.presenter.interactor.SerialInteractor;
import com.melleto.gibikeapp.presenter.interactor.ShareInteractor;
import com.melleto.gibikeapp.presenter.interactor.StaticMapInteractor;
import com.melleto.gibikeapp.presenter.interactor.UserPreferencesInteractor;
import com.melleto.gibikeapp.presenter.interactor.UserTrackingInteractor;
import com.melleto.gibikeapp.view.viewInterfaces.MainView;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Holds no state besides the providers, so one factory can serve any number of get calls.
 */
public final class MainPresenter_Factory implements Factory<MainPresenter> {
  /**
   * Four orders match here: the fields, the constructor parameters, get's arguments and create's
   * parameters. A dependency added to MainPresenter needs an entry in all four, in the same
   * position.
   */
  private final Provider<MainView> viewProvider;
  /**
   * Plain Android types are requested here and for the Context below. The bindings that supply
   * these providers decide which preferences file and which Context are delivered, not this class.
   */
  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<GiBikeApiService> giBikeApiServiceProvider;
  /**
   * Ten interactor providers follow, from notifications through route deletion, in the exact order
   * MainPresenter's constructor expects them.
   */
  private final Provider<NotificationInteractor> notificationInteractorProvider;
  private final Provider<StaticMapInteractor> staticMapInteractorProvider;
  private final Provider<ShareInteractor> shareInteractorProvider;
  private final Provider<UserPreferencesInteractor> userPreferencesInteractorProvider;
  private final Provider<BluetoothInteractor> bluetoothInteractorProvider;
  private final Provider<SerialInteractor> serialInteractorProvider;
  private final Provider<UserTrackingInteractor> userTrackingInteractorProvider;
  private final Provider<FetchFriendInteractor> fetchFriendInteractorProvider;
  private final Provider<RideRouteInteractor> rideRouteInteractorProvider;
  private final Provider<DeleteRouteInteractor> deleteRouteInteractorProvider;
  /**
   * Five repository providers follow the interactors; get passes them after the delete-route
   * interactor and before the Context.
   */
  private final Provider<UserSerialRepository> userSerialRepositoryProvider;
  private final Provider<UserTrackRepository> userTrackRepositoryProvider;
  private final Provider<TrackPointRepository> trackPointRepositoryProvider;
  private final Provider<NotificationRepository> notificationRepositoryProvider;
  private final Provider<UserRepository> userRepositoryProvider;
  /**
   * The Context provider is last, so it is the final argument in get.
   */
  private final Provider<Context> contextProvider;

  /**
   * Each provider is checked and stored one after another. The constructor does no other work, so
   * building the factory never calls any provider.
   */
  public MainPresenter_Factory(
      Provider<MainView> viewProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<GiBikeApiService> giBikeApiServiceProvider,
      Provider<NotificationInteractor> notificationInteractorProvider,
      Provider<StaticMapInteractor> staticMapInteractorProvider,
      Provider<ShareInteractor> shareInteractorProvider,
      Provider<UserPreferencesInteractor> userPreferencesInteractorProvider,
      Provider<BluetoothInteractor> bluetoothInteractorProvider,
      Provider<SerialInteractor> serialInteractorProvider,
      Provider<UserTrackingInteractor> userTrackingInteractorProvider,
      Provider<FetchFriendInteractor> fetchFriendInteractorProvider,
      Provider<RideRouteInteractor> rideRouteInteractorProvider,
      Provider<DeleteRouteInteractor> deleteRouteInteractorProvider,
      Provider<UserSerialRepository> userSerialRepositoryProvider,
      Provider<UserTrackRepository> userTrackRepositoryProvider,
      Provider<TrackPointRepository> trackPointRepositoryProvider,
      Provider<NotificationRepository> notificationRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<Context> contextProvider) {  
    // The null checks are Java assertions, active only when assertions are enabled. Otherwise a
    // null provider is accepted, and the failure surfaces as an exception when get calls it.
    assert viewProvider != null;
    this.viewProvider = viewProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert giBikeApiServiceProvider != null;
    this.giBikeApiServiceProvider = giBikeApiServiceProvider;
    assert notificationInteractorProvider != null;
    this.notificationInteractorProvider = notificationInteractorProvider;
    assert staticMapInteractorProvider != null;
    this.staticMapInteractorProvider = staticMapInteractorProvider;
    assert shareInteractorProvider != null;
    this.shareInteractorProvider = shareInteractorProvider;
    assert userPreferencesInteractorProvider != null;
    this.userPreferencesInteractorProvider = userPreferencesInteractorProvider;
    assert bluetoothInteractorProvider != null;
    this.bluetoothInteractorProvider = bluetoothInteractorProvider;
    assert serialInteractorProvider != null;
    this.serialInteractorProvider = serialInteractorProvider;
    assert userTrackingInteractorProvider != null;
    this.userTrackingInteractorProvider = userTrackingInteractorProvider;
    assert fetchFriendInteractorProvider != null;
    this.fetchFriendInteractorProvider = fetchFriendInteractorProvider;
    assert rideRouteInteractorProvider != null;
    this.rideRouteInteractorProvider = rideRouteInteractorProvider;
    assert deleteRouteInteractorProvider != null;
    this.deleteRouteInteractorProvider = deleteRouteInteractorProvider;
    assert userSerialRepositoryProvider != null;
    this.userSerialRepositoryProvider = userSerialRepositoryProvider;
    assert userTrackRepositoryProvider != null;
    this.userTrackRepositoryProvider = userTrackRepositoryProvider;
    assert trackPointRepositoryProvider != null;
    this.trackPointRepositoryProvider = trackPointRepositoryProvider;
    assert notificationRepositoryProvider != null;
    this.notificationRepositoryProvider = notificationRepositoryProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
    assert contextProvider != null;
    this.contextProvider = contextProvider;
  }

  /**
   * Returns a fresh MainPresenter per call, resolving all nineteen dependencies each time.
   */
  @Override
  public MainPresenter get() {  
    // Java evaluates these arguments left to right, so providers are queried from view to context.
    // If one throws, the providers after it are not called and no presenter is built.
    return new MainPresenter(viewProvider.get(), preferencesProvider.get(), giBikeApiServiceProvider.get(), notificationInteractorProvider.get(), staticMapInteractorProvider.get(), shareInteractorProvider.get(), userPreferencesInteractorProvider.get(), bluetoothInteractorProvider.get(), serialInteractorProvider.get(), userTrackingInteractorProvider.get(), fetchFriendInteractorProvider.get(), rideRouteInteractorProvider.get(), deleteRouteInteractorProvider.get(), userSerialRepositoryProvider.get(), userTrackRepositoryProvider.get(), trackPointRepositoryProvider.get(), notificationRepositoryProvider.get(), userRepositoryProvider.get(), contextProvider.get());
  }

  /**
   * Static equivalent of the constructor, taking the same nineteen providers in the same order and
   * returning the factory through the Factory interface.
   */
  public static Factory<MainPresenter> create(
      Provider<MainView> viewProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<GiBikeApiService> giBikeApiServiceProvider,
      Provider<NotificationInteractor> notificationInteractorProvider,
      Provider<StaticMapInteractor> staticMapInteractorProvider,
      Provider<ShareInteractor> shareInteractorProvider,
      Provider<UserPreferencesInteractor> userPreferencesInteractorProvider,
      Provider<BluetoothInteractor> bluetoothInteractorProvider,
      Provider<SerialInteractor> serialInteractorProvider,
      Provider<UserTrackingInteractor> userTrackingInteractorProvider,
      Provider<FetchFriendInteractor> fetchFriendInteractorProvider,
      Provider<RideRouteInteractor> rideRouteInteractorProvider,
      Provider<DeleteRouteInteractor> deleteRouteInteractorProvider,
      Provider<UserSerialRepository> userSerialRepositoryProvider,
      Provider<UserTrackRepository> userTrackRepositoryProvider,
      Provider<TrackPointRepository> trackPointRepositoryProvider,
      Provider<NotificationRepository> notificationRepositoryProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<Context> contextProvider) {  
    // Forwards every provider positionally to the constructor, which runs the same assertions.
    return new MainPresenter_Factory(viewProvider, preferencesProvider, giBikeApiServiceProvider, notificationInteractorProvider, staticMapInteractorProvider, shareInteractorProvider, userPreferencesInteractorProvider, bluetoothInteractorProvider, serialInteractorProvider, userTrackingInteractorProvider, fetchFriendInteractorProvider, rideRouteInteractorProvider, deleteRouteInteractorProvider, userSerialRepositoryProvider, userTrackRepositoryProvider, trackPointRepositoryProvider, notificationRepositoryProvider, userRepositoryProvider, contextProvider);
  }
}
