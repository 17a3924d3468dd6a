/*
 * Declares what the edit-profile screen gets from Dagger: its EditProfilePresenter on request and
 * field injection into EditProfileActivity, with EditProfileModule's bindings resolved against
 * what ApplicationComponent exposes.
 */
package com.melleto.gibikeapp.application.dependencyInjection.component;

import com.melleto.gibikeapp.application.dependencyInjection.module.EditProfileModule;
import com.melleto.gibikeapp.application.dependencyInjection.scope.ActivityScope;
import com.melleto.gibikeapp.presenter.EditProfilePresenter;
import com.melleto.gibikeapp.view.activity.EditProfileActivity;

import dagger.Component;

@ActivityScope
@Component(dependencies = ApplicationComponent.class, modules = EditProfileModule.class)
public interface EditProfileComponent {
    EditProfilePresenter presenter();
    void inject(EditProfileActivity activity);
}
