/*
 * Exposes the EditProfileView given at construction to the injection graph, so every request for
 * that type gets this same object.
 */
package com.melleto.gibikeapp.application.dependencyInjection.module;

import com.melleto.gibikeapp.view.viewInterfaces.EditProfileView;

import dagger.Module;
import dagger.Provides;

@Module
public class EditProfileModule {

    private final EditProfileView view;

    public EditProfileModule(EditProfileView view) {
        this.view = view;
    }

    @Provides
    EditProfileView provideEditProfileView()  {
        return view;
    }
}
