/*
 * Runs EditGiBikeProfileFragment's camera capture only once the CAMERA permission is held.
 * dispatchTakePictureIntentWithCheck calls the fragment directly when the permission is present.
 * Otherwise it parks a pending request in a static field and asks for the permission with request
 * code 3. The fragment must forward onRequestPermissionsResult here; that method starts the
 * capture when the grant succeeds and then drops the pending request.
 */
package com.melleto.gibikeapp.view.fragment;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class EditGiBikeProfileFragmentPermissionsDispatcher {

    /**
     * onRequestPermissionsResult acts only on this code; every other code falls to the default
     * branch and is ignored.
     */
    private static final int REQUEST_DISPATCHTAKEPICTUREINTENT = 3;

    private static final String[] PERMISSION_DISPATCHTAKEPICTUREINTENT = new String[]{"android.permission.CAMERA"};

    /**
     * Static, so only one request can be pending at a time across all fragment instances. A second
     * call before the result arrives replaces the first.
     */
    private static GrantableRequest PENDING_DISPATCHTAKEPICTUREINTENT;

    private EditGiBikeProfileFragmentPermissionsDispatcher() {
    }

    static void dispatchTakePictureIntentWithCheck(EditGiBikeProfileFragment target, int request) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DISPATCHTAKEPICTUREINTENT)) {
            target.dispatchTakePictureIntent(request);
        } else {
            PENDING_DISPATCHTAKEPICTUREINTENT = new DispatchTakePictureIntentPermissionRequest(target, request);
            target.requestPermissions(PERMISSION_DISPATCHTAKEPICTUREINTENT, REQUEST_DISPATCHTAKEPICTUREINTENT);
        }
    }

    static void onRequestPermissionsResult(EditGiBikeProfileFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_DISPATCHTAKEPICTUREINTENT:
                // Below API level 23, permissions come from the install rather than a runtime
                // grant. If the permission is absent there, the method returns without clearing
                // the pending request.
                if ((PermissionUtils.getTargetSdkVersion(target.getActivity()) < 23 && !PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DISPATCHTAKEPICTUREINTENT))) {
                    return;
                }
                // BEGIN Generated code for PermissionRequest
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    if (PENDING_DISPATCHTAKEPICTUREINTENT != null) {
                        PENDING_DISPATCHTAKEPICTUREINTENT.grant();
                    }
                }
                // Cleared after both a grant and a denial, so a stale request cannot start the
                // camera on a later result.
                PENDING_DISPATCHTAKEPICTUREINTENT = null;
                // END Generated for PermissionRequest
                break;
            default:
                break;
        }
    }

    private static final class DispatchTakePictureIntentPermissionRequest implements GrantableRequest {
        /**
         * The weak reference keeps the static pending request from holding a destroyed fragment;
         * grant and proceed do nothing once the fragment is gone.
         */
        private final WeakReference<EditGiBikeProfileFragment> weakTarget;
        private final int request;

        private DispatchTakePictureIntentPermissionRequest(EditGiBikeProfileFragment target, int request) {
            this.weakTarget = new WeakReference<EditGiBikeProfileFragment>(target);
            this.request = request;
        }


        @Override
        public void proceed() {
            EditGiBikeProfileFragment target = weakTarget.get();
            if (target == null) return;
            // Asks again with the same code, so this result also comes back through
            // onRequestPermissionsResult.
            target.requestPermissions(PERMISSION_DISPATCHTAKEPICTUREINTENT, REQUEST_DISPATCHTAKEPICTUREINTENT);
        }

        @Override
        public void cancel() {
        }

        @Override
        public void grant() {
            EditGiBikeProfileFragment target = weakTarget.get();
            if (target == null) return;
            target.dispatchTakePictureIntent(request);
        }
    }
}
