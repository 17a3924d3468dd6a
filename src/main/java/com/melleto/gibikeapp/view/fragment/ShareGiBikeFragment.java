/*
 * Lets the user lend one of their bikes to a friend until a chosen date and time. A cursor loader,
 * given the user URI from the activity intent, lists the user's bikes. The first bike is shown, or
 * the one whose serial id came in the arguments, together with the friend held in the retained
 * ShareDataFragment. The until date starts one day ahead and can be changed through a date dialog
 * followed by a time dialog, each checked against the clock. The share button passes friend,
 * serial and date to the presenter, and a ShareGiBikeEvent on the bus closes the activity with
 * RESULT_OK.
 */
package com.melleto.gibikeapp.view.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.events.ShareGiBikeEvent;
import com.melleto.gibikeapp.application.util.FontUtil;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.user.UserPersistenceContract.UserEntry;
import com.melleto.gibikeapp.model.data.userserial.UserSerialPersistenceContract.UserSerialEntry;
import com.melleto.gibikeapp.model.entities.businessModels.friend.Friend;
import com.melleto.gibikeapp.presenter.SharePresenter;
import com.melleto.gibikeapp.view.viewInterfaces.ShareView;
import com.melleto.gibikeapp.view.widget.GiBikeTwoOptionToolbar;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.Date;

import static com.melleto.gibikeapp.application.util.Logger.LOGI;

