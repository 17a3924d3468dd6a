// Stand-in for SimpleCropView (com.isseiaoki:simplecropview): CropImageView.
// An ImageView (inflatable from a layout) showing the image read from a Uri through the
// ContentResolver, with the crop frame drawn over it. The frame is the largest one of the crop
// mode's ratio, centred in the image (FIT_IMAGE and FREE take the whole image, as there is no
// dragging of the frame here; CUSTOM takes the ratio given to setCustomRatio). rotateImage turns
// the image by a quarter turn. startCrop cuts the frame out (CIRCLE also clears the corners
// outside the circle; CIRCLE_SQUARE keeps the square), hands the bitmap to the crop callback, then
// saves it as PNG to the given Uri through the ContentResolver and hands that Uri to the save
// callback. Loading, cropping and saving run at once on the calling thread.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.isseiaoki.simplecropview.callback.CropCallback;
import com.isseiaoki.simplecropview.callback.LoadCallback;
import com.isseiaoki.simplecropview.callback.SaveCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageView extends ImageView {

    private static final String TAG = "CropImageView";

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap image;
    private CropMode cropMode = CropMode.SQUARE;
    private int customRatioX = 1;
    private int customRatioY = 1;
    private CropCallback cropCallback;
    private SaveCallback saveCallback;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setCropCallback(CropCallback cropCallback) {
        this.cropCallback = cropCallback;
    }

    public void setSaveCallback(SaveCallback saveCallback) {
        this.saveCallback = saveCallback;
    }

    public void startLoad(Uri sourceUri, LoadCallback callback) {
        Bitmap loaded = null;
        // The image is read and decoded on the calling thread before startLoad returns, whereas
        // SimpleCropView loads on a background thread and calls back later on the UI thread.
        try (InputStream in = getContext().getContentResolver().openInputStream(sourceUri)) {
            if (in != null) {
                loaded = BitmapFactory.decodeStream(in);
            }
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot load " + sourceUri, e);
        }
        if (loaded == null) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }
        showImage(loaded);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void setCropMode(CropMode mode) {
        cropMode = mode;
        invalidate();
    }

    /**
     * Sets the frame's width:height ratio and switches to the CUSTOM mode.
     */
    public void setCustomRatio(int ratioX, int ratioY) {
        customRatioX = ratioX;
        customRatioY = ratioY;
        setCropMode(CropMode.CUSTOM);
    }

    public void rotateImage(RotateDegrees degrees) {
        if (image == null) {
            return;
        }
        Matrix rotation = new Matrix();
        rotation.postRotate(degrees == RotateDegrees.ROTATE_90D ? 90 : -90);
        showImage(Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), rotation, true));
    }

    public void startCrop(Uri saveUri, CropCallback cropCallback, SaveCallback saveCallback) {
        CropCallback onCrop = cropCallback != null ? cropCallback : this.cropCallback;
        SaveCallback onSave = saveCallback != null ? saveCallback : this.saveCallback;
        if (image == null) {
            if (onCrop != null) {
                onCrop.onError();
            }
            return;
        }
        // Cropping and saving also finish before startCrop returns, with both callbacks run on the
        // calling thread, whereas SimpleCropView does this work in the background.
        Bitmap cropped = crop();
        if (onCrop != null) {
            onCrop.onSuccess(cropped);
        }
        boolean saved = false;
        try (OutputStream out = getContext().getContentResolver().openOutputStream(saveUri)) {
            saved = out != null && cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "cannot save to " + saveUri, e);
        }
        if (onSave != null) {
            if (saved) {
                onSave.onSuccess(saveUri);
            } else {
                onSave.onError();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (image == null) {
            return;
        }
        // Only the frame's outline is drawn, with no dimmed overlay, guide lines or drag handles
        // as SimpleCropView draws them.
        RectF frame = new RectF(frameIn(image.getWidth(), image.getHeight()));
        getImageMatrix().mapRect(frame);
        frame.offset(getPaddingLeft(), getPaddingTop());
        if (cropMode == CropMode.CIRCLE || cropMode == CropMode.CIRCLE_SQUARE) {
            canvas.drawOval(frame, framePaint);
        } else {
            canvas.drawRect(frame, framePaint);
        }
    }

    private void showImage(Bitmap bitmap) {
        image = bitmap;
        setImageBitmap(bitmap);
    }

    private Bitmap crop() {
        Rect frame = frameIn(image.getWidth(), image.getHeight());
        Bitmap square = Bitmap.createBitmap(image, frame.left, frame.top, frame.width(), frame.height());
        if (cropMode != CropMode.CIRCLE) {
            return square;
        }
        Bitmap circle = Bitmap.createBitmap(square.getWidth(), square.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(circle).drawOval(new RectF(0, 0, square.getWidth(), square.getHeight()), paint);
        return circle;
    }

    /**
     * The largest frame of the mode's ratio, centred in an image of the given size.
     */
    private Rect frameIn(int width, int height) {
        long ratioX;
        long ratioY;
        switch (cropMode) {
            case SQUARE:
            case CIRCLE:
            case CIRCLE_SQUARE:
                ratioX = 1;
                ratioY = 1;
                break;
            case RATIO_3_4:
                ratioX = 3;
                ratioY = 4;
                break;
            case RATIO_4_3:
                ratioX = 4;
                ratioY = 3;
                break;
            case RATIO_9_16:
                ratioX = 9;
                ratioY = 16;
                break;
            case RATIO_16_9:
                ratioX = 16;
                ratioY = 9;
                break;
            case CUSTOM:
                ratioX = customRatioX;
                ratioY = customRatioY;
                break;
            default:
                // FIT_IMAGE and FREE: the whole image.
                return new Rect(0, 0, width, height);
        }
        int frameWidth;
        int frameHeight;
        if (width * ratioY >= height * ratioX) {
            frameHeight = height;
            frameWidth = (int) Math.max(1, height * ratioX / ratioY);
        } else {
            frameWidth = width;
            frameHeight = (int) Math.max(1, width * ratioY / ratioX);
        }
        int left = (width - frameWidth) / 2;
        int top = (height - frameHeight) / 2;
        return new Rect(left, top, left + frameWidth, top + frameHeight);
    }

    public enum CropMode {
        FIT_IMAGE, SQUARE, RATIO_3_4, RATIO_4_3, RATIO_9_16, RATIO_16_9, FREE, CIRCLE, CIRCLE_SQUARE, CUSTOM
    }

    /**
     * Only quarter turns either way are offered, whereas SimpleCropView's RotateDegrees also has
     * 180 and 270 degree turns.
     */
    public enum RotateDegrees {
        ROTATE_90D, ROTATE_M90D
    }
}
