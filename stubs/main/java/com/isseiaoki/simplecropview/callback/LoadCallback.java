// Stand-in for SimpleCropView (com.isseiaoki:simplecropview): LoadCallback, told whether
// CropImageView.startLoad could read the image.
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {

    void onSuccess();

    void onError();
}
