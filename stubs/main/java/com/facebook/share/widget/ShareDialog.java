// Stand-in for the Facebook Android SDK 4.x: share.widget.ShareDialog.
// Facebook's share dialog (its app and servers) is not rebuilt: showing content posts nothing and
// reports success to the registered callback, on the main thread after show returns, as the real
// dialog's result would arrive later.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {

    private FacebookCallback<Sharer.Result> callback;

    /**
     * Ignores the activity, and registerCallback ignores the CallbackManager; the SDK's dialog
     * launches from the activity and returns its result through the manager.
     */
    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(SharePhotoContent content) {
        final FacebookCallback<Sharer.Result> registered = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (registered != null) {
                    registered.onSuccess(new Sharer.Result());
                }
            }
        });
    }
}
