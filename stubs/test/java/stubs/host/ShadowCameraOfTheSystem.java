package stubs.host;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Part of the host (stand-in for the device's camera), over Robolectric's camera shadow: it keeps which
 * camera is showing a preview, so that the host can hand that camera's next frame to the preview
 * callback the app set (AppHost.showCamera). Registered in src/test/resources/robolectric.properties.
 */
@Implements(Camera.class)
public class ShadowCameraOfTheSystem extends ShadowCamera {

    private static Camera previewing;

    @RealObject
    private Camera realCamera;

    /** The camera whose preview runs, or null. */
    static Camera previewing() {
        return previewing;
    }

    /** A new process has no camera open. */
    static void forgetPreview() {
        previewing = null;
    }

    @Override
    @Implementation
    protected void startPreview() {
        super.startPreview();
        previewing = realCamera;
    }

    @Override
    @Implementation
    protected void stopPreview() {
        super.stopPreview();
        if (previewing == realCamera) {
            previewing = null;
        }
    }

    @Override
    @Implementation
    protected void release() {
        stopPreview();
        super.release();
    }
}
