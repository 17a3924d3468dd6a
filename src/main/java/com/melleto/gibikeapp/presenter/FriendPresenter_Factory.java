/*
 * Builds FriendPresenter instances for Dagger from three Provider objects: SharedPreferences, the
 * fetch interactor and the add/remove interactor. The constructor or create stores them. Each
 * get() takes one value from each provider and passes them to the presenter constructor in that
 * order, producing a new presenter per call.
 */
package com.melleto.gibikeapp.presenter;

import android.content.SharedPreferences;

import com.melleto.gibikeapp.presenter.interactor.AddRemoveFriendsInteractor;
import com.melleto.gibikeapp.presenter.interactor.FetchFriendInteractor;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FriendPresenter_Factory implements Factory<FriendPresenter> {
  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<FetchFriendInteractor> fetchFriendInteractorProvider;
  private final Provider<AddRemoveFriendsInteractor> addRemoveFriendsInteractorProvider;

  public FriendPresenter_Factory(
      Provider<SharedPreferences> preferencesProvider,
      Provider<FetchFriendInteractor> fetchFriendInteractorProvider,
      Provider<AddRemoveFriendsInteractor> addRemoveFriendsInteractorProvider) {
    // These asserts take effect only when assertions are enabled; otherwise a null provider is
    // accepted here and fails when get() dereferences it.
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert fetchFriendInteractorProvider != null;
    this.fetchFriendInteractorProvider = fetchFriendInteractorProvider;
    assert addRemoveFriendsInteractorProvider != null;
    this.addRemoveFriendsInteractorProvider = addRemoveFriendsInteractorProvider;
  }

  @Override
  public FriendPresenter get() {
    return new FriendPresenter(
        preferencesProvider.get(),
        fetchFriendInteractorProvider.get(),
        addRemoveFriendsInteractorProvider.get());
  }

  /**
   * Equivalent to calling the constructor, but returns the Factory interface type.
   */
  public static Factory<FriendPresenter> create(
      Provider<SharedPreferences> preferencesProvider,
      Provider<FetchFriendInteractor> fetchFriendInteractorProvider,
      Provider<AddRemoveFriendsInteractor> addRemoveFriendsInteractorProvider) {
    return new FriendPresenter_Factory(
        preferencesProvider,
        fetchFriendInteractorProvider,
        addRemoveFriendsInteractorProvider);
  }
}
