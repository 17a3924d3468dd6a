/*
 * Injects LoginActivity with bindings from LoginModule plus whatever ApplicationComponent exposes;
 * under @ActivityScope, scoped bindings exist once per built component.
 */
package com.melleto.gibikeapp.application.dependencyInjection.component;

import com.melleto.gibikeapp.application.dependencyInjection.module.LoginModule;
import com.melleto.gibikeapp.application.dependencyInjection.scope.ActivityScope;
import com.melleto.gibikeapp.view.activity.LoginActivity;

import dagger.Component;

/**
 * Login scope component
 */
@ActivityScope
@Component(dependencies = ApplicationComponent.class, modules = LoginModule.class)
public interface LoginComponent {
    void inject(LoginActivity activity);
}
