/*
 * Binds a caller-owned Camera to this SurfaceView's surface. surfaceCreated attaches the surface
 * as the preview display. surfaceChanged follows it and runs again on every size or format change:
 * it stops any running preview, sets the orientation, display and frame callback, then starts the
 * preview and one autofocus. Nothing happens when the camera is null.
 */
package com.melleto.gibikeapp.view.widget;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;

import static com.melleto.gibikeapp.application.util.Logger.LOGE;
import static com.melleto.gibikeapp.application.util.Logger.makeLogTag;

/**
 * Shows the camera preview and feeds its frames to the preview callback. Once the preview runs, one
 * autofocus is started with the given callback; that callback schedules the next ones. The camera
 * belongs to the caller, which also releases it.
 */
public class CameraPreview2 extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = makeLogTag(CameraPreview2.class);

    /**
     * Opened and released by the caller; this class only starts and stops its preview.
     */
    private final Camera mCamera;
    private final Camera.PreviewCallback previewCallback;
    private final Camera.AutoFocusCallback autoFocusCallback;

    public CameraPreview2(Context context, Camera camera,
                          Camera.PreviewCallback previewCb,
                          Camera.AutoFocusCallback autoFocusCb) {
        super(context);
        mCamera = camera;
        previewCallback = previewCb;
        autoFocusCallback = autoFocusCb;

        // Install a SurfaceHolder.Callback so we get notified when the underlying surface is
        // created and changed.
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The caller gets a null camera when it could not be opened: then there is no preview.
        if (mCamera == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            LOGE(TAG, "Error setting camera preview: " + e.getMessage(), e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // There is nothing to restart without a camera or a surface.
        if (mCamera == null || holder.getSurface() == null) {
            return;
        }

        // The preview is stopped before changing it; stopping a preview that does not run is
        // harmless.
        try {
            mCamera.stopPreview();
        } catch (Exception e) {
            LOGE(TAG, e.getMessage(), e);
        }

        try {
            // Orientation is recomputed on each change, so a rotated screen gets an upright
            // preview.
            mCamera.setDisplayOrientation(getDisplayOrientation());
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(previewCallback);
            mCamera.startPreview();
            // autoFocus must follow startPreview; it is valid only while a preview runs.
            mCamera.autoFocus(autoFocusCallback);
        } catch (Exception e) {
            LOGE(TAG, "Error starting camera preview: " + e.getMessage(), e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The caller stops and releases the camera.
    }

    /**
     * Rotation that shows the back camera's image upright for the current screen rotation.
     */
    private int getDisplayOrientation() {
        // One CameraInfo is reused for each getCameraInfo call in the loop.
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Camera.open() opens the first back-facing camera.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                break;
            }
        }
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        // Adding 360 keeps the result in 0..359, since Java's % can return a negative number. For
        // example, sensor orientation 90 gives 90 at rotation 0, 0 at rotation 90, and (90 - 270 +
        // 360) % 360 = 180 at rotation 270.
        return (info.orientation - degrees + 360) % 360;
    }
}
