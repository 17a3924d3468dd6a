/*
 * Wires the login screen: it builds a LoginPresenter and a JoinNowPresenter, which share one
 * LoginView provider from LoginModule and the API service from ApplicationComponent, and injects
 * both into LoginActivity. Creation follows builder(), then loginModule and applicationComponent,
 * then build(), after which initialize assigns each provider once. Both presenters are memoized
 * per component instance, while interactors taken from the parent are fetched anew on each get.
 */
package com.melleto.gibikeapp.application.dependencyInjection.component;

import com.melleto.gibikeapp.application.dependencyInjection.module.LoginModule;
import com.melleto.gibikeapp.application.dependencyInjection.module.LoginModule_ProvideViewFactory;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.presenter.JoinNowPresenter;
import com.melleto.gibikeapp.presenter.JoinNowPresenter_Factory;
import com.melleto.gibikeapp.presenter.LoginPresenter;
import com.melleto.gibikeapp.presenter.LoginPresenter_Factory;
import com.melleto.gibikeapp.presenter.interactor.ForgotPasswordInteractor;
import com.melleto.gibikeapp.presenter.interactor.JoinNowInteractor;
import com.melleto.gibikeapp.presenter.interactor.LoginFacebookInteractor;
import com.melleto.gibikeapp.presenter.interactor.LoginFacebookInteractor_Factory;
import com.melleto.gibikeapp.presenter.interactor.LoginGoogleInteractor;
import com.melleto.gibikeapp.presenter.interactor.LoginGoogleInteractor_Factory;
import com.melleto.gibikeapp.presenter.interactor.LoginInteractor;
import com.melleto.gibikeapp.view.activity.LoginActivity;
import com.melleto.gibikeapp.view.activity.LoginActivity_MembersInjector;
import com.melleto.gibikeapp.view.viewInterfaces.LoginView;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DaggerLoginComponent implements LoginComponent {
  /**
   * Both presenter factories receive this provider, so the login and join-now presenters get their
   * view from the same source.
   */
  private Provider<LoginView> provideViewProvider;

  private Provider<LoginInteractor> loginInteractorProvider;

  private Provider<GiBikeApiService> giBikeServiceProvider;

  private Provider<LoginGoogleInteractor> loginGoogleInteractorProvider;

  private Provider<LoginFacebookInteractor> loginFacebookInteractorProvider;

  private Provider<ForgotPasswordInteractor> getForgotPasswordInteractorProvider;

  private Provider<LoginPresenter> loginPresenterProvider;

  private Provider<JoinNowInteractor> getJoinNowInteractorProvider;

  private Provider<JoinNowPresenter> joinNowPresenterProvider;

  private MembersInjector<LoginActivity> loginActivityMembersInjector;

  private DaggerLoginComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Each provider is created before the factories that consume it, because create stores the field
   * value it is given at that moment; a later assignment would leave a null inside the factory.
   */
  private void initialize(final Builder builder) {

    this.provideViewProvider = LoginModule_ProvideViewFactory.create(builder.loginModule);

    // Forwarding factory: each get() asks the parent component again and throws with the message
    // if the parent returns null.
    this.loginInteractorProvider =
        new Factory<LoginInteractor>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public LoginInteractor get() {
            return Preconditions.checkNotNull(
                applicationComponent.loginInteractor(),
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

    // The Google and Facebook interactors are built locally by their factories with a no-op
    // members injector, so none of their @Inject fields are filled after construction. Each get()
    // yields a new instance.
    this.loginGoogleInteractorProvider = LoginGoogleInteractor_Factory.create(MembersInjectors.<LoginGoogleInteractor>noOp());

    this.loginFacebookInteractorProvider = LoginFacebookInteractor_Factory.create(MembersInjectors.<LoginFacebookInteractor>noOp());

    this.getForgotPasswordInteractorProvider =
        new Factory<ForgotPasswordInteractor>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public ForgotPasswordInteractor get() {
            return Preconditions.checkNotNull(
                applicationComponent.getForgotPasswordInteractor(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // Memoized: the first get() creates the presenter from its six dependencies, and later calls
    // return that same presenter for this component's lifetime.
    this.loginPresenterProvider =
        DoubleCheck.provider(
            LoginPresenter_Factory.create(
                provideViewProvider,
                loginInteractorProvider,
                giBikeServiceProvider,
                loginGoogleInteractorProvider,
                loginFacebookInteractorProvider,
                getForgotPasswordInteractorProvider));

    this.getJoinNowInteractorProvider =
        new Factory<JoinNowInteractor>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public JoinNowInteractor get() {
            return Preconditions.checkNotNull(
                applicationComponent.getJoinNowInteractor(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // Reuses provideViewProvider and giBikeServiceProvider from above, so this step must stay
    // after them; it is also memoized.
    this.joinNowPresenterProvider =
        DoubleCheck.provider(
            JoinNowPresenter_Factory.create(
                provideViewProvider, getJoinNowInteractorProvider, giBikeServiceProvider));

    // The activity injector needs both presenter providers, so it is created last.
    this.loginActivityMembersInjector =
        LoginActivity_MembersInjector.create(loginPresenterProvider, joinNowPresenterProvider);
  }

  /**
   * Sets the activity's presenter fields from the memoized providers; repeated calls on one
   * component reuse the same two presenters.
   */
  @Override
  public void inject(LoginActivity loginActivity) {
    loginActivityMembersInjector.injectMembers(loginActivity);
  }

  /**
   * Both inputs are required. The setters reject null at once, and build() throws an
   * IllegalStateException naming whichever input is still unset, checking the module first.
   */
  public static final class Builder {
    private LoginModule loginModule;

    private ApplicationComponent applicationComponent;

    private Builder() {}

    public LoginComponent build() {
      if (loginModule == null) {
        throw new IllegalStateException(LoginModule.class.getCanonicalName() + " must be set");
      }
      if (applicationComponent == null) {
        throw new IllegalStateException(
            ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerLoginComponent(this);
    }

    public Builder loginModule(LoginModule loginModule) {
      this.loginModule = Preconditions.checkNotNull(loginModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
