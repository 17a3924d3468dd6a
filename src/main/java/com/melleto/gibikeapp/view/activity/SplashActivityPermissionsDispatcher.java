/*
 * Guards SplashActivity.askExtraPermissions behind the external storage read and write
 * permissions. When both are held it runs the method at once; otherwise it requests them with
 * request code 0. The activity has to forward its permission result to onRequestPermissionsResult,
 * which runs the method only after the permissions are granted.
 */
package com.melleto.gibikeapp.view.activity;

import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class SplashActivityPermissionsDispatcher {
    private static final int REQUEST_ASKEXTRAPERMISSIONS = 0;

    private static final String[] PERMISSION_ASKEXTRAPERMISSIONS = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE};

    private SplashActivityPermissionsDispatcher() {
    }

    static void askExtraPermissionsWithCheck(SplashActivity target) {
        if (PermissionUtils.hasSelfPermissions(target, PERMISSION_ASKEXTRAPERMISSIONS)) {
            target.askExtraPermissions();
        } else {
            ActivityCompat.requestPermissions(target, PERMISSION_ASKEXTRAPERMISSIONS, REQUEST_ASKEXTRAPERMISSIONS);
        }
    }

    static void onRequestPermissionsResult(SplashActivity target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ASKEXTRAPERMISSIONS:
                // On a target SDK below 23 with the permissions still missing, the result is
                // dropped without calling the target.
                if (PermissionUtils.getTargetSdkVersion(target) < 23 && !PermissionUtils.hasSelfPermissions(target, PERMISSION_ASKEXTRAPERMISSIONS)) {
                    return;
                }

                // The target method runs only when the grant results verify as granted; on a
                // denial this simply returns.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.askExtraPermissions();
                }
                break;
            default:
                break;
        }
    }
}
