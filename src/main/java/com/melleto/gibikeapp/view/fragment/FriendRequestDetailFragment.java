/*
 * Shows an incoming friend request and lets the user accept or decline it. A CursorLoader loads
 * the notification URI passed in the arguments, and the first row gives the notification id. The
 * presenter uses that id to fetch the request, and the reply arrives as a FriendRequestDetailEvent
 * on the bus that fills the views. Accept and decline also go through the presenter, and their
 * result events delete the local notification row and pop the parent's child back stack. An
 * UpdateNotificationEvent deletes the row and waits for a dialog's OK before leaving.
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
import com.melleto.gibikeapp.application.events.FriendAcceptRequestEvent;
import com.melleto.gibikeapp.application.events.FriendRejectRequestEvent;
import com.melleto.gibikeapp.application.events.FriendRequestDetailEvent;
import com.melleto.gibikeapp.application.events.HideProgressEvent;
import com.melleto.gibikeapp.application.events.ProgressEvent;
import com.melleto.gibikeapp.application.events.UpdateNotificationEvent;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.notification.NotificationPersistenceContract;
import com.melleto.gibikeapp.presenter.MainPresenter;
import com.melleto.gibikeapp.view.viewInterfaces.MainView;
import com.squareup.otto.Subscribe;

public class FriendRequestDetailFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private TextView fullNameView;
    private TextView nickNameView;
    private TextView genderView;


    /**
     * Set only in onLoadFinished; until then it is null, and the accept and decline buttons ignore
     * taps.
     */
    private String notificationId;
    /**
     * True once the detail has arrived or the notification row was found missing; onResume checks
     * it so that coming back to this screen does not show progress again.
     */
    private boolean contentLoaded;
    private ImageView profileView;
    private MainPresenter presenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_social_about_friend_request_detail, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        fullNameView = (TextView) view.findViewById(R.id.full_name);
        nickNameView = (TextView) view.findViewById(R.id.nickname);
        genderView = (TextView) view.findViewById(R.id.gender);
        profileView = (ImageView) view.findViewById(R.id.profile_image);
        view.findViewById(R.id.accept).setOnClickListener(acceptListener);
        view.findViewById(R.id.decline).setOnClickListener(declineListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = ((MainView) getActivity()).getPresenter();
        // Uses loader id 909 with the fragment arguments; onCreateLoader reads
        // EXTRA_NOTIFICATION_URI from them, so the arguments must carry that URI.
        getLoaderManager().initLoader(909, getArguments(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SocialFragment) getParentFragment()).getToolbar()
                .setText(getText(R.string.back), getText(R.string.profile_title), null);
        ((SocialFragment) getParentFragment()).getToolbar().setOnClickLeftAction(backListener);
        // Until the content has loaded, this progress is shown. It is hidden when the detail event
        // arrives, when the notification row is missing or when the local notification is removed.
        if (!contentLoaded) {
            bus.post(new ProgressEvent());
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id,
                                         Bundle args) {
        // Projection, selection and sort order are all null, so every column of the rows at this
        // URI is queried.
        Uri mNotificationUri = args.getParcelable("com.melleto.gibikeapp.EXTRA_NOTIFICATION_URI");
        return new CursorLoader(getActivity(), mNotificationUri, null,
                null, null, null
        );
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader,
                               Cursor data) {
        // An empty cursor means the notification is gone locally: no request is fetched, and the
        // progress shown on resume is hidden and marked done.
        if (data.getCount() != 0) {
            // Only the first row is read; its notification id column is what getFriendRequest and
            // the accept and reject calls are given.
            data.moveToFirst();
            notificationId = data.getString(data.getColumnIndex(NotificationPersistenceContract.NotificationEntry.COLUMN_NOTIFICATION_ID));
            presenter.getFriendRequest(notificationId);

        } else {
            contentLoaded = true;
            bus.post(new HideProgressEvent());
        }
    }

    @Subscribe
    public void onFriendRequestDetailEvent(FriendRequestDetailEvent event) {
        contentLoaded = true;
        bus.post(new HideProgressEvent());
        // The event's userFrom holds the sender of the request; an empty avatar leaves the default
        // image.
        if (!TextUtils.isEmpty(event.friend.userFrom.avatar)) {
            Bitmap bitmap = Utils.buildFromBaseDataUri(event.friend.userFrom.avatar);
            profileView.setImageBitmap(bitmap);
        }
        nickNameView.setText(event.friend.userFrom.nickname);
        fullNameView.setText(event.friend.userFrom.fullName);
        genderView.setText(event.friend.userFrom.gender);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        //NOP
    }

    private final View.OnClickListener acceptListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shows progress while the presenter works; removeLocalNotification hides it when the
            // accept or reject event arrives.
            if (!TextUtils.isEmpty(notificationId)) {
                bus.post(new ProgressEvent());
                presenter.acceptFriendRequest(notificationId);
            }
        }
    };

    private final View.OnClickListener declineListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(notificationId)) {
                bus.post(new ProgressEvent());
                presenter.rejectFriendRequest(notificationId);
            }
        }
    };

    @Subscribe
    public void onFriendAcceptRequestEvent(FriendAcceptRequestEvent event) {
        removeLocalNotification();
        // Pops right away, after the local notification row has already been deleted.
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
    }

    @Subscribe
    public void onFriendRejectRequestEvent(FriendRejectRequestEvent event) {
        removeLocalNotification();
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
    }


    @Subscribe
    public void onUpdateNotification(UpdateNotificationEvent event) {
        // The local row is deleted at once, but leaving the screen waits for the dialog's OK
        // button.
        bus.post(new HideProgressEvent());
        removeLocalNotification();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.error_title);
        builder.setMessage(R.string.friend_request_update);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getParentFragment().getChildFragmentManager().popBackStackImmediate();
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Hides progress, then deletes the notification row whose _id is the last path segment of the
     * argument URI; for example, a URI ending in /42 deletes the row with _id 42.
     */
    private void removeLocalNotification() {
        bus.post(new HideProgressEvent());
        Uri mNotificationUri = getArguments().getParcelable("com.melleto.gibikeapp.EXTRA_NOTIFICATION_URI");
        long transactionId = ContentUris.parseId(mNotificationUri);
        String selection ="_id= ?";
        String[] selectionArgs = {String.valueOf(transactionId)};
        // The id is bound as a selection argument against the table's CONTENT_URI rather than
        // being written into the selection string.
        getActivity().getContentResolver().delete(NotificationPersistenceContract.NotificationEntry.CONTENT_URI,
                selection, selectionArgs);
    }


    /**
     * Toolbar back pops the stack without touching the notification row, unlike the accept and
     * decline paths.
     */
    private final View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getParentFragment().getChildFragmentManager().popBackStack();
        }
    };
}
