// Stand-in for SimpleCropView (com.isseiaoki:simplecropview): SaveCallback, handed the Uri the
// cropped image was saved to by CropImageView.startCrop, or told the save failed.
package com.isseiaoki.simplecropview.callback;

import android.net.Uri;

public interface SaveCallback {

    void onSuccess(Uri outputUri);

    void onError();
}
