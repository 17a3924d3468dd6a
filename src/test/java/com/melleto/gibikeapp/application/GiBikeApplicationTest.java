/*
 * Starts the real application under Robolectric and checks its Dagger ApplicationComponent. The
 * first test uses assertSame on repeated lookups to show that the component gives out one shared
 * instance of the user repository, the GiBike service and the bus; other bindings are only checked
 * to exist. The second test shows that the SharedPreferences injected through the component are
 * the same file PreferenceUtil uses: a value written or stored through one is read through the
 * other.
 */
package com.melleto.gibikeapp.application;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.melleto.gibikeapp.application.dependencyInjection.component.ApplicationComponent;
import com.melleto.gibikeapp.application.util.PreferenceUtil;
import com.melleto.gibikeapp.model.data.user.UserRepository;
import com.melleto.gibikeapp.view.fragment.MySettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The application as the manifest starts it builds its Dagger component, and the component hands
 * out real, shared objects.
 */
@RunWith(RobolectricTestRunner.class)
public class GiBikeApplicationTest {

    @Test
    public void applicationComponentHandsOutRealSingletons() {
        GiBikeApplication app = (GiBikeApplication) RuntimeEnvironment.getApplication();
        ApplicationComponent component = app.provideApplicationComponent();
        assertNotNull(component);

        // The application object itself backs both the application binding and the context
        // binding.
        assertSame(app, component.application());
        assertSame(app, component.context());

        UserRepository users = component.userRepository();
        assertNotNull(users);
        // Two lookups returning the same object show that this binding is shared rather than
        // rebuilt on each call.
        assertSame(users, component.userRepository());
        // These bindings are only checked for existence, so a second call could still return a
        // different object.
        assertNotNull(component.userSerialRepository());
        assertNotNull(component.userRouteRepository());
        assertNotNull(component.notificationRepository());

        assertNotNull(component.giBikeService());
        assertSame(component.giBikeService(), component.giBikeService());
        assertNotNull(component.googleService());
        assertSame(component.bus(), component.bus());
        assertNotNull(component.okHttpClient());
        assertNotNull(component.getJoinNowInteractor());
        assertNotNull(component.serialInteractor());
    }

    @Test
    public void injectedPreferencesAreTheFilePreferenceUtilWrites() {
        GiBikeApplication app = (GiBikeApplication) RuntimeEnvironment.getApplication();
        SharedPreferences injected = app.provideApplicationComponent().sharedPreferences();

        // onCreate unlocked auto scans through PreferenceUtil; GiBikeBLEService reads the flag
        // through the injected preferences.
        assertTrue(injected.contains(MySettingsFragment.PREFERENCE_LOCK_AUTO_SCAN));
        // The default here is true, so a false result can only come from a stored value, and the
        // line above already proved the key exists.
        assertFalse(injected.getBoolean(MySettingsFragment.PREFERENCE_LOCK_AUTO_SCAN, true));

        // commit applies the change before it returns, so the read below sees it at once.
        PreferenceUtil.getSharedPreferences(app).edit()
                .putBoolean(PreferenceUtil.KEY_LAST_BIKE_STATE_LOCK, true).commit();
        // This passes only if both handles read the same preference file.
        assertTrue(injected.getBoolean(PreferenceUtil.KEY_LAST_BIKE_STATE_LOCK, false));
    }
}
