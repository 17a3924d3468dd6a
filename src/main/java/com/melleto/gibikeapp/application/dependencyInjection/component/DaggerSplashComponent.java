/*
 * Assembles SplashActivity's graph from two sources. A SplashModule supplies the SplashView, and
 * the parent ApplicationComponent supplies SharedPreferences and UserRepository. SplashInteractor
 * is built locally through its own factory. initialize() wires these four inputs into one cached
 * SplashPresenter, which getPresenter() and inject() share. build() demands both the module and
 * the parent before any provider exists.
 */
package com.melleto.gibikeapp.application.dependencyInjection.component;

import android.content.SharedPreferences;

import com.melleto.gibikeapp.application.dependencyInjection.module.SplashModule;
import com.melleto.gibikeapp.application.dependencyInjection.module.SplashModule_ProvideSplashViewFactory;
import com.melleto.gibikeapp.model.data.user.UserRepository;
import com.melleto.gibikeapp.presenter.SplashPresenter;
import com.melleto.gibikeapp.presenter.SplashPresenter_Factory;
import com.melleto.gibikeapp.presenter.interactor.SplashInteractor;
import com.melleto.gibikeapp.presenter.interactor.SplashInteractor_Factory;
import com.melleto.gibikeapp.view.activity.SplashActivity;
import com.melleto.gibikeapp.view.activity.SplashActivity_MembersInjector;
import com.melleto.gibikeapp.view.viewInterfaces.SplashView;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Wires SplashActivity from SplashModule and from objects exposed by ApplicationComponent.
 */
public final class DaggerSplashComponent implements SplashComponent {
  private Provider<SplashView> provideSplashViewProvider;
  /**
   * This provider is not wrapped in DoubleCheck. Because the presenter is cached, an interactor is
   * requested from it only once per component.
   */
  private Provider<SplashInteractor> splashInteractorProvider;
  private Provider<SharedPreferences> sharedPreferencesProvider;
  private Provider<UserRepository> userRepositoryProvider;
  private Provider<SplashPresenter> splashPresenterProvider;
  private MembersInjector<SplashActivity> splashActivityMembersInjector;

  private DaggerSplashComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // This must come before the presenter wiring. builder.splashModule is known to be non-null
    // because build() checked it.
    this.provideSplashViewProvider = SplashModule_ProvideSplashViewFactory.create(builder.splashModule);

    // The members injector passed in does nothing, so no field injection happens through it.
    this.splashInteractorProvider =
        SplashInteractor_Factory.create(MembersInjectors.<SplashInteractor>noOp());

    this.sharedPreferencesProvider =
        new Factory<SharedPreferences>() {
          // The parent is read from the builder once, when initialize() runs.
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public SharedPreferences get() {
            return Preconditions.checkNotNull(
                applicationComponent.sharedPreferences(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    this.userRepositoryProvider =
        new Factory<UserRepository>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public UserRepository get() {
            // A null UserRepository from the parent throws NullPointerException when the presenter
            // is first created.
            return Preconditions.checkNotNull(
                applicationComponent.userRepository(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // All four providers must already be assigned, because the factory receives them as arguments.
    // Their order among themselves does not matter.
    this.splashPresenterProvider =
        DoubleCheck.provider(
            SplashPresenter_Factory.create(
                provideSplashViewProvider,
                splashInteractorProvider,
                sharedPreferencesProvider,
                userRepositoryProvider));

    // The injector shares splashPresenterProvider with getPresenter(), so the activity and direct
    // callers see one presenter.
    this.splashActivityMembersInjector = SplashActivity_MembersInjector.create(splashPresenterProvider);
  }

  @Override
  public SplashPresenter getPresenter() {
    // The first call lazily creates the presenter, pulling the view, interactor, preferences and
    // repository at that moment.
    return splashPresenterProvider.get();
  }

  @Override
  public void inject(SplashActivity activity) {
    splashActivityMembersInjector.injectMembers(activity);
  }

  public static final class Builder {
    private SplashModule splashModule;
    private ApplicationComponent applicationComponent;

    private Builder() {}

    public SplashComponent build() {
      // The module is checked before the parent. If both are missing, the exception message names
      // only SplashModule.
      if (splashModule == null) {
        throw new IllegalStateException(SplashModule.class.getCanonicalName() + " must be set");
      }
      if (applicationComponent == null) {
        throw new IllegalStateException(
            ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerSplashComponent(this);
    }

    public Builder splashModule(SplashModule splashModule) {
      // A null module is rejected with NullPointerException here, rather than being deferred to
      // build().
      this.splashModule = Preconditions.checkNotNull(splashModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
