/*
 * Lists a user's routes from the local content provider and reports which one was tapped. The user
 * URI in the activity's intent extras is turned into a user-route query, which a CursorLoader with
 * id 54 runs and feeds into a MyRouteAdapter. The bus is registered only between onResume and
 * onPause. While it is registered, a RouteListEvent restarts the loader so the list is queried
 * again. A tap on a row posts a ShowDetailRouteEvent carrying the row's position and route id.
 */
package com.melleto.gibikeapp.view.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.events.RouteListEvent;
import com.melleto.gibikeapp.application.events.ShowDetailRouteEvent;
import com.melleto.gibikeapp.model.data.user.UserPersistenceContract;
import com.melleto.gibikeapp.model.data.userroute.UserRoutePersistenceContract;
import com.melleto.gibikeapp.presenter.RoutePresenter;
import com.melleto.gibikeapp.view.adapter.MyRouteAdapter;
import com.melleto.gibikeapp.view.viewInterfaces.MainView;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class SharedRouteFragment extends Fragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private RoutePresenter presenter;

    private MyRouteAdapter mAdapter;
    private ListView mListView;
    private android.view.View emptyView;
    private android.view.View errorView;
    private boolean fetchRoutes = true;
    private Bus mBus;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container layout holds placeholder views for the empty and error states. The generic
        // empty and error layouts are inflated into those placeholders with attachToRoot true.
        android.view.View rootView = inflater.inflate(R.layout.fragment_list_with_empty_container_inset, container, false);
        emptyView = rootView.findViewById(android.R.id.empty);
        errorView = rootView.findViewById(R.id.generic_error);
        inflater.inflate(R.layout.generyc_empty_list, (ViewGroup) emptyView, true);
        inflater.inflate(R.layout.generyc_error_list, (ViewGroup) errorView, true);
        return rootView;
    }

    @Override
    public void onViewCreated(android.view.View view, @Nullable Bundle savedInstanceState) {
        mListView = (ListView) view.findViewById(android.R.id.list);
        mAdapter = new com.melleto.gibikeapp.view.adapter.MyRouteAdapter(getActivity());

        mListView.setOnItemClickListener(itemClickListener);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = ((MainView) getActivity()).getRoutePresenter();
        mBus = ((MainView) getActivity()).getBus();
        // The activity's intent extras become the loader args, so they must carry the user URI.
        // The same id, 54, is reused when the loader is restarted.
        getLoaderManager().initLoader(54, getActivity().getIntent().getExtras(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause means events posted while the
        // fragment is paused are not delivered to it.
        mBus.register(this);
    }

    @Override
    public void onPause() {
        mBus.unregister(this);
        super.onPause();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The user URI from the extras is turned into the user's API id, and a user-route URI is
        // built from that id. The rows are sorted by _id in ascending order.
        Uri userUri = args.getParcelable("com.melleto.gibike.EXTRA_USER_URI");
        userUri = UserRoutePersistenceContract.UserRouteEntry.
                buildUriWithUserApiId(UserPersistenceContract.UserEntry.getUserApiIdFromUri(userUri, getActivity()), true);
        return new CursorLoader(getActivity(), userUri, null, null, null, "_id ASC");
    }

    /**
     * Any non-null result, empty or not, replaces the shown cursor. A null result leaves the
     * adapter's current cursor in place, so the list keeps its previous rows.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (null != data) {
            mAdapter.swapCursor(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // On reset the adapter drops its cursor, so it no longer holds one the loader is about to
        // close.
        mAdapter.swapCursor(null);
    }

    @Subscribe
    public void onRouteListEvent(RouteListEvent event) {
        fetchRoutes = false;
        // restartLoader throws away the previous query and runs a new one, so route rows written
        // after this event appear in the list.
        getLoaderManager().restartLoader(54, getActivity().getIntent().getExtras(), this);
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, android.view.View view, int position, long l) {
            // The adapter's item is the cursor moved to the tapped row. Its route id column,
            // together with the list position, is what the detail event carries.
            Cursor cursor = (Cursor) adapterView.getAdapter().getItem(position);
            String routeId = cursor.getString(cursor
                    .getColumnIndex(UserRoutePersistenceContract.UserRouteEntry.COLUMN_ROUTE_ID));
            mBus.post(new ShowDetailRouteEvent(position,routeId));
        }

    };

}
