/*
 * Enables the map's my-location layer for DashboardFragment only once fine location is granted.
 * enableMyLocationWithCheck calls enableMyLocation at once when granted, otherwise it requests the
 * permission with request code 1. onRequestPermissionsResult calls it only when that code returns
 * with every result granted.
 */
package com.melleto.gibikeapp.view.fragment;

import permissions.dispatcher.PermissionUtils;

final class DashboardFragmentPermissionsDispatcher {
  private static final int REQUEST_ENABLEMYLOCATION = 1;

  private static final String[] PERMISSION_ENABLEMYLOCATION = new String[] {"android.permission.ACCESS_FINE_LOCATION"};


  private DashboardFragmentPermissionsDispatcher() {
  }

  static void enableMyLocationWithCheck(DashboardFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ENABLEMYLOCATION)) {
      target.enableMyLocation();
    } else {
      target.requestPermissions(PERMISSION_ENABLEMYLOCATION, REQUEST_ENABLEMYLOCATION);
    }
  }

  static void onRequestPermissionsResult(DashboardFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_ENABLEMYLOCATION:
        // When the app targets an SDK below 23, it returns without enabling if the permission is
        // still not held.
        if (PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_ENABLEMYLOCATION)) {
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.enableMyLocation();
        }
        break;
      default:
        break;
    }
  }
}
