/*
 * Shows a progress dialog whose text is updated by events posted on an Otto bus. Touching outside
 * does not close it. newInstance registers the fragment with the bus and stores the first message.
 * Each DialogMessageEvent then replaces both the stored and the displayed text, and onDestroy
 * unregisters. The message is saved in the state bundle so a recreated dialog shows the latest
 * text. Pressing back asks the host activity's presenter to disconnect BLE, then dismisses.
 */
package com.melleto.gibikeapp.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.events.DialogMessageEvent;
import com.melleto.gibikeapp.view.viewInterfaces.MainView;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class BLEConnectDialog extends DialogFragment {
    private ProgressBar progressBar;
    private TextView messageText;
    private String message;
    private Bus bus;

    /**
     * Registration happens before the dialog is shown, so events can arrive before messageText is
     * set. The bus is kept so onDestroy can unregister this instance.
     */
    public static BLEConnectDialog newInstance(Bus bus, String message) {
        BLEConnectDialog dialog = new BLEConnectDialog();
        bus.register(dialog);
        dialog.bus = bus;
        dialog.message = message;
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // On recreation the saved text replaces whatever newInstance stored.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_MESSAGE)) {
            message = savedInstanceState.getString(KEY_MESSAGE);
        }

        final Dialog dialog = new Dialog(getActivity(), R.style.progress_dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.ble_fragment_dialog, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        messageText = (TextView) view.findViewById(R.id.progress_message);
        messageText.setText(message);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        // The back key is consumed by returning true after the disconnect call, so the default
        // cancel handling never runs. The host activity must implement MainView or the cast
        // throws.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ((MainView) getActivity()).getPresenter().disconnectBle();
                    dialog.dismiss();
                    return true;
                }
                return false; // pass on to be processed as normal
            }
        });
        //Changing size of Dialog
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // These are raw pixel values, not scaled by screen density.
        params.width = 450;
        params.height = 300;
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // Alpha 0 makes the window background fully transparent, so only the inflated layout is
        // visible.
        ColorDrawable d = new ColorDrawable(0xff000000);
        d.setAlpha(0);
        dialog.getWindow().setBackgroundDrawable(d);
        return dialog;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_MESSAGE, message);
        super.onSaveInstanceState(outState);
    }

    private static final String KEY_MESSAGE = "message";

    @Override
    public void onDestroy() {
        // The null check and the reset make a second onDestroy, or one on an instance that never
        // got a bus, do nothing.
        if (bus != null) {
            bus.unregister(this);
            bus = null;
        }
        super.onDestroy();
    }

    @Subscribe
    public void onDialogMessageEvent(DialogMessageEvent event) {
        // The text is stored as well as shown so that onSaveInstanceState keeps the newest
        // message.
        this.message = event.message;
        messageText.setText(event.message);
    }
}
