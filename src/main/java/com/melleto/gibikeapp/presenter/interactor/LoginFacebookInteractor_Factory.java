/*
 * Supplies LoginFacebookInteractor instances: each get() builds a new object with the no-argument
 * constructor, runs the held MembersInjector over it and returns it. create() is the static way to
 * build this factory from an injector.
 */
package com.melleto.gibikeapp.presenter.interactor;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class LoginFacebookInteractor_Factory
    implements Factory<LoginFacebookInteractor> {
  private final MembersInjector<LoginFacebookInteractor> loginFacebookInteractorMembersInjector;

  public LoginFacebookInteractor_Factory(MembersInjector<LoginFacebookInteractor> loginFacebookInteractorMembersInjector) {  
    // Checked only when assertions are enabled; otherwise a null injector is stored as is.
    assert loginFacebookInteractorMembersInjector != null;
    this.loginFacebookInteractorMembersInjector = loginFacebookInteractorMembersInjector;
  }

  @Override
  public LoginFacebookInteractor get() {  
    return MembersInjectors.injectMembers(loginFacebookInteractorMembersInjector, new LoginFacebookInteractor());
  }

  public static Factory<LoginFacebookInteractor> create(MembersInjector<LoginFacebookInteractor> loginFacebookInteractorMembersInjector) {  
    return new LoginFacebookInteractor_Factory(loginFacebookInteractorMembersInjector);
  }
}
