/*
 * Injects ShareActivity from ShareModule and ApplicationComponent; DaggerShareComponent implements
 * it and will not build until both are supplied.
 */
package com.melleto.gibikeapp.application.dependencyInjection.component;

import com.melleto.gibikeapp.application.dependencyInjection.module.ShareModule;
import com.melleto.gibikeapp.application.dependencyInjection.scope.ActivityScope;
import com.melleto.gibikeapp.view.activity.ShareActivity;

import dagger.Component;

@ActivityScope
@Component(dependencies = ApplicationComponent.class, modules = ShareModule.class)
public interface ShareComponent {
    void inject(ShareActivity activity);
}
