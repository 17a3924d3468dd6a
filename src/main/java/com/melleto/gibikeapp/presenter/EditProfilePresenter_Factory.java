/*
 * Builds EditProfilePresenter instances for Dagger from nine Provider objects, one for each
 * constructor argument. These are the view, SharedPreferences, the API service, the city, country
 * and bike-profile interactors, and the user, country and city repositories. The providers are
 * stored once, through the constructor or create, and each get() pulls a value from all nine and
 * calls the presenter constructor with them in that same order. The ProfileInteractor that the
 * presenter uses is not among them, because the presenter creates it itself.
 */
package com.melleto.gibikeapp.presenter;

import android.content.SharedPreferences;

import com.melleto.gibikeapp.model.data.city.CityRepository;
import com.melleto.gibikeapp.model.data.country.CountryRepository;
import com.melleto.gibikeapp.model.data.user.UserRepository;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.presenter.interactor.CityInteractor;
import com.melleto.gibikeapp.presenter.interactor.CountryInteractor;
import com.melleto.gibikeapp.presenter.interactor.GiBikeProfileInteractor;
import com.melleto.gibikeapp.view.viewInterfaces.EditProfileView;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EditProfilePresenter_Factory implements Factory<EditProfilePresenter> {
  private final Provider<EditProfileView> viewProvider;
  private final Provider<SharedPreferences> preferencesProvider;
  private final Provider<GiBikeApiService> serviceProvider;
  private final Provider<CityInteractor> cityInteractorProvider;
  private final Provider<CountryInteractor> countryInteractorProvider;
  private final Provider<GiBikeProfileInteractor> giBikeProfileInteractorProvider;
  private final Provider<UserRepository> userRepositoryProvider;
  private final Provider<CountryRepository> countryRepositoryProvider;
  private final Provider<CityRepository> cityRepositoryProvider;

  public EditProfilePresenter_Factory(
      Provider<EditProfileView> viewProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<GiBikeApiService> serviceProvider,
      Provider<CityInteractor> cityInteractorProvider,
      Provider<CountryInteractor> countryInteractorProvider,
      Provider<GiBikeProfileInteractor> giBikeProfileInteractorProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<CountryRepository> countryRepositoryProvider,
      Provider<CityRepository> cityRepositoryProvider) {
    // Each assert guards one provider against null but runs only with assertions enabled; with
    // them off a null provider is kept, and the failure surfaces as an exception when get() calls
    // it.
    assert viewProvider != null;
    this.viewProvider = viewProvider;
    assert preferencesProvider != null;
    this.preferencesProvider = preferencesProvider;
    assert serviceProvider != null;
    this.serviceProvider = serviceProvider;
    assert cityInteractorProvider != null;
    this.cityInteractorProvider = cityInteractorProvider;
    assert countryInteractorProvider != null;
    this.countryInteractorProvider = countryInteractorProvider;
    assert giBikeProfileInteractorProvider != null;
    this.giBikeProfileInteractorProvider = giBikeProfileInteractorProvider;
    assert userRepositoryProvider != null;
    this.userRepositoryProvider = userRepositoryProvider;
    assert countryRepositoryProvider != null;
    this.countryRepositoryProvider = countryRepositoryProvider;
    assert cityRepositoryProvider != null;
    this.cityRepositoryProvider = cityRepositoryProvider;
  }

  /**
   * No presenter is cached here, so each call builds a new EditProfilePresenter from whatever the
   * providers return at that moment.
   */
  @Override
  public EditProfilePresenter get() {
    // Providers are called in constructor parameter order, so any provider with side effects runs
    // in this sequence, view first and city repository last.
    return new EditProfilePresenter(
        viewProvider.get(),
        preferencesProvider.get(),
        serviceProvider.get(),
        cityInteractorProvider.get(),
        countryInteractorProvider.get(),
        giBikeProfileInteractorProvider.get(),
        userRepositoryProvider.get(),
        countryRepositoryProvider.get(),
        cityRepositoryProvider.get());
  }

  /**
   * Static shortcut that returns the same factory as the constructor, typed as
   * Factory<EditProfilePresenter> so callers see only the interface.
   */
  public static Factory<EditProfilePresenter> create(
      Provider<EditProfileView> viewProvider,
      Provider<SharedPreferences> preferencesProvider,
      Provider<GiBikeApiService> serviceProvider,
      Provider<CityInteractor> cityInteractorProvider,
      Provider<CountryInteractor> countryInteractorProvider,
      Provider<GiBikeProfileInteractor> giBikeProfileInteractorProvider,
      Provider<UserRepository> userRepositoryProvider,
      Provider<CountryRepository> countryRepositoryProvider,
      Provider<CityRepository> cityRepositoryProvider) {
    return new EditProfilePresenter_Factory(
        viewProvider,
        preferencesProvider,
        serviceProvider,
        cityInteractorProvider,
        countryInteractorProvider,
        giBikeProfileInteractorProvider,
        userRepositoryProvider,
        countryRepositoryProvider,
        cityRepositoryProvider);
  }
}
