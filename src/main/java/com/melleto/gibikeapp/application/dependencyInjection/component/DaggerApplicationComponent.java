/*
 * Assembles the app's shared object graph and hands out its pieces. A Builder collects the module
 * instances, and build() passes them to a private constructor that runs initialize once.
 * initialize turns each module provide method or constructor factory into a Provider field,
 * feeding earlier providers into later ones; for example, the GiBike API service comes from a
 * RestAdapter that needs the endpoint, Gson and Context providers. Most providers are wrapped in
 * DoubleCheck, so their object is made on the first get() and that same instance is returned
 * afterwards, while a few are rebuilt on every request. The accessor methods call get() on the
 * matching provider, and the inject methods pass a target to a members injector fed from these
 * same providers.
 */
package com.melleto.gibikeapp.application.dependencyInjection.component;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.melleto.gibikeapp.application.bluetooth.utils.GiBikeDevice;
import com.melleto.gibikeapp.application.bluetooth.utils.GiBikesScanner;
import com.melleto.gibikeapp.application.dependencyInjection.module.ApiModule;
import com.melleto.gibikeapp.application.dependencyInjection.module.ApiModule_ProvideApiClientFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.ApiModule_ProvideGiBikeEndpointFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.ApiModule_ProvideGiBikeServiceFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.ApiModule_ProvideGoogleEndpointFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.ApiModule_ProvideGoogleServiceFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.ApiModule_ProvideRestAdapterFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.ApplicationModule;
import com.melleto.gibikeapp.application.dependencyInjection.module.ApplicationModule_ProvideApplicationFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.ApplicationModule_ProvideContextFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.ApplicationModule_ProvideGiBikeDeviceFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.ApplicationModule_ProvideGiBikeScannerFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.ApplicationModule_ProvideLocationServiceFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.DataModule;
import com.melleto.gibikeapp.application.dependencyInjection.module.DataModule_ProvideBusFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.DataModule_ProvideGsonFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.DataModule_ProvideHttpClientFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.DataModule_ProvideSharePreferenceFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.FontModule;
import com.melleto.gibikeapp.application.dependencyInjection.module.InteractorModule;
import com.melleto.gibikeapp.application.dependencyInjection.module.InteractorModule_GiBikeProfileInteractorFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.InteractorModule_ProvideAddRemoveFriendsInteractorFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.InteractorModule_ProvideAddressInteractorFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.InteractorModule_ProvideFetchFriendInteractorFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.InteractorModule_ProvideFetchRouteInteractorFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.InteractorModule_ProvideForgotPasswordInteractorFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.InteractorModule_ProvideJoinNowInteractorFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.InteractorModule_ProvideLoginInteractorFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.InteractorModule_ProvideNotificationInteractorFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.InteractorModule_ProvideRideRouteInteractorFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.InteractorModule_ProvideSaveRouteInteractorFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.InteractorModule_ProvideSerialInteractorFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.InteractorModule_ProvideShareRouteInteractorFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.InteractorModule_ProvideStaticMapInteractorFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.InteractorModule_ProvideUserPreferencesInteractorFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.RepositoryModule;
import com.melleto.gibikeapp.application.dependencyInjection.module.RepositoryModule_CityRepositoryFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.RepositoryModule_CountryRepositoryFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.RepositoryModule_NotificationRepositoryFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.RepositoryModule_ProvideFirmwareRepositoryFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.RepositoryModule_ProvideUserRepositoryFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.RepositoryModule_ProvideUserSerialRepositoryFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.RepositoryModule_TrackPointRepositoryFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.RepositoryModule_UserRouteRepositoryFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.RepositoryModule_UserTrackRepositoryFactory;
import com.melleto.gibikeapp.application.service.GiBikeBLEService;
import com.melleto.gibikeapp.application.service.GiBikeBLEService_MembersInjector;
import com.melleto.gibikeapp.application.service.GiBikeGCMService;
import com.melleto.gibikeapp.application.service.GiBikeGCMService_MembersInjector;
import com.melleto.gibikeapp.application.service.NotificationRequestService;
import com.melleto.gibikeapp.application.service.NotificationRequestService_MembersInjector;
import com.melleto.gibikeapp.application.util.LocationService;
import com.melleto.gibikeapp.model.data.city.CityRepository;
import com.melleto.gibikeapp.model.data.country.CountryRepository;
import com.melleto.gibikeapp.model.data.firmware.FirmwareRepository;
import com.melleto.gibikeapp.model.data.notification.NotificationRepository;
import com.melleto.gibikeapp.model.data.trackpoint.TrackPointRepository;
import com.melleto.gibikeapp.model.data.user.UserRepository;
import com.melleto.gibikeapp.model.data.userroute.UserRouteRepository;
import com.melleto.gibikeapp.model.data.userserial.UserSerialRepository;
import com.melleto.gibikeapp.model.data.usertrack.UserTrackRepository;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.GoogleService;
import com.melleto.gibikeapp.presenter.interactor.AddRemoveFriendsInteractor;
import com.melleto.gibikeapp.presenter.interactor.AddressInteractor;
import com.melleto.gibikeapp.presenter.interactor.BluetoothInteractor;
import com.melleto.gibikeapp.presenter.interactor.BluetoothInteractor_Factory;
import com.melleto.gibikeapp.presenter.interactor.FetchFriendInteractor;
import com.melleto.gibikeapp.presenter.interactor.FetchRouteInteractor;
import com.melleto.gibikeapp.presenter.interactor.ForgotPasswordInteractor;
import com.melleto.gibikeapp.presenter.interactor.GiBikeProfileInteractor;
import com.melleto.gibikeapp.presenter.interactor.JoinNowInteractor;
import com.melleto.gibikeapp.presenter.interactor.LoginInteractor;
import com.melleto.gibikeapp.presenter.interactor.NotificationInteractor;
import com.melleto.gibikeapp.presenter.interactor.RideRouteInteractor;
import com.melleto.gibikeapp.presenter.interactor.SaveRouteInteractor;
import com.melleto.gibikeapp.presenter.interactor.SerialInteractor;
import com.melleto.gibikeapp.presenter.interactor.ShareInteractor;
import com.melleto.gibikeapp.presenter.interactor.StaticMapInteractor;
import com.melleto.gibikeapp.presenter.interactor.UserPreferencesInteractor;
import com.melleto.gibikeapp.presenter.interactor.UserTrackingInteractor;
import com.melleto.gibikeapp.presenter.interactor.UserTrackingInteractor_Factory;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit.Endpoint;
import retrofit.RestAdapter;

