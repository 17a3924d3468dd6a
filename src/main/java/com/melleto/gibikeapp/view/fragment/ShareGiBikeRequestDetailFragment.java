/*
 * Shows a pending bike-sharing request taken from a notification and lets the user accept or
 * decline it. The notification URI in the arguments feeds loader 908. Its row gives the
 * notification id, which the presenter uses to fetch the request, and the detail comes back as a
 * GiBikeRequestDetailEvent on the bus. Accept and decline post a progress event and call the
 * presenter. The accept, reject or update event then hides progress, deletes the local
 * notification row and pops the parent's child back stack.
 */
package com.melleto.gibikeapp.view.fragment;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.events.GiBikeRequestDetailEvent;
import com.melleto.gibikeapp.application.events.HideProgressEvent;
import com.melleto.gibikeapp.application.events.ProgressEvent;
import com.melleto.gibikeapp.application.events.ShareGiBikeAcceptRequestEvent;
import com.melleto.gibikeapp.application.events.ShareGiBikeRejectRequestEvent;
import com.melleto.gibikeapp.application.events.UpdateNotificationEvent;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.notification.NotificationPersistenceContract.NotificationEntry;
import com.melleto.gibikeapp.presenter.MainPresenter;
import com.melleto.gibikeapp.view.viewInterfaces.MainView;
import com.squareup.otto.Subscribe;

import java.util.Date;

public class ShareGiBikeRequestDetailFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private ImageView giBikeView;
    private TextView untilView;
    private ImageView profileView;
    private TextView giBikeNameView;
    private TextView fromView;

    /**
     * Found through the parent fragment's fragment manager in onCreate. Its profileData.profile
     * supplies the image shown in profileView, and an empty ProfileData is created when it holds
     * none.
     */
    private DataFragment dataFragment;

    private MainPresenter presenter;

    /**
     * Set from the loaded notification row. Until then it is null, and accept and decline do
     * nothing.
     */
    private String notificationId;

    private boolean contentLoaded;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataFragment = (DataFragment) getParentFragment().getFragmentManager()
                .findFragmentByTag(DataFragment.class.getSimpleName());

        if (dataFragment != null && dataFragment.profileData == null) {
            dataFragment.profileData = new DataFragment.ProfileData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_gibike_request_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        giBikeView = (ImageView) view.findViewById(R.id.gibike_image);
        profileView = (ImageView) view.findViewById(R.id.profile_image);
        giBikeNameView = (TextView) view.findViewById(R.id.gibike_name);
        fromView = (TextView) view.findViewById(R.id.from);
        untilView = (TextView) view.findViewById(R.id.until);

        view.findViewById(R.id.accept).setOnClickListener(acceptListener);
        view.findViewById(R.id.decline).setOnClickListener(declineListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter is set before initLoader because onLoadFinished calls it.
        presenter = ((MainView) getActivity()).getPresenter();
        getLoaderManager().initLoader(908, getArguments(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SocialFragment) getParentFragment()).getToolbar().setText(
                getText(R.string.back), getText(R.string.loan_info_title), null);
        ((SocialFragment) getParentFragment()).getToolbar().setOnClickLeftAction(backListener);
        // A progress event is posted on resume until the content has loaded. It is hidden again
        // by the detail, update, accept or reject event, or when the notification row is missing.
        if (!contentLoaded) {
            bus.post(new ProgressEvent());
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // args are the fragment arguments, so the notification URI must be there. No projection,
        // selection or sort is given.
        Uri uri = args.getParcelable("com.melleto.gibikeapp.EXTRA_NOTIFICATION_URI");

        return new CursorLoader(getActivity(), uri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A missing notification row ends loading without fetching the request, leaving the views
        // empty.
        if (data.getCount() != 0) {
            data.moveToFirst();

            notificationId = data.getString(data.getColumnIndex(NotificationEntry.COLUMN_NOTIFICATION_ID));

            presenter.getGiBikeRequest(notificationId);
        } else {
            contentLoaded = true;
            bus.post(new HideProgressEvent());
        }
    }

    @Subscribe
    public void onGiBikeRequestDetailEvent(GiBikeRequestDetailEvent event) {
        contentLoaded = true;
        bus.post(new HideProgressEvent());

        if (!TextUtils.isEmpty(event.shareGiBikeRequest.userSerial.getAvatar())) {
            Bitmap giBikeImage = Utils.buildFromBaseDataUri(event.shareGiBikeRequest.userSerial.getAvatar());
            giBikeView.setImageBitmap(giBikeImage);
        }

        // Without a nickname the serial number is shown
        if (!TextUtils.isEmpty(event.shareGiBikeRequest.userSerial.getNickname())) {
            giBikeNameView.setText(event.shareGiBikeRequest.userSerial.getNickname());
        } else
            giBikeNameView.setText(event.shareGiBikeRequest.userSerial.getSerial().number);

        // The profile image comes from the shared DataFragment, not from the event.
        if (!TextUtils.isEmpty(dataFragment.profileData.profile)) {
            Bitmap profileImage = Utils.buildFromBaseDataUri(dataFragment.profileData.profile);
            profileView.setImageBitmap(profileImage);
        }

        // createdOn and expiration are read as epoch milliseconds.
        String from = Utils.getDateHourFormat().format(new Date(event.shareGiBikeRequest.createdOn));
        fromView.setText(from);

        // An expiration of 0 means the loan has no end date
        if (event.shareGiBikeRequest.expiration != 0) {
            String until = Utils.getDateHourFormat().format(new Date(event.shareGiBikeRequest.expiration));
            untilView.setText(until);
        } else untilView.setText(R.string.not_specified);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private final View.OnClickListener acceptListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clicks before the notification id has loaded are ignored, and no progress is shown.
            if (!TextUtils.isEmpty(notificationId)) {
                bus.post(new ProgressEvent());
                presenter.acceptShareBike(notificationId);
            }
        }
    };

    private final View.OnClickListener declineListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(notificationId)) {
                bus.post(new ProgressEvent());
                presenter.rejectShareBike(notificationId);
            }
        }
    };

    /**
     * Deletes the notification whose _id is the last path segment of the argument URI. The row is
     * matched in NotificationEntry.CONTENT_URI rather than deleted at the argument URI itself.
     */
    private void removeLocalNotification() {
        Uri uri = getArguments().getParcelable("com.melleto.gibikeapp.EXTRA_NOTIFICATION_URI");
        long notificationId = ContentUris.parseId(uri);

        final String whereRemoveNotification = "_id= ?";
        final String[] whereArgs = {String.valueOf(notificationId)};
        getActivity().getContentResolver().delete(
                NotificationEntry.CONTENT_URI, whereRemoveNotification, whereArgs);
    }

    @Subscribe
    public void onUpdateNotification(UpdateNotificationEvent event) {
        bus.post(new HideProgressEvent());

        removeLocalNotification();

        // The local row is already removed, and OK takes the user back out of this detail.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setTitle(R.string.error_title)
                .setMessage(R.string.share_request_update)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getParentFragment().getChildFragmentManager().popBackStackImmediate();
                        dialog.dismiss();
                    }
                }).create().show();
    }

    @Subscribe
    public void onShareGiBikeAcceptRequestEvent(ShareGiBikeAcceptRequestEvent event) {
        bus.post(new HideProgressEvent());

        removeLocalNotification();

        // Only accept asks the presenter to sync the bikes before leaving.
        presenter.syncGiBikes();

        getParentFragment().getChildFragmentManager().popBackStackImmediate();
    }

    @Subscribe
    public void onShareGiBikeRejectRequestEvent(ShareGiBikeRejectRequestEvent event) {
        bus.post(new HideProgressEvent());

        removeLocalNotification();

        getParentFragment().getChildFragmentManager().popBackStackImmediate();
    }

    private final View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Back pops the parent's child back stack, as the accept and reject handlers do.
            getParentFragment().getChildFragmentManager().popBackStackImmediate();
        }
    };
}
