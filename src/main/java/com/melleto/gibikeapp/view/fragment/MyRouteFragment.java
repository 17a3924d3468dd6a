/*
 * Lists the current user's saved routes from the user-route content provider through loader 53.
 * Tapping a row posts ShowDetailRouteEvent with the row position and route id on the bus inherited
 * from BaseFragment, leaving navigation to another subscriber. A RouteListEvent, or a
 * DeleteRouteDoneEvent that reports success, restarts the loader so the list re-reads the
 * provider.
 */
package com.melleto.gibikeapp.view.fragment;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.events.DeleteRouteDoneEvent;
import com.melleto.gibikeapp.application.events.RouteListEvent;
import com.melleto.gibikeapp.application.events.ShowDetailRouteEvent;
import com.melleto.gibikeapp.model.data.user.UserPersistenceContract;
import com.melleto.gibikeapp.model.data.userroute.UserRoutePersistenceContract;
import com.melleto.gibikeapp.presenter.RoutePresenter;
import com.melleto.gibikeapp.view.adapter.MyRouteAdapter;
import com.melleto.gibikeapp.view.viewInterfaces.MainView;
import com.squareup.otto.Subscribe;

public class MyRouteFragment extends BaseFragment implements
        LoaderManager.LoaderCallbacks<Cursor> {

    private RoutePresenter presenter;

    private boolean fetchRoutes = true;

    private MyRouteAdapter mAdapter;

    private ListView mListView;

    private View emptyView;

    private View errorView;

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter's item at the tapped position is a cursor, and the route id is read from
            // it by column name.
            Cursor cursor = (Cursor) parent.getAdapter().getItem(position);
            String idRoute = cursor.getString(cursor.getColumnIndex(UserRoutePersistenceContract.UserRouteEntry.COLUMN_ROUTE_ID));
            // Only the position and route id are sent; whoever subscribes to the event decides
            // what to show.
            bus.post(new ShowDetailRouteEvent(position, idRoute));
        }
    };


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View returnView = inflater.inflate(R.layout.fragment_list_with_empty_container_inset, container, false);
        emptyView = returnView.findViewById(android.R.id.empty);
        errorView = returnView.findViewById(R.id.generic_error);
        // The empty and error containers are filled with the same generic layouts used by the
        // other list fragments.
        inflater.inflate(R.layout.generyc_empty_list, (ViewGroup) emptyView, true);
        inflater.inflate(R.layout.generyc_error_list, (ViewGroup) errorView, true);

        return returnView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        mListView = (ListView) view.findViewById(android.R.id.list);
        mAdapter = new MyRouteAdapter(getActivity());
        mListView.setOnItemClickListener(itemClickListener);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        presenter = ((MainView) getActivity()).getRoutePresenter();

        // The activity's intent extras are required here, because onCreateLoader reads the user
        // URI from them under "com.melleto.gibike.EXTRA_USER_URI".
        getLoaderManager().initLoader(53, getActivity().getIntent().getExtras(), this);
    }


    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri userUri = args.getParcelable("com.melleto.gibike.EXTRA_USER_URI");
        // The user's API id is taken from the path of the user URI in the arguments.
        String idUser = UserPersistenceContract.UserEntry.getUserApiIdFromUri(userUri, getActivity());
        Uri uri = UserRoutePersistenceContract.UserRouteEntry.buildUriWithUserApiId(idUser, false);

        // Rows are returned in ascending local row id order.
        return new CursorLoader(getActivity(), uri, null, null, null, "_id ASC");
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Any non-null result, empty or not, replaces the shown cursor. A null result leaves the
        // previous rows in place.
        if (data!=null) {
            mAdapter.swapCursor(data);
        }

    }

    @Subscribe
    public void onDeleteRouteDoneEvent(DeleteRouteDoneEvent event){
        // A failed delete leaves the list as it is. Only a success triggers a re-query.
        if(event.success){
            getLoaderManager().restartLoader(53, getActivity().getIntent().getExtras(), this);
        }
    }


    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The cursor is released so the adapter holds none while the loader closes it.
        mAdapter.swapCursor(null);
    }

    @Subscribe
    public void onRouteListEvent(RouteListEvent event) {
        fetchRoutes = false;
        // The same extras as the first load are passed, so the restarted query targets the same
        // user.
        getLoaderManager().restartLoader(53, getActivity().getIntent().getExtras(), this);
    }


}
