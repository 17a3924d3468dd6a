/*
 * Makes SettingsFragment.lookupGiBikes run only with fine location granted. When the permission is
 * missing, the user id is saved in a pending request and the permission is requested under code 8.
 * The result callback then grants that pending request or shows the denial dialog, and clears it
 * either way. The pending request is a static field shared by all instances, so a second call
 * before a result replaces the first.
 */
package com.melleto.gibikeapp.view.fragment;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class SettingsFragmentPermissionsDispatcher {

  private static final int REQUEST_LOOKUPGIBIKES = 8;

  private static final String[] PERMISSION_LOOKUPGIBIKES = new String[]{
      "android.permission.ACCESS_FINE_LOCATION"};

  /**
   * Holds at most one deferred lookup, and only between a request and its result.
   */
  private static GrantableRequest PENDING_LOOKUPGIBIKES;

  private SettingsFragmentPermissionsDispatcher() {
  }

  static void lookupGiBikesWithCheck(SettingsFragment target, String userId) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_LOOKUPGIBIKES)) {
      target.lookupGiBikes(userId);
    } else {
      PENDING_LOOKUPGIBIKES = new LookupGiBikesPermissionRequest(target, userId);
      target.requestPermissions(PERMISSION_LOOKUPGIBIKES, REQUEST_LOOKUPGIBIKES);
    }
  }

  static void onRequestPermissionsResult(SettingsFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_LOOKUPGIBIKES:
        // Apps targeting below API 23 receive permissions at install time, so the actual
        // permission state decides here instead of grantResults.
        if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23
            && !PermissionUtils.hasSelfPermissions(target.getActivity(),
            PERMISSION_LOOKUPGIBIKES))) {
          target.locationPermissionsDisabled();
          return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
          // This can be null when no check call stored a request, in which case a granted result
          // does nothing.
          if (PENDING_LOOKUPGIBIKES != null) {
            PENDING_LOOKUPGIBIKES.grant();
          }
        } else {
          target.locationPermissionsDisabled();
        }
        // Cleared after both outcomes, so a later result cannot replay an old lookup.
        PENDING_LOOKUPGIBIKES = null;
        break;
      default:
        break;
    }
  }

  private static final class LookupGiBikesPermissionRequest implements GrantableRequest {

    /**
     * A weak reference keeps a pending request from holding a destroyed fragment. Each method
     * returns quietly if the fragment is gone.
     */
    private final WeakReference<SettingsFragment> weakTarget;

    private final String userId;

    private LookupGiBikesPermissionRequest(SettingsFragment target, String userId) {
      this.weakTarget = new WeakReference<SettingsFragment>(target);
      this.userId = userId;
    }

    @Override
    public void proceed() {
      SettingsFragment target = weakTarget.get();
      if (target == null) return;
      // proceed repeats the same permission request with the same code.
      target.requestPermissions(PERMISSION_LOOKUPGIBIKES, REQUEST_LOOKUPGIBIKES);
    }

    @Override
    public void cancel() {
      SettingsFragment target = weakTarget.get();
      if (target == null) return;
      target.locationPermissionsDisabled();
    }

    @Override
    public void grant() {
      SettingsFragment target = weakTarget.get();
      if (target == null) return;
      target.lookupGiBikes(userId);
    }
  }
}
