/*
 * Scans QR codes from the camera preview and hands each new code to the SerialPresenter of the
 * hosting SerialView activity. onResume checks the camera permission and then opens the camera,
 * builds the scanner and preview. onPause releases the camera and stops the auto-focus loop.
 * Preview frames feed the scanner, and handleDecode drops repeats and blocks further codes until
 * enableScan is called. Auto-focus repeats about once a second through the Handler while
 * previewing is true.
 */
package com.melleto.gibikeapp.view.fragment;

import android.Manifest;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.presenter.SerialPresenter;
import com.melleto.gibikeapp.view.viewInterfaces.SerialView;
import com.melleto.gibikeapp.view.widget.CameraPreview2;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

import static com.melleto.gibikeapp.application.util.Logger.LOGE;
import static com.melleto.gibikeapp.application.util.Logger.makeLogTag;

@RuntimePermissions
public class QRFragment extends Fragment {

    static {
        // Loads the native iconv library once, when the class is first initialized, before any
        // ImageScanner is created.
        System.loadLibrary("iconv");
    }
    private static final String TAG = makeLogTag(QRFragment.class);

    private static final int PERMISSION_REQUEST_CAMERA = 92;

    private Camera mCamera;
    private CameraPreview2 mPreview;
    /**
     * Taken from the activity in onActivityCreated, so the hosting activity must implement
     * SerialView.
     */
    private SerialPresenter presenter;
    private String lastScannedData;
    private long lastScannedDataTimestamp;
    private Handler autoFocusHandler;
    /**
     * Despite its name, true means a code was just sent and further decodes are ignored;
     * enableScan() sets it back to false.
     */
    private boolean enableScan = false;
    ImageScanner scanner;
    /**
     * Gates the auto-focus loop; it is false whenever there is no open camera.
     */
    private boolean previewing = true;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        autoFocusHandler = new Handler();
        View root = inflater.inflate(R.layout.fragment_serial_qr, container, false);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = ((SerialView) getActivity()).getPresenter();
    }

    /**
     * Returns null instead of throwing when the camera cannot be opened, and initCamera reads that
     * null as not previewing.
     */
    Camera getCameraInstance() {
        Camera c = null;
        try {
            c = Camera.open(); // attempt to get a Camera instance
        } catch (Exception e) {
            LOGE(TAG, e.getMessage(), e);
            // Camera is not available (in use or does not exist)
        }
        return c; // returns null if camera is unavailable
    }

    @Override
    public void onResume() {
        super.onResume();
       // Runs the camera setup only once permission is held, otherwise asks for it. Setup runs
       // again on each resume because onPause releases the camera.
       QRFragmentPermissionsDispatcher.initCameraWithCheck(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseCamera();              // release the camera immediately on pause event
    }

    public void handleDecode(String qrCode){
        if(!TextUtils.isEmpty(qrCode)){
            // A repeat is the same text, ignoring case, within 1000 ms. For example, a code sent
            // at t=0 is dropped at t=500 and passes at t=1200, but only if enableScan() has
            // cleared the flag by then.
            if(!qrCode.equalsIgnoreCase(lastScannedData) || (System.currentTimeMillis() - lastScannedDataTimestamp) >= 1000){
                // Sets the flag before calling the presenter, so every later decode is ignored
                // until the presenter side calls enableScan().
                if(!enableScan ){
                    lastScannedData = qrCode;
                    lastScannedDataTimestamp = System.currentTimeMillis();
                    enableScan = true;
                    presenter.registerSerial(qrCode);
                }
            }
        }
    }

    /**
     * Posts the reset to the Handler made in onCreateView, so the flag is cleared on that
     * Handler's thread. Nothing happens if the view was never created.
     */
    public void enableScan(){
        if(autoFocusHandler != null)
            autoFocusHandler.post(new Runnable() {
                @Override
                public void run() {
                    enableScan = false;
                }
            });
    }
	
	 /**
	  * Each frame is wrapped as an image of the current preview size and scanned. Every symbol
	  * found goes to handleDecode, which filters repeats.
	  */
	 private final Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = parameters.getPreviewSize();
            
            // "Y800" reads the leading bytes of the frame as one 8-bit grayscale plane.
            Image barcode = new Image(size.width, size.height, "Y800");
            
            barcode.setData(data);

            // A result of zero means no symbol was found, so the results are only read when it is
            // non-zero.
            int result = scanner.scanImage(barcode);
            
            if (result != 0) {
                SymbolSet syms = scanner.getResults();
                for (Symbol sym : syms) {
                    handleDecode(sym.getData());
                }
            }
        }
    };
    /**
     * Each finished focus pass schedules the next one 1000 ms later through doAutoFocus, forming a
     * loop. The callback is also passed to the preview.
     */
    private final Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };
    
    /**
     * Stops the loop once previewing is false. releaseCamera also removes any pending run.
     */
    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (previewing){
                mCamera.autoFocus(autoFocusCB);
            }
        }
    };


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on so the dispatcher can start the camera if the request was granted.
        QRFragmentPermissionsDispatcher.onRequestPermissionsResult(this,requestCode,grantResults);
    }

    @NeedsPermission(Manifest.permission.CAMERA)
    void initCamera(){
        // Create an instance of Camera
        mCamera= getCameraInstance();
        // Leaves previewing false when no camera could be opened, so the auto-focus loop never
        // calls into a null camera.
        previewing = mCamera != null;
        /* Instance barcode scanner */
        scanner = new ImageScanner();
        // Sets scan density 3 in both directions for all symbol types, then turns on QR code
        // decoding.
        scanner.setConfig(0, Config.X_DENSITY, 3);
        scanner.setConfig(0, Config.Y_DENSITY, 3);
        scanner.setConfig(Symbol.QRCODE, Config.ENABLE, 1);
        // Create our Preview view and add it to the camera preview layout.
        if (mPreview != null && mPreview.getParent() != null) ((ViewGroup) mPreview.getParent()).removeView(mPreview);
        // Any earlier preview is removed from its parent first, so repeated resumes do not stack
        // previews in the camera_preview layout.
        mPreview = new CameraPreview2(getActivity(), mCamera, previewCb, autoFocusCB);
        RelativeLayout preview = (RelativeLayout) getView().findViewById(R.id.camera_preview);
        preview.addView(mPreview);
    }

    /**
     * Does nothing when no camera is open. Otherwise it stops the auto-focus loop and the frame
     * callback before releasing, and nulls the field so a later initCamera opens a fresh camera.
     */
    private void releaseCamera(){
        if (mCamera != null){
            previewing = false;
            autoFocusHandler.removeCallbacks(doAutoFocus);
            mCamera.setPreviewCallback(null);
            mCamera.release();        // release the camera for other applications
            mCamera = null;
        }
    }
}
