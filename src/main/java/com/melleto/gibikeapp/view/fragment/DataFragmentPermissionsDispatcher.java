/*
 * Gates DataFragment.requestLocations behind ACCESS_FINE_LOCATION: it calls it at once when the
 * permission is held, otherwise asks for it under request code 2 and calls it when the matching
 * result reports a grant.
 */
package com.melleto.gibikeapp.view.fragment;

import permissions.dispatcher.PermissionUtils;

final class DataFragmentPermissionsDispatcher {
  private static final int REQUEST_REQUESTLOCATIONS = 2;

  private static final String[] PERMISSION_REQUESTLOCATIONS = new String[] {"android.permission.ACCESS_FINE_LOCATION"};

  private DataFragmentPermissionsDispatcher() {
  }

  static void requestLocationsWithCheck(DataFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_REQUESTLOCATIONS)) {
      target.requestLocations();
    } else {
      target.requestPermissions(PERMISSION_REQUESTLOCATIONS, REQUEST_REQUESTLOCATIONS);
    }
  }

  static void onRequestPermissionsResult(DataFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_REQUESTLOCATIONS:
        // On a target SDK below 23 the grant array is not relied on, so the held permission is
        // checked directly; a denial leaves locations unrequested.
        if (!(PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_REQUESTLOCATIONS)) && PermissionUtils.verifyPermissions(grantResults)) {
          target.requestLocations();
        }
    }
  }
}
