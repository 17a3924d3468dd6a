/*
 * Lets the user crop an image, whose URI comes as a string extra, using SimpleCropView's
 * CropImageView. An optional extra can fix the crop mode. onCreate binds the views and callbacks,
 * starts loading the image, applies any fixed mode and sets up the toolbar. Done calls cropImage,
 * which crops and saves into a new cache file. mSaveCallback then puts the output URI in the
 * launch intent's data and returns it with RESULT_OK, while Back returns RESULT_CANCELED.
 */
package com.melleto.gibikeapp.view.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.isseiaoki.simplecropview.CropImageView;
import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.view.widget.GiBikeTwoOptionToolbar;

import java.io.File;
import java.util.UUID;

public class CropImageActivity extends Activity {

    /**
     * Holds the source image URI as a String; it is parsed with Uri.parse.
     */
    public static final String EXTRA_ORIGINAL_IMAGE_URI = "EXTRA_ORIGINAL_IMAGE_URI";
    /**
     * Holds a CropImageView.CropMode as a Serializable. When it is present the mode is fixed and
     * the mode-selection panels are hidden.
     */
    public static final String EXTRA_CROP_TYPE = "EXTRA_CROP_TYPE";

    private CropImageView mCropView;
    private LinearLayout mRootLayout;
    private GiBikeTwoOptionToolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        // Has to run before the code below, which uses mCropView. The callback fields it binds are
        // set by field initializers before onCreate, so they are already non-null.
        bindViews();

        Bundle bundle = getIntent().getExtras();
        // Check for the necessary data
        if (bundle == null || !bundle.containsKey(EXTRA_ORIGINAL_IMAGE_URI)) {
            finish();
            throw new NullPointerException("No image was setBoardListener for this activity to edit");
        }

        // Set the original image URI
        if (bundle.containsKey(EXTRA_ORIGINAL_IMAGE_URI)) {
            Uri imageURI = Uri.parse(bundle.getString(EXTRA_ORIGINAL_IMAGE_URI));
            mCropView.startLoad(imageURI, mLoadCallback);
        }

        // Set the Crop Type
        if (bundle.containsKey(EXTRA_CROP_TYPE)) {
            // Read with getSerializableExtra, so the caller must put the CropMode enum in as a
            // Serializable.
            CropImageView.CropMode cropMode = (CropImageView.CropMode) getIntent().getSerializableExtra(EXTRA_CROP_TYPE);
            mCropView.setCropMode(cropMode);
            // A fixed CUSTOM mode uses a 16:6 ratio; the Custom button below sets 16:5 instead.
            if (cropMode == CropImageView.CropMode.CUSTOM) {
                mCropView.setCustomRatio(16, 6);
            }
            // Hide the crop ratio panels
            findViewById(R.id.crop_mode_divider).setVisibility(View.GONE);
            findViewById(R.id.tab_bar).setVisibility(View.GONE);
        }

        setupToolbar();
    }

    private void setupToolbar() {
        toolbar = (GiBikeTwoOptionToolbar) findViewById(R.id.toolbar);
        toolbar.setText(getText(R.string.back), getText(R.string.crop_image_activity_title), getText(R.string.done));
        toolbar.setOnClickLeftAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        toolbar.setOnClickRightAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropImage();
            }
        });
    }

    private void bindViews() {
        mCropView = (CropImageView) findViewById(R.id.cropImageView);
        mCropView.setCropCallback(mCropCallback);
        mCropView.setSaveCallback(mSaveCallback);
        findViewById(R.id.buttonFitImage).setOnClickListener(btnListener);
        findViewById(R.id.button1_1).setOnClickListener(btnListener);
        findViewById(R.id.button3_4).setOnClickListener(btnListener);
        findViewById(R.id.button4_3).setOnClickListener(btnListener);
        findViewById(R.id.button9_16).setOnClickListener(btnListener);
        findViewById(R.id.button16_9).setOnClickListener(btnListener);
        findViewById(R.id.buttonFree).setOnClickListener(btnListener);
        findViewById(R.id.buttonRotateLeft).setOnClickListener(btnListener);
        findViewById(R.id.buttonRotateRight).setOnClickListener(btnListener);
        findViewById(R.id.buttonCustom).setOnClickListener(btnListener);
        findViewById(R.id.buttonCircle).setOnClickListener(btnListener);
        findViewById(R.id.buttonShowCircleButCropAsSquare).setOnClickListener(btnListener);

        mRootLayout = (LinearLayout) findViewById(R.id.layout_root);
    }

    /**
     * One listener serves every panel button and dispatches on the view id; an id that is not
     * listed does nothing. The rotate buttons turn the image -90 or +90 degrees and leave the crop
     * mode unchanged.
     */
    private final View.OnClickListener btnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.buttonFitImage:
                    mCropView.setCropMode(CropImageView.CropMode.FIT_IMAGE);
                    break;
                case R.id.button1_1:
                    mCropView.setCropMode(CropImageView.CropMode.SQUARE);
                    break;
                case R.id.button3_4:
                    mCropView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                    break;
                case R.id.button4_3:
                    mCropView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                    break;
                case R.id.button9_16:
                    mCropView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                    break;
                case R.id.button16_9:
                    mCropView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                    break;
                case R.id.buttonCustom:
                    // Only the custom ratio is set here; setCropMode is not called in this case.
                    mCropView.setCustomRatio(16, 5);
                    break;
                case R.id.buttonFree:
                    mCropView.setCropMode(CropImageView.CropMode.FREE);
                    break;
                case R.id.buttonCircle:
                    mCropView.setCropMode(CropImageView.CropMode.CIRCLE);
                    break;
                case R.id.buttonShowCircleButCropAsSquare:
                    mCropView.setCropMode(CropImageView.CropMode.CIRCLE_SQUARE);
                    break;
                case R.id.buttonRotateLeft:
                    mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_M90D);
                    break;
                case R.id.buttonRotateRight:
                    mCropView.rotateImage(CropImageView.RotateDegrees.ROTATE_90D);
                    break;
            }
        }
    };

    /**
     * Load results are ignored; the image simply appears when loading succeeds.
     */
    private final LoadCallback mLoadCallback = new LoadCallback() {
        @Override
        public void onSuccess() {
        }

        @Override
        public void onError() {
        }
    };

    private final CropCallback mCropCallback = new CropCallback() {
        @Override
        public void onSuccess(Bitmap cropped) {
        }

        @Override
        public void onError() {
        }
    };

    /**
     * Saving is the last step of startCrop. The output URI becomes the launch intent's data, and
     * that intent is returned as the RESULT_OK result.
     */
    private final SaveCallback mSaveCallback = new SaveCallback() {
        @Override
        public void onSuccess(Uri outputUri) {
            getIntent().setData(outputUri);
            setResult(RESULT_OK, getIntent());
            finish();
        }

        @Override
        public void onError() {
        }
    };

    /**
     * A new random UUID file name in the app cache directory for each call, so repeated crops
     * never write to the same file.
     */
    public Uri createSaveUri() {
        return Uri.fromFile(new File(getCacheDir(), UUID.randomUUID().toString()));
    }

    private void cropImage() {
        // Crops and saves asynchronously; the outcome arrives only through mCropCallback and
        // mSaveCallback.
        mCropView.startCrop(createSaveUri(), mCropCallback, mSaveCallback);
    }
}
