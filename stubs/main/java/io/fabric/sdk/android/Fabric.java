// Stand-in for Fabric (io.fabric.sdk.android), the kit loader Crashlytics runs on.
// Crash reporting is not rebuilt: starting kits does nothing.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    /**
     * Returns void here, unlike Fabric, whose with returns the Fabric instance it set the kits up
     * on.
     */
    public static void with(Context context, Kit... kits) {
    }
}
