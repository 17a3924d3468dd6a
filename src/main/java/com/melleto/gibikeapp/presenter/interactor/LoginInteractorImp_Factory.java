package com.melleto.gibikeapp.presenter.interactor;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

/**
 * Supplies LoginInteractorImp instances: each get() builds a new object with the no-argument
 * constructor, applies the held MembersInjector and returns it. create() builds this factory from
 * an injector.
 */
public final class LoginInteractorImp_Factory
    implements Factory<LoginInteractorImp> {
  private final MembersInjector<LoginInteractorImp> loginInteractorImpMembersInjector;

  public LoginInteractorImp_Factory(MembersInjector<LoginInteractorImp> loginInteractorImpMembersInjector) {  
    // Checked only when assertions are enabled.
    assert loginInteractorImpMembersInjector != null;
    this.loginInteractorImpMembersInjector = loginInteractorImpMembersInjector;
  }

  @Override
  public LoginInteractorImp get() {  
    return MembersInjectors.injectMembers(loginInteractorImpMembersInjector, new LoginInteractorImp());
  }

  public static Factory<LoginInteractorImp> create(MembersInjector<LoginInteractorImp> loginInteractorImpMembersInjector) {  
    return new LoginInteractorImp_Factory(loginInteractorImpMembersInjector);
  }
}
