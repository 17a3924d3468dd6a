/*
 * Builds the object graph for the main screen: a Builder collects a MainModule and an
 * ApplicationComponent, and initialize wires a provider for every dependency. Most providers are
 * small factories that forward each request to the application component and reject a null result.
 * The route-deleting interactor and the presenters are wrapped in DoubleCheck, so each is built
 * once per component instance and then reused. MainActivity and NotificationFragment get their
 * fields through members injectors that share these same providers, so the activity, the fragment
 * and the accessor methods all see one MainPresenter. Callers must set both required inputs on the
 * Builder and call build before injecting or asking for presenters.
 */
package com.melleto.gibikeapp.application.dependencyInjection.component;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.melleto.gibikeapp.application.dependencyInjection.module.MainModule;
import com.melleto.gibikeapp.application.dependencyInjection.module.MainModule_ProvideMainViewFactory;
import com.melleto.gibikeapp.application.dependencyInjection.module.SerialModule;
import com.melleto.gibikeapp.application.util.LocationService;
import com.melleto.gibikeapp.model.data.notification.NotificationRepository;
import com.melleto.gibikeapp.model.data.trackpoint.TrackPointRepository;
import com.melleto.gibikeapp.model.data.user.UserRepository;
import com.melleto.gibikeapp.model.data.userroute.UserRouteRepository;
import com.melleto.gibikeapp.model.data.userserial.UserSerialRepository;
import com.melleto.gibikeapp.model.data.usertrack.UserTrackRepository;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.GoogleService;
import com.melleto.gibikeapp.presenter.DashboardPresenter;
import com.melleto.gibikeapp.presenter.DashboardPresenter_Factory;
import com.melleto.gibikeapp.presenter.FriendPresenter;
import com.melleto.gibikeapp.presenter.FriendPresenter_Factory;
import com.melleto.gibikeapp.presenter.MainPresenter;
import com.melleto.gibikeapp.presenter.MainPresenter_Factory;
import com.melleto.gibikeapp.presenter.RoutePresenter;
import com.melleto.gibikeapp.presenter.RoutePresenter_Factory;
import com.melleto.gibikeapp.presenter.SerialPresenter;
import com.melleto.gibikeapp.presenter.SerialPresenter_Factory;
import com.melleto.gibikeapp.presenter.interactor.AddRemoveFriendsInteractor;
import com.melleto.gibikeapp.presenter.interactor.AddressInteractor;
import com.melleto.gibikeapp.presenter.interactor.BluetoothInteractor;
import com.melleto.gibikeapp.presenter.interactor.DeleteRouteInteractor;
import com.melleto.gibikeapp.presenter.interactor.DeleteRouteInteractor_Factory;
import com.melleto.gibikeapp.presenter.interactor.FetchFriendInteractor;
import com.melleto.gibikeapp.presenter.interactor.FetchRouteInteractor;
import com.melleto.gibikeapp.presenter.interactor.NotificationInteractor;
import com.melleto.gibikeapp.presenter.interactor.RideRouteInteractor;
import com.melleto.gibikeapp.presenter.interactor.SaveRouteInteractor;
import com.melleto.gibikeapp.presenter.interactor.SerialInteractor;
import com.melleto.gibikeapp.presenter.interactor.ShareInteractor;
import com.melleto.gibikeapp.presenter.interactor.StaticMapInteractor;
import com.melleto.gibikeapp.presenter.interactor.UserPreferencesInteractor;
import com.melleto.gibikeapp.presenter.interactor.UserTrackingInteractor;
import com.melleto.gibikeapp.view.activity.MainActivity;
import com.melleto.gibikeapp.view.activity.MainActivity_MembersInjector;
import com.melleto.gibikeapp.view.fragment.NotificationFragment;
import com.melleto.gibikeapp.view.fragment.NotificationFragment_MembersInjector;
import com.melleto.gibikeapp.view.viewInterfaces.MainView;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Implements MainComponent by holding one provider per dependency; all providers are assigned once
 * in initialize and never reassigned, so after construction the fields act as final.
 */
