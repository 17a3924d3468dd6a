/*
 * Runs the LoginFragment's Google login only while the GET_ACCOUNTS permission is held. The check
 * method either logs in at once or asks for the permission with request code 5. The fragment must
 * pass its permission result to onRequestPermissionsResult, which then runs the login only if the
 * permission was granted.
 */
package com.melleto.gibikeapp.view.fragment;

import permissions.dispatcher.PermissionUtils;

final class LoginFragmentPermissionsDispatcher {
  private static final int REQUEST_EXECUTEGOOGLELOGIN = 5;

  private static final String[] PERMISSION_EXECUTEGOOGLELOGIN = new String[] {"android.permission.GET_ACCOUNTS"
  };

  private LoginFragmentPermissionsDispatcher() {
  }

  static void executeGoogleLoginWithCheck(LoginFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_EXECUTEGOOGLELOGIN)) {
      target.executeGoogleLogin();
    } else {
      target.requestPermissions(PERMISSION_EXECUTEGOOGLELOGIN, REQUEST_EXECUTEGOOGLELOGIN);
    }
  }

  static void onRequestPermissionsResult(LoginFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_EXECUTEGOOGLELOGIN:
      // When the app targets an SDK below 23, the permission is also checked as actually held. Any
      // result that is not granted skips the login without any message.
      if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_EXECUTEGOOGLELOGIN))|| !PermissionUtils.verifyPermissions(grantResults)) {
        break;
      }
      target.executeGoogleLogin();
      break;
      default:
      break;
    }
  }
}
