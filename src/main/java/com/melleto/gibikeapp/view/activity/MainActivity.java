/*
 * Hosts the app's main screens, putting one content fragment at a time into the container as the
 * user picks from the bottom menu, whose selections go to the injected MainPresenter. onCreate
 * builds a Dagger component, injects the presenters, preferences and bus, and hands these to
 * fragments through getters. State moves mostly through the activity's own Intent: onNewIntent,
 * local "GCM_MESSAGES" broadcasts, bus events and activity results merge extras into getIntent().
 * checkExtras then reads those extras to pick a screen, ask about a new serial, or start the
 * splash task. From onResume to onPause the activity listens on the Otto bus and the broadcast
 * receiver, and shows progress dialogs, alerts and firmware prompts in response. Dialog flags, the
 * low-battery flag and the current fragment are saved and restored across recreation.
 */
package com.melleto.gibikeapp.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.plus.Plus;
import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.GiBikeApplication;
import com.melleto.gibikeapp.application.dependencyInjection.component.DaggerMainComponent;
import com.melleto.gibikeapp.application.dependencyInjection.component.MainComponent;
import com.melleto.gibikeapp.application.dependencyInjection.module.MainModule;
import com.melleto.gibikeapp.application.dependencyInjection.module.SerialModule;
import com.melleto.gibikeapp.application.events.BleDisconnectedEvent;
import com.melleto.gibikeapp.application.events.EditProfileDone;
import com.melleto.gibikeapp.application.events.ErrorEvent;
import com.melleto.gibikeapp.application.events.FinishCurrentTrackEvent;
import com.melleto.gibikeapp.application.events.FirmwareDownloadedEvent;
import com.melleto.gibikeapp.application.events.HideProgressEvent;
import com.melleto.gibikeapp.application.events.LowBatteryEvent;
import com.melleto.gibikeapp.application.events.ProgressEvent;
import com.melleto.gibikeapp.application.events.ShowNotificationScreenEvent;
import com.melleto.gibikeapp.application.events.UserDataFetchedEvent;
import com.melleto.gibikeapp.application.service.GiBikeBLEService;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.notification.NotificationPersistenceContract;
import com.melleto.gibikeapp.model.data.user.UserPersistenceContract;
import com.melleto.gibikeapp.model.data.user.UserProfileUriBuilder;
import com.melleto.gibikeapp.presenter.DashboardPresenter;
import com.melleto.gibikeapp.presenter.FriendPresenter;
import com.melleto.gibikeapp.presenter.MainPresenter;
import com.melleto.gibikeapp.presenter.RoutePresenter;
import com.melleto.gibikeapp.presenter.SerialPresenter;
import com.melleto.gibikeapp.view.dialog.BikeDialog;
import com.melleto.gibikeapp.view.dialog.LastTrackDialog;
import com.melleto.gibikeapp.view.dialog.MessageProgressDialog;
import com.melleto.gibikeapp.view.dialog.ProgressDialog;
import com.melleto.gibikeapp.view.fragment.AboutMeFragment;
import com.melleto.gibikeapp.view.fragment.DashboardFragment;
import com.melleto.gibikeapp.view.fragment.DataFragment;
import com.melleto.gibikeapp.view.fragment.LockFragment;
import com.melleto.gibikeapp.view.fragment.MyGibikesFragment;
import com.melleto.gibikeapp.view.fragment.RouteFragment;
import com.melleto.gibikeapp.view.fragment.SettingsFragment;
import com.melleto.gibikeapp.view.fragment.SocialFragment;
import com.melleto.gibikeapp.view.viewInterfaces.MainView;
import com.melleto.gibikeapp.view.widget.MenuView;
import com.melleto.gibikeapp.view.widget.OnMenuChangeListener;
import com.melleto.gibikeapp.view.widget.OnToggleMenuListener;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.List;

import javax.inject.Inject;

/**
 * Presenters drive the UI through the MainView methods below: screen switching, progress and
 * message dialogs, errors and the bike list. OnToggleMenuListener supplies showMenu and hideMenu.
 * The presenter, bus and DataFragment getters let hosted fragments reach the objects this activity
 * was injected with.
 */
public class MainActivity extends AppCompatActivity implements MainView, OnToggleMenuListener, MainActivityExtras {

    /**
     * Extra key whose string value picks what mMessageReceiver and
     * checkShowFirmwareUpdateAvailableDialog do. The two constants below are the only values acted
     * on.
     */
    public static final String EXTRA_MESSAGE = "EXTRA_MESSAGE";
    public static final String EXTRA_MESSAGE_SHOW_FIRMWARE_UPDATE_DIALOG = "EXTRA_MESSAGE_SHOW_FIRMWARE_UPDATE_DIALOG";
    public static final String EXTRA_MESSAGE_PROFILE_UPDATED = "EXTRA_MESSAGE_PROFILE_UPDATED";

    /**
     * Keys for the two dialog flags in the saved-state bundle. onSaveInstanceState writes them and
     * onCreate reads them back to show the dialog again after recreation.
     */
    public static final String EXTRA_UPDATE_THIS_GIBIKE_DIALOG_SHOWN = "EXTRA_UPDATE_THIS_GIBIKE_DIALOG_SHOWN";
    public static final String EXTRA_UPDATE_AVAILABLE_DIALOG_SHOWN = "EXTRA_UPDATE_AVAILABLE_DIALOG_SHOWN";

