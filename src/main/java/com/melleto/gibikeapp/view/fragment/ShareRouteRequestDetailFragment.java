/*
 * Shows a pending share-route request taken from a stored notification and lets the user accept or
 * decline it. A CursorLoader reads the local notification row from the URI passed in the
 * arguments. That row's notification id is sent to presenter.getRouteRequest, and the reply, a
 * GetShareRouteRequestEvent, fills in the texts and starts the static map download. Accept and
 * decline post a ProgressEvent and call the presenter. Their reply events, and
 * UpdateNotificationEvent, delete the local notification row and hide progress. All bus traffic
 * goes through the bus inherited from BaseFragment, and contentLoaded records that loading has
 * ended.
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
import com.melleto.gibikeapp.application.events.GetShareRouteRequestEvent;
import com.melleto.gibikeapp.application.events.HideProgressEvent;
import com.melleto.gibikeapp.application.events.ImageDownloadedEvent;
import com.melleto.gibikeapp.application.events.ProgressEvent;
import com.melleto.gibikeapp.application.events.ShareRouteAcceptRequestEvent;
import com.melleto.gibikeapp.application.events.ShareRouteRejecttRequestEvent;
import com.melleto.gibikeapp.application.events.UpdateNotificationEvent;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.network.APIConstant;
import com.melleto.gibikeapp.model.data.notification.NotificationPersistenceContract;
import com.melleto.gibikeapp.presenter.MainPresenter;
import com.melleto.gibikeapp.view.viewInterfaces.MainView;
import com.squareup.otto.Subscribe;

public class ShareRouteRequestDetailFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private MainPresenter presenter;

    private DataFragment dataFragment;

    private ImageView routeView;

    private ImageView profileView;

    private TextView routeNameView;

    private TextView fromView;

    private TextView toView;

    /**
     * Stays null until the loader has found the notification row; the accept and decline listeners
     * check it.
     */
    private String notificationId;

    /**
     * Set once the map image has arrived or the notification row turned out to be missing.
     */
    private boolean contentLoaded;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is a child fragment, so the data fragment is looked up through the parent
        // fragment's fragment manager, using the class's simple name as the tag. The profile
        // holder is created only when it is missing.
        dataFragment = (DataFragment) getParentFragment().getFragmentManager()
                .findFragmentByTag(DataFragment.class.getSimpleName());

        if(dataFragment != null && dataFragment.profileData == null) {
            dataFragment.profileData = new DataFragment.ProfileData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_route_request_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        routeView = (ImageView) view.findViewById(R.id.route_image);
        profileView = (ImageView) view.findViewById(R.id.profile_image);
        routeNameView = (TextView) view.findViewById(R.id.route_name);
        fromView = (TextView) view.findViewById(R.id.from);
        toView = (TextView) view.findViewById(R.id.to);
        view.findViewById(R.id.accept).setOnClickListener(acceptListener);
        view.findViewById(R.id.decline).setOnClickListener(declineListener);
    }

    /**
     * Deletes the local notification row and tells the user the request has changed. The OK button
     * only dismisses the dialog; this fragment stays on screen.
     */
    @Subscribe
    public void onUpdateNotification(UpdateNotificationEvent updateNotificationEvent) {
        removeLocalNotification();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.error_title);
        builder.setMessage(R.string.friend_request_update);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = ((MainView) getActivity()).getPresenter();
        // Loader id 906 receives the fragment's arguments, which is how onCreateLoader gets the
        // notification URI.
        getLoaderManager().initLoader(906, getArguments(), this);
    }

    /**
     * Progress is shown on resume until the content has loaded. It is hidden again by
     * HideProgressEvent, posted when the map image arrives, the notification row is missing, or
     * the notification is removed.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((SocialFragment) getParentFragment()).getToolbar().setText(getText(R.string.back), getText(R.string.share_route_title), null);
        ((SocialFragment) getParentFragment()).getToolbar().setOnClickLeftAction(backListener);
        if (!contentLoaded) {
            bus.post(new ProgressEvent());
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The arguments must hold the notification URI under this key; the cursor queries that
        // single URI with no projection or filter.
        Uri shareRouteRequestNotificationUri = args.getParcelable("com.melleto.gibikeapp.EXTRA_NOTIFICATION_URI");
        CursorLoader cursorLoader = new CursorLoader(getActivity(), shareRouteRequestNotificationUri, null, null, null, null);
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Only the first row is read. An empty cursor means the notification no longer exists. In
        // that case no request is made, notificationId stays null, and accept and decline do
        // nothing.
        if (cursor.getCount() != 0) {
            cursor.moveToFirst();
            notificationId = cursor.getString(cursor.getColumnIndex(NotificationPersistenceContract.NotificationEntry.COLUMN_NOTIFICATION_ID));
            presenter.getRouteRequest(notificationId);
        } else {
            contentLoaded = true;
            bus.post(new HideProgressEvent());
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    @Subscribe
    public void onShareRouteRequestEvent(GetShareRouteRequestEvent event) {
        // The field names on the request, endAndress included, are used as they stand.
        fromView.setText(event.shareRouteRequest.userRoute.startAddress);
        toView.setText(event.shareRouteRequest.userRoute.endAndress);

        String routeImageUrl = APIConstant.StaticMap.STATIC_MAP_
                + event.shareRouteRequest.userRoute.polyline.points;

        // The profile picture shown is taken from the shared profileData, not from the request
        // event.
        if (!TextUtils.isEmpty(dataFragment.profileData.profile)) {
            Bitmap bitmap = Utils.buildFromBaseDataUri(dataFragment.profileData.profile);
            profileView.setImageBitmap(bitmap);
        }

        routeNameView.setText(event.shareRouteRequest.userRoute.name);

        // The map is requested last; the bitmap comes back through onImageDownloadEvent.
        presenter.getStaticMap(routeImageUrl);
    }

    @Subscribe
    public void onShareRouteAcceptEvent(ShareRouteAcceptRequestEvent event) {
        removeLocalNotification();
        // Popping the parent's child back stack immediately removes this detail screen once the
        // request is handled; reject does the same.
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
    }

    @Subscribe
    public void onShareRouteRejectEvent(ShareRouteRejecttRequestEvent event) {
        removeLocalNotification();
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
    }

    /**
     * Hides progress first, then takes the row id from the last path segment of the notification
     * URI. For example, a URI ending in /42 gives id 42, and the row whose _id is 42 is deleted
     * from the notification table.
     */
    private void removeLocalNotification() {
        bus.post(new HideProgressEvent());
        Uri meetActionUri = getArguments().getParcelable("com.melleto.gibikeapp.EXTRA_NOTIFICATION_URI");
        long id = ContentUris.parseId(meetActionUri);
        String selection = "_id= ?";
        String args[] = new String[]{String.valueOf(id)};
        getActivity().getContentResolver().delete(NotificationPersistenceContract.NotificationEntry.CONTENT_URI, selection, args);
    }


    /**
     * Marks the content as loaded even when the bitmap is null, so progress is not shown again on
     * resume. Only a non-null bitmap replaces the route image.
     */
    @Subscribe
    public void onImageDownloadEvent(ImageDownloadedEvent event) {
        contentLoaded = true;
        bus.post(new HideProgressEvent());
        if (event.bitmap != null) {
            routeView.setImageBitmap(event.bitmap);
        }
    }

    private final View.OnClickListener acceptListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both buttons are ignored until the loader has supplied a notification id.
            if (!TextUtils.isEmpty(notificationId)) {
                bus.post(new ProgressEvent());
                presenter.acceptShareRoute(notificationId);
            }
        }
    };

    private final View.OnClickListener declineListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(notificationId)) {
                bus.post(new ProgressEvent());
                presenter.rejectShareRoute(notificationId);
            }
        }
    };

    /**
     * The toolbar's back action pops the same child back stack as accept and reject, but leaves
     * the notification row in place.
     */
    private final View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getParentFragment().getChildFragmentManager().popBackStackImmediate();
        }
    };
}