public class ShareGiBikeFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = Logger.makeLogTag(ShareGiBikeFragment.class);

    private ImageView gibikeView;
    private ImageView profileView;
    private TextView giBikeName;
    private TextView untilView;
    private TextView userNameView;

    /**
     * End of the loan sent with the share request. setDefaultDate sets it to now plus 24 hours,
     * and only a time that passes timeCallback's check replaces it. The same value is kept as the
     * tag of untilView, and it is never set back to null.
     */
    private java.util.Date lendDate;
    private java.util.Date pickedDate;
    private SharePresenter presenter;
    /**
     * Retained fragment found by tag in onCreate. Its shareFragmentData supplies the selected
     * friend, which onLoadFinished and shareListener both dereference without a null check.
     */
    private ShareDataFragment dataFragment;

    private Bus bus;
    private Button shareButton;
    /**
     * User serial id of the bike on screen, written only by updateGiBike from
     * COLUMN_USER_SERIAL_ID. It stays null until a row has been shown.
     */
    private String serial;

    private final View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Sends the friend's id and full name with the shown bike's serial. The date goes as
            // epoch milliseconds from lendDate, and the overload without a date is used only when
            // lendDate is null.
            Friend friend = dataFragment.shareFragmentData.selectedFriend;

            if (lendDate != null) {
                long date = lendDate.getTime();
                presenter.shareGiBike(friend.getId(), friend.getFullName(), serial, date);
            } else presenter.shareGiBike(friend.getId(), friend.getFullName(), serial);
        }
    };

    private final View.OnClickListener untilDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The dialog opens on the day 24 hours from now, matching the default until date. The
            // month is zero-based as Calendar returns it and as DatePickerDialog expects it.
            Calendar calendarTomorrow = Calendar.getInstance();
            calendarTomorrow.add(Calendar.HOUR, 24);

            new DatePickerDialog(getActivity(),
                    dateSetListener,
                    calendarTomorrow.get(Calendar.YEAR),
                    calendarTomorrow.get(Calendar.MONTH),
                    calendarTomorrow.get(Calendar.DAY_OF_MONTH))
                    .show();
        }
    };

    private final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
            // Acts only while the picker is on screen, so a call with a hidden picker changes
            // nothing and opens no time dialog.
            if (!datePicker.isShown()) {
                return;
            }
            // Only year, month and day are replaced, so the current hour, minute, second and
            // millisecond stay. Picking today gives a time a moment earlier than calendarNow,
            // which is built just after, so it fails the check below. Picking tomorrow passes.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            Calendar calendarNow = Calendar.getInstance();
            calendarNow.setTime(new java.util.Date());

            // The chosen date has to lie in the future
            if (calendar.compareTo(calendarNow) <= 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getText(R.string.date_error))
                        .setMessage(getText(R.string.date_error_message))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            } else {
                // pickedDate holds the chosen day at the current time of day while the time is
                // asked for. timeCallback uses it as the base, and lendDate changes only once the
                // time is accepted.
                pickedDate = calendar.getTime();

                // The time dialog starts at the current time of day carried over into calendar,
                // and false selects the 12-hour display.
                TimePickerDialog fromTimePickerDialog = new TimePickerDialog(getActivity(),
                        timeCallback,
                        calendar.get(Calendar.HOUR_OF_DAY),
                        calendar.get(Calendar.MINUTE),
                        false);
                fromTimePickerDialog.show();
            }
        }
    };

    private final TimePickerDialog.OnTimeSetListener timeCallback = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            if (!view.isShown()) {
                return;
            }
            // Starts from pickedDate so the chosen day is kept and only hour and minute change.
            // Seconds and milliseconds stay those of the moment the day was picked.
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(pickedDate);
            calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            calendar.set(Calendar.MINUTE, minute);

            // Lower bound is now plus 23 hours 59 minutes. Example: at Monday 10:00, Tuesday 09:58
            // is rejected and Tuesday 09:59 or later is accepted. A rejection leaves lendDate and
            // the shown text unchanged.
            Calendar calendarTomorrow = Calendar.getInstance();
            calendarTomorrow.setTime(new Date());
            calendarTomorrow.add(Calendar.HOUR, 23);
            calendarTomorrow.add(Calendar.MINUTE, 59);

            // The loan has to last roughly a day at least
            if (calendar.compareTo(calendarTomorrow) < 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getText(R.string.date_error))
                        .setMessage(getText(R.string.hour_error_message))
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
            } else {
                lendDate = calendar.getTime();

                untilView.setTag(lendDate);
                untilView.setText(Utils.getDateHourFormat().format(lendDate));
            }
        }
    };

    /**
     * Lets the user pick another of their bikes from a dialog. onLoadFinished removes this
     * listener when the bike came preselected and matched.
     */
    private View.OnClickListener giBikeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // userId stays null when the activity intent has no extras, and the query URI is then
            // built from null.
            String userId = null;

            if (getActivity().getIntent().getExtras() != null) {
                Uri userUri = getActivity().getIntent().getExtras().getParcelable("com.melleto.gibike.EXTRA_USER_URI");
                userId = UserEntry.getUserApiIdFromUri(userUri, getContext());
            }

            // Same URI and sort order as onCreateLoader, so the dialog lists the bikes in the
            // loader's order, labelled by COLUMN_NICKNAME.
            final Cursor cursor = getActivity().getContentResolver().query(
                    UserSerialEntry.buildUriOwnerSerialWithUserId(userId),
                    null,
                    null,
                    null,
                    UserSerialEntry.DEFAULT_SORT_DESC);

            cursor.moveToFirst();

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.select_bike)
                    .setCursor(cursor, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // which is the tapped row's position in the cursor, so moving there
                            // lets updateGiBike read that row.
                            cursor.moveToPosition(which);

                            updateGiBike(cursor);

                            cursor.close();

                            LOGI(TAG, "Serial: " + serial);
                            dialog.dismiss();
                        }
                    }, UserSerialEntry.COLUMN_NICKNAME);
            builder.create().show();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Looks up the retained data fragment by the class's simple name. It gives it an empty
        // ShareFragmentData only when it holds none, so data already stored there is kept.
        dataFragment = (ShareDataFragment) getFragmentManager()
                .findFragmentByTag(ShareDataFragment.class.getSimpleName());

        if (dataFragment != null && dataFragment.shareFragmentData == null) {
            dataFragment.shareFragmentData = new ShareDataFragment.ShareFragmentData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_share_gibike, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        profileView = (ImageView) view.findViewById(R.id.profile_image);
        gibikeView = (ImageView) view.findViewById(R.id.gibike_image);

        gibikeView.setOnClickListener(giBikeListener);

        giBikeName = (TextView) view.findViewById(R.id.gibike_name);
        userNameView = (TextView) view.findViewById(R.id.full_name);
        untilView = (TextView) view.findViewById(R.id.until);

        untilView.setOnClickListener(untilDateClickListener);

        shareButton = (Button) view.findViewById(R.id.share);
        shareButton.setOnClickListener(shareListener);
        Typeface typeface = FontUtil.provideUmaBold(getActivity());
        shareButton.setTypeface(typeface);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The bus is fetched and registered only when none is held yet, so a repeat
        // onActivityCreated on the same instance does not register twice. onDestroy unregisters
        // it.
        if (bus == null) {
            bus = ((ShareView) getActivity()).getBus();
            bus.register(this);
        }

        presenter = ((ShareView) getActivity()).getPresenter();

        setupToolbar();

        // Loader id 5 gets the activity intent extras as args, so onCreateLoader reads the user
        // URI from them. Results arrive in onLoadFinished.
        getLoaderManager().initLoader(5, getActivity().getIntent().getExtras(), this);

        // Runs after onViewCreated has set untilView, which it writes to.
        setDefaultDate();
    }

    private void setDefaultDate() {
        Calendar calendarTomorrow = Calendar.getInstance();
        calendarTomorrow.add(Calendar.HOUR, 24);

        lendDate = calendarTomorrow.getTime();

        untilView.setTag(lendDate);
        untilView.setText(Utils.getDateHourFormat().format(lendDate));
    }

    private void setupToolbar() {
        GiBikeTwoOptionToolbar toolbar = ((ShareView) getActivity()).getToolbar();
        toolbar.setText(getText(R.string.back), getText(R.string.share_gibike_title), null);
        toolbar.setOnClickLeftAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves this screen by popping the fragment back stack.
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String userId = null;

        // Without args the user id stays null and the URI is built from null, as in
        // giBikeListener.
        if (args != null) {
            Uri userUri = args.getParcelable("com.melleto.gibike.EXTRA_USER_URI");
            userId = UserEntry.getUserApiIdFromUri(userUri, getContext());
        }

        return new CursorLoader(getActivity(),
                UserSerialEntry.buildUriOwnerSerialWithUserId(userId),
                null,
                null,
                null,
                UserSerialEntry.DEFAULT_SORT_DESC);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // An empty cursor means the user has no bike to share, handled by the dialog at the end.
        if (data.getCount() > 0) {
            Bundle arguments = getArguments();

            String bikeSerial = null;

            if (arguments != null) {
                bikeSerial = arguments.getString("com.melleto.gibike.EXTRA_BIKE_SERIAL_ID");
            }

            // With no bike serial in the arguments, the first row in DEFAULT_SORT_DESC order is
            // shown. The user can still swap it through giBikeListener.
            if (arguments == null || bikeSerial == null || bikeSerial.isEmpty()) {
                data.moveToFirst();

                updateGiBike(data);

                // The friend's avatar is a base data URI decoded to a bitmap when not empty, and
                // only the first name is shown.
                Friend friend = dataFragment.shareFragmentData.selectedFriend;

                if (!TextUtils.isEmpty(friend.getAvatar())) {
                    Bitmap userImage = Utils.buildFromBaseDataUri(friend.getAvatar());
                    profileView.setImageBitmap(userImage);
                }

                userNameView.setText(friend.getFirstName());
            } else {
                // A preselected bike is fixed and cannot be changed
                data.moveToPosition(-1);
                // Every row is scanned and matched on COLUMN_SERIAL_ID, while updateGiBike takes
                // serial from COLUMN_USER_SERIAL_ID. If no row matches, nothing is shown, serial
                // stays null and the bike image stays tappable.
                while (data.moveToNext()) {
                    String serialId = data.getString(data.getColumnIndex(UserSerialEntry.COLUMN_SERIAL_ID));

                    if (serialId != null && !serialId.isEmpty()) {
                        if (serialId.equals(bikeSerial)) {
                            updateGiBike(data);

                            Friend friend = dataFragment.shareFragmentData.selectedFriend;

                            if (!TextUtils.isEmpty(friend.getAvatar())) {
                                Bitmap userImage = Utils.buildFromBaseDataUri(friend.getAvatar());
                                profileView.setImageBitmap(userImage);
                            }

                            userNameView.setText(friend.getFirstName());

                            gibikeView.setOnClickListener(null);
                        }
                    }
                }
            }
        } else {
            // On OK the progress is hidden and the activity ends with RESULT_CANCELED.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.share_gibike_title)
                    .setMessage(R.string.no_gibike_to_share_message)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((ShareView) getActivity()).hideProgress();
                            getActivity().setResult(Activity.RESULT_CANCELED);
                            getActivity().finish();
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }

    /**
     * Reads the row at the cursor's current position, so callers must move the cursor first. It
     * sets serial, which shareListener sends, and shows the bike's profile decoded from base data
     * or the default drawable when the profile is empty.
     */
    private void updateGiBike(Cursor data) {
        String nickName = data.getString(data.getColumnIndex(UserSerialEntry.COLUMN_NICKNAME));
        serial = data.getString(data.getColumnIndex(UserSerialEntry.COLUMN_USER_SERIAL_ID));
        String gibikeProfile = data.getString(data.getColumnIndex(UserSerialEntry.COLUMN_PROFILE));

        if (!TextUtils.isEmpty(gibikeProfile)) {
            Bitmap profile = Utils.buildFromBaseDataUri(gibikeProfile);
            gibikeView.setImageBitmap(profile);
        } else gibikeView.setImageDrawable(ContextCompat.getDrawable(getActivity(),
                R.drawable.icon_default_profile_gibike));

        giBikeName.setText(nickName);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    /**
     * Called on the bus after the presenter reports a successful share. It hides the progress and
     * confirms to the user.
     */
    @Subscribe
    public void onShareGiBikeEvent(ShareGiBikeEvent event) {
        ((ShareView) getActivity()).hideProgress();

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.share_gibike_title)
                .setMessage(getText(R.string.bike_shared_ok))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // Result and finish sit in the dismiss listener, so the activity ends with RESULT_OK
        // however the dialog is closed, not only through OK.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
        builder.show();
    }

    @Override
    public void onDestroy() {
        // Unregisters only when onActivityCreated has registered the bus.
        if(bus != null) bus.unregister(this);
        super.onDestroy();
    }

    private void showFormError(CharSequence error) {
        Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
    }

}