    private final static String TAG = Logger.makeLogTag(MainActivity.class);

    /**
     * Saved-state key for the presenter's low-battery-dispatched flag, so recreation keeps it
     * rather than resetting it.
     */
    private static final String KEY_LOW_BATTERY_EVENT_DISPATCHED = "KEY_LOW_BATTERY_EVENT_DISPATCHED";
    /**
     * Fragment-manager tags for the two progress dialogs. They let onCreate find dialogs restored
     * after recreation, and let show/hide check whether one is already attached.
     */
    private static final String PROGRESS_DIALOG = "progress_dialog";
    private static final String MESSAGE_PROGRESS_DIALOG = "message_progress_dialog";

    /**
     * Reusable rect holding the menu's bounds in mainView coordinates. initMenuPosition treats a
     * zero top or bottom as "not measured yet".
     */
    private final Rect mTmpRect = new Rect();
    private MenuView menu;
    private OnMenuChangeListener menuChangeListener;
    private ViewGroup mainView;
    /**
     * True from the end of onCreate until onDestroy. The dialog show/hide methods do nothing with
     * fragments while it is false, so calls made earlier in onCreate are ignored.
     */
    private boolean isCreated = false;
    private View container;
    private ProgressDialog progressDialog;
    private MessageProgressDialog messageProgressDialog;

    /**
     * These fields stay null until mainComponent.inject(this) runs in onCreate. Nothing may touch
     * them before that point.
     */
    @Inject
    MainPresenter presenter;
    @Inject
    SharedPreferences sharedPreferences;
    @Inject
    DashboardPresenter dashboardPresenter;
    @Inject
    RoutePresenter routePresenter;
    @Inject
    SerialPresenter serialPresenter;
    @Inject
    FriendPresenter friendPresenter;
    @Inject
    Bus bus;

    /**
     * Set by checkExtras when the intent has no user URI. Because checkExtras runs before
     * isCreated becomes true, showProgress would do nothing at that moment, so onCreate shows the
     * progress dialog afterwards and clears this flag.
     */
    private boolean showLoadingOnCreate = false;
    private DataFragment dataFragment;
    private Fragment currentFragment;
    /**
     * Stops the firmware-update alert from stacking. It is set just before the alert shows,
     * cleared when the alert is dismissed, and saved across recreation.
     */
    private boolean updateAvailableDialogShown = false;
    private boolean updateThisBikeDialogShown = false;
    /**
     * Records whether a progress dialog has been requested, which makes repeated showProgress or
     * hideProgress calls harmless.
     */
    private boolean showingProgress = false;

    /**
     * Created again on each Facebook share. onActivityResult forwards results to it only once it
     * exists.
     */
    private CallbackManager callbackManager;
    /**
     * While true, all five show*Screen methods return without changing the fragment. checkExtras
     * sets it during the splash task and onUserDataFetchedEvent clears it.
     */
    private boolean navigationDisabled = false;

