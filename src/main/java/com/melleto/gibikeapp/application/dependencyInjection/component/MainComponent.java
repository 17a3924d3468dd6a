/*
 * Serves the main screen by injecting MainActivity and NotificationFragment and exposing four
 * presenters that other code can pull directly. Bindings come from MainModule and SerialModule
 * together, backed by ApplicationComponent. Under @ActivityScope, any scoped presenter is shared
 * by every caller of one component instance.
 */
package com.melleto.gibikeapp.application.dependencyInjection.component;

import com.melleto.gibikeapp.application.dependencyInjection.module.MainModule;
import com.melleto.gibikeapp.application.dependencyInjection.module.SerialModule;
import com.melleto.gibikeapp.application.dependencyInjection.scope.ActivityScope;
import com.melleto.gibikeapp.presenter.DashboardPresenter;
import com.melleto.gibikeapp.presenter.FriendPresenter;
import com.melleto.gibikeapp.presenter.MainPresenter;
import com.melleto.gibikeapp.presenter.RoutePresenter;
import com.melleto.gibikeapp.view.activity.MainActivity;
import com.melleto.gibikeapp.view.fragment.NotificationFragment;

import dagger.Component;

/**
 * Main scope component
 */
@ActivityScope
@Component(dependencies = ApplicationComponent.class, modules = {MainModule.class, SerialModule.class})
public interface MainComponent {
    RoutePresenter routePresenter();
    MainPresenter mainPresenter();
    FriendPresenter friendPresenter();
    DashboardPresenter dashboardPresenter();
    void inject(NotificationFragment notificationFragment);
    void inject(MainActivity activity);
}
