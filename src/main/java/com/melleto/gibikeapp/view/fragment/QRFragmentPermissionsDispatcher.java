/*
 * Wraps QRFragment.initCamera with the runtime CAMERA permission check: it calls initCamera
 * directly when permission is held, or requests it. When the result comes back, initCamera runs
 * only if every requested permission was granted.
 */
package com.melleto.gibikeapp.view.fragment;

import android.os.Build;

import permissions.dispatcher.PermissionUtils;

final class QRFragmentPermissionsDispatcher {
  private static final String[] PERMISSION_INITCAMERA = new String[]{"android.permission.CAMERA"};

  /**
   * Matches the request made in initCameraWithCheck with its result; other request codes are
   * ignored.
   */
  private static final int REQUEST_INITCAMERA = 6;

  private QRFragmentPermissionsDispatcher() {
  }

  static void initCameraWithCheck(QRFragment target) {
    boolean hasSelfPermissions = PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_INITCAMERA);
    if (hasSelfPermissions) {
      target.initCamera();
    } else {
      target.requestPermissions(PERMISSION_INITCAMERA, REQUEST_INITCAMERA);
    }
  }

  static void onRequestPermissionsResult(QRFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_INITCAMERA:
      {
          // For apps targeting below Marshmallow, a missing permission ends handling here without
          // looking at the grant results.
          if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < Build.VERSION_CODES.M && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_INITCAMERA)) {
              break;
          }
          // Starts the camera only if all grant results are granted; a denial leaves the fragment
          // without a camera.
          if (PermissionUtils.verifyPermissions(grantResults)) {
              target.initCamera();
          }
      }
          break;
      default:
}
  }
}
