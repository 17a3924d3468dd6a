package stubs.host;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Part of the host (stand-in for the system's alarm service), over Robolectric's alarm shadow, which the
 * host sets to fire alarms on the main looper's clock. As the platform does, an alarm set in wall-clock
 * time (RTC) is due once as much time has passed as it was ahead of the wall clock when it was set, and
 * cancel(null) from an app that targets below SDK 24 is logged and ignored, where Robolectric's shadow
 * throws. Registered in src/test/resources/robolectric.properties.
 */
@Implements(AlarmManager.class)
public class ShadowAlarmManagerOfTheSystem extends ShadowAlarmManager {

    @Override
    @Implementation
    protected void set(int type, long triggerAtMs, PendingIntent operation) {
        if (type == AlarmManager.RTC || type == AlarmManager.RTC_WAKEUP) {
            // Converted once, at set time, so a later wall-clock change never moves the alarm,
            // unlike the platform, which reschedules RTC alarms when the clock is set.
            triggerAtMs += SystemClock.elapsedRealtime() - System.currentTimeMillis();
            type = type == AlarmManager.RTC ? AlarmManager.ELAPSED_REALTIME : AlarmManager.ELAPSED_REALTIME_WAKEUP;
        }
        super.set(type, triggerAtMs, operation);
    }

    @Override
    @Implementation
    protected void cancel(PendingIntent operation) {
        if (operation == null
                && RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.N) {
            Log.e("AlarmManager", "cancel() called with a null PendingIntent");
            return;
        }
        super.cancel(operation);
    }
}
