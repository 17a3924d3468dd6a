package stubs.host;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Part of the host (stand-in for the system's Bluetooth service), over Robolectric's adapter shadow: when
 * the adapter is turned on or off, the platform broadcasts ACTION_STATE_CHANGED with the new and the
 * previous state once the change is done, as here. Registered in src/test/resources/robolectric.properties.
 */
@Implements(BluetoothAdapter.class)
public class ShadowBluetoothAdapterOfTheSystem extends ShadowBluetoothAdapter {

    @Override
    @Implementation
    protected boolean enable() {
        int previous = getState();
        boolean started = super.enable();
        broadcastChange(previous);
        return started;
    }

    @Override
    @Implementation
    protected boolean disable() {
        int previous = getState();
        boolean started = super.disable();
        broadcastChange(previous);
        return started;
    }

    /**
     * One broadcast per call, straight from the previous state to what the shadow reports; the
     * platform also broadcasts the STATE_TURNING_ON or STATE_TURNING_OFF step in between.
     */
    private void broadcastChange(int previous) {
        if (previous == getState()) {
            return;
        }
        final Intent changed = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, getState())
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                RuntimeEnvironment.getApplication().sendBroadcast(changed);
            }
        });
    }
}
