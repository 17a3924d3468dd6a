/*
 * Builds a plain progress dialog from a fixed layout. The window is square-sized from one
 * dimension resource and centred, with a transparent background, and touching outside does not
 * close it. It holds no state and shows no message.
 */
package com.melleto.gibikeapp.view.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.melleto.gibikeapp.R;

public class ProgressDialog extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The progress_dialog style, together with the alpha-0 background set below, leaves only
        // the inflated layout visible.
        final Dialog dialog = new Dialog(getActivity(), R.style.progress_dialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.progress_fragment_dialog, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);

        //Changing size of Dialog
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Width and height both use progress_size, so the window is square.
        params.width =view.getContext().getResources().getDimensionPixelSize(R.dimen.progress_size);
        params.height =view.getContext().getResources().getDimensionPixelSize(R.dimen.progress_size);
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

        ColorDrawable d = new ColorDrawable(0xff000000);
        d.setAlpha(0);
        dialog.getWindow().setBackgroundDrawable(d);


        return dialog;

    }

}
