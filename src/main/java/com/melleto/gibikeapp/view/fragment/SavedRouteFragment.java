/*
 * Shows saved routes as pages in a ViewPager driven by SavedRoutePageAdapter, with a PageIndicator
 * bound to the pager and a toolbar that has only a title. It must be a child of RouteFragment,
 * whose no-internet flag it reads and sets. Without a connection it asks the MainPresenter to show
 * the network error once, and repeated recreation does not show it again until RouteFragment
 * clears the flag.
 */
package com.melleto.gibikeapp.view.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.util.NetworkUtils;
import com.melleto.gibikeapp.view.activity.MainActivity;
import com.melleto.gibikeapp.view.adapter.SavedRoutePageAdapter;
import com.melleto.gibikeapp.view.widget.GiBikeTwoOptionToolbar;
import com.melleto.gibikeapp.view.widget.PageIndicator;

public class SavedRouteFragment extends Fragment {
    private GiBikeTwoOptionToolbar toolbar;
    private ViewPager pager;
    private PageIndicator indicator;
    private PagerAdapter adapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_saved_route, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = (GiBikeTwoOptionToolbar) view.findViewById(R.id.toolbar);
        toolbar.setText(null, getText(R.string.saved_route_title),null);

        pager = (ViewPager) view.findViewById(R.id.pager);
        indicator = (PageIndicator) view.findViewById(R.id.indicator);
        // The adapter gets the child FragmentManager, so the pages it creates are nested inside
        // this fragment.
        adapter = new SavedRoutePageAdapter(getChildFragmentManager(), getActivity());
        pager.setAdapter(adapter);

        // Setting the flag before showing the message stops later instances of this screen from
        // showing it again.
        if (!NetworkUtils.isConnected(getActivity()) && !((RouteFragment)getParentFragment()).isNoInternetDialogShown()) {
            ((RouteFragment) getParentFragment()).setNoInternetDialogShown(true);
            ((MainActivity)getActivity()).getPresenter().showNetworkErrorMessage();
        }

        // The indicator is bound after the adapter is set, so it sees the pager's pages.
        indicator.setViewPager(pager);
    }
}
