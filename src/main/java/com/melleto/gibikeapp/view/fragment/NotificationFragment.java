/*
 * Lists the user's notifications from a local content provider and opens a notification's detail
 * screen, either when a row is tapped or once when the fragment's arguments name a notification
 * id. Startup runs in onActivityCreated. It first checks for a detail request, then either warns
 * once about missing connectivity or asks the presenter to sync. The SyncNotificationsSuccessEvent
 * arriving on the bus then starts the list loader. Both loaders report back through the shared
 * LoaderCallbacks methods, told apart by loader id. Opening a detail marks the row read and posts
 * a ShowNotificationDetailScreen event.
 */
package com.melleto.gibikeapp.view.fragment;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.GiBikeApplication;
import com.melleto.gibikeapp.application.dependencyInjection.component.MainComponent;
import com.melleto.gibikeapp.application.events.ShareGiBikeAcceptRequestEvent;
import com.melleto.gibikeapp.application.events.ShowNotificationDetailScreen;
import com.melleto.gibikeapp.application.events.SyncNotificationsSuccessEvent;
import com.melleto.gibikeapp.application.util.NetworkUtils;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.base.BaseDataSource;
import com.melleto.gibikeapp.model.data.notification.NotificationPersistenceContract;
import com.melleto.gibikeapp.model.data.notification.NotificationRepository;
import com.melleto.gibikeapp.model.entities.businessModels.notifications.Notification;
import com.melleto.gibikeapp.presenter.MainPresenter;
import com.melleto.gibikeapp.view.activity.MainActivity;
import com.melleto.gibikeapp.view.adapter.NotificationAdapter;
import com.squareup.otto.Subscribe;

import javax.inject.Inject;

import static com.melleto.gibikeapp.application.util.Logger.LOGI;
import static com.melleto.gibikeapp.application.util.Logger.makeLogTag;