/**
 * Each Provider and MembersInjector field below is assigned once, in initialize, and is not
 * reassigned anywhere else in this class, so the wiring is fixed by the time build() returns.
 */
public final class DaggerApplicationComponent implements ApplicationComponent {
  /**
   * Context is the most widely shared input here: the RestAdapter, every repository, the scanner,
   * the device and several interactors all take this one provider.
   */
  private Provider<Context> provideContextProvider;

  private Provider<Endpoint> provideGiBikeEndpointProvider;

  private Provider<Gson> provideGsonProvider;

  /**
   * The RestAdapter combines the GiBike endpoint, Gson and Context, and its only consumer in this
   * class is the GiBike API service provider.
   */
  private Provider<RestAdapter> provideRestAdapterProvider;

  private Provider<GiBikeApiService> provideGiBikeServiceProvider;

  /**
   * Application is provided separately from Context even though both come from ApplicationModule.
   * SharedPreferences, the HTTP client and the address interactor take this provider rather than
   * the Context one.
   */
  private Provider<Application> provideApplicationProvider;

  private Provider<SharedPreferences> provideSharePreferenceProvider;

  private Provider<Bus> provideBusProvider;

  private Provider<UserSerialRepository> provideUserSerialRepositoryProvider;

  private Provider<UserRepository> provideUserRepositoryProvider;

