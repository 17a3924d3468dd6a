/*
 * Shows one pending loan request taken from a notification and lets the user accept it with one of
 * their own bikes or decline it. Once the activity exists, a loader reads the notification row
 * from the URI in the arguments. Its notification id goes to the presenter to fetch the request
 * details, and then a second loader queries the user's owned bike serials. The request details
 * arrive as a bus event and fill in the borrower's avatar, name and dates. The first serial row,
 * or one picked from a dialog, fills the bike views and sets the serial that accept sends. Accept
 * and reject result events hide progress, delete the local notification row and pop this fragment
 * off the parent's child back stack.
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
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.events.BorrowGiBikeAcceptRequest;
import com.melleto.gibikeapp.application.events.BorrowGiBikeRequestDetailEvent;
import com.melleto.gibikeapp.application.events.HideProgressEvent;
import com.melleto.gibikeapp.application.events.ProgressEvent;
import com.melleto.gibikeapp.application.events.ShareGiBikeAcceptRequestEvent;
import com.melleto.gibikeapp.application.events.ShareGiBikeRejectRequestEvent;
import com.melleto.gibikeapp.application.events.UpdateNotificationEvent;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.notification.NotificationPersistenceContract.NotificationEntry;
import com.melleto.gibikeapp.model.data.user.UserPersistenceContract;
import com.melleto.gibikeapp.model.data.user.UserPersistenceContract.UserEntry;
import com.melleto.gibikeapp.model.data.userserial.UserSerialPersistenceContract.UserSerialEntry;
import com.melleto.gibikeapp.model.entities.transactionEntities.BorrowResponse;
import com.melleto.gibikeapp.presenter.MainPresenter;
import com.melleto.gibikeapp.view.viewInterfaces.MainView;
import com.squareup.otto.Subscribe;

import java.util.Date;

public class LoanGiBikeRequestDetailFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * ID of the loader that reads the notification row. Any other ID, such as the 5 started after
     * it, makes onCreateLoader build the owned-bike serial query instead, and makes onLoadFinished
     * treat the cursor as bike rows.
     */
    private static final int NOTIFICATION_LOADER_ID = 908;
    private DataFragment dataFragment;
    private MainPresenter presenter;
    private ImageView giBikeView;
    private ImageView profileView;
    private TextView giBikeNameView;
    private TextView userNameView;
    private TextView fromView;
    private TextView untilView;
    /**
     * Server id of the notification, set only when the notification cursor has a row. Accept and
     * decline do nothing while it is null or empty.
     */
    private String notificationId;
    /**
     * Serial of the bike to lend, written only by updateGiBike. It stays null until a serial row
     * has been shown, and acceptBorrowBike receives whatever value it holds.
     */
    private String serial;
    /**
     * Borrower taken from the request details event.
     */
    private BorrowResponse.User user;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loan_gibike_request_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        giBikeView = (ImageView)view.findViewById(R.id.gibike_image);
        profileView = (ImageView)view.findViewById(R.id.profile_image);
        // Tapping the bike image opens a picker over the user's bikes, so a bike other than the
        // first can be lent.
        giBikeView.setOnClickListener(giBikeListener);
        giBikeNameView = (TextView)view.findViewById(R.id.gibike_name);
        userNameView = (TextView)view.findViewById(R.id.full_name);
        fromView = (TextView)view.findViewById(R.id.from);
        untilView = (TextView)view.findViewById(R.id.until);
        view.findViewById(R.id.accept).setOnClickListener(acceptListener);
        view.findViewById(R.id.decline).setOnClickListener(declineListener);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = ((MainView) getActivity()).getPresenter();
        // The presenter must be set before the loader starts because onLoadFinished calls it. The
        // arguments must hold the notification URI under
        // "com.melleto.gibikeapp.EXTRA_NOTIFICATION_URI", since onCreateLoader reads it without a
        // null check.
        getLoaderManager().initLoader(NOTIFICATION_LOADER_ID, getArguments(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SocialFragment) getParentFragment()).getToolbar().setText(getText(R.string.back), getText(R.string.loan_info_title),  null);
        ((SocialFragment) getParentFragment()).getToolbar().setOnClickLeftAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back in the toolbar pops only this fragment from the parent's child back stack,
                // returning to the previous social screen.
                getParentFragment().getChildFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // The notification URI from the arguments yields a cursor with every column of that
        // notification row.
        if (i == NOTIFICATION_LOADER_ID) {
            Uri uri = bundle.getParcelable("com.melleto.gibikeapp.EXTRA_NOTIFICATION_URI");
            return new CursorLoader(getActivity(),
                    uri,
                    null,
                    null,
                    null,
                    null);
        } else { // onCreateLoader for cursor my giBikes
            // With no bundle, userId stays null when the serial URI is built.
            String userId = null;
            if(bundle != null) {
                Uri uri = bundle.getParcelable("com.melleto.gibike.EXTRA_USER_URI");
                userId = UserEntry.getUserApiIdFromUri(uri,getContext());
            }
            return new CursorLoader(getActivity(),
                    UserSerialEntry.buildUriOwnerSerialWithUserId(userId),
                    null,
                    null,
                    null,
                    null
            );
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, final Cursor cursor) {
        if (cursorLoader.getId() == NOTIFICATION_LOADER_ID) {
            // An empty notification cursor leaves notificationId unset. No request is then
            // fetched, the bike loader never starts, and accept and decline stay inert.
            if(cursor.getCount() != 0) {
                cursor.moveToFirst();
                notificationId = cursor.getString(cursor.getColumnIndex(NotificationEntry.COLUMN_NOTIFICATION_ID));
                presenter.getBorrowGiBikeRequest(notificationId);
                // The bike loader starts only after notificationId is known. This ordering lets
                // the no-bike dialog below reject the request using that id.
                getLoaderManager().initLoader(5, getArguments(), this);
            }
        } else {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                // The first serial row is preselected as the bike to lend, which also sets serial
                // for accept.
                updateGiBike(cursor);
            }else { // onLoadFinished for cursor my giBikes
                // With no bike to lend, OK rejects the request on the server and deletes the local
                // notification. Cancel only leaves the screen and keeps the notification.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.share_gibike_title);
                builder.setMessage(R.string.no_gibike_to_loan_message);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getParentFragment().getChildFragmentManager().popBackStackImmediate();
                        presenter.rejectShareBike(notificationId);
                        removeLocalNotification();
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getParentFragment().getChildFragmentManager().popBackStackImmediate();
                        dialog.dismiss();
                    }
                });
                builder.create().show();

            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {

    }

    /**
     * Shows progress and sends the notification id together with the chosen serial. The screen
     * closes only when an accept result event arrives.
     */
    private final View.OnClickListener acceptListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if(!TextUtils.isEmpty(notificationId)) {
                bus.post(new ProgressEvent());
                presenter.acceptBorrowBike(notificationId, serial);
            }
        }
    };

    /**
     * Decline shows progress and rejects by notification id. The reject result event later removes
     * the notification and closes the screen.
     */
    private final View.OnClickListener declineListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if(!TextUtils.isEmpty(notificationId)) {
                bus.post(new ProgressEvent());
                presenter.rejectShareBike(notificationId);
            }
        }
    };

    private final View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            getParentFragment().getChildFragmentManager().popBackStackImmediate();
        }
    };

    /**
     * Reads the user URI from the activity's intent extras, not from the fragment arguments. It
     * then queries the owned serials synchronously, sorted by DEFAULT_SORT_DESC, and lists their
     * nicknames in a dialog.
     */
    private View.OnClickListener giBikeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String userId = null;
            if (getActivity().getIntent().getExtras()!= null){
                Uri uri = getActivity().getIntent().getExtras().getParcelable("com.melleto.gibike.EXTRA_USER_URI");
                userId = UserPersistenceContract.UserEntry.getUserApiIdFromUri(uri, getContext());

            }
            final Cursor cursor = getActivity().getContentResolver().query(UserSerialEntry.buildUriOwnerSerialWithUserId(userId),
                    null,
                    null,
                    null,
                    UserSerialEntry.DEFAULT_SORT_DESC);
            cursor.moveToFirst();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.select_bike);
            builder.setCursor(cursor, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    // The dialog item index matches the cursor position, so moving there selects
                    // the tapped bike's row before updateGiBike reads it.
                    cursor.moveToPosition(item);
                    updateGiBike(cursor);
                    // Closed only after updateGiBike has read the selected row.
                    cursor.close();
                    dialog.dismiss();
                }
            }, UserSerialEntry.COLUMN_NICKNAME);
            AlertDialog alert = builder.create();
            alert.show();
        }
    };

    /**
     * Fills in the borrower's avatar, name, and from and until times. createdOn and expiration are
     * handed to Date, so they are millisecond timestamps. An empty avatar leaves the profile image
     * unchanged.
     */
    @Subscribe
    public void onBorrowGiBikeRequestDetailEvent(BorrowGiBikeRequestDetailEvent event) {
        user = event.borrowResponse.userTo;
        if(!TextUtils.isEmpty(user.avatar)) {
            Bitmap bitmap = Utils.buildFromBaseDataUri(user.avatar);
            profileView.setImageBitmap(bitmap);
        }
        userNameView.setText(user.fullName);
        String fromValue = Utils.getDateHourFormat().format(new Date(event.borrowResponse.createdOn));
        fromView.setText(fromValue);
        // An expiration of 0 shows the not-specified text instead of formatting it as a date.
        if(event.borrowResponse.expiration != 0) {
            String untilValue = Utils.getDateHourFormat().format(new Date(event.borrowResponse.expiration));
            untilView.setText(untilValue);
        }else{
            untilView.setText(R.string.not_specified);
        }
    }

    /**
     * Deletes the local notification row whose _id is the last path segment of the argument URI.
     * For example, a URI ending in /42 deletes the row with _id 42.
     */
    private void removeLocalNotification() {
        Uri uri = getArguments().getParcelable("com.melleto.gibikeapp.EXTRA_NOTIFICATION_URI");
        long id = ContentUris.parseId(uri);
        final String mSelectionClause = "_id= ?";
        final String[] mSelectionArgs = {String.valueOf(id)};
        getParentFragment().getActivity().getContentResolver().delete(NotificationEntry.CONTENT_URI, mSelectionClause, mSelectionArgs);
    }

    /**
     * Reads nickname, serial id and profile from the cursor's current row, so the caller must
     * already have positioned the cursor. The serial read here becomes the value that accept
     * sends. An empty profile falls back to the default bike icon.
     */
    private void updateGiBike(Cursor cursor){
        String nickname = cursor.getString(cursor.getColumnIndex(UserSerialEntry.COLUMN_NICKNAME));
        serial = cursor.getString(cursor.getColumnIndex(UserSerialEntry.COLUMN_USER_SERIAL_ID));
        String giBikeProfile = cursor.getString(cursor.getColumnIndex(UserSerialEntry.COLUMN_PROFILE));
        if(!TextUtils.isEmpty(giBikeProfile)){
            Bitmap bitmap = Utils.buildFromBaseDataUri(giBikeProfile);
            giBikeView.setImageBitmap(bitmap);
        } else{
            giBikeView.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.icon_default_profile_gibike));
        }
        giBikeNameView.setText(nickname);
    }

    /**
     * Accept succeeded. Besides removing the notification and closing, it asks the presenter to
     * resync the user's bikes.
     */
    @Subscribe
    public void onShareGiBikeAcceptRequestEvent(ShareGiBikeAcceptRequestEvent event) {
        bus.post(new HideProgressEvent());
        removeLocalNotification();
        presenter.syncGiBikes();
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
    }

    @Subscribe
    public void onShareGiBikeRejectRequestEvent(ShareGiBikeRejectRequestEvent event) {
        bus.post(new HideProgressEvent());
        removeLocalNotification();
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
    }

    /**
     * The request changed on the server. The local notification is deleted right away, but the
     * screen closes only when OK is pressed.
     */
    @Subscribe
    public void onUpdateNotification(UpdateNotificationEvent event) {
        bus.post(new HideProgressEvent());
        removeLocalNotification();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.error_title);
        builder.setMessage(R.string.share_request_update);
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
     * Runs the same closing steps as the reject result, without a bike resync.
     */
    @Subscribe
    public void onBorrowGiBikeAcceptRequest(BorrowGiBikeAcceptRequest event){
        bus.post(new HideProgressEvent());
        removeLocalNotification();
        getParentFragment().getChildFragmentManager().popBackStackImmediate();
    }

}
