/*
 * Wires the edit-profile screen: it builds the EditProfilePresenter from a view supplied by
 * EditProfileModule plus objects pulled from ApplicationComponent, then injects that presenter and
 * the event bus into EditProfileActivity. Construction goes through builder(), then
 * editProfileModule and applicationComponent, then build(), which creates every provider once in
 * initialize. The presenter provider is memoized, so inject and presenter() on the same component
 * hand out the same presenter. The other application-level providers ask the parent component
 * again on each get.
 */
package com.melleto.gibikeapp.application.dependencyInjection.component;

import android.content.SharedPreferences;

import com.melleto.gibikeapp.application.dependencyInjection.module.EditProfileModule;
import com.melleto.gibikeapp.application.dependencyInjection.module.EditProfileModule_ProvideEditProfileViewFactory;
import com.melleto.gibikeapp.model.data.city.CityRepository;
import com.melleto.gibikeapp.model.data.country.CountryRepository;
import com.melleto.gibikeapp.model.data.user.UserRepository;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.presenter.EditProfilePresenter;
import com.melleto.gibikeapp.presenter.EditProfilePresenter_Factory;
import com.melleto.gibikeapp.presenter.interactor.CityInteractor_Factory;
import com.melleto.gibikeapp.presenter.interactor.CountryInteractor_Factory;
import com.melleto.gibikeapp.presenter.interactor.GiBikeProfileInteractor;
import com.melleto.gibikeapp.view.activity.EditProfileActivity;
import com.melleto.gibikeapp.view.activity.EditProfileActivity_MembersInjector;
import com.melleto.gibikeapp.view.viewInterfaces.EditProfileView;
import com.squareup.otto.Bus;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerEditProfileComponent implements EditProfileComponent {
  /**
   * Providers are assigned in initialize and not changed afterwards; each one forwards to the
   * module, to the parent component or to a local factory.
   */
  private Provider<EditProfileView> provideEditProfileViewProvider;

  private Provider<SharedPreferences> sharedPreferencesProvider;

  private Provider<GiBikeApiService> giBikeServiceProvider;

  private Provider<GiBikeProfileInteractor> giBikeProfileInteractorProvider;

  private Provider<UserRepository> userRepositoryProvider;

  private Provider<CountryRepository> countryRepositoryProvider;

  private Provider<CityRepository> cityRepositoryProvider;

  private Provider<EditProfilePresenter> editProfilePresenterProvider;

  private Provider<Bus> busProvider;

  private MembersInjector<EditProfileActivity> editProfileActivityMembersInjector;

  private DaggerEditProfileComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order matters: EditProfilePresenter_Factory.create receives the current field values, so every
   * provider passed to it must be assigned above it. Moving the presenter step earlier would hand
   * it null providers.
   */
  private void initialize(final Builder builder) {

    this.provideEditProfileViewProvider =
        EditProfileModule_ProvideEditProfileViewFactory.create(builder.editProfileModule);

    // Each anonymous Factory copies the parent component reference when it is constructed and
    // calls the matching provision method on every get(), with no caching of its own. A null
    // result raises a NullPointerException carrying the given message.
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

      this.giBikeProfileInteractorProvider =
            new Factory<GiBikeProfileInteractor>() {
              private final ApplicationComponent applicationComponent = builder.applicationComponent;

              @Override
              public GiBikeProfileInteractor get() {
                return Preconditions.checkNotNull(
                        applicationComponent.giBikeProfileInteractor(),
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


      this.countryRepositoryProvider =
            new Factory<CountryRepository>() {
              private final ApplicationComponent applicationComponent = builder.applicationComponent;

              @Override
              public CountryRepository get() {
                return Preconditions.checkNotNull(
                        applicationComponent.countryRepository(),
                        "Cannot return null from a non-@Nullable component method");
              }
            };


      this.cityRepositoryProvider =
            new Factory<CityRepository>() {
              private final ApplicationComponent applicationComponent = builder.applicationComponent;

              @Override
              public CityRepository get() {
                return Preconditions.checkNotNull(
                        applicationComponent.cityRepository(),
                        "Cannot return null from a non-@Nullable component method");
              }
            };

    // DoubleCheck wraps the factory so that the first get() builds the presenter and later calls,
    // from any thread, return that same instance for the life of this component. CityInteractor
    // and CountryInteractor are constructed by their own parameterless factories here rather than
    // taken from ApplicationComponent.
    this.editProfilePresenterProvider =
        DoubleCheck.provider(
            EditProfilePresenter_Factory.create(
                provideEditProfileViewProvider,
                sharedPreferencesProvider,
                giBikeServiceProvider,
                CityInteractor_Factory.create(),
                CountryInteractor_Factory.create(),
                giBikeProfileInteractorProvider,
                userRepositoryProvider,
                countryRepositoryProvider,
                cityRepositoryProvider));

    // Only the activity injector uses this provider. It is not memoized, so the bus is whatever
    // the parent returns on each get.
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


    // The injector holds both providers and pulls from them only when injectMembers runs.
    this.editProfileActivityMembersInjector =
        EditProfileActivity_MembersInjector.create(
             editProfilePresenterProvider, busProvider);
  }

  /**
   * Fills the activity's presenter and bus fields; calling it twice on one component gives the
   * same presenter but asks the parent for the bus again.
   */
  @Override
  public void inject(EditProfileActivity editProfileActivity) {
    editProfileActivityMembersInjector.injectMembers(editProfileActivity);
  }

  /**
   * Returns the memoized presenter, the same object injected into activities by this component.
   */
  @Override
  public EditProfilePresenter presenter() {
    return editProfilePresenterProvider.get();
  }

  /**
   * Collects the two required inputs. The setters reject null immediately and build rejects a
   * missing input, so initialize can read both without null checks.
   */
  public static final class Builder {
    private EditProfileModule editProfileModule;

    private ApplicationComponent applicationComponent;

    private Builder() {}

    /**
     * Example: builder().applicationComponent(app).build() without editProfileModule throws an
     * IllegalStateException naming EditProfileModule before any provider exists.
     */
    public EditProfileComponent build() {
      if (editProfileModule == null) {
        throw new IllegalStateException(
            EditProfileModule.class.getCanonicalName() + " must be set");
      }
      if (applicationComponent == null) {
        throw new IllegalStateException(
            ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerEditProfileComponent(this);
    }

    public Builder editProfileModule(EditProfileModule editProfileModule) {
      this.editProfileModule = Preconditions.checkNotNull(editProfileModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