public final class DaggerMainComponent implements MainComponent {
/**
 * Providers that forward to the application component build nothing here; every get() calls that
 * component again, and whether it hands back the same object each time is decided there, not in
 * this class.
 */
private Provider<NotificationInteractor> notificationInteractorProvider;
  private Provider<StaticMapInteractor> staticMapInteractorProvider;
  private Provider<ShareInteractor> shareRouteInteractorProvider;
  private Provider<UserPreferencesInteractor> userPreferencesInteractorProvider;
  private Provider<SharedPreferences> sharedPreferencesProvider;
  private Provider<AddressInteractor> addressInteractorProvider;
  private Provider<BluetoothInteractor> bluetoothInteractorProvider;
  private Provider<SerialInteractor> serialInteractorProvider;
  private Provider<UserTrackingInteractor> getUserTrackingInteractorProvider;
  private Provider<FetchFriendInteractor> fetchFriendInteractorProvider;
  private Provider<RideRouteInteractor> getRideRouteInteractorProvider;
  private Provider<Bus> busProvider;
  private Provider<Context> contextProvider;
  private Provider<UserRouteRepository> userRouteRepositoryProvider;
  private Provider<DeleteRouteInteractor> deleteRouteInteractorProvider;
  private Provider<LocationService> locationServiceProvider;
  private Provider<UserSerialRepository> userSerialRepositoryProvider;
  private Provider<UserTrackRepository> userTrackRepositoryProvider;
  private Provider<TrackPointRepository> trackPointRepositoryProvider;
  private Provider<NotificationRepository> notificationRepositoryProvider;
  private Provider<UserRepository> userRepositoryProvider;
  private Provider<GoogleService> googleServiceProvider;
  private Provider<SaveRouteInteractor> saveRouteInteractorProvider;
  private Provider<FetchRouteInteractor> fetchRouteInteractorProvider;
  private Provider<Gson> gsonProvider;
  private Provider<AddRemoveFriendsInteractor> addRemoveFriendsInteractorProvider;
  /**
   * Field injectors for the two injectable view classes; they are created at the end of initialize
   * because they take providers that must already exist.
   */
  private MembersInjector<MainActivity> mainActivityMembersInjector;
  private MembersInjector<NotificationFragment> notificationFragmentMembersInjector;
  /**
   * Supplies the MainView that comes from the MainModule passed to the Builder; it is not memoized
   * here, but the presenters that consume it are, so each presenter asks for it only when that
   * presenter is first built.
   */
  private Provider<MainView> provideMainViewProvider;
  private Provider<GiBikeApiService> giBikeServiceProvider;
  private Provider<MainPresenter> mainPresenterProvider;
  private Provider<RoutePresenter> routePresenterProvider;
  private Provider<FriendPresenter> friendPresenterProvider;
  private Provider<DashboardPresenter> dashboardPresenterProvider;
  private Provider<SerialPresenter> serialPresenterProvider;
  /**
   * Only reachable through Builder.build, which has already checked that both required inputs are
   * set.
   */
  private DaggerMainComponent(Builder builder) {
    // Runs only when the JVM has assertions enabled; build always passes its own non-null
    // instance, so this never fails on that path.
    assert builder != null;
    initialize(builder);
  }
  /**
   * Entry point for callers: get a Builder, set mainModule and applicationComponent, then call
   * build.
   */
  public static Builder builder() {
    return new Builder();
  }
  /**
   * Assigns the providers in dependency order. Each factory's create call receives the current
   * value of the provider fields passed to it, so a provider must be assigned before any later
   * line that passes it; moving, for example, the busProvider assignment below
   * deleteRouteInteractorProvider would hand a null provider to DeleteRouteInteractor_Factory and
   * fail when the interactor is built.
   */
  private void initialize(final Builder builder) {
    // Delegates to the factory for the MainModule method, using the module instance the Builder
    // was given.
    this.provideMainViewProvider =
        MainModule_ProvideMainViewFactory.create(builder.mainModule);
    // Adapts the application component's sharedPreferences() accessor into a provider so it can be
    // passed to the factories below.
    this.sharedPreferencesProvider =
        new Factory<SharedPreferences>() {
          // Captures the Builder's component reference when initialize runs, so later calls on the
          // same Builder do not change what this component uses.
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public SharedPreferences get() {
            // Throws NullPointerException with this message if the application component returns
            // null, turning a missing dependency into an immediate failure instead of a null field
            // in a presenter.
            return Preconditions.checkNotNull(
                applicationComponent.sharedPreferences(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    // Same forwarding pattern as above; the presenters for main, route and dashboard all take this
    // API service provider.
    this.giBikeServiceProvider =
        new Factory<GiBikeApiService>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public GiBikeApiService get() {
            return Preconditions.checkNotNull(
                applicationComponent.giBikeService(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.notificationInteractorProvider =
        new Factory<NotificationInteractor>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public NotificationInteractor get() {
            return Preconditions.checkNotNull(
                applicationComponent.notificationInteractor(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.staticMapInteractorProvider =
        new Factory<StaticMapInteractor>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public StaticMapInteractor get() {
            return Preconditions.checkNotNull(
                applicationComponent.staticMapInteractor(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.shareRouteInteractorProvider =
        new Factory<ShareInteractor>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public ShareInteractor get() {
            return Preconditions.checkNotNull(
                applicationComponent.shareRouteInteractor(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.userPreferencesInteractorProvider =
        new Factory<UserPreferencesInteractor>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public UserPreferencesInteractor get() {
            return Preconditions.checkNotNull(
                applicationComponent.userPreferencesInteractor(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.bluetoothInteractorProvider =
        new Factory<BluetoothInteractor>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public BluetoothInteractor get() {
            return Preconditions.checkNotNull(
                applicationComponent.bluetoothInteractor(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.serialInteractorProvider =
        new Factory<SerialInteractor>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public SerialInteractor get() {
            return Preconditions.checkNotNull(
                applicationComponent.serialInteractor(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.getUserTrackingInteractorProvider =
        new Factory<UserTrackingInteractor>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public UserTrackingInteractor get() {
            return Preconditions.checkNotNull(
                applicationComponent.getUserTrackingInteractor(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.fetchFriendInteractorProvider =
        new Factory<FetchFriendInteractor>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public FetchFriendInteractor get() {
            return Preconditions.checkNotNull(
                applicationComponent.fetchFriendInteractor(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.getRideRouteInteractorProvider =
        new Factory<RideRouteInteractor>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public RideRouteInteractor get() {
            return Preconditions.checkNotNull(
                applicationComponent.getRideRouteInteractor(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    // The event bus is forwarded rather than created here, so the route-deleting interactor, the
    // dashboard presenter and MainActivity all get whatever bus instance the application component
    // returns.
    this.busProvider =
        new Factory<Bus>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public Bus get() {
            return Preconditions.checkNotNull(
                applicationComponent.bus(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.contextProvider =
        new Factory<Context>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public Context get() {
            return Preconditions.checkNotNull(
                applicationComponent.context(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    // Used only as an input to the route-deleting interactor below, which is why it is assigned
    // right before it.
    this.userRouteRepositoryProvider =
        new Factory<UserRouteRepository>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public UserRouteRepository get() {
            return Preconditions.checkNotNull(
                applicationComponent.userRouteRepository(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    // Unlike the other interactors, this one is constructed inside this component; DoubleCheck
    // makes the first get() build it and every later get() return that same instance, with locking
    // so concurrent first calls still yield one object.
    this.deleteRouteInteractorProvider =
        DoubleCheck.provider(
            DeleteRouteInteractor_Factory.create(
                MembersInjectors.<DeleteRouteInteractor>noOp(),
                busProvider,
                contextProvider,
                userRouteRepositoryProvider));
    this.locationServiceProvider =
        new Factory<LocationService>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public LocationService get() {
            return Preconditions.checkNotNull(
                applicationComponent.locationService(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.userSerialRepositoryProvider =
        new Factory<UserSerialRepository>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public UserSerialRepository get() {
            return Preconditions.checkNotNull(
                applicationComponent.userSerialRepository(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.userTrackRepositoryProvider =
        new Factory<UserTrackRepository>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public UserTrackRepository get() {
            return Preconditions.checkNotNull(
                applicationComponent.userTrackRepository(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.trackPointRepositoryProvider =
        new Factory<TrackPointRepository>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public TrackPointRepository get() {
            return Preconditions.checkNotNull(
                applicationComponent.trackPointRepository(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.notificationRepositoryProvider =
        new Factory<NotificationRepository>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public NotificationRepository get() {
            return Preconditions.checkNotNull(
                applicationComponent.notificationRepository(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.userRepositoryProvider =
        new Factory<UserRepository>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public UserRepository get() {
            return Preconditions.checkNotNull(
                applicationComponent.userRepository(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    // MainPresenter takes the most inputs, so every provider in this argument list, including the
    // route-deleting interactor and the repositories, must already be assigned above. DoubleCheck
    // keeps one instance per component, which MainActivity, NotificationFragment and
    // mainPresenter() all share.
    this.mainPresenterProvider =
            DoubleCheck.provider(MainPresenter_Factory.create(provideMainViewProvider,
                sharedPreferencesProvider,
                giBikeServiceProvider,
                notificationInteractorProvider,
                staticMapInteractorProvider,
                shareRouteInteractorProvider,
                userPreferencesInteractorProvider,
                bluetoothInteractorProvider,
                serialInteractorProvider,
                getUserTrackingInteractorProvider,
                fetchFriendInteractorProvider,
                getRideRouteInteractorProvider,
                deleteRouteInteractorProvider,
                userSerialRepositoryProvider,
                userTrackRepositoryProvider,
                trackPointRepositoryProvider,
                notificationRepositoryProvider,
                userRepositoryProvider,
                contextProvider
            )
    );

    // Assigned here rather than earlier because the first consumer that needs it is RoutePresenter
    // below; DashboardPresenter also reuses it.
    this.googleServiceProvider =
        new Factory<GoogleService>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public GoogleService get() {
            return Preconditions.checkNotNull(
                applicationComponent.googleService(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.saveRouteInteractorProvider =
        new Factory<SaveRouteInteractor>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public SaveRouteInteractor get() {
            return Preconditions.checkNotNull(
                applicationComponent.saveRouteInteractor(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.fetchRouteInteractorProvider =
        new Factory<FetchRouteInteractor>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public FetchRouteInteractor get() {
            return Preconditions.checkNotNull(
                applicationComponent.fetchRouteInteractor(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.addressInteractorProvider =
        new Factory<AddressInteractor>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public AddressInteractor get() {
            return Preconditions.checkNotNull(
                applicationComponent.addressInteractor(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    this.gsonProvider =
        new Factory<Gson>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public Gson get() {
            return Preconditions.checkNotNull(
                applicationComponent.gson(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    // One RoutePresenter per component; its view comes from the same MainModule provider as
    // MainPresenter, and the Gson instance is whatever the application component returns.
    this.routePresenterProvider =
            DoubleCheck.provider(
                    RoutePresenter_Factory.create(
                            provideMainViewProvider,
                            giBikeServiceProvider,
                            googleServiceProvider,
                            sharedPreferencesProvider,
                            saveRouteInteractorProvider,
                            fetchRouteInteractorProvider,
                            addressInteractorProvider,
                            gsonProvider));
    this.addRemoveFriendsInteractorProvider =
        new Factory<AddRemoveFriendsInteractor>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public AddRemoveFriendsInteractor get() {
            return Preconditions.checkNotNull(
                applicationComponent.addRemoveFriendsInteractor(),
                "Cannot return null from a non-@Nullable component method");
          }
        };
    // One FriendPresenter per component, built from preferences and the two friend interactors; it
    // shares fetchFriendInteractorProvider with MainPresenter.
    this.friendPresenterProvider =
            DoubleCheck.provider(
                    FriendPresenter_Factory.create(
                            sharedPreferencesProvider,
                            fetchFriendInteractorProvider,
                            addRemoveFriendsInteractorProvider));

    // One SerialPresenter per component; it is reached only through MainActivity's field
    // injection.
    this.serialPresenterProvider =
            DoubleCheck.provider(SerialPresenter_Factory.create(
                    sharedPreferencesProvider,
                    serialInteractorProvider
            ));
    // One DashboardPresenter per component; locationServiceProvider is consumed only here among
    // the presenters.
    this.dashboardPresenterProvider =
            DoubleCheck.provider(
                    DashboardPresenter_Factory.create(
                            getRideRouteInteractorProvider,
                            giBikeServiceProvider,
                            googleServiceProvider,
                            contextProvider,
                            busProvider,
                            locationServiceProvider
                    ));

    // Must come after every presenter provider is assigned, since these references are handed to
    // the injector now; injecting MainActivity then fills its fields from the memoized presenters
    // plus preferences and the bus.
    this.mainActivityMembersInjector =
        MainActivity_MembersInjector.create(
            mainPresenterProvider,
            routePresenterProvider,
            friendPresenterProvider,
            dashboardPresenterProvider,
            serialPresenterProvider,
            sharedPreferencesProvider,
            busProvider);
    // Shares mainPresenterProvider with the activity injector, so the fragment gets the very same
    // MainPresenter object as MainActivity.
    this.notificationFragmentMembersInjector =
        NotificationFragment_MembersInjector.create(mainPresenterProvider);
  }
  /**
   * Fills the activity's injectable fields; calling it again on a new activity instance reuses the
   * already built presenters of this component.
   */
  @Override
  public void inject(MainActivity mainActivity) {
    mainActivityMembersInjector.injectMembers(mainActivity);
  }
  /**
   * Only the MainPresenter field is set on the fragment; it is the same instance handed to the
   * activity.
   */
  @Override
  public void inject(NotificationFragment notificationFragment) {
    notificationFragmentMembersInjector.injectMembers(notificationFragment);
  }
  /**
   * Returns the memoized presenter; the first call anywhere (this method or an inject) builds it
   * and resolves all of its dependencies at that point.
   */
  @Override
  public MainPresenter mainPresenter() {
    return mainPresenterProvider.get();
  }
  /**
   * Memoized, so repeated calls return one RoutePresenter for the life of this component.
   */
  @Override
  public RoutePresenter routePresenter() {
    return routePresenterProvider.get();
  }
  /**
   * Memoized, so repeated calls return one FriendPresenter for the life of this component.
   */
  @Override
  public FriendPresenter friendPresenter() {
    return friendPresenterProvider.get();
  }

  /**
   * Memoized; the first call is when the dashboard's location service and other dependencies are
   * first requested from the application component.
   */
  @Override
  public DashboardPresenter dashboardPresenter() {
    return dashboardPresenterProvider.get();
  }

  /**
   * Collects the two inputs the component needs; setters return the Builder so calls can be
   * chained before build.
   */
  public static final class Builder {
    /**
     * Source of every forwarded dependency; required, checked in build.
     */
    private ApplicationComponent applicationComponent;
    /**
     * Required; supplies the MainView for the presenters.
     */
    private MainModule mainModule;
    private Builder() {
    }
    /**
     * Checks the module first, then the application component, so with neither set the error names
     * MainModule; on success the Builder itself is passed to the constructor and read once by
     * initialize.
     */
    public MainComponent build() {
      // Without the module, the MainView provider would have no instance to call, so construction
      // is refused up front.
      if (mainModule == null) {
        throw new IllegalStateException(MainModule.class.getCanonicalName() + " must be set");
      }
      // Without it, every forwarding factory would capture null and fail on its first get(), so
      // this turns that later failure into an immediate IllegalStateException.
      if (applicationComponent == null) {
        throw new IllegalStateException(ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      // Each call builds a new component with its own memoized presenters, so two builds from one
      // Builder do not share presenters.
      return new DaggerMainComponent(this);
    }
    /**
     * Passing null throws NullPointerException here instead of being reported later by build.
     */
    public Builder mainModule(MainModule mainModule) {
      this.mainModule = Preconditions.checkNotNull(mainModule);
      return this;
    }
    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
     */
    @Deprecated
    public Builder serialModule(SerialModule serialModule) {
      // Still rejects null, so a caller passing null fails here even though the argument is not
      // kept.
      Preconditions.checkNotNull(serialModule);
      return this;
    }
    /**
     * Like the other setters, returns this for chaining; the value is only read when build
     * constructs the component.
     */
    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      // A second call replaces the earlier reference; only the value held at build time is
      // captured by the new component.
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