    /**
     * Registered only between onResume and onPause, so broadcasts sent while the activity is
     * paused never reach it. An intent without EXTRA_MESSAGE, or with any other value, is ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extract data included in the Intent
            if (intent.hasExtra(EXTRA_MESSAGE)) {
                String message = intent.getStringExtra(EXTRA_MESSAGE);
                if (message.equals(EXTRA_MESSAGE_SHOW_FIRMWARE_UPDATE_DIALOG)) {
                    checkShowFirmwareUpdateAvailableDialog(intent);
                } else if (message.equals(EXTRA_MESSAGE_PROFILE_UPDATED)) {
                    processProfileUpdatedGcmMessage(intent);
                }
            }
        }
    };

    /**
     * Copies the country and city URI extras from the broadcast into this activity's Intent, where
     * later lookups such as the user profile URI in onFirmwareDownloadedEvent read them. A key
     * missing from the broadcast leaves the old value in place rather than removing it. The
     * presenter is told that local user data changed only when the broadcast carries extras.
     */
    private void processProfileUpdatedGcmMessage(Intent intent) {
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                if (extras.containsKey("com.melleto.gibike.EXTRA_COUNTRY_URI")) {
                    getIntent().putExtra("com.melleto.gibike.EXTRA_COUNTRY_URI", (Parcelable) extras.getParcelable("com.melleto.gibike.EXTRA_COUNTRY_URI"));
                }
                if (extras.containsKey("com.melleto.gibike.EXTRA_CITY_URI")) {
                    getIntent().putExtra("com.melleto.gibike.EXTRA_CITY_URI", (Parcelable) extras.getParcelable("com.melleto.gibike.EXTRA_CITY_URI"));
                }

                presenter.notifyLocalUserDataChanged();
            }
        }
    }

    /**
     * Shows the alert only when the intent asks for it and no such alert is already up. The flag
     * is set before show(), so a second call in the same pass returns early. In onCreate's restore
     * branch, the explicit call sets the flag, so the check that follows does not show a second
     * dialog.
     */
    private void checkShowFirmwareUpdateAvailableDialog(Intent intent) {
        if (intent.hasExtra(EXTRA_MESSAGE) &&
                intent.getStringExtra(EXTRA_MESSAGE).equals(EXTRA_MESSAGE_SHOW_FIRMWARE_UPDATE_DIALOG) &&
                !updateAvailableDialogShown) {
            updateAvailableDialogShown = true;
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.notification_firmware_update_message))
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // SocialFragment receives getIntent().getExtras() as its arguments in
                            // showSocialScreen, so this start-fragment value travels to it there.
                            getIntent().putExtra("EXTRA_START_FRAGMENT", "EXTRA_START_FRAGMENT_SOCIAL_PROFILE_MY_GIBIKES");
                            showSocialScreen();
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Dismissal also follows the OK button. Removing EXTRA_MESSAGE means
                            // the same intent no longer asks for the alert when checked again on
                            // recreation.
                            updateAvailableDialogShown = false;
                            getIntent().removeExtra(EXTRA_MESSAGE);
                        }
                    })
                    .show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The component is stored on the application before injecting this activity. Everything
        // later in onCreate depends on the injected fields.
        MainComponent mainComponent = DaggerMainComponent.builder().applicationComponent(GiBikeApplication.instance(this).provideApplicationComponent()).mainModule(new MainModule(this)).serialModule(new SerialModule()).build();
        ((GiBikeApplication) getApplication()).setMainComponent(mainComponent);
        mainComponent.inject(this);
        setContentView(R.layout.activity_main);
        mainView = (ViewGroup) findViewById(R.id.main_view);
        container = findViewById(R.id.container);
        menu = (MenuView) findViewById(R.id.navigation_tab);
        // Menu taps go straight to the presenter, which calls back into the show*Screen and
        // updateMenu methods.
        menu.setOnSelectecMenuListener(presenter);

        // On first creation, a headless DataFragment is added under its class-name tag and the
        // screen is chosen from the intent. On recreation, the fragment manager has already
        // restored fragments, so they are found by tag instead of being created again.
        if (savedInstanceState == null) {
            // Initialize fragment for persisting data
            dataFragment = new DataFragment();
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(dataFragment, DataFragment.class.getSimpleName())
                    .commit();
            checkExtras();
        } else {
            if (presenter != null) {
                presenter.setLowBatteryEventDispatched(savedInstanceState.getBoolean(KEY_LOW_BATTERY_EVENT_DISPATCHED));
            }
            dataFragment = (DataFragment) getSupportFragmentManager().findFragmentByTag(DataFragment.class.getSimpleName());
            messageProgressDialog = (MessageProgressDialog) getSupportFragmentManager().findFragmentByTag(MESSAGE_PROGRESS_DIALOG);
            progressDialog = (com.melleto.gibikeapp.view.dialog.ProgressDialog) getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG);
            // The fragment that onSaveInstanceState stored under "mContent". It is null when
            // nothing was saved.
            currentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");

            // A firmware alert that was visible before recreation is shown again by putting its
            // request back into the intent.
            if (savedInstanceState.containsKey(EXTRA_UPDATE_AVAILABLE_DIALOG_SHOWN) && savedInstanceState.getBoolean(EXTRA_UPDATE_AVAILABLE_DIALOG_SHOWN)) {
                getIntent().putExtra(EXTRA_MESSAGE, EXTRA_MESSAGE_SHOW_FIRMWARE_UPDATE_DIALOG);
                checkShowFirmwareUpdateAvailableDialog(getIntent());
            }

            if (savedInstanceState.containsKey(EXTRA_UPDATE_THIS_GIBIKE_DIALOG_SHOWN) && savedInstanceState.getBoolean(EXTRA_UPDATE_THIS_GIBIKE_DIALOG_SHOWN)) {
                // The presenter shows the need-update message again, since the "update this bike"
                // dialog was up when state was saved.
                presenter.showNeedUpdateMessage();
            }
            restoreCurrentFragment();
            checkShowFirmwareUpdateAvailableDialog(getIntent());

            // Asks again about activation if "serial" is still in the intent. The "no" button and
            // onFirmwareDownloadedEvent remove it, but dismissing the dialog without a button
            // leaves it.
            checkSerial();
        }

        // Loader that queries the unread-notification URI. Each result sets the menu badge: a row
        // count above zero shows it and zero hides it.
        getSupportLoaderManager().initLoader(99, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            @Override
            public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                Uri unreadNotificationsUri = NotificationPersistenceContract.NotificationEntry.buildUriUnreadNotification();
                return new CursorLoader(MainActivity.this,
                        unreadNotificationsUri,
                        null,
                        null,
                        null,
                        null);
            }

            @Override
            public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                boolean showBadge = data.getCount() > 0;
                updateNotifications(showBadge);
            }

            @Override
            public void onLoaderReset(Loader<Cursor> loader) {
            }
        });

        // Runs on every creation, first or recreated, sending the BLE service a look-for-bikes
        // command for the last user id stored in preferences.
        lookForMyGibikes();
        isCreated = true;
        // Called only after isCreated is true, because showMessageProgress does nothing before
        // that.
        checkNeedToShowMessageProgress();
        fetchFriends();
        presenter.onCreate(savedInstanceState);
        // Deferred progress dialog requested by checkExtras during the splash path; see
        // showLoadingOnCreate.
        if (showLoadingOnCreate) {
            showProgress();
            showLoadingOnCreate = false;
        }
    }

    private void fetchFriends() {
        presenter.fetchFriends(1);
    }

    /**
     * Shows the message progress dialog again with the presenter's latest text while a Bluetooth
     * task is running in non-automatic connection mode. It is skipped when that text is null or
     * empty.
     */
    private void checkNeedToShowMessageProgress() {
        if (presenter.isPerformingBluetoothTask() && !presenter.isConnectionSettingsAutomatic()) {
            String message = presenter.getLatestMessageProgress();
            if (message != null && !message.isEmpty()) {
                showMessageProgress(message);
            }
        }
    }

    /**
     * Acts only while the intent still holds "serial", that is, during the activation flow started
     * by checkSerial. The user API id comes from the profile URI built from the intent extras. If
     * the URI string contains "=", the id is read as a query parameter; otherwise it is taken from
     * the URI itself.
     */
    @com.squareup.otto.Subscribe
    public void onFirmwareDownloadedEvent(final FirmwareDownloadedEvent event) {
        if (getIntent().hasExtra("serial")) {
            // Install the downloaded firmware right away, without asking
            Logger.LOGI(TAG, "Install firmware, is update= false");
            Uri userUri = UserProfileUriBuilder.userProfileFromBundleWithCityAndCountry(getIntent().getExtras(), this);
            String userApiId;
            if (userUri.toString().contains("=")) {
                userApiId = UserPersistenceContract.UserEntry.getUserApiIdQueryParamFromUri(userUri);
            } else {
                userApiId = UserPersistenceContract.UserEntry.getUserApiIdFromUri(userUri, this);
            }
            presenter.installFirmware(userApiId, event.serial, event.firmware, event.isUpdate, event.uuid, new String[]{event.deviceAddress}, event.firmwareId);
            showMessageProgress(getString(R.string.looking_for_gi_flybikes));
            // Removing the serial stops a later firmware event, or a recreation, from installing
            // or prompting again.
            getIntent().removeExtra("serial");
        }
    }

    /**
     * New extras are merged into the existing intent: same-named keys are overwritten and the rest
     * are kept. The screen is then chosen again from the combined set.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getExtras() != null) {
            getIntent().putExtras(intent.getExtras());
        }
        checkExtras();
    }

    /**
     * dataFragment must be set, which onCreate ensures. The default account is cleared only while
     * the Google API client is connected.
     */
    public void revokeAccess() {
        if (dataFragment.getGoogleApiClient().isConnected()) {
            Plus.AccountApi.clearDefaultAccount(dataFragment.getGoogleApiClient());
        }
    }

    public void updateNotifications(boolean showBadge) {
        menu.updateNotifications(showBadge);
    }

    /**
     * "Yes" starts the firmware download but keeps "serial" in the intent, because
     * onFirmwareDownloadedEvent needs it to install. "No" removes it so the prompt is not
     * repeated.
     */
    private void checkSerial() {
        if (getIntent().hasExtra("serial")) {
            final String serial = getIntent().getStringExtra("serial");

            new AlertDialog.Builder(this)
                    .setTitle(getText(R.string.dialog_activate_new_gibike_title))
                    .setMessage(getText(R.string.dialog_activate_new_gibike_now))
                    .setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (serial != null && !serial.isEmpty()) {
                                serialPresenter.downloadFirmware(serial, false, null, null);
                            }
                        }
                    })
                    .setNegativeButton(getText(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            getIntent().removeExtra("serial");
                        }
                    })
                    .show();
        }
    }

    /**
     * Ends the splash state set up by checkExtras: hides the progress dialog and turns navigation
     * back on. If the event carries data, the data is merged into the intent and the screen is
     * chosen again; otherwise the current screen stays.
     */
    @Subscribe
    public void onUserDataFetchedEvent(UserDataFetchedEvent event) {
        hideProgress();
        navigationDisabled = false;
        if (event.getData() != null) {
            getIntent().putExtras(event.getData());
            checkExtras();

        }
    }

    /**
     * Decides the screen from the intent extras. No extras shows the dashboard. Extras without a
     * user URI show the dashboard, start the splash task and lock navigation until user data
     * arrives. A notification URI with no start fragment shows the dashboard. Otherwise, either
     * social start value opens the social screen, and anything else shows the dashboard.
     */
    private void checkExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            showDashboardScreen();
        } else {
            // Runs whenever there are extras, so a pending serial is asked about whatever screen
            // is chosen.
            checkSerial();

            String userProfileUri;
            if (!extras.containsKey("com.melleto.gibike.EXTRA_USER_URI")) {
                // The dashboard is committed before navigationDisabled is set, so the splash path
                // still shows it.
                showDashboardScreen();
                showLoadingOnCreate = true;
                presenter.startSplashTask();
                navigationDisabled = true;
            } else {
                userProfileUri = extras.getString("com.melleto.gibike.EXTRA_USER_URI");

                if (extras.containsKey("com.melleto.gibikeapp.EXTRA_NOTIFICATION_URI") && !extras.containsKey("EXTRA_START_FRAGMENT")) {
                    showDashboardScreen();
                } else {
                    // String.valueOf turns a missing key into the string "null", which goes to the
                    // default case instead of making the switch throw on a null string.
                    String startFragment = String.valueOf(extras.get("EXTRA_START_FRAGMENT"));

                    switch (startFragment) {
                        case "EXTRA_START_FRAGMENT_SOCIAL_PROFILE_MY_GIBIKES":
                        case "EXTRA_START_FRAGMENT_SOCIAL_NOTIFICATIONS_DETAIL":
                            showSocialScreen();
                            break;
                        default:
                            showDashboardScreen();
                            break;
                    }
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        presenter.onStart();
    }

    /**
     * The bus registration and broadcast receiver are paired with the matching calls in onPause.
     * Bus events and "GCM_MESSAGES" broadcasts therefore reach this activity only while it is in
     * the foreground.
     */
    @Override
    protected void onResume() {
        presenter.onResume();
        routePresenter.onResume();
        bus.register(this);

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
                new IntentFilter("GCM_MESSAGES"));
        super.onResume();
    }

    /**
     * The bundle carries the command, the last user id read from preferences and an automatic
     * flag, and is delivered to the BLE service through startService.
     */
    private void lookForMyGibikes() {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_COMMAND", "COMMAND_LOOK_FOR_MY_GIBIKES");
        String latestUserId = Utils.getLatestUserId(sharedPreferences);
        bundle.putString("EXTRA_USER_ID", latestUserId);
        bundle.putBoolean("EXTRA_IS_AUTOMATIC", true);
        Intent intent = new Intent(this, GiBikeBLEService.class);
        intent.putExtras(bundle);
        startService(intent);
    }

    /**
     * Saves the low-battery flag and both dialog flags. The current fragment reference goes under
     * "mContent" for onCreate to read back, and only when one has been shown.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_LOW_BATTERY_EVENT_DISPATCHED, presenter.isLowBatteryEventDispatched());
        outState.putBoolean(EXTRA_UPDATE_THIS_GIBIKE_DIALOG_SHOWN, updateThisBikeDialogShown);
        outState.putBoolean(EXTRA_UPDATE_AVAILABLE_DIALOG_SHOWN, updateAvailableDialogShown);
        if (currentFragment != null) {
            getSupportFragmentManager().putFragment(outState, "mContent", currentFragment);
        }
    }

    /**
     * Teardown mirrors onResume, so no bus events or broadcasts arrive while paused.
     */
    @Override
    protected void onPause() {
        presenter.onPause();
        routePresenter.onPause();
        bus.unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    @Override
    protected void onStop() {
        presenter.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        // Once this is false, the dialog show/hide methods stop making fragment transactions.
        isCreated = false;
        super.onDestroy();
    }

    /**
     * Pops the child back stack of every top-level fragment. The |= does not short-circuit, so
     * each fragment gets its pop even after one succeeds. The activity finishes only when none of
     * them had anything to pop; for example, one fragment popping and another not keeps the
     * activity open.
     */
    @Override
    public void onBackPressed() {
        boolean result = false;
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.getChildFragmentManager() != null) {
                result |= fragment.getChildFragmentManager().popBackStackImmediate();
            }
        }

        if (!result) {
            finish();
        }
    }

    /**
     * Opens SplashActivity on a cleared task with a request for its login fragment, then finishes
     * this activity so it cannot be returned to.
     */
    @Override
    public void logout() {

        Intent intent = new Intent(this, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("EXTRA_SHOW_FRAGMENT", "EXTRA_SHOW_FRAGMENT_LOGIN");
        startActivity(intent);
        finish();
    }

    /**
     * A fresh CallbackManager is stored in the field so onActivityResult can pass the share
     * dialog's result to it. The share contains one photo built from the bitmap. Success and
     * cancel are only logged; an error also shows an alert.
     */
    @Override
    public void shareOnFacebook(Bitmap detailBitmap) {
        FacebookSdk.sdkInitialize(getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        SharePhoto photo = new SharePhoto.Builder().setBitmap(detailBitmap).build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .addPhoto(photo)
                .build();
        ShareDialog shareDialog = new ShareDialog(this);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Logger.LOGI(TAG, "Success Post");
            }

            @Override
            public void onCancel() {
                Logger.LOGI(TAG, "Cancel Post");
            }

            @Override
            public void onError(FacebookException error) {
                Logger.LOGE(TAG, "Error Post", error);
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(getString(R.string.oops_error_message_title))
                        .setMessage(getString(R.string.error_share_facebook_message))
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        }).show();
            }
        });
        shareDialog.show(content);
    }

    /**
     * The old "last_track" dialog is removed in the same transaction that shows the new one, so at
     * most one track summary is open.
     */
    @com.squareup.otto.Subscribe
    public void onFinishCurrentTrackEvent(FinishCurrentTrackEvent event) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment previousTrackDialog = getSupportFragmentManager().findFragmentByTag("last_track");
        if (previousTrackDialog != null) {
            fragmentTransaction.remove(previousTrackDialog);
        }
        LastTrackDialog dialog = LastTrackDialog.newInstance(event.avgSpeed, event.maxSpeed, event.minSpeed, event.totalTime, event.totalDistance, event.climb);
        dialog.show(fragmentTransaction, "last_track");
    }

    /**
     * These getters let hosted fragments use the presenters, bus and DataFragment injected into
     * this activity. They return null if called before onCreate injects.
     */
    @Override
    public MainPresenter getPresenter() {
        return presenter;
    }

    @Override
    public RoutePresenter getRoutePresenter() {
        return routePresenter;
    }

    @Override
    public FriendPresenter getFriendPresenter() {
        return friendPresenter;
    }

    @Override
    public DashboardPresenter getDashboardPresenter() {
        return dashboardPresenter;
    }

    @Override
    public SerialPresenter getSerialPresenter() {
        return serialPresenter;
    }

    @Override
    public Bus getBus() {
        return bus;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public DataFragment getDataFragment() {
        return dataFragment;
    }

    /**
     * Every screen switch follows this pattern: remove any fragment under the screen's tag, then
     * replace the container with a new instance, so the screen always starts fresh.
     * currentFragment is updated for onSaveInstanceState. The plain commit() must happen before
     * state is saved, or the fragment manager throws.
     */
    @Override
    public void showDashboardScreen() {
        if (!navigationDisabled) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Fragment dashboardFragment = getSupportFragmentManager().findFragmentByTag(DashboardFragment.class.getSimpleName());
            if (dashboardFragment != null) {
                fragmentTransaction.remove(dashboardFragment);
            }

            currentFragment = new DashboardFragment();
            fragmentTransaction.replace(R.id.container, currentFragment, DashboardFragment.class.getSimpleName()).commit();
        }
    }

    /**
     * Same remove-and-replace pattern as showDashboardScreen, for the route screen.
     */
    @Override
    public void showRouteScreen() {
        if (!navigationDisabled) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Fragment routeFragment = getSupportFragmentManager().findFragmentByTag(RouteFragment.class.getSimpleName());
            if (routeFragment != null) {
                fragmentTransaction.remove(routeFragment);
            }

            currentFragment = new RouteFragment();
            fragmentTransaction.replace(R.id.container, currentFragment, RouteFragment.class.getSimpleName()).commit();
        }
    }

    /**
     * Same remove-and-replace pattern, for the lock screen.
     */
    @Override
    public void showLockScreen() {
        if (!navigationDisabled) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Fragment lockFragment = getSupportFragmentManager().findFragmentByTag(LockFragment.class.getSimpleName());
            if (lockFragment != null) {
                fragmentTransaction.remove(lockFragment);
            }

            currentFragment = new LockFragment();
            fragmentTransaction.replace(R.id.container, currentFragment, LockFragment.class.getSimpleName()).commit();
        }
    }

    /**
     * Same remove-and-replace pattern, for the settings screen.
     */
    @Override
    public void showSettingsScreen() {
        if (!navigationDisabled) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Fragment settingsFragment = getSupportFragmentManager().findFragmentByTag(SettingsFragment.class.getSimpleName());
            if (settingsFragment != null) {
                fragmentTransaction.remove(settingsFragment);
            }

            currentFragment = new SettingsFragment();
            fragmentTransaction.replace(R.id.container, currentFragment, SettingsFragment.class.getSimpleName()).commit();
        }
    }

    @Override
    public void updateMenu(boolean dashboard, boolean route, boolean social, boolean lock, boolean settings) {
        menu.updateBackground(dashboard, route, social, lock, settings);
    }

    /**
     * Commits the fragment restored from saved state back into the container under its own tag.
     * Does nothing when no fragment was saved.
     */
    private void restoreCurrentFragment() {
        if (currentFragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, currentFragment, currentFragment.getTag()).commit();
        }
    }

    /**
     * Unlike the other screens, the new fragment gets the activity's current extras as arguments,
     * so values such as EXTRA_START_FRAGMENT set just before this call reach it.
     */
    @Override
    public void showSocialScreen() {
        if (!navigationDisabled) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Fragment socialFragment = getSupportFragmentManager().findFragmentByTag(SocialFragment.class.getSimpleName());
            if (socialFragment != null) {
                fragmentTransaction.remove(socialFragment);
            }

            socialFragment = new SocialFragment();
            socialFragment.setArguments(getIntent().getExtras());
            currentFragment = socialFragment;
            fragmentTransaction.replace(R.id.container, currentFragment, SocialFragment.class.getSimpleName()).commit();
        }
    }

    /**
     * Saves the expanded-menu preference for the current orientation, then moves the menu back to
     * its layout position. Example: menu laid out at top 1600 and bottom 1800, with mainView
     * bottom at 1800, gives translationY 0 and passes -200 to the listener. A listener must
     * already be registered through registerMenutChange; with animate false the duration is 0.
     */
    public void fadeInBottom(final boolean animate) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sharedPreferences.edit().putBoolean("KEY_LANDSCAPE_SHOW_EXPANDED_MENU", true).apply();
        } else {
            sharedPreferences.edit().putBoolean("KEY_PORTRAIT_SHOW_EXPANDED_MENU", true).apply();
        }

        menu.getDrawingRect(mTmpRect);
        mainView.offsetDescendantRectToMyCoords(menu, mTmpRect);
        menu.animate().translationY((mTmpRect.bottom - mainView.getBottom())).setDuration(animate ? 500L : 0)
                .withStartAction(new Runnable() {
                    @Override
                    public void run() {
                        menuChangeListener.animateMenu(mTmpRect.top - mTmpRect.bottom, animate);
                    }
                }).setInterpolator(new DecelerateInterpolator()).start();
    }

    /**
     * Pushes the menu below the screen by its height. With the same example numbers, translationY
     * is 1800 - 1600 = 200, and the listener gets container.getBottom() - 1800.
     */
    public void fadeOutBottom(final boolean animate) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            sharedPreferences.edit().putBoolean("KEY_LANDSCAPE_SHOW_EXPANDED_MENU", false).apply();
        } else {
            sharedPreferences.edit().putBoolean("KEY_PORTRAIT_SHOW_EXPANDED_MENU", false).apply();
        }

        menu.getDrawingRect(mTmpRect);
        mainView.offsetDescendantRectToMyCoords(menu, mTmpRect);

        menu.animate().translationY((mainView.getBottom() - mTmpRect.top)).setDuration(animate ? 500L : 0)
                .withStartAction(new Runnable() {
                    @Override
                    public void run() {
                        menuChangeListener.animateMenu((container.getBottom() - mTmpRect.bottom), animate);
                    }
                }).setInterpolator(new DecelerateInterpolator()).start();
    }

    public SharedPreferences getGiBikeSharedPrefs() {
        return sharedPreferences;
    }

    @Override
    public void showMenu() {
        fadeInBottom(true);
    }

    @Override
    public void hideMenu() {
        fadeOutBottom(true);
    }

    /**
     * Holds a single listener; registering again replaces the previous one.
     */
    public void registerMenutChange(OnMenuChangeListener listener) {
        this.menuChangeListener = listener;
    }

    /**
     * If mTmpRect already holds a measured position, the menu is measured now and the listener
     * gets minus its height without animating. Otherwise a global-layout listener waits for the
     * menu's layout, measures once, and removes itself so it runs only on that first pass.
     */
    public void initMenuPosition() {

        if (!(mTmpRect.top == 0 || mTmpRect.bottom == 0)) {
            menu.getDrawingRect(mTmpRect);
            mainView.offsetDescendantRectToMyCoords(menu, mTmpRect);
            menuChangeListener.animateMenu(mTmpRect.top - mTmpRect.bottom, false);
        } else {
            // Wait until the menu is laid out before measuring it
            ViewTreeObserver menuObserver = menu.getViewTreeObserver();
            menuObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    menu.getDrawingRect(mTmpRect);
                    mainView.offsetDescendantRectToMyCoords(menu, mTmpRect);
                    menuChangeListener.animateMenu(mTmpRect.top - mTmpRect.bottom, false);
                    menu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Does nothing unless progress was requested. The flag is cleared even when no dialog is
     * dismissed. Dismissal needs the dialog instance, its tag in the fragment manager and a
     * created activity. Allowing state loss lets this run after state is saved, and any exception
     * is logged instead of thrown.
     */
    @Override
    public void hideProgress() {
        Logger.LOGI(TAG, "hideProgress()");
        if (showingProgress) {
            showingProgress = false;
            if (progressDialog != null && getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG) != null && isCreated) {
                try {
                    progressDialog.dismissAllowingStateLoss();
                } catch (Exception ex) {
                    Logger.LOGE(TAG, "Could not hide progress dialog", ex);
                }
            }
        }
    }

    /**
     * Has no request flag, unlike hideProgress. It dismisses only when the dialog exists, is
     * attached under its tag and the activity is created.
     */
    @Override
    public void hideMessageProgress() {
        Logger.LOGI(TAG, "hideMessageProgress()");
        if (messageProgressDialog != null && getSupportFragmentManager().findFragmentByTag(MESSAGE_PROGRESS_DIALOG) != null && isCreated) {
            messageProgressDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Reuses one ProgressDialog instance. It is added only when the activity is created, the
     * instance is not already added and no fragment holds the tag, which covers one restored after
     * recreation. If isCreated is false, the flag is still set, so later calls return early until
     * hideProgress resets it.
     */
    @Override
    public void showProgress() {
        Logger.LOGI(TAG, "showProgress()");

        if (!showingProgress) {
            showingProgress = true;
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            Fragment prev = getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG);
            if (progressDialog == null) {
                progressDialog = new com.melleto.gibikeapp.view.dialog.ProgressDialog();
            }
            if (isCreated) {
                if (!progressDialog.isAdded() && prev == null) {
                    fragmentTransaction.add(progressDialog, PROGRESS_DIALOG);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Any fragment under the tag is removed in the same transaction. The first instance receives
     * its text through the onCreated callback, which keeps the message from that first call. An
     * existing instance is updated directly, and the dialog is added only if not already attached.
     * Failures are logged.
     */
    @Override
    public void showMessageProgress(final String message) {
        Logger.LOGI(TAG, "showMessageProgress()");
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(MESSAGE_PROGRESS_DIALOG);
        if (isCreated) {
            try {
                if (prev != null) {
                    fragmentTransaction.remove(prev);
                }
                if (messageProgressDialog == null) {
                    messageProgressDialog = new MessageProgressDialog();
                    messageProgressDialog.setOnCreatedlistener(new MessageProgressDialog.OnMessageProgressDialogListener() {
                        @Override
                        public void onCreated() {
                            messageProgressDialog.setMessage(message);
                        }
                    });

                } else {
                    messageProgressDialog.setMessage(message);
                }
                if (!messageProgressDialog.isAdded()) {
                    fragmentTransaction.add(messageProgressDialog, MESSAGE_PROGRESS_DIALOG);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            } catch (Exception ex) {
                Logger.LOGE(TAG, "Could not show message progress dialog", ex);
            }
        }
    }

    /**
     * Adds or clears the window's keep-screen-on flag, so the screen stays lit only while the
     * presenter asks for it.
     */
    @Override
    public void keepActivityAwake(boolean keepAwake) {
        if (keepAwake) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Cannot be cancelled with back or an outside tap; the user must press OK to close it.
     */
    @Override
    public void showError(String message) {
        Logger.LOGI(TAG, "showError()");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setTitle(getText(R.string.oops_error_message_title));
        builder.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        builder.setCancelable(false);

        builder.create().show();
    }

    /**
     * Replaces any open bike list in one transaction and cannot be cancelled, so it closes only
     * through the dialog's own actions.
     */
    @Override
    public void showBikeList(List<String> bikeList) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        BikeDialog prev = (BikeDialog) getSupportFragmentManager().findFragmentByTag("gibike_list");
        if (prev != null) {
            fragmentTransaction.remove(prev);
        }

        BikeDialog dialog = BikeDialog.newInstance(bikeList);
        dialog.setCancelable(false);
        dialog.show(fragmentTransaction, "gibike_list");
    }

    /**
     * Saved by onSaveInstanceState. After recreation, onCreate asks the presenter to show the
     * need-update message again when this was true.
     */
    @Override
    public void setIsUpdateThisBikeDialogShown(boolean isUpdateThisBikeDialogShown) {
        updateThisBikeDialogShown = isUpdateThisBikeDialogShown;
    }

    @Override
    public boolean isUpdateThisBikeDialogShown() {
        return updateThisBikeDialogShown;
    }

    /**
     * Facebook results are forwarded first, but only after a share has created the
     * CallbackManager. Both RESULT_OK branches use data, and the profile branch also uses
     * data.getExtras(), so those results must carry an intent with extras.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        if (requestCode == MyGibikesFragment.NEW_GIBIKE_REQUEST && resultCode == Activity.RESULT_OK) {
            new AlertDialog.Builder(this)
                    .setTitle(getText(R.string.dialog_activate_new_gibike_title))
                    .setMessage(getText(R.string.dialog_activate_new_gibike_now))
                    .setPositiveButton(getText(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The serial comes from the result, not the activity's intent, and an
                            // empty or missing one starts no download.
                            String serial = data.getStringExtra("serial");
                            if (serial != null && !serial.isEmpty()) {
                                serialPresenter.downloadFirmware(serial, false, null, null);
                            }
                        }
                    })
                    .setNegativeButton(getText(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    })
                    .show();
        }
        if (requestCode == AboutMeFragment.EDIT_PROFILE_ID && resultCode == Activity.RESULT_OK) {
            // Update user data
            boolean changedEmail = data.getBooleanExtra("EXTRA_CHANGED_USER_EMAIL", false);
            if (changedEmail) {
                new AlertDialog.Builder(this)
                        .setTitle(getText(R.string.dialog_changed_user_email_title))
                        .setMessage(getText(R.string.dialog_changed_user_email_message))
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        }).show();
                getIntent().removeExtra("EXTRA_CHANGED_USER_EMAIL");
            }
            // Country and city are copied when the result holds a non-null value and removed
            // otherwise, so the intent matches the edit result before EditProfileDone carries all
            // extras on the bus.
            if (data.getExtras().containsKey("com.melleto.gibike.EXTRA_COUNTRY_URI") && data.getParcelableExtra("com.melleto.gibike.EXTRA_COUNTRY_URI") != null) {
                getIntent().putExtra("com.melleto.gibike.EXTRA_COUNTRY_URI", (Parcelable) data.getParcelableExtra("com.melleto.gibike.EXTRA_COUNTRY_URI"));
            } else {
                getIntent().removeExtra("com.melleto.gibike.EXTRA_COUNTRY_URI");
            }
            if (data.getExtras().containsKey("com.melleto.gibike.EXTRA_CITY_URI") && data.getParcelableExtra("com.melleto.gibike.EXTRA_CITY_URI") != null) {
                getIntent().putExtra("com.melleto.gibike.EXTRA_CITY_URI", (Parcelable) data.getParcelableExtra("com.melleto.gibike.EXTRA_CITY_URI"));
            } else {
                getIntent().removeExtra("com.melleto.gibike.EXTRA_CITY_URI");
            }
            bus.post(new EditProfileDone(getIntent().getExtras()));
        }
    }

    /**
     * Hides any progress dialog before the error alert so the two do not overlap.
     */
    @com.squareup.otto.Subscribe
    public void onErrorEvent(ErrorEvent event) {
        hideProgress();
        showError(event.message);
    }

    @com.squareup.otto.Subscribe
    public void onProgressEvent(ProgressEvent event) {
        showProgress();
    }

    @com.squareup.otto.Subscribe
    public void onHideProgressEvent(HideProgressEvent event) {
        hideProgress();
    }

    /**
     * The event bundle is merged into the intent first, because showSocialScreen passes the
     * intent's extras to the new SocialFragment.
     */
    @com.squareup.otto.Subscribe
    public void onShowNotificationScreenEvent(ShowNotificationScreenEvent event) {
        getIntent().putExtras(event.bundle);
        showSocialScreen();
    }

    /**
     * Each event shows a new alert; nothing here prevents several from stacking.
     */
    @com.squareup.otto.Subscribe
    public void onLowBatteryEvent(LowBatteryEvent event) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage(R.string.gibike_low_battery);
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.create().show();
    }

    /**
     * Both buttons only close the alert; the message text comes from the event.
     */
    @com.squareup.otto.Subscribe
    public void onBleDisconnectedEvent(BleDisconnectedEvent event) {
        // DISCONNECTED EXCEPTION
        AlertDialog.Builder fatalDialog = new AlertDialog.Builder(this);
        fatalDialog.setTitle(R.string.gibike_error);
        fatalDialog.setMessage(event.message);
        fatalDialog.setPositiveButton(R.string.reconnect, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        fatalDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        fatalDialog.create().show();
    }
}
