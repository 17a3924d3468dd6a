/*
 * Routes the fragment's camera permission flow. initCameraWithCheck starts the camera if CAMERA is
 * already granted, or else requests it with code 9. onRequestPermissionsResult turns the answer
 * into a call to initCamera, onCameraPermissionDenied or onNeverAskAgain, and ignores any other
 * request code.
 */
package com.melleto.gibikeapp.view.fragment;

import android.Manifest;

import permissions.dispatcher.PermissionUtils;

final class ZXingQrScannerFragmentPermissionsDispatcher {
    private static final int REQUEST_INITCAMERA = 9;

    private static final String[] PERMISSION_INITCAMERA = new String[]{Manifest.permission.CAMERA};

    private ZXingQrScannerFragmentPermissionsDispatcher() {
    }

    static void initCameraWithCheck(ZXingQrScannerFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_INITCAMERA)) {
            target.initCamera();
        } else {
            target.requestPermissions(PERMISSION_INITCAMERA, REQUEST_INITCAMERA);
        }
    }

    static void onRequestPermissionsResult(ZXingQrScannerFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {

            case REQUEST_INITCAMERA:
                // For a target SDK below 23 the grant array is never read: a missing permission
                // counts as a plain denial.
                if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_INITCAMERA)) {
                    target.onCameraPermissionDenied();
                    return;
                }
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.initCamera();

                } else {

                    // After a refusal, having no rationale to show is taken to mean never ask
                    // again; otherwise the refusal is an ordinary denial.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(), PERMISSION_INITCAMERA)) {
                        target.onNeverAskAgain();
                    } else {
                        target.onCameraPermissionDenied();
                    }
                }
                break;
            default:
                break;
        }
    }
}
