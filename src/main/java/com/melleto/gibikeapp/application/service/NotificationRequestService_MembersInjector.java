/*
 * Fills NotificationRequestService's userSerialRepository field by taking one value from a
 * Provider, through Dagger's MembersInjector interface. The create factory builds the injector,
 * and injectUserSerialRepository performs the same assignment without an injector instance.
 */
package com.melleto.gibikeapp.application.service;

import com.melleto.gibikeapp.model.data.userserial.UserSerialRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NotificationRequestService_MembersInjector implements MembersInjector<NotificationRequestService> {
  private final Provider<UserSerialRepository> userSerialRepositoryProvider;

  public NotificationRequestService_MembersInjector(Provider<UserSerialRepository> userSerialRepositoryProvider) {  
    // Java asserts run only when enabled, so a null provider can otherwise go unnoticed until
    // injectMembers calls get().
    assert userSerialRepositoryProvider != null;
    this.userSerialRepositoryProvider = userSerialRepositoryProvider;
  }

  @Override
  public void injectMembers(NotificationRequestService instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Direct field access works only because the field is package-visible and both classes share a
    // package.
    instance.userSerialRepository = userSerialRepositoryProvider.get();
  }

  public static MembersInjector<NotificationRequestService> create(Provider<UserSerialRepository> userSerialRepositoryProvider) {  
      return new NotificationRequestService_MembersInjector(userSerialRepositoryProvider);
  }

  public static void injectUserSerialRepository(NotificationRequestService instance, Provider<UserSerialRepository> userSerialRepositoryProvider) {
    instance.userSerialRepository = userSerialRepositoryProvider.get();
  }
}
