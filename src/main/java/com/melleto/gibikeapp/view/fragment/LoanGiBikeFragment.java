/*
 * Lets the user lend a bike to the friend selected elsewhere, with an end time that defaults to 24
 * hours from now. Shared state comes from a DataFragment, found by tag in the parent fragment's
 * manager: the selected friend, and the profile image as a data URI. Tapping the until label opens
 * a date picker and then a time picker. The result is only stored in loanDate, and shown, when it
 * is at least about 24 hours ahead. The loan button sends the friend id and loanDate in
 * milliseconds to the presenter taken from the MainView activity. When a BorrowResponseEvent
 * arrives, the progress indicator is hidden and this screen is popped from the parent's child back
 * stack.
 */
package com.melleto.gibikeapp.view.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.melleto.gibikeapp.application.events.BorrowResponseEvent;
import com.melleto.gibikeapp.application.events.HideProgressEvent;
import com.melleto.gibikeapp.application.util.FontUtil;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.entities.businessModels.friend.Friend;
import com.melleto.gibikeapp.presenter.MainPresenter;
import com.melleto.gibikeapp.view.viewInterfaces.MainView;
import com.melleto.gibikeapp.view.widget.GiBikeTwoOptionToolbar;
import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.Date;

public class LoanGiBikeFragment extends BaseFragment {
    private static final String TAG = Logger.makeLogTag(LoanGiBikeFragment.class);

    private ImageView profileView;
    private TextView untilView;
    private Button loanButton;

    private DataFragment dataFragment;
    /**
     * The accepted end of the loan. It is set by setDefaultDate and by timeCallback, and read by
     * loanListener.
     */
    private Date loanDate;
    /**
     * The day chosen in the date picker, holding the current time of day, until a time is picked
     * for it.
     */
    private Date pickedDate;

    private MainPresenter presenter;
    private final View.OnClickListener loanListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Friend friend = dataFragment.friendProfile.selectedFriend;
            // Normally non-null because onActivityCreated sets a default. Without a date, the
            // presenter's one-argument overload is used.
            if (loanDate != null) {
                long date = loanDate.getTime();
                presenter.loanGiBike(friend.getId(), date);
            } else {
                presenter.loanGiBike(friend.getId());
            }
        }
    };
    private final View.OnClickListener untilDateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Calendar mcurrentDate = Calendar.getInstance();
            // The picker opens on the day 24 hours from now: at 15:00 it shows tomorrow.
            mcurrentDate.add(Calendar.HOUR, 24);
            new DatePickerDialog(getActivity(), dateSetListener, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH)).show();

        }
    };

    private final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            // Acts only while the picker view is on screen, so a callback from a picker that is no
            // longer shown does nothing.
            if (view.isShown()) {
                Calendar d = Calendar.getInstance();
                d.set(Calendar.YEAR, year);
                d.set(Calendar.MONTH, monthOfYear);
                d.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                Calendar today = Calendar.getInstance();
                today.setTime(new Date());
                // d keeps the time of day from when it was created, just before today, so picking
                // today gives d at or before today and is rejected. Only tomorrow or a later day
                // passes.
                if (d.compareTo(today) <= 0) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle(getText(R.string.date_error));
                    dialog.setMessage(getText(R.string.date_error_message));
                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.create().show();
                } else {
                    // From here pickedDate holds the new day with the current time of day. The label
                    // and loanDate only change once a time is accepted.
                    pickedDate = d.getTime();
                    // Opens at the current hour and minute in 12-hour mode (the false argument).
                    new TimePickerDialog(getActivity(), timeCallback, d.get(Calendar.HOUR_OF_DAY), d.get(Calendar.MINUTE), false).show();
                }
            }
        }
    };
    private final TimePickerDialog.OnTimeSetListener timeCallback = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            if (view.isShown()) {
                Calendar d = Calendar.getInstance();
                // Starts from pickedDate so the chosen day is kept and only the hour and minute
                // change. Seconds and milliseconds stay as they were.
                d.setTime(pickedDate);
                d.set(Calendar.HOUR_OF_DAY, hourOfDay);
                d.set(Calendar.MINUTE, minute);
                // The loan must last roughly 24 hours from now
                Calendar today = Calendar.getInstance();
                today.setTime(new Date());
                // The threshold is now plus 23 h 59 min. At 15:00, tomorrow 14:58 is rejected and
                // tomorrow 15:00 is accepted.
                today.add(Calendar.HOUR, 23);
                today.add(Calendar.MINUTE, 59);
                if (d.compareTo(today) < 0) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle(getText(R.string.date_error));
                    dialog.setMessage(getText(R.string.hour_error_message));
                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.create().show();
                } else {
                    loanDate = d.getTime();
                    // The Date is also kept as the view's tag, next to the formatted text.
                    untilView.setTag(loanDate);
                    untilView.setText(Utils.getDateHourFormat().format(loanDate));
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lookup uses the class simple name as the tag, in the manager that holds the parent
        // fragment, not the parent's child manager.
        dataFragment = (DataFragment) getParentFragment().getFragmentManager().findFragmentByTag(DataFragment.class.getSimpleName());


        // Creates the friendProfile holder if it does not exist yet, so later reads of
        // friendProfile find an object.
        if (dataFragment != null && dataFragment.friendProfile == null) {
            dataFragment.friendProfile = new DataFragment.FriendProfileFragmentData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loan_gibike, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        profileView = (ImageView) view.findViewById(R.id.profile_image);
        untilView = (TextView) view.findViewById(R.id.until);
        untilView.setOnClickListener(untilDateClickListener);
        loanButton = (Button) view.findViewById(R.id.loan);
        loanButton.setOnClickListener(loanListener);
        Typeface font = FontUtil.provideUmaBold(getActivity());
        loanButton.setTypeface(font);

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = ((MainView) getActivity()).getPresenter();
        setupToolbar();

        // The profile image is decoded from the stored string only when the string is non-empty.
        // Otherwise the layout's image stays.
        if (!TextUtils.isEmpty(dataFragment.profileData.profile)) {
            Bitmap bmp = Utils.buildFromBaseDataUri(dataFragment.profileData.profile);
            profileView.setImageBitmap(bmp);
        }

        // Runs every time this callback runs, so the until label is reset to now plus 24 hours and
        // any earlier choice is replaced.
        setDefaultDate();
    }

    private void setDefaultDate() {
        Calendar c = Calendar.getInstance();
        // The same 24-hour distance the time picker requires at minimum, so the default already
        // satisfies that rule.
        c.add(Calendar.HOUR, 24);
        loanDate = c.getTime();
        untilView.setTag(loanDate);
        untilView.setText(Utils.getDateHourFormat().format(loanDate));
    }

    private void setupToolbar() {
        // The parent fragment must be a SocialFragment that provides the toolbar.
        GiBikeTwoOptionToolbar toolbar = ((SocialFragment) getParentFragment()).getToolbar();
        toolbar.setText(getText(R.string.back), getText(R.string.borrow_gibike_title), null);
        toolbar.setOnClickLeftAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping the parent's child back stack removes this screen and returns to the
                // previous child.
                getParentFragment().getChildFragmentManager().popBackStack();
            }
        });
    }

    @Subscribe
    public void onBorrowGiBikeEvent(BorrowResponseEvent event) {
        // Hides the progress indicator first, then closes this screen at once with
        // popBackStackImmediate.
        bus.post(new HideProgressEvent());
        getParentFragment().getChildFragmentManager().popBackStackImmediate();

    }

    private void showFormError(CharSequence message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

}
