/*
 * Shows a progress dialog with a changeable message. Back cannot close it while the app's main
 * presenter reports a Bluetooth task in progress. The presenter is fetched from the application's
 * component when the dialog is built. The shown text is saved and restored through the state
 * bundle, and setMessage updates it on the view's thread. An optional listener is told each time
 * the dialog is built.
 */
package com.melleto.gibikeapp.view.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.GiBikeApplication;
import com.melleto.gibikeapp.presenter.MainPresenter;

public class MessageProgressDialog extends DialogFragment {
    private View view;
    private Dialog dialog;
    private TextView messageText;
    private final String KEY_MESSAGE = "KEY_MESSAGE";
    private OnMessageProgressDialogListener listener;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the text currently shown, including text set through setMessage, so it reappears
        // after recreation.
        outState.putString(KEY_MESSAGE, messageText.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final MainPresenter presenter = ((GiBikeApplication) getContext().getApplicationContext()).getMainComponent().mainPresenter();
        dialog = new Dialog(getActivity(), R.style.progress_dialog) {
            @Override
            public void onBackPressed() {
                // Back is ignored while the task runs, which keeps the dialog up. Once the
                // presenter reports no task, the normal back handling dismisses it.
                if (!presenter.isPerformingBluetoothTask()) {
                    super.onBackPressed();
                }
            }
        };
        view = LayoutInflater.from(getActivity()).inflate(R.layout.message_progress_fragment_dialog, null);

        messageText = (TextView) view.findViewById(R.id.progressMessageTV);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        //Changing size of Dialog
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Width and height come from dimension resources, so they follow screen density.
        params.width =view.getContext().getResources().getDimensionPixelSize(R.dimen.message_progress_size_width);
        params.height =view.getContext().getResources().getDimensionPixelSize(R.dimen.message_progress_size_height);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        if (savedInstanceState != null) {
            String message = savedInstanceState.getString(KEY_MESSAGE);
            // A missing or empty saved message leaves the layout's default text in place.
            if (message != null && !message.isEmpty())
                messageText.setText(message);
        }
        ColorDrawable d = new ColorDrawable(0xff000000);
        d.setAlpha(0);
        dialog.getWindow().setBackgroundDrawable(d);
        // The listener is called at the end of onCreateDialog, so one set after the dialog is
        // built misses that creation.
        if (listener != null)
            listener.onCreated();
        return dialog;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setMessage(final String message) {
        // Calls made before onCreateDialog are dropped because there is no view yet. Posting to
        // the view lets callers on other threads change the text, which is then set on the UI
        // thread.
        if (messageText != null) {
            messageText.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            messageText.setText(message);
                        }
                    });
        }
    }

    public interface OnMessageProgressDialogListener {
        void onCreated();
    }

    public void setOnCreatedlistener(OnMessageProgressDialogListener listener) {
        this.listener = listener;
    }

}
