/*
 * Shows the signed-in user's GiBikes as a list, read from the user-serial content provider through
 * loader 2, with a count header and an "activate new bike" footer. Row buttons start editing,
 * sharing, revoking or firmware download through the activity's presenters. The replies come back
 * as Otto bus events, and most of them restart loader 2 to refresh the list. Two fields carry a
 * row's state from a button tap to the later event: serialSelected for revoke and isUpdate for
 * firmware install. The bus is registered only between onStart and onStop, so events sent outside
 * that window are not received here.
 */
package com.melleto.gibikeapp.view.fragment;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.GiBikeApplication;
import com.melleto.gibikeapp.application.events.EditGiBikeProfileDone;
import com.melleto.gibikeapp.application.events.FirmwareDownloadedEvent;
import com.melleto.gibikeapp.application.events.HideProgressEvent;
import com.melleto.gibikeapp.application.events.ProgressEvent;
import com.melleto.gibikeapp.application.events.RevokeUserSerialEvent;
import com.melleto.gibikeapp.application.events.ShareGiBikeDoneEvent;
import com.melleto.gibikeapp.application.events.SyncUserSerialsEvent;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.model.data.firmware.FirmwarePersistenceContract;
import com.melleto.gibikeapp.model.data.user.UserPersistenceContract;
import com.melleto.gibikeapp.model.data.user.UserProfileUriBuilder;
import com.melleto.gibikeapp.model.data.userserial.UserSerialPersistenceContract;
import com.melleto.gibikeapp.presenter.MainPresenter;
import com.melleto.gibikeapp.presenter.SerialPresenter;
import com.melleto.gibikeapp.view.activity.ActivationActivity;
import com.melleto.gibikeapp.view.activity.EditProfileActivity;
import com.melleto.gibikeapp.view.activity.MainActivity;
import com.melleto.gibikeapp.view.activity.ShareActivity;
import com.melleto.gibikeapp.view.adapter.GiBikeAdapter;
import com.melleto.gibikeapp.view.viewInterfaces.MainView;
import com.melleto.gibikeapp.view.viewInterfaces.SerialView;
import com.melleto.gibikeapp.view.widget.GiBikeItemView;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Locale;

