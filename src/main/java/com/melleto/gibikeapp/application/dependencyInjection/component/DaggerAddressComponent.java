/*
 * Builds the object graph that SelectAddressActivity is injected with. The Builder collects an
 * AddressModule and the parent ApplicationComponent, and build() checks that both are present
 * before construction. initialize() then chains the providers in dependency order. The AddressView
 * comes from the module factory and the AddressInteractor is fetched from the parent, and both
 * feed one SelectAddressPresenter. inject() hands that presenter to the activity, so every
 * activity injected by one component instance receives the same presenter.
 */
package com.melleto.gibikeapp.application.dependencyInjection.component;

import com.melleto.gibikeapp.application.dependencyInjection.module.AddressModule;
import com.melleto.gibikeapp.application.dependencyInjection.module.AddressModule_AddressModuleFactory;
import com.melleto.gibikeapp.presenter.SelectAddressPresenter;
import com.melleto.gibikeapp.presenter.SelectAddressPresenter_Factory;
import com.melleto.gibikeapp.presenter.interactor.AddressInteractor;
import com.melleto.gibikeapp.view.activity.SelectAddressActivity;
import com.melleto.gibikeapp.view.activity.SelectAddressActivity_MembersInjector;
import com.melleto.gibikeapp.view.viewInterfaces.AddressView;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Wires SelectAddressActivity from AddressModule and from the address interactor exposed by
 * ApplicationComponent.
 */
public final class DaggerAddressComponent implements AddressComponent {
  /**
   * Created from builder.addressModule, it supplies the AddressView that the presenter is
   * constructed with.
   */
  private Provider<AddressView> addressModuleProvider;
  private Provider<AddressInteractor> addressInteractorProvider;
  private Provider<SelectAddressPresenter> selectAddressPresenterProvider;
  /**
   * This injector is built from selectAddressPresenterProvider, so it must be assigned after that
   * field; an earlier assignment would capture null.
   */
  private MembersInjector<SelectAddressActivity> selectAddressActivityMembersInjector;

  /**
   * Only Builder.build() reaches this constructor, and build() has already rejected a missing
   * module or parent component.
   */
  private DaggerAddressComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    // The fields are set in dependency order, because each provider below receives the ones
    // already assigned. Moving a line upward would hand a factory a null provider.
    this.addressModuleProvider = AddressModule_AddressModuleFactory.create(builder.addressModule);

    // Asks the parent component on every get() and keeps nothing.
    this.addressInteractorProvider =
        new Factory<AddressInteractor>() {
          // The parent is read from the builder once, when initialize() runs, so later changes to
          // the builder do not reach this factory.
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public AddressInteractor get() {
            // A null from the parent shows up here as a NullPointerException when the presenter is
            // first built, not at build() time.
            return Preconditions.checkNotNull(
                applicationComponent.addressInteractor(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // DoubleCheck keeps the first presenter for the life of this component.
    this.selectAddressPresenterProvider =
        DoubleCheck.provider(
            SelectAddressPresenter_Factory.create(addressModuleProvider, addressInteractorProvider));

    this.selectAddressActivityMembersInjector =
        SelectAddressActivity_MembersInjector.create(selectAddressPresenterProvider);
  }

  @Override
  public void inject(SelectAddressActivity selectAddressActivity) {
    // This fills the activity's injected members. The first call builds the presenter and resolves
    // the view and the interactor at that moment.
    selectAddressActivityMembersInjector.injectMembers(selectAddressActivity);
  }

  public static final class Builder {
    private AddressModule addressModule;
    private ApplicationComponent applicationComponent;

    private Builder() {}

    public AddressComponent build() {
      // Both dependencies are required, and build() fails fast with an IllegalStateException that
      // names the missing type.
      if (addressModule == null) {
        throw new IllegalStateException(AddressModule.class.getCanonicalName() + " must be set");
      }
      if (applicationComponent == null) {
        throw new IllegalStateException(
            ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerAddressComponent(this);
    }

    /**
     * A null argument is rejected at once. Calling this method again replaces the earlier module.
     */
    public Builder addressModule(AddressModule addressModule) {
      this.addressModule = Preconditions.checkNotNull(addressModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
