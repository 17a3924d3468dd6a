/*
 * Callback pair marking when a progress display should start and end.
 */
package com.melleto.gibikeapp.presenter.callback;

public interface OnProgressListener {
    void onShowProgress();
    void onHideProgress();
}
