// Stand-in for SimpleCropView (com.isseiaoki:simplecropview): CropCallback, handed the cropped
// bitmap by CropImageView.startCrop, or told the crop failed.
package com.isseiaoki.simplecropview.callback;

import android.graphics.Bitmap;

public interface CropCallback {

    void onSuccess(Bitmap cropped);

    void onError();
}
