/*
 * Enables the "my location" feature of SearchRouteFragment only when fine location is granted, and
 * otherwise asks for it under request code 7. The result callback then enables the feature on
 * success, or calls one of two denial handlers depending on whether the system will still show a
 * rationale.
 */
package com.melleto.gibikeapp.view.fragment;

import permissions.dispatcher.PermissionUtils;

final class SearchRouteFragmentPermissionsDispatcher {

  private static final int REQUEST_SETMYLOCATIONENABLED = 7;

  private static final String[] PERMISSION_SETMYLOCATIONENABLED = new String[]{
      "android.permission.ACCESS_FINE_LOCATION"};

  private SearchRouteFragmentPermissionsDispatcher() {
  }

  static void setMyLocationEnabledWithCheck(SearchRouteFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SETMYLOCATIONENABLED)) {
      target.setMyLocationEnabled();
    } else {
      target.requestPermissions(PERMISSION_SETMYLOCATIONENABLED, REQUEST_SETMYLOCATIONENABLED);
    }
  }

  static void onRequestPermissionsResult(SearchRouteFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SETMYLOCATIONENABLED:
        // Apps targeting below API 23 get permissions at install time, so the result array is not
        // trusted there and the real permission state is checked again.
        if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23
            && !PermissionUtils.hasSelfPermissions(target.getActivity(),
            PERMISSION_SETMYLOCATIONENABLED))) {
          target.denyPermissions();
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.setMyLocationEnabled();
        } else {
          // After a denial, a false rationale flag means the user chose not to be asked again, so
          // the separate never-ask handler runs.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target.getActivity(),
              PERMISSION_SETMYLOCATIONENABLED)) {
            target.denyPermissionsNeverAskAgain();
          } else {
            target.denyPermissions();
          }
        }
        break;
      default:
        break;
    }
  }
}
