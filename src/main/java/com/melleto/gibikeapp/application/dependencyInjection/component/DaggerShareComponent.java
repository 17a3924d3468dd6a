/*
 * Wires ShareActivity to its dependencies. The Builder collects a ShareModule and an
 * ApplicationComponent, build() rejects either one if it is missing, and the constructor runs
 * initialize once to assemble the providers. Seven providers feed SharePresenter_Factory, which is
 * wrapped in DoubleCheck so that one presenter is made lazily and then reused by this component.
 * That provider and a Bus provider back the members injector that inject() applies. Values taken
 * from ApplicationComponent are requested again on every get(), and a null one throws a
 * NullPointerException.
 */
package com.melleto.gibikeapp.application.dependencyInjection.component;

import android.content.SharedPreferences;

import com.melleto.gibikeapp.application.dependencyInjection.module.ShareModule;
import com.melleto.gibikeapp.application.dependencyInjection.module.ShareModule_ProvideShareViewFactory;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.GoogleService;
import com.melleto.gibikeapp.presenter.SharePresenter;
import com.melleto.gibikeapp.presenter.SharePresenter_Factory;
import com.melleto.gibikeapp.presenter.interactor.FetchFriendInteractor;
import com.melleto.gibikeapp.presenter.interactor.ShareInteractor;
import com.melleto.gibikeapp.presenter.interactor.StaticMapInteractor;
import com.melleto.gibikeapp.view.activity.ShareActivity;
import com.melleto.gibikeapp.view.activity.ShareActivity_MembersInjector;
import com.melleto.gibikeapp.view.viewInterfaces.ShareView;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerShareComponent implements ShareComponent {
  private MembersInjector<ShareActivity> shareActivityMembersInjector;
  private Provider<ShareView> provideShareViewProvider;
  private Provider<GiBikeApiService> giBikeServiceProvider;
  private Provider<SharedPreferences> sharedPreferencesProvider;
  private Provider<GoogleService> googleServiceProvider;
  private Provider<FetchFriendInteractor> fetchFriendInteractorProvider;
  private Provider<StaticMapInteractor> staticMapInteractorProvider;
  private Provider<ShareInteractor> shareRouteInteractorProvider;
  /**
   * DoubleCheck makes the first get() build the presenter, and later calls on this component
   * return that same instance.
   */
  private Provider<SharePresenter> sharePresenterProvider;
  private Provider<Bus> busProvider;

  /**
   * The assert runs only when JVM assertions are enabled; build() has already checked both fields.
   */
  private DaggerShareComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters here: later factories capture earlier provider fields when they are created, so
   * moving an assignment below its first use would hand a null provider to that factory.
   */
  private void initialize(final Builder builder) {

    this.provideShareViewProvider = ShareModule_ProvideShareViewFactory.create(builder.shareModule);

    // Copies the ApplicationComponent reference once and forwards each get() to it, so whether the
    // same instance comes back is decided by ApplicationComponent. The later factories for other
    // ApplicationComponent values follow this same pattern.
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

    this.sharedPreferencesProvider =
        new Factory<SharedPreferences>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public SharedPreferences get() {
            return Preconditions.checkNotNull(
                applicationComponent.sharedPreferences(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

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

    // Nothing is built at this point; the presenter's dependencies are fetched from the seven
    // providers only when something first calls get().
    this.sharePresenterProvider =
        DoubleCheck.provider(
            SharePresenter_Factory.create(
                provideShareViewProvider,
                giBikeServiceProvider,
                sharedPreferencesProvider,
                googleServiceProvider,
                fetchFriendInteractorProvider,
                staticMapInteractorProvider,
                shareRouteInteractorProvider));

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

    // Must stay last, because it needs both the cached presenter provider and the bus provider.
    this.shareActivityMembersInjector =
        ShareActivity_MembersInjector.create(sharePresenterProvider, busProvider);
  }

  /**
   * Every activity injected through one component receives the same presenter, while building a
   * new component yields a new presenter.
   */
  @Override
  public void inject(ShareActivity activity) {
    shareActivityMembersInjector.injectMembers(activity);
  }

  /**
   * Both setters must be called before build(); calling one again keeps the last value.
   */
  public static final class Builder {
    private ShareModule shareModule;
    private ApplicationComponent applicationComponent;

    private Builder() {}

    /**
     * Example: builder().shareModule(m).build() throws IllegalStateException naming
     * ApplicationComponent. If both are missing, the ShareModule check runs first and its message
     * is the one thrown.
     */
    public ShareComponent build() {
      if (shareModule == null) {
        throw new IllegalStateException(ShareModule.class.getCanonicalName() + " must be set");
      }
      if (applicationComponent == null) {
        throw new IllegalStateException(
            ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerShareComponent(this);
    }

    public Builder shareModule(ShareModule shareModule) {
      // A null argument fails right here with a NullPointerException, so the error points at the
      // setter call rather than at build().
      this.shareModule = Preconditions.checkNotNull(shareModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
