/*
 * Dialog fragment that turns a list of scanned bike names into a pick list. newInstance stores the
 * names in the arguments, and onCreateDialog reads them back to build an AlertDialog. Both its
 * item clicks and its cancel button reach the presenter through the host activity, so the dialog
 * itself keeps no state.
 */
package com.melleto.gibikeapp.view.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.view.viewInterfaces.MainView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the bikes found by a scan. Picking one asks the presenter to connect to the bike at that
 * index of the scan's list; cancel disconnects instead. The host activity must implement MainView.
 */
public class BikeDialog extends DialogFragment {

    private static final String EXTRA_BIKES = "BikeDialog:EXTRA_BIKES";

    /**
     * The names go into arguments so they survive the system recreating the fragment; their order
     * is the device index order of the scan.
     */
    public static BikeDialog newInstance(List<String> bikes) {
        // Create the dialog only through this method: onCreateDialog reads the names from the
        // arguments and would fail without them.
        BikeDialog dialog = new BikeDialog();
        final Bundle args = new Bundle();
        args.putStringArrayList(EXTRA_BIKES, new ArrayList<>(bikes));
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<String> bikes = getArguments().getStringArrayList(EXTRA_BIKES);
        // AlertDialog takes a CharSequence array; an empty list gives a dialog with only the title
        // and the cancel button.
        CharSequence[] items = bikes.toArray(new CharSequence[bikes.size()]);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.select_bike);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The row index is the device index the BLE service connects to.
                ((MainView) getActivity()).getPresenter().selectDevice(which);
                dialog.dismiss();
            }
        });
        // The dialog is not cancelable, so this button is the way out when no bike is wanted
        // (or the list is empty).
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((MainView) getActivity()).getPresenter().disconnectBle();
                dialog.dismiss();
            }
        });
        return builder.create();
    }
}
