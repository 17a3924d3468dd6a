package stubs.host;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Part of the host (stand-in for the system's ResultReceiver delivery): Robolectric's own shadow calls
 * onReceiveResult at once on the sender's thread; the platform posts it to the receiver's Handler when it
 * has one, as here. Registered in src/test/resources/robolectric.properties.
 */
@Implements(ResultReceiver.class)
public class ShadowResultReceiverOnHandler {

    @RealObject
    private ResultReceiver realResultReceiver;

    @Implementation
    protected void send(final int resultCode, final Bundle resultData) {
        // Every receiver is treated as local; the platform instead forwards through its binder
        // when the receiver came from a parcel.
        Handler handler = ReflectionHelpers.getField(realResultReceiver, "mHandler");
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                ReflectionHelpers.callInstanceMethod(realResultReceiver, "onReceiveResult",
                        ReflectionHelpers.ClassParameter.from(int.class, resultCode),
                        ReflectionHelpers.ClassParameter.from(Bundle.class, resultData));
            }
        };
        if (handler != null) {
            handler.post(deliver);
        } else {
            deliver.run();
        }
    }
}