  /**
   * Unlike the providers, a members injector creates nothing itself; it writes into an object that
   * already exists when one of the inject methods hands it over.
   */
  private MembersInjector<GiBikeGCMService> giBikeGCMServiceMembersInjector;

  /**
   * The scanner and device providers are not wrapped in DoubleCheck. Each get() calls the
   * ApplicationModule method again, so whether callers share one instance depends on that method.
   */
  private Provider<GiBikesScanner> provideGiBikeScannerProvider;

  private Provider<GiBikeDevice> provideGiBikeDeviceProvider;

  private Provider<FirmwareRepository> provideFirmwareRepositoryProvider;

  private Provider<BluetoothInteractor> bluetoothInteractorProvider;

  private Provider<UserPreferencesInteractor> provideUserPreferencesInteractorProvider;

  private MembersInjector<GiBikeBLEService> giBikeBLEServiceMembersInjector;

  private MembersInjector<NotificationRequestService> notificationRequestServiceMembersInjector;

  /**
   * Two OkHttpClient providers exist. This one is built by DataModule from the Application;
   * okHttpClient() returns it, and the static map interactor uses it.
   */
  private Provider<OkHttpClient> provideHttpClientProvider;

  private Provider<Endpoint> provideGoogleEndpointProvider;

  /**
   * This second OkHttpClient is built by ApiModule from the DataModule client, and in this class
   * only GoogleService consumes it.
   */
  private Provider<OkHttpClient> provideApiClientProvider;

  private Provider<GoogleService> provideGoogleServiceProvider;

  /**
   * Like the scanner and device, this provider and the serial and login ones are unwrapped. Every
   * request goes back to the InteractorModule method instead of returning a cached object.
   */
  private Provider<GiBikeProfileInteractor> giBikeProfileInteractorProvider;

  private Provider<SerialInteractor> provideSerialInteractorProvider;

  /**
   * The login interactor factory takes only the module, so it depends on no other provider in this
   * graph.
   */
  private Provider<LoginInteractor> provideLoginInteractorProvider;

  private Provider<SaveRouteInteractor> provideSaveRouteInteractorProvider;

  private Provider<FetchRouteInteractor> provideFetchRouteInteractorProvider;

  private Provider<AddressInteractor> provideAddressInteractorProvider;

  private Provider<FetchFriendInteractor> provideFetchFriendInteractorProvider;

  private Provider<StaticMapInteractor> provideStaticMapInteractorProvider;

  private Provider<ShareInteractor> provideShareRouteInteractorProvider;

  private Provider<AddRemoveFriendsInteractor> provideAddRemoveFriendsInteractorProvider;

  private Provider<NotificationInteractor> provideNotificationInteractorProvider;

  private Provider<ForgotPasswordInteractor> provideForgotPasswordInteractorProvider;

  private Provider<JoinNowInteractor> provideJoinNowInteractorProvider;

  private Provider<LocationService> provideLocationServiceProvider;

  private Provider<TrackPointRepository> trackPointRepositoryProvider;

  private Provider<UserTrackRepository> userTrackRepositoryProvider;

  /**
   * UserTrackingInteractor comes from its own constructor factory rather than from
   * InteractorModule, and it takes six providers, including location, track point and user track
   * repositories.
   */
  private Provider<UserTrackingInteractor> userTrackingInteractorProvider;

  private Provider<RideRouteInteractor> provideRideRouteInteractorProvider;

  private Provider<CountryRepository> countryRepositoryProvider;

  private Provider<CityRepository> cityRepositoryProvider;

  private Provider<UserRouteRepository> userRouteRepositoryProvider;

  private Provider<NotificationRepository> notificationRepositoryProvider;