public class MyGibikesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, SerialView {
    private static final String TAG = Logger.makeLogTag(MyGibikesFragment.class);
    /**
     * This request code is used by the grandparent fragment that starts ShareActivity, so that
     * fragment receives the result.
     */
    public static final int SHARE_BIKE_REQUEST_CODE = 1823;
    /**
     * Fetched lazily in registerBus and set back to null in onStop. It is therefore non-null only
     * while the fragment is started, which showProgress and hideProgress rely on.
     */
    protected Bus bus;
    /**
     * This request code is used with the activity's startActivityForResult, so the activity
     * receives the result, not this fragment.
     */
    public static final int NEW_GIBIKE_REQUEST = 1934;
    private ListView listView;
    private GiBikeAdapter adapter;
    private View headerView;
    private View footerView;
    private View emptyView;
    private View errorView;
    private MainPresenter mainPresenter;
    /**
     * Written by revokeClicked and read by onRevokeGiBikeDoneEvent to pick the row whose shared
     * fields are cleared. If a second revoke starts before the first reply arrives, the first
     * selection is overwritten.
     */
    private String serialSelected = "";
    /**
     * Copied from the tapped row's needs-update column and read later in
     * onFirmwareDownloadedEvent. It holds the value of the most recent activate tap only.
     */
    private boolean isUpdate = false;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_social_my_gibike, container, false);

        emptyView = rootView.findViewById(android.R.id.empty);
        // The empty and error containers are filled with the shared generic layouts. The error
        // text is then replaced with the "no GiBike found" message.
        inflater.inflate(R.layout.generyc_empty_list, (ViewGroup) emptyView, true);
        errorView = rootView.findViewById(R.id.error);
        inflater.inflate(R.layout.generyc_error_list, (ViewGroup) errorView, true);
        ((TextView) errorView.findViewById(android.R.id.text1)).setText(getText(R.string.no_gibike_found));

        // The header and footer are inflated without a parent so onLoadFinished can attach them to
        // the ListView itself.
        footerView = inflater.inflate(R.layout.gibike_footer_layout, null);
        footerView.setOnClickListener(activateNewGiBike);

        headerView = inflater.inflate(R.layout.gibike_header_layout, null);


        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(android.R.id.list);
        // The adapter starts with no cursor; its rows appear only when onLoadFinished swaps in the
        // loaded cursor.
        adapter = new GiBikeAdapter(getActivity(), null, true, onGiBikeItemListener);
        listView.setAdapter(adapter);
        // This presenter is kept only for updateUserSerial in the revoke-done handler. The other
        // presenters are looked up from the activity on each use.
        mainPresenter = ((GiBikeApplication) getActivity().getApplication()).getMainComponent().mainPresenter();
    }


    private void registerBus() {
        if (bus == null) {
            bus = GiBikeApplication.instance(getActivity()).provideApplicationComponent().bus();
        }

        // A failed registration is logged and swallowed, so the fragment keeps running but
        // receives no bus events.
        try {
            bus.register(this);
        } catch (Exception e) {
            Logger.LOGE(getClass().getSimpleName(), "Register Exception", e);
        }
    }

    private void unregisterBus() {
        if (bus != null) {
            bus.unregister(this);
            bus = null;
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((MainView) getActivity()).getPresenter().syncGiBikes();


        // The serial presenter must have this view set before any row action calls
        // downloadFirmware on it.
        getPresenter().setView(this);

        // The activity's intent extras are passed as arguments, but onCreateLoader reads those
        // extras itself and does not use the bundle.
        getLoaderManager().initLoader(2, getActivity().getIntent().getExtras(), this);
    }


    @Subscribe
    public void onSyncUserSerialsEvent(SyncUserSerialsEvent event) {
        // A completed sync re-runs the query so the list shows the newly stored serials.
        getLoaderManager().restartLoader(2, getActivity().getIntent().getExtras(), this);
    }

    @Override
    public void onStart() {
        super.onStart();
        registerBus();
    }


    @Override
    public void onStop() {
        super.onStop();
        unregisterBus();
    }


    private GiBikeItemView.OnGiBikeItemListener onGiBikeItemListener = new GiBikeItemView.OnGiBikeItemListener() {
        @Override
        public void onEditClicked(GiBikeItemView view) {
            // Each row view carries its list position as its tag, and a tag of -1 makes every
            // button handler do nothing.
            int position = (Integer) view.getTag();
            if (position != -1) {
                Cursor c = (Cursor) adapter.getItem(position);
                // Column 0 is used as the local row id when building the user-serial URI that the
                // edit screen receives.
                long idSerial = c.getLong(0);
                Uri userSerialUri = UserSerialPersistenceContract.UserSerialEntry.buildUriWithId(idSerial);
                Intent i = new Intent(getActivity(), EditProfileActivity.class);
                Bundle extras = getActivity().getIntent().getExtras();
                i.putExtras(extras);
                i.putExtra("com.melleto.gibikeapp.USER_SERIAL_ID", userSerialUri);
                i.putExtra("com.melleto.gibike.EXTRA_PROFILE_FRAGMENT", EditGiBikeProfileFragment.class);
                // The activity is started from the grandparent fragment, so that fragment gets the
                // EDIT_GIBIKE_PROFILE_ID result.
                getParentFragment().getParentFragment().startActivityForResult(i, EditGiBikeProfileFragment.EDIT_GIBIKE_PROFILE_ID);
            }

        }

        @Override
        public void activateClicked(GiBikeItemView view) {
            int position = (Integer) view.getTag();
            if (position != -1) {
                Cursor c = (Cursor) adapter.getItem(position);
                String serialId = c.getString(c.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_SERIAL_ID));
                String gibikeApiId = c.getString(c.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_GIBIKE_ID));
                String firmwareApiId = c.getString(c.getColumnIndex(FirmwarePersistenceContract.FirmwareEntry.COLUMN_FIRMWARE_API_ID));
                String firmwareId= c.getString(c.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_FIRMWARE_ID));
                // A value of 1 means an update. It is kept in the field because the install
                // happens later, when FirmwareDownloadedEvent arrives.
                isUpdate = c.getInt(c.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_NEEDS_UPDATE)) == 1;
                String deviceAddress = c.getString(c.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_DEVICE_ADDRESS));
                ((MainActivity) getActivity()).showMessageProgress(getContext().getString(R.string.looking_for_gi_flybikes));
                // The progress message is shown before the download starts. It is expected to be
                // dismissed by whatever handles the firmware flow.
                getPresenter().downloadFirmware(serialId, isUpdate, gibikeApiId, deviceAddress);

            }
        }

        @Override
        public void revokeClicked(GiBikeItemView view) {
            int position = (Integer) view.getTag();
            if (position != -1) {
                Cursor c = (Cursor) adapter.getItem(position);
                String userSerialSharedId = c.getString(c.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_SERIAL_ID_SHARED));
                String serialId = c.getString(c.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_SERIAL_ID));
                // The serial is remembered so the revoke-done event can blank this row. A null or
                // empty value reloads the list and logs an error instead of revoking.
                serialSelected = serialId;
                if (serialSelected == null || serialSelected.isEmpty()) {
                    getLoaderManager().restartLoader(2, getActivity().getIntent().getExtras(), MyGibikesFragment.this);
                    Logger.LOGE(TAG, "Serial selected is empty or null", new NullPointerException("Serial selected is empty or null"));
                } else {
                    ((MainView) getActivity()).getPresenter().revokeGiBike(userSerialSharedId);
                }
            }

        }

        @Override
        public void lendClicked(GiBikeItemView view) {
            int position = (Integer) view.getTag();
            if (position != -1) {
                Cursor c = (Cursor) adapter.getItem(position);
                c.getString(c.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_SERIAL_ID));
                String serialId = c.getString(c.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_SERIAL_ID));
                Intent i = new Intent(getActivity(), ShareActivity.class);
                i.putExtra("com.melleto.gibike.EXTRA_FRAGMENT", ShareGiBikeFragment.class.getName());
                i.putExtra("com.melleto.gibike.EXTRA_BIKE_SERIAL_ID", serialId);
                // Only the bike's serial id is passed. ShareActivity opens ShareGiBikeFragment,
                // and the result returns to the grandparent fragment.
                getParentFragment().getParentFragment().startActivityForResult(i, SHARE_BIKE_REQUEST_CODE);
            }

        }
    };


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (errorView.getVisibility() == View.VISIBLE) {
            errorView.setVisibility(View.GONE);
        }
        // The empty view stays visible while the query runs and is hidden in onLoadFinished,
        // whatever the row count.
        emptyView.setVisibility(View.VISIBLE);
        Uri userUri = UserProfileUriBuilder.userProfileFromBundleWithCityAndCountry(getActivity().getIntent().getExtras(), getActivity());
        // The user's API id is read from the URI path first. If that is empty, it is read from the
        // URI's query parameter.
        String idUser = UserPersistenceContract.UserEntry.getUserApiIdFromUri(userUri, getActivity());

        if (TextUtils.isEmpty(idUser)) {
            idUser = UserPersistenceContract.UserEntry.getUserApiIdQueryParamFromUri(userUri);
        }

        Uri uri = UserSerialPersistenceContract.UserSerialEntry.buildUriWithUserIdAndSerialId(idUser, "");


        // A projection of null returns every column, which the row handlers need when they look up
        // columns by name.
        return new CursorLoader(getActivity(), uri, null, null, null, UserSerialPersistenceContract.UserSerialEntry.DEFAULT_SORT_DESC);


    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        emptyView.setVisibility(View.GONE);
        DatabaseUtils.dumpCursorToString(data);
        int count = data.getCount();
        // count is read before swapCursor, but it is not used afterwards.
        adapter.swapCursor(data);

        // The plural form is chosen by the row count. For example, 1 row selects the "one" form,
        // which is then formatted with 1 in the header text.
        String query = getResources().getQuantityString(R.plurals.my_gibike_header, data.getCount());


        ((TextView) headerView).setText(String.format(Locale.getDefault(), query, data.getCount()));
        // Removing the views before adding them keeps each reload from adding a second header or
        // footer. The header stays first in the list and the footer stays last.
        listView.removeHeaderView(headerView);
        listView.removeFooterView(footerView);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);


    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Dropping the cursor stops the adapter from using one that the loader is about to close.
        adapter.swapCursor(null);
    }


    @Subscribe
    public void onEditGiBikeProfileDone(EditGiBikeProfileDone event) {
        // The event's extras are passed here, but onCreateLoader still builds its query from the
        // activity's intent extras.
        getLoaderManager().restartLoader(2, event.extras, this);
    }

    @Subscribe
    public void onShareGiBikeDoneEvent(ShareGiBikeDoneEvent event) {
        // A single OK button only dismisses the dialog. No reload happens on a share.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.share_gibike_title);
        builder.setMessage(getText(R.string.bike_shared_ok));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Subscribe
    public void onRevokeGiBikeDoneEvent(RevokeUserSerialEvent event) {
        Logger.LOGI(TAG, "Revoke Gibike");
        // The shared user id and shared name are blanked locally for the serial chosen in
        // revokeClicked. The list is then reloaded to show the bike as no longer shared.
        ContentValues cv = new ContentValues();
        cv.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_SERIAL_ID_SHARED, "");
        cv.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_NAME_SHARED, "");
        mainPresenter.updateUserSerial(serialSelected, cv);
        getLoaderManager().restartLoader(2, getActivity().getIntent().getExtras(), this);
    }

    @Subscribe
    public void onFirmwareDownloadedEvent(FirmwareDownloadedEvent event) {

        Logger.LOGI(TAG, "Install firmware, is update= " + isUpdate);

        Uri userUri = UserProfileUriBuilder.userProfileFromBundleWithCityAndCountry(getActivity().getIntent().getExtras(), getActivity());
        String idUser;
        // A URI string containing "=" carries the user API id as a query parameter, so it is read
        // from there. Any other URI is read from its path.
        if (userUri.toString().contains("=")) {
            idUser = UserPersistenceContract.UserEntry.getUserApiIdQueryParamFromUri(userUri);
        } else {
            idUser = UserPersistenceContract.UserEntry.getUserApiIdFromUri(userUri, getActivity());
        }
        String[] devicesAddress = null;
        // A missing or empty address leaves the array null. Otherwise the one address is wrapped
        // in a single-element array.
        if (event.deviceAddress != null && !event.deviceAddress.isEmpty()) {
            devicesAddress = new String[]{event.deviceAddress};
        }
        ((MainView) getActivity()).getPresenter().installFirmware(idUser, event.serial, event.firmware, isUpdate, event.uuid, devicesAddress, event.firmwareId);
    }

    @Override
    public SerialPresenter getPresenter() {
        // The presenter is looked up from the hosting activity on each call, so the activity must
        // implement MainView.
        return ((MainView) getActivity()).getSerialPresenter();
    }

    @Override
    public void showError(String message) {

    }

    @Override
    public void showProgress() {
        // Progress is shown by posting an event for another subscriber to handle, which needs the
        // bus to be set, that is, between onStart and onStop.
        bus.post(new ProgressEvent());
    }

    @Override
    public void hideProgress() {
        bus.post(new HideProgressEvent());
    }

    @Override
    public void setValidatedSerial(String serialId) {

    }

    @Override
    public void navigateToDashboard() {

    }

    @Override
    public Context getContext() {
        // This returns the host activity, which is null while the fragment is not attached.
        return getActivity();
    }

    private View.OnClickListener activateNewGiBike = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), ActivationActivity.class);
            intent.putExtra("com.melleto.gibikeapp.EXTRA_ACTIVATE_NEW_GIBIKE", true);
            // The activity starts ActivationActivity with the new-bike flag set.
            getActivity().startActivityForResult(intent, NEW_GIBIKE_REQUEST);

        }
    };


}