public class NotificationFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private final String TAG = makeLogTag(NotificationFragment.class.getSimpleName());
    /**
     * Loader ids only need to differ from each other so the shared callbacks can tell the list
     * query from the single-notification query.
     */
    private static final int LOADER_ID_NOTIFICATIONS = 90;
    private static final int LOADER_ID_NOTIFICATION_DETAIL = 100;
    private NotificationAdapter adapter;
    private ListView listView;
    private View emptyView;
    private View errorView;
    /**
     * Set by checkShouldOpenNotification before the detail loader starts, and read by
     * onCreateLoader to build the detail URI.
     */
    private String notificationId;
    /**
     * Filled by the MainComponent in onCreate; it stays null if the application has no component,
     * and syncNotifications then does nothing.
     */
    @Inject
    MainPresenter presenter;
    /**
     * Guards the detail loader so a notification named in the arguments is opened at most once,
     * even if the loader delivers again.
     */
    boolean displayedDetail = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The component is fetched from the application object, so injection happens before any
        // view or loader callback needs the presenter.
        MainComponent mainPresenterComponent = ((GiBikeApplication) getActivity().getApplication()).getMainComponent();
        if (mainPresenterComponent != null) {
            mainPresenterComponent.inject(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_notification, container, false);
        emptyView = root.findViewById(android.R.id.empty);
        errorView = root.findViewById(R.id.generic_error);
        // The shared empty and error layouts are inflated into their placeholder containers,
        // attached straight away.
        inflater.inflate(R.layout.generyc_empty_list, (ViewGroup) emptyView, true);
        inflater.inflate(R.layout.generyc_error_list, (ViewGroup) errorView, true);
        return root;
    }

    /**
     * Expects an arguments bundle, and starts the detail loader only when all three checks pass:
     * the start-fragment key is present, its value asks for the notification detail, and the id
     * extra is present and not empty.
     */
    private void checkShouldOpenNotification() {
        if (getArguments().containsKey("EXTRA_START_FRAGMENT")
                && getArguments().get("EXTRA_START_FRAGMENT").equals("EXTRA_START_FRAGMENT_SOCIAL_NOTIFICATIONS_DETAIL")
                && getArguments().containsKey("com.melleto.gibikeapp.EXTRA_NOTIFICATION_ID")) {
            notificationId = getArguments().getString("com.melleto.gibikeapp.EXTRA_NOTIFICATION_ID");
            if (notificationId != null && !notificationId.isEmpty()) {
                getLoaderManager().initLoader(LOADER_ID_NOTIFICATION_DETAIL, null, this);
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(notificationListener);
        adapter = new NotificationAdapter(getActivity());
        listView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        checkShouldOpenNotification();
        // The shown-once flag lives on the parent SocialFragment so it outlasts this child. For
        // example, the first offline start shows the error and skips syncing, while a later
        // offline start finds the flag set and goes on to sync.
        if (!NetworkUtils.isConnected(getActivity()) && !((SocialFragment) getParentFragment()).isNoInternetConnectivityDialogNotificationsShown()) {
            ((MainActivity) getActivity()).getPresenter().showNetworkErrorMessage();
            ((SocialFragment) getParentFragment()).setNoInternetConnectivityDialogNotificationsShown(true);
        } else syncNotifications();
    }

    private void syncNotifications() {
        // Shows progress before the sync starts; the matching hideProgress call comes from the
        // success event handler.
        if (presenter != null) {
            presenter.showProgress();
            presenter.syncNotifications();
        }
    }

    @Subscribe
    public void syncNotificationsSuccessEvent(SyncNotificationsSuccessEvent event){
            // Runs on the Otto bus event posted after a successful sync; the local list is only
            // loaded after that, not on startup.
            loadLocalNotifications();
            presenter.hideProgress();
    }

    private void loadLocalNotifications() {
        // initLoader reuses an existing loader with the same id, so repeated sync events do not
        // create a second list query.
        getLoaderManager().initLoader(LOADER_ID_NOTIFICATIONS, null, this);
        NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every status-bar notification this app has shown, since the user is now looking
        // at the list.
        notificationManager.cancelAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupToolbar();
    }

    public void setupToolbar() {
        ((SocialFragment) getParentFragment()).menuNotification();
        if (((SocialFragment) getParentFragment()).getToolbar() != null)
            ((SocialFragment) getParentFragment()).getToolbar().setText(null, getText(R.string.notification_title), null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        LOGI(TAG, "onCreateLoader()");
        Loader<Cursor> cursorLoader = null;
        String sortOrder;
        if (id == LOADER_ID_NOTIFICATIONS) {
            LOGI(TAG, "Created loader for all notifications");
            // The empty view is shown while the list query runs and hidden again in
            // onLoadFinished.
            emptyView.setVisibility(View.VISIBLE);
            sortOrder = NotificationPersistenceContract.NotificationEntry.DEFAULT_SORT;
            cursorLoader = new CursorLoader(getActivity(), NotificationPersistenceContract.NotificationEntry.CONTENT_URI, null, null, null, sortOrder);
        } else if (id == LOADER_ID_NOTIFICATION_DETAIL) {
            LOGI(TAG, "Created loader for detail notification with notificationId=" + notificationId);
            // The detail query is keyed by the notification's API id, not by the table row id used
            // when opening a tapped row.
            Uri notificationUri = NotificationPersistenceContract.NotificationEntry.buildUriWithNotificationApiId(notificationId);
            cursorLoader = new CursorLoader(getActivity(), notificationUri, null, null, null, null);
        }
        // Returns null for any id other than the two loader ids.
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        LOGI(TAG, "onLoadFinished()");
        if (data != null) {
            LOGI(TAG, "Data:");
            // Dumps every row of the result to the log; the cursor is read only for logging here.
            LOGI(TAG, DatabaseUtils.dumpCursorToString(data));
        }

        if (loader.getId() == LOADER_ID_NOTIFICATIONS) {
            LOGI(TAG, "Loader finished for all notifications");
            emptyView.setVisibility(View.GONE);
            // The adapter takes the new cursor; on a later reset it is given null instead.
            adapter.swapCursor(data);
        }

        if (loader.getId() == LOADER_ID_NOTIFICATION_DETAIL) {
            LOGI(TAG, "Loader finished for specific detail notification");
            // Only the first row is used. A closed cursor, an earlier display or an empty result
            // all skip opening.
            if (!data.isClosed() && !displayedDetail && data.moveToFirst()) {
                openNotificationDetail(data);

                // The start-fragment extras are removed from both the arguments and the activity
                // intent, so a recreated fragment or activity does not open the same notification
                // again.
                getArguments().remove("EXTRA_START_FRAGMENT");
                getArguments().remove("com.melleto.gibikeapp.EXTRA_NOTIFICATION_ID");

                getActivity().getIntent().removeExtra("EXTRA_START_FRAGMENT");
                getActivity().getIntent().removeExtra("com.melleto.gibikeapp.EXTRA_NOTIFICATION_ID");

                // The detail cursor is closed here after its first row has been read by
                // openNotificationDetail.
                data.close();

                displayedDetail = true;
            }
        }
    }

    /**
     * Shows a one-button confirmation dialog whenever a shared-bike accept request event arrives;
     * the OK button only dismisses it.
     */
    @Subscribe
    public void onShareGiBikeAcceptRequestEvent(ShareGiBikeAcceptRequestEvent event) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.app_name))
                .setMessage(getString(R.string.accepted_shared_bike_message))
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
        alertDialogBuilder.show();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the list loader holds a cursor in the adapter, so only its reset needs handling.
        // The adapter drops its reference so it stops reading a cursor that is being released.
        if (loader.getId() == LOADER_ID_NOTIFICATIONS) {
            if (emptyView.getVisibility() == View.VISIBLE) {
                emptyView.setVisibility(View.GONE);
            }
            adapter.swapCursor(null);
        }
    }

    private final AdapterView.OnItemClickListener notificationListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Casts the adapter item to a Cursor, which means the adapter must return its cursor
            // moved to the tapped row.
            Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
            openNotificationDetail(cursor);
        }
    };

    /**
     * Needs a cursor positioned on a notification row that has the request-type and _id columns.
     * The request type picks the detail fragment, and the _id gives both the content URI passed to
     * that fragment and the row that is marked read.
     */
    private void openNotificationDetail(Cursor cursor) {
        String requestType = cursor.getString(cursor.getColumnIndex(NotificationPersistenceContract.NotificationEntry.COLUMN_REQUEST_TYPE));
        long notificationTableId = cursor.getLong(cursor.getColumnIndex("_id"));
        Uri idUri = NotificationPersistenceContract.NotificationEntry.buildUriWithId(notificationTableId);

        Fragment fragment = Utils.getNotificationDetailScreen(requestType, idUri);

        ContentValues contentValues = new ContentValues();
        // Sets the row's status column to "read"; the repository updates by row id, and both
        // callbacks ignore the outcome.
        contentValues.put(NotificationPersistenceContract.NotificationEntry.COLUMN_STATUS, "read");
        NotificationRepository notificationRepository = ((GiBikeApplication) getActivity().getApplication()).provideApplicationComponent().notificationRepository();
        notificationRepository.updateWithRowId(notificationTableId, contentValues, new BaseDataSource.UpdateDataCallback<Notification>() {
            @Override
            public void onDataUpdated(Notification updatedData) {

            }

            @Override
            public void onDataNotAvailable() {

            }
        });

        // The detail fragment is not shown here; it is handed over the bus to whichever subscriber
        // displays ShowNotificationDetailScreen.
        bus.post(new ShowNotificationDetailScreen(fragment));
    }
}