  /**
   * The constructor is private and is reached only through Builder.build(). That method has
   * already replaced every missing optional module with a default and rejected a missing
   * ApplicationModule, so initialize always finds all five module fields set.
   */
  private DaggerApplicationComponent(Builder builder) {  
    // This check runs only when assertions are enabled. Otherwise a null builder would fail at the
    // first builder.applicationModule read in initialize with a NullPointerException.
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {  
    return new Builder();
  }

  /**
   * The statement order matters. Each call reads the provider fields it passes at that moment, so
   * any provider must be assigned before a later line passes it on. Moving, say, the Gson line
   * below the RestAdapter line would hand a null provider to the RestAdapter factory. Nothing here
   * calls get(), so no module method runs until an accessor or an injector asks for a value.
   */
  private void initialize(final Builder builder) {  
    // Context is set first because more than a dozen later lines pass this field on.
    this.provideContextProvider = DoubleCheck.provider(ApplicationModule_ProvideContextFactory.create(builder.applicationModule));
    this.provideGiBikeEndpointProvider = DoubleCheck.provider(ApiModule_ProvideGiBikeEndpointFactory.create(builder.apiModule));
    this.provideGsonProvider = DoubleCheck.provider(DataModule_ProvideGsonFactory.create(builder.dataModule));
    // The endpoint, Gson and Context providers come from lines above. Because all four are
    // DoubleCheck wrapped, the first get() on the API service builds the endpoint, the Gson
    // instance and the adapter once, and later requests reuse them.
    this.provideRestAdapterProvider = DoubleCheck.provider(ApiModule_ProvideRestAdapterFactory.create(builder.apiModule, provideGiBikeEndpointProvider, provideGsonProvider, provideContextProvider));
    // GiBikeApiService is the shared network entry point. The GCM and BLE service injectors, the
    // bluetooth, profile, serial, route, friend and tracking interactors all receive this same
    // cached provider.
    this.provideGiBikeServiceProvider = DoubleCheck.provider(ApiModule_ProvideGiBikeServiceFactory.create(builder.apiModule, provideRestAdapterProvider));
    this.provideApplicationProvider = DoubleCheck.provider(ApplicationModule_ProvideApplicationFactory.create(builder.applicationModule));
    // SharedPreferences depends on the Application provider assigned just above, which is why that
    // provider is set between the API service and this line.
    this.provideSharePreferenceProvider = DoubleCheck.provider(DataModule_ProvideSharePreferenceFactory.create(builder.dataModule, provideApplicationProvider));
    this.provideBusProvider = DoubleCheck.provider(DataModule_ProvideBusFactory.create(builder.dataModule));
    this.provideUserSerialRepositoryProvider = DoubleCheck.provider(RepositoryModule_ProvideUserSerialRepositoryFactory.create(builder.repositoryModule, provideContextProvider));
    this.provideUserRepositoryProvider = DoubleCheck.provider(RepositoryModule_ProvideUserRepositoryFactory.create(builder.repositoryModule, provideContextProvider));
    // Six providers are passed, and all of them are already assigned above. The injector stores
    // providers rather than objects, so none of them is built until inject(GiBikeGCMService) runs.
    this.giBikeGCMServiceMembersInjector = GiBikeGCMService_MembersInjector.create(provideContextProvider, provideGiBikeServiceProvider, provideSharePreferenceProvider, provideBusProvider, provideUserSerialRepositoryProvider, provideUserRepositoryProvider);
    // The scanner and the device are left unwrapped: each request calls the module method again.
    this.provideGiBikeScannerProvider = ApplicationModule_ProvideGiBikeScannerFactory.create(builder.applicationModule, provideContextProvider);
    this.provideGiBikeDeviceProvider = ApplicationModule_ProvideGiBikeDeviceFactory.create(builder.applicationModule, provideContextProvider);
    this.provideFirmwareRepositoryProvider = DoubleCheck.provider(RepositoryModule_ProvideFirmwareRepositoryFactory.create(builder.repositoryModule, provideContextProvider));
    // BluetoothInteractor takes eight providers, including the unwrapped scanner and device. The
    // interactor itself is cached, so the same instance serves bluetoothInteractor() and the BLE
    // service injector.
    this.bluetoothInteractorProvider = DoubleCheck.provider(BluetoothInteractor_Factory.create(provideContextProvider, provideSharePreferenceProvider, provideGiBikeServiceProvider, provideBusProvider, provideGiBikeScannerProvider, provideGiBikeDeviceProvider, provideUserSerialRepositoryProvider, provideFirmwareRepositoryProvider));
    this.provideUserPreferencesInteractorProvider = DoubleCheck.provider(InteractorModule_ProvideUserPreferencesInteractorFactory.create(builder.interactorModule, provideBusProvider));
    // The BLE service injector needs the bluetooth and user-preferences interactor providers, so
    // it must follow both of those lines.
    this.giBikeBLEServiceMembersInjector = GiBikeBLEService_MembersInjector.create(bluetoothInteractorProvider, provideUserPreferencesInteractorProvider, provideGiBikeServiceProvider, provideSharePreferenceProvider, provideUserSerialRepositoryProvider);
    // The notification request service receives only the user serial repository provider.
    this.notificationRequestServiceMembersInjector = NotificationRequestService_MembersInjector.create(provideUserSerialRepositoryProvider);
    // The HTTP client is built from Application and must precede the API client and the static map
    // interactor, which both take it.
    this.provideHttpClientProvider = DoubleCheck.provider(DataModule_ProvideHttpClientFactory.create(builder.dataModule, provideApplicationProvider));
    this.provideGoogleEndpointProvider = DoubleCheck.provider(ApiModule_ProvideGoogleEndpointFactory.create(builder.apiModule));
    // The API client derives from the DataModule client above. With both cached, asking for
    // GoogleService builds the base client once and the derived client once.
    this.provideApiClientProvider = DoubleCheck.provider(ApiModule_ProvideApiClientFactory.create(builder.apiModule, provideHttpClientProvider));
    // GoogleService reuses the same Gson provider as the RestAdapter, so both network services
    // share one Gson instance.
    this.provideGoogleServiceProvider = DoubleCheck.provider(ApiModule_ProvideGoogleServiceFactory.create(builder.apiModule, provideGoogleEndpointProvider, provideApiClientProvider, provideGsonProvider));
    // The profile, serial and login interactors are unwrapped. Two calls to
    // giBikeProfileInteractor() run the module method twice.
    this.giBikeProfileInteractorProvider = InteractorModule_GiBikeProfileInteractorFactory.create(builder.interactorModule, provideGiBikeServiceProvider, provideBusProvider, provideUserSerialRepositoryProvider);
    this.provideSerialInteractorProvider = InteractorModule_ProvideSerialInteractorFactory.create(builder.interactorModule, provideGiBikeServiceProvider, provideContextProvider, provideBusProvider, provideSharePreferenceProvider, provideUserSerialRepositoryProvider);
    this.provideLoginInteractorProvider = InteractorModule_ProvideLoginInteractorFactory.create(builder.interactorModule);
    // The save-route and fetch-route interactors take both network services plus the Bus, so they
    // must come after the GoogleService line.
    this.provideSaveRouteInteractorProvider = DoubleCheck.provider(InteractorModule_ProvideSaveRouteInteractorFactory.create(builder.interactorModule, provideGiBikeServiceProvider, provideGoogleServiceProvider, provideBusProvider));
    this.provideFetchRouteInteractorProvider = DoubleCheck.provider(InteractorModule_ProvideFetchRouteInteractorFactory.create(builder.interactorModule, provideGiBikeServiceProvider, provideGoogleServiceProvider, provideBusProvider));
    this.provideAddressInteractorProvider = DoubleCheck.provider(InteractorModule_ProvideAddressInteractorFactory.create(builder.interactorModule, provideApplicationProvider));
    this.provideFetchFriendInteractorProvider = DoubleCheck.provider(InteractorModule_ProvideFetchFriendInteractorFactory.create(builder.interactorModule, provideBusProvider, provideGiBikeServiceProvider));
    this.provideStaticMapInteractorProvider = DoubleCheck.provider(InteractorModule_ProvideStaticMapInteractorFactory.create(builder.interactorModule, provideHttpClientProvider, provideBusProvider));
    this.provideShareRouteInteractorProvider = DoubleCheck.provider(InteractorModule_ProvideShareRouteInteractorFactory.create(builder.interactorModule, provideContextProvider, provideBusProvider));
    this.provideAddRemoveFriendsInteractorProvider = DoubleCheck.provider(InteractorModule_ProvideAddRemoveFriendsInteractorFactory.create(builder.interactorModule, provideBusProvider, provideGiBikeServiceProvider));
    this.provideNotificationInteractorProvider = DoubleCheck.provider(InteractorModule_ProvideNotificationInteractorFactory.create(builder.interactorModule, provideBusProvider));
    this.provideForgotPasswordInteractorProvider = DoubleCheck.provider(InteractorModule_ProvideForgotPasswordInteractorFactory.create(builder.interactorModule));
    this.provideJoinNowInteractorProvider = DoubleCheck.provider(InteractorModule_ProvideJoinNowInteractorFactory.create(builder.interactorModule, provideContextProvider));
    // The location service is cached and must be set before the tracking and ride-route
    // interactors, which both take it.
    this.provideLocationServiceProvider = DoubleCheck.provider(ApplicationModule_ProvideLocationServiceFactory.create(builder.applicationModule, provideContextProvider));
    this.trackPointRepositoryProvider = DoubleCheck.provider(RepositoryModule_TrackPointRepositoryFactory.create(builder.repositoryModule, provideContextProvider));
    this.userTrackRepositoryProvider = DoubleCheck.provider(RepositoryModule_UserTrackRepositoryFactory.create(builder.repositoryModule, provideContextProvider));
    // The track point and user track repository providers it needs are assigned on the two lines
    // just above.
    this.userTrackingInteractorProvider = DoubleCheck.provider(UserTrackingInteractor_Factory.create(provideContextProvider, provideLocationServiceProvider, provideGiBikeServiceProvider, provideSharePreferenceProvider, trackPointRepositoryProvider, userTrackRepositoryProvider));
    this.provideRideRouteInteractorProvider = DoubleCheck.provider(InteractorModule_ProvideRideRouteInteractorFactory.create(builder.interactorModule, provideLocationServiceProvider));
    this.countryRepositoryProvider = DoubleCheck.provider(RepositoryModule_CountryRepositoryFactory.create(builder.repositoryModule, provideContextProvider));
    this.cityRepositoryProvider = DoubleCheck.provider(RepositoryModule_CityRepositoryFactory.create(builder.repositoryModule, provideContextProvider));
    this.userRouteRepositoryProvider = DoubleCheck.provider(RepositoryModule_UserRouteRepositoryFactory.create(builder.repositoryModule, provideContextProvider));
    this.notificationRepositoryProvider = DoubleCheck.provider(RepositoryModule_NotificationRepositoryFactory.create(builder.repositoryModule, provideContextProvider));
  }

  /**
   * The Application type has nothing to inject in this graph, so a no-op injector is used and the
   * passed object is left unchanged.
   */
  @Override
  public void inject(Application application) {
    MembersInjectors.<Application>noOp().injectMembers(application);
  }

  @Override
  public void inject(GiBikeGCMService giBikeGcmService) {
    // This fills the GCM service's injected members from the providers given to its injector in
    // initialize. Cached ones, such as Bus, match what bus() returns.
    giBikeGCMServiceMembersInjector.injectMembers(giBikeGcmService);
  }

  @Override
  public void inject(UserTrackingInteractor userTrackingInteractor) {
    // The interactor is left unchanged. A UserTrackingInteractor gets its dependencies through
    // getUserTrackingInteractor() and its constructor factory instead.
    MembersInjectors.<UserTrackingInteractor>noOp().injectMembers(userTrackingInteractor);
  }

  @Override
  public void inject(RideRouteInteractor rideRouteInteractor) {
    // The same no-op applies to RideRouteInteractor; its location service arrives through the
    // module method behind getRideRouteInteractor().
    MembersInjectors.<RideRouteInteractor>noOp().injectMembers(rideRouteInteractor);
  }

  @Override
  public void inject(GiBikeBLEService giBikeBLEService) {
    // The bluetooth interactor the BLE service receives comes from the same cached provider as
    // bluetoothInteractor().
    giBikeBLEServiceMembersInjector.injectMembers(giBikeBLEService);
  }

  @Override
  public void inject(NotificationRequestService notificationRequestService) {
    notificationRequestServiceMembersInjector.injectMembers(notificationRequestService);
  }

  /**
   * Every accessor from here on simply calls get() on one provider. Its result is either the
   * shared cached object or a fresh module call, depending on whether that provider was wrapped in
   * initialize.
   */
  @Override
  public Application application() {
    return provideApplicationProvider.get();
  }

  @Override
  public Context context() {
    return provideContextProvider.get();
  }

  @Override
  public Gson gson() {
    return provideGsonProvider.get();
  }

  @Override
  public SharedPreferences sharedPreferences() {
    return provideSharePreferenceProvider.get();
  }

  @Override
  public OkHttpClient okHttpClient() {
    // This returns the DataModule client, not the ApiModule client that GoogleService uses.
    return provideHttpClientProvider.get();
  }

  @Override
  public GiBikeApiService giBikeService() {
    return provideGiBikeServiceProvider.get();
  }

  @Override
  public GoogleService googleService() {
    return provideGoogleServiceProvider.get();
  }

  @Override
  public Bus bus() {
    // Bus is cached, so every caller and every injected service share one Bus instance. Posting on
    // the instance returned here reaches subscribers registered through the interactors that also
    // took this provider.
    return provideBusProvider.get();
  }

  @Override
  public GiBikeProfileInteractor giBikeProfileInteractor() {
    // This provider is unwrapped, so calling this twice asks InteractorModule twice, and the
    // serial and login accessors below behave the same way.
    return giBikeProfileInteractorProvider.get();
  }

  @Override
  public SerialInteractor serialInteractor() {
    return provideSerialInteractorProvider.get();
  }

  @Override
  public LoginInteractor loginInteractor() {
    return provideLoginInteractorProvider.get();
  }

  @Override
  public SaveRouteInteractor saveRouteInteractor() {
    // Cached: repeated calls return the same save-route interactor, built on the first call
    // together with both network services if they did not yet exist.
    return provideSaveRouteInteractorProvider.get();
  }

  @Override
  public FetchRouteInteractor fetchRouteInteractor() {
    return provideFetchRouteInteractorProvider.get();
  }

  @Override
  public AddressInteractor addressInteractor() {
    return provideAddressInteractorProvider.get();
  }

  @Override
  public FetchFriendInteractor fetchFriendInteractor() {
    return provideFetchFriendInteractorProvider.get();
  }

  @Override
  public StaticMapInteractor staticMapInteractor() {
    return provideStaticMapInteractorProvider.get();
  }

  @Override
  public ShareInteractor shareRouteInteractor() {
    return provideShareRouteInteractorProvider.get();
  }

  @Override
  public AddRemoveFriendsInteractor addRemoveFriendsInteractor() {
    return provideAddRemoveFriendsInteractorProvider.get();
  }

  @Override
  public NotificationInteractor notificationInteractor() {
    return provideNotificationInteractorProvider.get();
  }

  @Override
  public UserPreferencesInteractor userPreferencesInteractor() {
    return provideUserPreferencesInteractorProvider.get();
  }

  @Override
  public BluetoothInteractor bluetoothInteractor() {
    // The result is the same cached object that the BLE service injector reads.
    return bluetoothInteractorProvider.get();
  }

  @Override
  public ForgotPasswordInteractor getForgotPasswordInteractor() {
    return provideForgotPasswordInteractorProvider.get();
  }

  @Override
  public JoinNowInteractor getJoinNowInteractor() {
    return provideJoinNowInteractorProvider.get();
  }

  @Override
  public UserTrackingInteractor getUserTrackingInteractor() {
    // The result is the cached interactor built by its constructor factory.
    // inject(UserTrackingInteractor) adds nothing to it.
    return userTrackingInteractorProvider.get();
  }

  @Override
  public RideRouteInteractor getRideRouteInteractor() {
    return provideRideRouteInteractorProvider.get();
  }

  @Override
  public LocationService locationService() {
    return provideLocationServiceProvider.get();
  }

  /**
   * Every repository accessor returns a cached instance built from Context, so all callers share
   * one repository per type for the component's lifetime.
   */
  @Override
  public UserSerialRepository userSerialRepository() {
    return provideUserSerialRepositoryProvider.get();
  }

  @Override
  public UserRepository userRepository() {
    return provideUserRepositoryProvider.get();
  }

  @Override
  public CountryRepository countryRepository() {
    return countryRepositoryProvider.get();
  }

  @Override
  public CityRepository cityRepository() {
    return cityRepositoryProvider.get();
  }

  @Override
  public UserTrackRepository userTrackRepository() {
    return userTrackRepositoryProvider.get();
  }

  @Override
  public TrackPointRepository trackPointRepository() {
    return trackPointRepositoryProvider.get();
  }

  @Override
  public UserRouteRepository userRouteRepository() {
    return userRouteRepositoryProvider.get();
  }

  @Override
  public NotificationRepository notificationRepository() {
    return notificationRepositoryProvider.get();
  }

  /**
   * The Builder gathers module instances before the component exists. Only ApplicationModule is
   * mandatory; build() creates the other four with their no-argument constructors if they were not
   * set.
   */
  public static final class Builder {
    private ApplicationModule applicationModule;

    private ApiModule apiModule;

    private DataModule dataModule;

    private InteractorModule interactorModule;

    private RepositoryModule repositoryModule;

    /**
     * The constructor is private, so a Builder can only be obtained through
     * DaggerApplicationComponent.builder().
     */
    private Builder() {  
    }

    /**
     * For example, builder().applicationModule(m).build() yields a component whose API, data,
     * repository and interactor modules are fresh default instances. Omitting applicationModule(m)
     * makes build() throw instead.
     */
    public ApplicationComponent build() {  
      if (applicationModule == null) {
        // ApplicationModule has no default here because it is the only source of the Application
        // and Context that most of the graph depends on.
        throw new IllegalStateException(ApplicationModule.class.getCanonicalName() + " must be set");
      }
      if (apiModule == null) {
        this.apiModule = new ApiModule();
      }
      if (dataModule == null) {
        this.dataModule = new DataModule();
      }
      if (repositoryModule == null) {
        this.repositoryModule = new RepositoryModule();
      }
      if (interactorModule == null) {
        this.interactorModule = new InteractorModule();
      }
      // Each build() call creates a new component with its own caches. Two components built from
      // one Builder share the module objects but not the objects their providers create.
      return new DaggerApplicationComponent(this);
    }

    public Builder applicationModule(ApplicationModule applicationModule) {  
      // A null argument is rejected immediately with a NullPointerException. Calling this setter
      // again replaces the earlier module, so the last value set before build() is the one used.
      // The other module setters follow the same rule.
      this.applicationModule = Preconditions.checkNotNull(applicationModule);
      return this;
    }

    public Builder dataModule(DataModule dataModule) {  
      this.dataModule = Preconditions.checkNotNull(dataModule);
      return this;
    }

    public Builder apiModule(ApiModule apiModule) {  
      this.apiModule = Preconditions.checkNotNull(apiModule);
      return this;
    }

    public Builder interactorModule(InteractorModule interactorModule) {  
      this.interactorModule = Preconditions.checkNotNull(interactorModule);
      return this;
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
     */
    @Deprecated
    public Builder fontModule(FontModule fontModule) {  
      // The argument is still checked for null, but it is never stored, so it has no effect on
      // build().
      Preconditions.checkNotNull(fontModule);
      return this;
    }

    /**
     * A repository module set here replaces the default that build() would otherwise create. Every
     * repository provider in initialize is built from this single instance.
     */
    public Builder repositoryModule(RepositoryModule repositoryModule) {  
      this.repositoryModule = Preconditions.checkNotNull(repositoryModule);
      return this;
    }
  }
}
