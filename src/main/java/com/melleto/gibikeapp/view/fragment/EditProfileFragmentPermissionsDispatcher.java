/*
 * Guards EditProfileFragment's camera capture behind the CAMERA permission, following the same
 * flow as the bike profile dispatcher but with request code 4. With the permission held, the
 * capture starts directly with the caller's request code. Without it, a weakly held pending
 * request is stored and the permission is requested. Once the fragment forwards the permission
 * result, that request is granted when every result allows it, and it is discarded in either case.
 */
package com.melleto.gibikeapp.view.fragment;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class EditProfileFragmentPermissionsDispatcher {

    /**
     * Only results carrying this code are handled; other codes pass through untouched.
     */
    private static final int REQUEST_DISPATCHTAKEPICTUREINTENT = 4;

    private static final String[] PERMISSION_DISPATCHTAKEPICTUREINTENT = new String[]{"android.permission.CAMERA"};

    /**
     * Shared by every EditProfileFragment instance. Each new request without the permission
     * overwrites whatever was pending.
     */
    private static GrantableRequest PENDING_DISPATCHTAKEPICTUREINTENT;

    private EditProfileFragmentPermissionsDispatcher() {
    }

    static void dispatchTakePictureIntentWithCheck(EditProfileFragment target, int request) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DISPATCHTAKEPICTUREINTENT)) {
            target.dispatchTakePictureIntent(request);
        } else {
            PENDING_DISPATCHTAKEPICTUREINTENT = new DispatchTakePictureIntentPermissionRequest(target, request);
            target.requestPermissions(PERMISSION_DISPATCHTAKEPICTUREINTENT, REQUEST_DISPATCHTAKEPICTUREINTENT);
        }
    }

    static void onRequestPermissionsResult(EditProfileFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_DISPATCHTAKEPICTUREINTENT:
                // With a target SDK below 23 and the permission missing, the method returns early
                // and the pending request stays stored.
                if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DISPATCHTAKEPICTUREINTENT))) {
                    return;
                }
                // BEGIN Generated code for PermissionRequest
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_DISPATCHTAKEPICTUREINTENT != null) {
                        PENDING_DISPATCHTAKEPICTUREINTENT.grant();
                    }
                }
                // Reset after each handled result, whether the permission was granted or not.
                PENDING_DISPATCHTAKEPICTUREINTENT = null;
                // END Generated for PermissionRequest
                break;
            default:
                break;
        }
    }

    private static final class DispatchTakePictureIntentPermissionRequest implements GrantableRequest {
        /**
         * Held weakly so that a pending request does not keep the fragment alive; each callback
         * returns quietly once the reference is cleared.
         */
        private final WeakReference<EditProfileFragment> weakTarget;
        private final int request;

        private DispatchTakePictureIntentPermissionRequest(EditProfileFragment target, int request) {
            this.weakTarget = new WeakReference<EditProfileFragment>(target);
            this.request = request;
        }


        @Override
        public void proceed() {
            EditProfileFragment target = weakTarget.get();
            if (target == null) return;
            // Repeats the same permission request, so its answer is routed back through
            // onRequestPermissionsResult.
            target.requestPermissions(PERMISSION_DISPATCHTAKEPICTUREINTENT, REQUEST_DISPATCHTAKEPICTUREINTENT);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            EditProfileFragment target = weakTarget.get();
            if (target == null) return;
            target.dispatchTakePictureIntent(request);
        }
    }
}
