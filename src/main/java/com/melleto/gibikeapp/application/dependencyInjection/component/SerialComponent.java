/*
 * Backs ActivationActivity with SerialModule bindings layered on ApplicationComponent, both
 * through field injection and by handing out the SerialPresenter directly through getPresenter()
 * for code that holds the component.
 */
package com.melleto.gibikeapp.application.dependencyInjection.component;

import com.melleto.gibikeapp.application.dependencyInjection.module.SerialModule;
import com.melleto.gibikeapp.application.dependencyInjection.scope.ActivityScope;
import com.melleto.gibikeapp.presenter.SerialPresenter;
import com.melleto.gibikeapp.view.activity.ActivationActivity;

import dagger.Component;

/**
 * Serial activation activity scope component
 */

@ActivityScope
@Component(dependencies = ApplicationComponent.class, modules = SerialModule.class)
public interface SerialComponent {
    SerialPresenter getPresenter();
    void inject(ActivationActivity activity);
}
