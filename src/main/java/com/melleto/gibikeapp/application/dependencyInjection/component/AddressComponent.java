/*
 * Activity-scoped injector for SelectAddressActivity that combines AddressModule bindings with
 * objects exposed by ApplicationComponent; @ActivityScope bindings live as long as one built
 * instance.
 */
package com.melleto.gibikeapp.application.dependencyInjection.component;

import com.melleto.gibikeapp.application.dependencyInjection.module.AddressModule;
import com.melleto.gibikeapp.application.dependencyInjection.scope.ActivityScope;
import com.melleto.gibikeapp.view.activity.SelectAddressActivity;

import dagger.Component;

@ActivityScope
@Component(
        dependencies = {ApplicationComponent.class},
        modules = {AddressModule.class}
)
public interface AddressComponent {
    void inject(SelectAddressActivity selectAddressActivity);
}
