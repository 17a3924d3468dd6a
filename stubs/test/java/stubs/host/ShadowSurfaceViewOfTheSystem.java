package stubs.host;

import android.graphics.PixelFormat;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;

/**
 * Part of the host (stand-in for the system's window compositor), over Robolectric's SurfaceView shadow,
 * whose holder never gets a surface: once the view is laid out, its holder has a surface and tells its
 * callbacks surfaceCreated, then surfaceChanged with the view's size, and surfaceChanged again each time
 * the size changes, as the platform does. Registered in src/test/resources/robolectric.properties.
 */
@Implements(SurfaceView.class)
public class ShadowSurfaceViewOfTheSystem extends ShadowSurfaceView {

    private final HolderWithSurface holder = new HolderWithSurface();
    private boolean watchingLayout;

    private static final class HolderWithSurface extends FakeSurfaceHolder {
        Surface surface;

        @Override
        public Surface getSurface() {
            return surface;
        }
    }

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }

    @Override
    @Implementation
    protected void onAttachedToWindow() {
        if (watchingLayout) {
            return;
        }
        watchingLayout = true;
        // Nothing ever takes the surface away: surfaceDestroyed is never called and the surface
        // stays set after the view is detached or hidden, unlike the platform, which destroys the
        // surface then.
        realView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                int height = bottom - top;
                if (width == 0 || height == 0 || (width == oldRight - oldLeft && height == oldBottom - oldTop
                        && holder.surface != null)) {
                    return;
                }
                boolean created = holder.surface == null;
                if (created) {
                    holder.surface = new Surface();
                }
                // A copy: a callback may remove and add itself while it is told.
                for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
                    if (created) {
                        callback.surfaceCreated(holder);
                    }
                    callback.surfaceChanged(holder, PixelFormat.RGBX_8888, width, height);
                }
            }
        });
    }
}
