/*
 * Supplies SplashInteractor instances to the dependency graph. Each get call builds a fresh object
 * with the no-argument constructor and then runs it through the members injector before returning
 * it.
 */
package com.melleto.gibikeapp.presenter.interactor;

import dagger.MembersInjector;
import dagger.internal.Factory;
import dagger.internal.MembersInjectors;

public final class SplashInteractor_Factory implements Factory<SplashInteractor> {
  private final MembersInjector<SplashInteractor> splashInteractorMembersInjector;

  public SplashInteractor_Factory(MembersInjector<SplashInteractor> splashInteractorMembersInjector) {  
    // This null check runs only when Java assertions are enabled.
    assert splashInteractorMembersInjector != null;
    this.splashInteractorMembersInjector = splashInteractorMembersInjector;
  }

  @Override
  public SplashInteractor get() {    
    return MembersInjectors.injectMembers(splashInteractorMembersInjector, new SplashInteractor());
  }

  /**
   * Static equivalent of the constructor.
   */
  public static Factory<SplashInteractor> create(MembersInjector<SplashInteractor> splashInteractorMembersInjector) {    
    return new SplashInteractor_Factory(splashInteractorMembersInjector);
  }
}
