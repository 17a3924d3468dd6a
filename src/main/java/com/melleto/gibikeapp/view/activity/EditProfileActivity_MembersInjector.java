/*
 * Injects an EditProfileActivity by writing an EditProfilePresenter and then a Bus from their
 * providers into its package-private fields. create builds an instance, and injectMembers calls
 * get() on each provider once per injection, presenter first.
 */
package com.melleto.gibikeapp.view.activity;

import com.melleto.gibikeapp.presenter.EditProfilePresenter;
import com.squareup.otto.Bus;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EditProfileActivity_MembersInjector implements MembersInjector<EditProfileActivity> {
  private final Provider<EditProfilePresenter> editProfilePresenterProvider;

  private final Provider<Bus> busProvider;

  public EditProfileActivity_MembersInjector(Provider<EditProfilePresenter> editProfilePresenterProvider, Provider<Bus> busProvider) {  
    // Both asserts run only when assertions are enabled.
    assert editProfilePresenterProvider != null;
    this.editProfilePresenterProvider = editProfilePresenterProvider;
    assert busProvider != null;
    this.busProvider = busProvider;
  }

  public static MembersInjector<EditProfileActivity> create(Provider<EditProfilePresenter> editProfilePresenterProvider, Provider<Bus> busProvider) {  
      return new EditProfileActivity_MembersInjector(editProfilePresenterProvider, busProvider);
  }

  @Override
  public void injectMembers(EditProfileActivity instance) {  
    // A null target throws before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.editProfilePresenter = editProfilePresenterProvider.get();
    instance.bus = busProvider.get();
  }

  /**
   * Static single-field variants; they do no null check on instance and set only their own field.
   */
  public static void injectEditProfilePresenter(EditProfileActivity instance, Provider<EditProfilePresenter> editProfilePresenterProvider) {  
    instance.editProfilePresenter = editProfilePresenterProvider.get();
  }

  public static void injectBus(EditProfileActivity instance, Provider<Bus> busProvider) {  
    instance.bus = busProvider.get();
  }
}
