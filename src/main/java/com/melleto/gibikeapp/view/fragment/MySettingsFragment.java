/*
 * Settings screen shown inside a parent SettingsFragment, covering name display, language,
 * distance unit, logout, bike lookup or disconnect, help, app information and firmware update
 * checks. State is shared through a DataFragment, found by tag in onCreate, which holds the user
 * profile and the board connection data; the presenter comes from the host activity in
 * onActivityCreated. Each onResume either uses the loaded user's preference or asks the presenter
 * for it, and the answer comes back on the Otto bus as a UserProfileEvent. Every preference edit
 * passes through updatePreference, which redraws the view and then sends the preference to the
 * presenter. The bus is registered in onCreate and unregistered in onDestroy.
 */
package com.melleto.gibikeapp.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.ArrayRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.GiBikeApplication;
import com.melleto.gibikeapp.application.bluetooth.utils.BLEDelayTimesConstants;
import com.melleto.gibikeapp.application.events.GiFlyConnectedEvent;
import com.melleto.gibikeapp.application.events.HideProgressEvent;
import com.melleto.gibikeapp.application.events.ProgressEvent;
import com.melleto.gibikeapp.application.events.SerialToUpdateEvent;
import com.melleto.gibikeapp.application.events.ShowAboutAppScreenEvent;
import com.melleto.gibikeapp.application.events.ShowHelpScreenEvent;
import com.melleto.gibikeapp.application.events.UserPreferenceUpdateEvent;
import com.melleto.gibikeapp.application.events.UserProfileEvent;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.PreferenceUtil;
import com.melleto.gibikeapp.application.util.UnitUtils;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.user.UserPersistenceContract;
import com.melleto.gibikeapp.model.data.user.UserProfileUriBuilder;
import com.melleto.gibikeapp.model.entities.businessModels.user.Preference;
import com.melleto.gibikeapp.model.entities.transactionEntities.MainMessage;
import com.melleto.gibikeapp.presenter.MainPresenter;
import com.melleto.gibikeapp.view.activity.MainActivity;
import com.melleto.gibikeapp.view.viewInterfaces.MainView;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MySettingsFragment extends Fragment {

    public static String PREFERENCE_LOCK_AUTO_SCAN = "PREFERENCE_LOCK_AUTO_SCAN";

    /**
     * The two maps are inverses: sPreferenceAcron turns a label from the language or distance
     * string arrays into a stored code, and sPreferenceFull turns a stored code back into a label.
     * A label or code not in the map gives null.
     */
    private static final Map<String, String> sPreferenceFull = new HashMap<>();
    public static final Map<String, String> sPreferenceAcron = new HashMap<>();

    static {
        // Each pair must be entered in both maps, or a value saved from a dialog cannot be shown
        // again, for example "Miles" to "ml" and "ml" back to "Miles".
        sPreferenceAcron.put("Kilometer", "km");
        sPreferenceAcron.put("Miles", "ml");
        sPreferenceAcron.put("English", "en");

        sPreferenceFull.put("km", "Kilometer");
        sPreferenceFull.put("ml", "Miles");
        sPreferenceFull.put("en", "English");
    }

    /**
     * Holder shared with other fragments; onCreate makes sure its userProfile exists, and
     * boardData.connected decides what the lookup row and the lights code do.
     */
    private DataFragment dataFragment;
    private Bus bus;
    private RadioButton showMyNameButton, showNickNameButton;
    private TextView distanceUnitSelectedView, languageSelectedView, usernameView, lookForGiBikeText;
    private View lookForGiBikeView;
    /**
     * Stays null until onResume finds a loaded user or a UserProfileEvent arrives; the language
     * and distance listeners do nothing while it is null.
     */
    private Preference preference;
    /**
     * Shared by both radio buttons. Checking show_name, or unchecking show_nickname, stores false;
     * checking show_nickname, or unchecking show_name, stores true. So if both buttons change in
     * one toggle, both calls store the same value.
     */
    private final CompoundButton.OnCheckedChangeListener nicknameListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Runs if either the user or a preference is present. When preference is null the
            // guard means the user is non-null, so the next lookup cannot hit a null user.
            if (MySettingsFragment.this.dataFragment.userProfile.user != null || preference != null) {

                if (preference == null) {
                    preference = MySettingsFragment.this.dataFragment.userProfile.user.getPreferences();
                }

                switch (buttonView.getId()) {
                    case R.id.show_name:
                        preference.setShowNickname(!isChecked);
                        break;
                    case R.id.show_nickname:
                        preference.setShowNickname(isChecked);
                        break;
                }

                updatePreference();
            }
        }
    };

    /**
     * Asks for confirmation. On yes, the lights-off message goes out first, while the board is
     * still connected; the disconnect and logout run only after the delay. revokeAccess and the
     * dismiss run at once, before the delayed runnable.
     */
    private final View.OnClickListener logoutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(R.string.logout_title);

            builder.setMessage(R.string.logout_message);

            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                }
            });
            builder.setPositiveButton(R.string.logout_option_yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    //turn off the light
                    changeLights(false);
                    //delay the disconnection for getting the light off signal
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            presenter.disconnectBle();
                            presenter.logout();
                        }
                    }, BLEDelayTimesConstants.DELAY_BETWEEN_TURN_OFF_LIGHTS_AND_DISCONNECT);
                    ((MainActivity) getActivity()).revokeAccess();
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    };

    /**
     * The dialog always opens with the first entry checked, whatever language is stored. The
     * chosen label is stored as its code, for example "English" becomes "en".
     */
    private final View.OnClickListener languageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(R.string.language_dialog_title);

            if (preference == null) {
                return;
            }

            builder.setSingleChoiceItems(R.array.language_array, 0, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    String value = getResources().getStringArray(R.array.language_array)[item];

                    languageSelectedView.setText(value);

                    preference.setLanguage(sPreferenceAcron.get(value));

                    updatePreference();

                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                }
            });
            builder.create().show();
        }
    };
    /**
     * The current entry is checked by turning the stored code back into a label and then finding
     * it in the array: "ml" gives "Miles", which gives the index of "Miles" in distance_array. An
     * unknown code gives index 0.
     */
    private final View.OnClickListener distanceListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (preference == null) {
                return;
            }
            int selected = findSelected(sPreferenceFull.get(preference.getDistanceUnit()), R
                    .array.distance_array);

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(R.string.distance_unit_dialog_title);

            builder.setSingleChoiceItems(R.array.distance_array, selected, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    String value = getResources().getStringArray(R.array.distance_array)[item];

                    distanceUnitSelectedView.setText(value);

                    //set the distance unit of the user
                    preference.setDistanceUnit(sPreferenceAcron.get(value));

                    // Also sets the unit in the UnitUtils singleton, so the new unit takes effect
                    // at once and not only after the preference is saved.
                    UnitUtils.getInstance().setDefaultUnit(sPreferenceAcron.get(value));

                    updatePreference();

                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.cancel();
                }
            });
            builder.create().show();
        }
    };

    /**
     * Looks for nearby bikes through the parent fragment's permission dispatcher, which runs the
     * lookup with a permission check. Before the profile has loaded, the stored id of the latest
     * user is used. A progress message is shown right after the lookup is requested.
     */
    private final View.OnClickListener lookForGiBikeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String userId;
            if (dataFragment.userProfile.user == null) {
                SharedPreferences prefs = PreferenceUtil.getSharedPreferences(getActivity());

                userId =  Utils.getLatestUserId(prefs);


            } else {
                userId = dataFragment.userProfile.user.getId();
            }

            SettingsFragment settingsFragment = (SettingsFragment) getParentFragment();
            SettingsFragmentPermissionsDispatcher.lookupGiBikesWithCheck(settingsFragment, userId);
            ((MainActivity) getActivity()).showMessageProgress(getString(R.string.looking_for_gi_flybikes));
        }

    };

    /**
     * Lights off is sent first. Auto scan is locked at once, and the disconnect waits for the same
     * delay as logout so that the lights message can reach the board.
     */
    private final View.OnClickListener disconnectListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            changeLights(false);
            presenter.lockAutoScan(true);
            getView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    presenter.disconnectBle();
                }
            }, BLEDelayTimesConstants.DELAY_BETWEEN_TURN_OFF_LIGHTS_AND_DISCONNECT);
        }
    };

    private final View.OnClickListener appInfoListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bus.post(new ShowAboutAppScreenEvent());
        }
    };

    private final View.OnClickListener updateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Before the profile has loaded, the stored id of the signed-in user is used.
            String userId;
            if (dataFragment.userProfile.user == null) {
                userId = Utils.getLatestUserId(PreferenceUtil.getSharedPreferences(getActivity()));
            } else {
                userId = dataFragment.userProfile.user.getId();
            }
            // Progress stays up until onSerialToUpdateEvent posts HideProgressEvent.
            bus.post(new ProgressEvent());

            // A connected board checks that board's firmware; otherwise the check covers the
            // account.
            if (dataFragment.boardData.connected) {
                presenter.checkCurrentBoardFirmwareUpdate(userId);
            } else {
                presenter.checkFirmwareUpdate(userId);
            }
        }
    };
    /**
     * Set in onActivityCreated; every listener and subscriber that uses it must run after that
     * point.
     */
    private MainPresenter presenter;
    private final View.OnClickListener helpListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            bus.post(new ShowHelpScreenEvent());
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The DataFragment is looked up by its simple class name as tag, in the fragment manager
        // that holds the parent fragment, not in this fragment's own manager.
        dataFragment = (DataFragment) getParentFragment().getFragmentManager().
                findFragmentByTag(DataFragment.class.getSimpleName());

        if (dataFragment != null) {

            if (dataFragment.userProfile == null) {
                dataFragment.userProfile = new DataFragment.UserProfile();
            }

            // The bus is registered only when the DataFragment exists, so without it no events
            // reach this fragment.
            registerBus();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_settings, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterBus();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        //find the views and set the listeners.
        View logoutView = view.findViewById(R.id.logout);
        logoutView.setOnClickListener(logoutListener);

        View languageView = view.findViewById(R.id.language);
        languageView.setOnClickListener(languageListener);

        View distanceView = view.findViewById(R.id.distance_unit);
        distanceView.setOnClickListener(distanceListener);

        View appInfoView = view.findViewById(R.id.app_information);
        appInfoView.setOnClickListener(appInfoListener);

        View updateView = view.findViewById(R.id.updates);
        updateView.setOnClickListener(updateListener);

        View helpView = view.findViewById(R.id.help);
        helpView.setOnClickListener(helpListener);

        // The radio listeners are attached here and then detached again while updateView sets
        // their state.
        showMyNameButton = (RadioButton) view.findViewById(R.id.show_name);
        showNickNameButton = (RadioButton) view.findViewById(R.id.show_nickname);

        showMyNameButton.setOnCheckedChangeListener(nicknameListener);
        showNickNameButton.setOnCheckedChangeListener(nicknameListener);

        distanceUnitSelectedView = (TextView) view.findViewById(R.id.distance_unit_selected);
        languageSelectedView = (TextView) view.findViewById(R.id.language_selected);
        usernameView = (TextView) view.findViewById(R.id.username);

        lookForGiBikeText = (TextView) view.findViewById(R.id.look_gibike_text);
        lookForGiBikeView = view.findViewById(R.id.look_gibike);

        setupLookForGibikesView();

        // Shows the name from the local store at once; updateView later replaces it with the
        // nickname or first name from the loaded profile.
        this.loadLocalUsername();



    }

    private void loadLocalUsername() {
        // The profile URI is built from the activity's intent extras. Only the name column of the
        // first row is read, and the cursor is closed whether or not it had rows.
        Bundle bundle = getActivity().getIntent().getExtras();
        //Load the user profile from the bundle
        Uri uri = UserProfileUriBuilder.userProfileFromBundleWithCityAndCountry(bundle, getActivity());

        Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            String userName = cursor.getString(cursor.getColumnIndex(UserPersistenceContract.UserEntry.COLUMN_NAME));
            if (userName != null) {
                this.usernameView.setText(userName);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    private void setupLookForGibikesView() {
        // The same row works as a toggle: when a board is connected it disconnects, otherwise it
        // starts a lookup. The text and the listener are changed together.
        if (dataFragment.boardData.connected) {
            lookForGiBikeText.setText(getString(R.string.settings_disconnect));
            lookForGiBikeView.setOnClickListener(disconnectListener);
        } else {
            lookForGiBikeText.setText(getString(R.string.look_for_a_gibike));
            lookForGiBikeView.setOnClickListener(lookForGiBikeListener);
        }
    }

    @Subscribe
    public void onGiBikeConnectionChanged(GiFlyConnectedEvent event) {
        // Connection changes re-run the toggle setup so that the row matches boardData.connected.
        setupLookForGibikesView();
    }

    /**
     * Both default helpers also reset showNickname to false, so filling in a missing language or
     * unit switches the display back to the real name.
     */
    private void setupDefaultLanguageSettings() {
        preference.setShowNickname(false);
        preference.setLanguage(sPreferenceAcron.get("English"));
    }

    private void setupDefaultDistanceUnitSettings() {
        preference.setShowNickname(false);
        preference.setDistanceUnit(sPreferenceAcron.get("Kilometer"));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host activity must implement MainView; a different host fails at this cast.
        presenter = ((MainView) getActivity()).getPresenter();
        presenter.menuSettings();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((SettingsFragment) getParentFragment()).getToolbar().setText(null, getText(R.string.settings_title), null);

        // Runs on every resume, so preferences changed elsewhere are shown again when the screen
        // comes back.
        checkUserPreferences();
    }

    private void checkUserPreferences() {
        // With no profile loaded, the request is sent and progress is shown; the screen is filled
        // in later by onUserProfileEvent.
        if (dataFragment.userProfile.user == null) {
            presenter.getUserPreference();

            ((MainView)getActivity()).showProgress();
        } else {
            preference = dataFragment.userProfile.user.getPreferences();

            updateView();
        }
    }

    /**
     * A null or empty language or unit is replaced with a default and sent through
     * updatePreference. That call runs updateView again, and the second pass finds both values
     * set, so the recursion stops after one level.
     */
    private void updateView() {
        boolean modifiedPreference = false;
        if (preference.getLanguage() == null || preference.getLanguage().isEmpty()) {
            setupDefaultLanguageSettings();
            modifiedPreference = true;
        }
        if (preference.getDistanceUnit() == null || preference.getDistanceUnit().isEmpty()) {
            setupDefaultDistanceUnitSettings();
            modifiedPreference = true;
        }

        if (modifiedPreference) {
            updatePreference();
        }

        // Listeners are removed while the buttons are set, so that setChecked does not fire
        // nicknameListener and send the preference again.
        showMyNameButton.setOnCheckedChangeListener(null);
        showNickNameButton.setOnCheckedChangeListener(null);
        showNickNameButton.setChecked(preference.showNickname());
        showMyNameButton.setChecked(!preference.showNickname());
        showMyNameButton.setOnCheckedChangeListener(nicknameListener);
        showNickNameButton.setOnCheckedChangeListener(nicknameListener);
        // Stored codes are turned back into labels; a code not in sPreferenceFull leaves the text
        // empty.
        distanceUnitSelectedView.setText(sPreferenceFull.get(preference.getDistanceUnit()));
        languageSelectedView.setText(sPreferenceFull.get(preference.getLanguage()));

        // Needs a loaded user; the preference-only route through nicknameListener still reaches
        // this line.
        if (preference.showNickname()) {
            usernameView.setText(dataFragment.userProfile.user.getNickname());
        } else {
            usernameView.setText(dataFragment.userProfile.user.getFirstName());
        }
    }

    /**
     * Compares without regard to case, and the last matching entry wins. A null or empty value, or
     * no match, returns 0, so the dialog always has an entry checked.
     */
    private int findSelected(String selectedValue, @ArrayRes int arrayId) {
        int selectedIndex = -1;

        ArrayList<String> stringArrayList = new ArrayList<>(Arrays.asList(getResources().getStringArray(arrayId)));

        if (!TextUtils.isEmpty(selectedValue))
            for (int i = 0; i < stringArrayList.size(); i++) {
                if (stringArrayList.get(i).equalsIgnoreCase(selectedValue))
                    selectedIndex = i;
            }

        if (selectedIndex == -1) {

            selectedIndex = 0;
        }


        return selectedIndex;
    }

    /**
     * The view is refreshed before the presenter is told, so any defaults filled in by updateView
     * are part of what is sent.
     */
    private void updatePreference() {
        updateView();

        presenter.updateUserPreference(preference);
    }

    /**
     * Saves the loaded user into the shared DataFragment so later resumes skip the request. A null
     * distance unit is set from the device's unit system, metric to "km" and imperial to "ml". An
     * empty unit is left here, and updateView later sets it to kilometres.
     */
    @SuppressWarnings("unused")
    @Subscribe
    public void onUserProfileEvent(UserProfileEvent userProfileEvent) {
        ((MainView) getActivity()).hideProgress();
        dataFragment.userProfile.user = userProfileEvent.user;
        preference = userProfileEvent.user.getPreferences();

        if (preference.getDistanceUnit() == null) {
            switch (UnitUtils.getDeviceUnitySystem()) {
                case METRIC:
                    preference.setDistanceUnit(sPreferenceAcron.get("Kilometer"));
                    break;
                case IMPERIAL:
                    preference.setDistanceUnit(sPreferenceAcron.get("Miles"));
                    break;
            }
        }

        presenter.saveLocalPreferences(preference);

        updateView();
    }

    @Subscribe
    public void onUserPreferenceUpdateEvent(UserPreferenceUpdateEvent userPreferenceUpdateEvent) {
        // After a remote update is confirmed, the fragment's current preference object is written
        // to local storage.
        presenter.saveLocalPreferences(preference);
    }

    /**
     * The bus is fetched from the application component only once, and it is cleared again on
     * unregister. Registration errors are logged and not thrown.
     */
    private void registerBus() {
        if (bus == null) {
            bus = GiBikeApplication.
                    instance(getActivity()).
                    provideApplicationComponent().
                    bus();
        }
        try {
            bus.register(this);
        } catch (Exception e) {
            Logger.LOGE(getClass().getSimpleName(), "Register Exception", e);
        }
    }

    private void unregisterBus() {
        if (bus != null) {
            bus.unregister(this);
            // Clearing the field makes the next registerBus fetch the bus again.
            bus = null;
        }
    }

    /**
     * Progress is always hidden. A null list shows nothing, and an empty list builds a dialog that
     * is never shown, so only a list with entries reaches the user, one name per line inside
     * update_message.
     */
    @Subscribe
    public void onSerialToUpdateEvent(SerialToUpdateEvent serialToUpdateEvent) {
        bus.post(new HideProgressEvent());

        if (serialToUpdateEvent.stringArrayList != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle(R.string.update);

            if (!serialToUpdateEvent.stringArrayList.isEmpty()) {

                StringBuilder serialsString = new StringBuilder();
                //one line per bike to update
                for (String nickname : serialToUpdateEvent.stringArrayList) {
                    serialsString.append(nickname).append("\n");
                }

                builder.setMessage(getString(R.string.update_message, serialsString.toString()));

                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }
    }

    /**
     * Does nothing unless a board is connected and its last main state is known. A new MainMessage
     * copies lock, auto-lock and assistance and replaces only the light flag, so sending it
     * changes nothing else on the board.
     */
    private void changeLights(boolean isLightOn) {
        if (dataFragment.boardData.connected) {
            MainMessage mainMessage = dataFragment.boardData.mainState;

            if (mainMessage != null) {
                mainMessage = new MainMessage(mainMessage.isLock(), isLightOn,
                        mainMessage.isAutoLock(), mainMessage.getAssistance());

                ((MainView) getActivity()).getPresenter().updateMainValues(mainMessage);
            }
        }
    }
}
