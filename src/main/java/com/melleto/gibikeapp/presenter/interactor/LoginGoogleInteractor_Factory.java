package com.melleto.gibikeapp.presenter.interactor;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

/**
 * Supplies LoginGoogleInteractor instances: each get() builds a new object with the no-argument
 * constructor, runs the held MembersInjector over it and returns it. create() builds this factory
 * from an injector.
 */
public final class LoginGoogleInteractor_Factory
    implements Factory<LoginGoogleInteractor> {
  private final MembersInjector<LoginGoogleInteractor> loginGoogleInteractorMembersInjector;

  public LoginGoogleInteractor_Factory(MembersInjector<LoginGoogleInteractor> loginGoogleInteractorMembersInjector) {  
    // Checked only when assertions are enabled; otherwise a null injector is stored unchecked.
    assert loginGoogleInteractorMembersInjector != null;
    this.loginGoogleInteractorMembersInjector = loginGoogleInteractorMembersInjector;
  }

  @Override
  public LoginGoogleInteractor get() {  
    return MembersInjectors.injectMembers(loginGoogleInteractorMembersInjector, new LoginGoogleInteractor());
  }

  public static Factory<LoginGoogleInteractor> create(MembersInjector<LoginGoogleInteractor> loginGoogleInteractorMembersInjector) {  
    return new LoginGoogleInteractor_Factory(loginGoogleInteractorMembersInjector);
  }
}
