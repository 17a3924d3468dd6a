/*
 * Runs a camera QR scanner and passes each new decoded code to the SerialPresenter that the host
 * activity supplies. The scanner view is created in onCreateView and set to QR codes only in
 * onViewCreated, which also starts the camera through ZXingQrScannerFragmentPermissionsDispatcher.
 * That dispatcher calls back initCamera, onCameraPermissionDenied or onNeverAskAgain. onPause
 * releases the camera, and onResume restarts it only if it had been started. handleResult drops a
 * repeat of the same text that comes within one second, then calls registerSerial.
 */
package com.melleto.gibikeapp.view.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.presenter.SerialPresenter;
import com.melleto.gibikeapp.view.activity.ActivationActivity;
import com.melleto.gibikeapp.view.viewInterfaces.SerialView;

import java.util.ArrayList;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class ZXingQrScannerFragment extends Fragment
        implements ZXingScannerView.ResultHandler {

    private ZXingScannerView scannerView;
    private SerialPresenter presenter;
    /**
     * Text and time of the last code sent to the presenter, used by handleResult to skip repeats;
     * lastScannedData starts null, so the first scan always passes.
     */
    private String lastScannedData;
    private long lastScannedDataTimestamp;
    /**
     * cameraStarted turns true in initCamera, and onPause copies it into restartCameraOnResume, so
     * onResume restarts only a camera that was already started and so already permitted.
     */
    private boolean cameraStarted;
    private boolean restartCameraOnResume;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        createView();
        return getScannerView();
    }

    public ZXingScannerView getScannerView() {
        return scannerView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initialSetup();
    }

    private void initialSetup() {
        getScannerView().setResultHandler(this);
        ArrayList<BarcodeFormat> formatList = new ArrayList<>();
        formatList.add(BarcodeFormat.QR_CODE);
        getScannerView().setFormats(formatList);
        // If CAMERA is already granted the camera starts at once; otherwise the permission is
        // requested, and the answer comes back through onRequestPermissionsResult.
        ZXingQrScannerFragmentPermissionsDispatcher.initCameraWithCheck(this);
    }

    private void createView() {
        scannerView = new ZXingScannerView(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        getScannerView().stopCamera();
        getScannerView().stopCameraPreview();
        restartCameraOnResume = cameraStarted;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the camera released in onPause.
        if (restartCameraOnResume) {
            restartCameraOnResume = false;
            initCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding the dispatcher never sees the answer, and the camera is never
        // started after a grant.
        ZXingQrScannerFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement SerialView or this cast throws ClassCastException;
        // presenter stays null until this runs.
        presenter = ((SerialView) getActivity()).getPresenter();
    }

    @OnPermissionDenied(Manifest.permission.CAMERA)
    public void onCameraPermissionDenied() {
        // A denial that still allows asking leads straight into a new check, which asks for the
        // permission again.
        ZXingQrScannerFragmentPermissionsDispatcher.initCameraWithCheck(this);
    }

    @OnNeverAskAgain(Manifest.permission.CAMERA)
    public void onNeverAskAgain() {
        // The host must be an ActivationActivity for the cast below; after the dialog is shown,
        // showTypeSerialManuallyFragment is called.
        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.camera_permissions_denied_forever_message))
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                }).show();

        ((ActivationActivity) getActivity()).showTypeSerialManuallyFragment();

    }

    @NeedsPermission(Manifest.permission.CAMERA)
    public void initCamera() {
        getScannerView().startCamera();
        cameraStarted = true;
    }

    public void resumeScan() {
        // Resumes the preview with this fragment as the result handler, so later decodes reach
        // handleResult again.
        getScannerView().resumeCameraPreview(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getScannerView().removeAllViews();
        // After this getScannerView returns null, so no later call may use the scanner view.
        scannerView = null;
    }

    @Override
    public void handleResult(Result result) {
        String data = result.getText();
        if (!TextUtils.isEmpty(data)) {
            // Repeats are compared ignoring case. If "ab12" was sent at 5000 ms, then "AB12" at
            // 5600 ms is dropped (600 < 1000), but the same text at 6000 ms, or any different
            // text, is sent. Null or empty text never reaches the presenter.
            if (!data.equalsIgnoreCase(lastScannedData) || System.currentTimeMillis() - lastScannedDataTimestamp >= 1000) {
                lastScannedData = data;
                lastScannedDataTimestamp = System.currentTimeMillis();
                presenter.registerSerial(data);
            }
        }
    }
}
