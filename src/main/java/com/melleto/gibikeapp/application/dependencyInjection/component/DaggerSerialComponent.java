/*
 * Assembles the activation screen's graph using only the parent ApplicationComponent. initialize()
 * wraps the parent's SharedPreferences and SerialInteractor as providers, and these feed one
 * cached SerialPresenter. getPresenter() and inject() both draw from that cached provider. As a
 * result, a presenter fetched directly and the one placed into an ActivationActivity are the same
 * object for a given component. Nothing is resolved from the parent until the first getPresenter()
 * or inject() call.
 */
package com.melleto.gibikeapp.application.dependencyInjection.component;

import android.content.SharedPreferences;

import com.melleto.gibikeapp.application.dependencyInjection.module.SerialModule;
import com.melleto.gibikeapp.presenter.SerialPresenter;
import com.melleto.gibikeapp.presenter.SerialPresenter_Factory;
import com.melleto.gibikeapp.presenter.interactor.SerialInteractor;
import com.melleto.gibikeapp.view.activity.ActivationActivity;
import com.melleto.gibikeapp.view.activity.ActivationActivity_MembersInjector;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

/**
 * Wires ActivationActivity from objects exposed by ApplicationComponent. SerialModule has no
 * bindings, so only the parent component is required.
 */
public final class DaggerSerialComponent implements SerialComponent {
  /**
   * This provider defers to applicationComponent.sharedPreferences(). Whether repeated calls
   * return one object depends on the parent.
   */
  private Provider<SharedPreferences> sharedPreferencesProvider;
  private Provider<SerialInteractor> serialInteractorProvider;
  private Provider<SerialPresenter> serialPresenterProvider;
  private MembersInjector<ActivationActivity> activationActivityMembersInjector;

  /**
   * Only build() reaches this constructor, and build() guarantees that applicationComponent is
   * non-null.
   */
  private DaggerSerialComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * Both parent-backed factories must be assigned before SerialPresenter_Factory.create runs,
   * because it takes them as arguments.
   */
  private void initialize(final Builder builder) {

    // These factories ask the parent component on every get() and keep nothing.
    this.sharedPreferencesProvider =
        new Factory<SharedPreferences>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public SharedPreferences get() {
            return Preconditions.checkNotNull(
                applicationComponent.sharedPreferences(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // This follows the same pattern as the preferences factory. A null interactor from the parent
    // throws NullPointerException when the presenter is first created.
    this.serialInteractorProvider =
        new Factory<SerialInteractor>() {
          private final ApplicationComponent applicationComponent = builder.applicationComponent;

          @Override
          public SerialInteractor get() {
            return Preconditions.checkNotNull(
                applicationComponent.serialInteractor(),
                "Cannot return null from a non-@Nullable component method");
          }
        };

    // DoubleCheck keeps the first SerialPresenter, so getPresenter() and the activity share it.
    this.serialPresenterProvider =
        DoubleCheck.provider(
            SerialPresenter_Factory.create(sharedPreferencesProvider, serialInteractorProvider));

    // The injector uses the same DoubleCheck provider as getPresenter(), so injection never builds
    // a second presenter.
    this.activationActivityMembersInjector =
        ActivationActivity_MembersInjector.create(serialPresenterProvider);
  }

  @Override
  public SerialPresenter getPresenter() {
    // The first call creates the presenter and performs both parent lookups; later calls return
    // the cached instance.
    return serialPresenterProvider.get();
  }

  @Override
  public void inject(ActivationActivity activity) {
    activationActivityMembersInjector.injectMembers(activity);
  }

  public static final class Builder {
    private ApplicationComponent applicationComponent;

    private Builder() {}

    public SerialComponent build() {
      // The parent component is the only required input, and a missing one throws
      // IllegalStateException naming ApplicationComponent.
      if (applicationComponent == null) {
        throw new IllegalStateException(
            ApplicationComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerSerialComponent(this);
    }

    /**
     * @deprecated This module is declared, but an instance is not used in the component. This method is a no-op.
     */
    @Deprecated
    public Builder serialModule(SerialModule serialModule) {
      // A null argument is still rejected with NullPointerException, even though the value is then
      // discarded.
      Preconditions.checkNotNull(serialModule);
      return this;
    }

    public Builder applicationComponent(ApplicationComponent applicationComponent) {
      // The parent must be non-null, and a second call overwrites the first one.
      this.applicationComponent = Preconditions.checkNotNull(applicationComponent);
      return this;
    }
  }
}
