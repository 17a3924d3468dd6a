/*
 * Declares the application-wide @Singleton object graph, assembled from six modules, and the
 * contract that narrower components use to reach it. Its no-argument methods are provision
 * methods: a dependent component, such as the edit-profile or login one, can only obtain a type
 * from this graph if it is listed here, and it calls the method each time it needs the object. The
 * void inject methods instead fill @Inject fields of objects created outside the graph, such as
 * services and interactors. Singleton-scoped bindings are shared only among callers that use the
 * same instance of this component.
 */
package com.melleto.gibikeapp.application.dependencyInjection.component;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.melleto.gibikeapp.application.dependencyInjection.module.ApiModule;
import com.melleto.gibikeapp.application.dependencyInjection.module.ApplicationModule;
import com.melleto.gibikeapp.application.dependencyInjection.module.DataModule;
import com.melleto.gibikeapp.application.dependencyInjection.module.FontModule;
import com.melleto.gibikeapp.application.dependencyInjection.module.InteractorModule;
import com.melleto.gibikeapp.application.dependencyInjection.module.RepositoryModule;
import com.melleto.gibikeapp.application.service.GiBikeBLEService;
import com.melleto.gibikeapp.application.service.GiBikeGCMService;
import com.melleto.gibikeapp.application.service.NotificationRequestService;
import com.melleto.gibikeapp.application.util.LocationService;
import com.melleto.gibikeapp.model.data.city.CityRepository;
import com.melleto.gibikeapp.model.data.country.CountryRepository;
import com.melleto.gibikeapp.model.data.notification.NotificationRepository;
import com.melleto.gibikeapp.model.data.trackpoint.TrackPointRepository;
import com.melleto.gibikeapp.model.data.user.UserRepository;
import com.melleto.gibikeapp.model.data.userroute.UserRouteRepository;
import com.melleto.gibikeapp.model.data.userserial.UserSerialRepository;
import com.melleto.gibikeapp.model.data.usertrack.UserTrackRepository;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.GoogleService;
import com.melleto.gibikeapp.presenter.interactor.AddRemoveFriendsInteractor;
import com.melleto.gibikeapp.presenter.interactor.AddressInteractor;
import com.melleto.gibikeapp.presenter.interactor.BluetoothInteractor;
import com.melleto.gibikeapp.presenter.interactor.FetchFriendInteractor;
import com.melleto.gibikeapp.presenter.interactor.FetchRouteInteractor;
import com.melleto.gibikeapp.presenter.interactor.ForgotPasswordInteractor;
import com.melleto.gibikeapp.presenter.interactor.GiBikeProfileInteractor;
import com.melleto.gibikeapp.presenter.interactor.JoinNowInteractor;
import com.melleto.gibikeapp.presenter.interactor.LoginInteractor;
import com.melleto.gibikeapp.presenter.interactor.NotificationInteractor;
import com.melleto.gibikeapp.presenter.interactor.RideRouteInteractor;
import com.melleto.gibikeapp.presenter.interactor.SaveRouteInteractor;
import com.melleto.gibikeapp.presenter.interactor.SerialInteractor;
import com.melleto.gibikeapp.presenter.interactor.ShareInteractor;
import com.melleto.gibikeapp.presenter.interactor.StaticMapInteractor;
import com.melleto.gibikeapp.presenter.interactor.UserPreferencesInteractor;
import com.melleto.gibikeapp.presenter.interactor.UserTrackingInteractor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.otto.Bus;

import dagger.Component;

import javax.inject.Singleton;

@Singleton
@Component(
        modules = {
                ApplicationModule.class,
                DataModule.class,
                ApiModule.class,
                InteractorModule.class,
                FontModule.class,
                RepositoryModule.class
        }
)
public interface ApplicationComponent {

    // Dependent components check every value returned from these methods and throw on null, so
    // none of them may return null.
    StaticMapInteractor staticMapInteractor();
    GiBikeApiService giBikeService();

    SharedPreferences sharedPreferences();
    OkHttpClient okHttpClient();
    GoogleService googleService();

    SaveRouteInteractor saveRouteInteractor();
    ShareInteractor shareRouteInteractor();

    Bus bus();
    Gson gson();

    Application application();
    Context context();

    // Field injection for objects constructed by hand; each call fills the @Inject members visible
    // through the declared parameter type.
    void inject(RideRouteInteractor rideRouteService);
    void inject(GiBikeBLEService giBikeBLEService);
    void inject(Application application);

    void inject(GiBikeGCMService giBikeGCMService);
    void inject(UserTrackingInteractor userTrackingInteractor);
    void inject(NotificationRequestService notificationRequestService);

    BluetoothInteractor bluetoothInteractor();
    // The get-prefixed names are called by name from dependent components (the login component
    // uses getJoinNowInteractor and getForgotPasswordInteractor), so renaming one means renaming
    // those calls too.
    JoinNowInteractor getJoinNowInteractor();
    UserTrackingInteractor getUserTrackingInteractor();
    LoginInteractor loginInteractor();
    ForgotPasswordInteractor getForgotPasswordInteractor();
    RideRouteInteractor getRideRouteInteractor();
    GiBikeProfileInteractor giBikeProfileInteractor();
    UserPreferencesInteractor userPreferencesInteractor();

    SerialInteractor serialInteractor();
    NotificationInteractor notificationInteractor();
    FetchRouteInteractor fetchRouteInteractor();
    FetchFriendInteractor fetchFriendInteractor();
    AddRemoveFriendsInteractor addRemoveFriendsInteractor();
    AddressInteractor addressInteractor();
    LocationService locationService();


    // The edit-profile component passes the user, country and city repositories exposed here
    // straight into its presenter.
    UserRepository userRepository();
    UserRouteRepository userRouteRepository();
    UserTrackRepository userTrackRepository();


    TrackPointRepository trackPointRepository();
    UserSerialRepository userSerialRepository();
    NotificationRepository notificationRepository();

    CityRepository cityRepository();
    CountryRepository countryRepository();

}
