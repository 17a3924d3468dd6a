/*
 * Shows the route being shared and the friend chosen to receive it, then sends the share request
 * when the button is pressed. The route comes from a parcelable extra on the hosting activity's
 * intent. The friend comes from a ShareDataFragment found by tag in onCreate. The presenter, bus
 * and toolbar come from the activity cast to ShareView in onActivityCreated. initViews asks the
 * presenter for a static map image, which comes back later as an ImageDownloadedEvent on the bus.
 * A ShareRouteEvent closes the activity with RESULT_OK. The bus is registered before initViews
 * runs, so an event posted while the map request is being made can already reach this fragment.
 */
package com.melleto.gibikeapp.view.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.events.ImageDownloadedEvent;
import com.melleto.gibikeapp.application.events.ShareRouteEvent;
import com.melleto.gibikeapp.application.util.FontUtil;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.network.APIConstant;
import com.melleto.gibikeapp.model.entities.businessModels.friend.Friend;
import com.melleto.gibikeapp.model.entities.businessModels.route.Route;
import com.melleto.gibikeapp.presenter.SharePresenter;
import com.melleto.gibikeapp.view.viewInterfaces.ShareView;
import com.melleto.gibikeapp.view.widget.GiBikeTwoOptionToolbar;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

public class ShareRouteFragment extends Fragment {

    private ShareDataFragment dataFragment;

    private SharePresenter presenter;

    private Bus bus;

    private ImageView routeView;

    private ImageView profileView;

    private TextView routeNameView;

    private TextView userNameView;

    private TextView fromView;

    private TextView toView;

    private Button shareButton;

    /**
     * Reads the friend selected earlier from the shared data holder and the route from the intent,
     * then hands the friend's id and the route's userRouteId to the presenter. The outcome comes
     * back as a ShareRouteEvent.
     */
    private final View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Friend friend = dataFragment.shareFragmentData.selectedFriend;
            Route route = getActivity().getIntent().getParcelableExtra("com.melleto.gibike.EXTRA_ROUTE");
            String userRouteId = route.getUserRouteId();
            String userId = friend.getId();
            presenter.shareRoute(userId, userRouteId);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The data fragment is looked up by its class's simple name used as the tag. If no
        // fragment has that tag, dataFragment stays null.
        dataFragment = (ShareDataFragment) getFragmentManager()
                .findFragmentByTag(ShareDataFragment.class.getSimpleName());

        // The holder is created only when it is missing, so a friend selected before the fragment
        // was recreated is kept.
        if(dataFragment != null && dataFragment.shareFragmentData == null) {
            dataFragment.shareFragmentData = new ShareDataFragment.ShareFragmentData();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_share_route, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        profileView = (ImageView) view.findViewById(R.id.profile_image);
        routeView = (ImageView) view.findViewById(R.id.route_image);
        routeNameView = (TextView) view.findViewById(R.id.route_name);
        userNameView = (TextView) view.findViewById(R.id.full_name);
        fromView = (TextView) view.findViewById(R.id.from);
        toView = (TextView) view.findViewById(R.id.to);

        shareButton = (Button) view.findViewById(R.id.share);
        shareButton.setOnClickListener(shareListener);

        Typeface typeface = FontUtil.provideUmaBold(getActivity());
        shareButton.setTypeface(typeface);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The presenter is fetched here rather than in onCreate because this callback runs only
        // after the activity's own onCreate has finished.
        presenter = ((ShareView) getActivity()).getPresenter();

        registerBus();
        initViews();
        setupToolbar();
    }

    /**
     * The left toolbar action pops this fragment off the back stack, which returns to the previous
     * screen. The right-hand text is null.
     */
    private void setupToolbar() {
        GiBikeTwoOptionToolbar toolbar = ((ShareView) getActivity()).getToolbar();
        toolbar.setText(getText(R.string.back), getText(R.string.share_route_title), null);
        toolbar.setOnClickLeftAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
    }

    private void initViews() {
        Route route;
        route = getActivity().getIntent().getParcelableExtra("com.melleto.gibike.EXTRA_ROUTE");
        Friend friend = dataFragment.shareFragmentData.selectedFriend;
        // The map URL is the static-map base constant with the route's encoded overview polyline
        // points appended to it.
        String routeImageUrl = APIConstant.StaticMap.STATIC_MAP_
                + route.getRoute().overview.points;

        presenter.getStaticMap(routeImageUrl);

        // The avatar is decoded from a base data URI only when it is non-empty. Otherwise the
        // profile image keeps whatever the layout shows.
        if (!TextUtils.isEmpty(friend.getAvatar())) {
            Bitmap bitmap = Utils.buildFromBaseDataUri(friend.getAvatar());
            profileView.setImageBitmap(bitmap);
        }

        routeNameView.setText(route.getName());
        userNameView.setText(friend.getFirstName());
        fromView.setText(route.getStartAddress());
        toView.setText(route.getEndAddress());
    }

    @Override
    public void onDestroy() {
        unregisterBus();
        super.onDestroy();
    }

    /**
     * The bus is fetched from the activity once and cached. unregisterBus clears the field, so a
     * second unregister call does nothing.
     */
    private void registerBus() {
        if (bus == null) {
            bus = ((ShareView) getActivity()).getBus();
        }
        bus.register(this);
    }

    private void unregisterBus() {
        if (bus != null) {
            bus.unregister(this);
            bus = null;
        }
    }


    /**
     * Runs when the static map has been downloaded; hides the activity's progress indicator and
     * shows the bitmap.
     */
    @Subscribe
    public void onStaticMapEvent(ImageDownloadedEvent event) {
        ((ShareView) getActivity()).hideProgress();
        routeView.setImageBitmap(event.bitmap);
    }


    /**
     * Runs when sharing completes; RESULT_OK is set before finish so the activity that started
     * this one receives it.
     */
    @Subscribe
    public void onShareRouteEvent(ShareRouteEvent event) {
        ((ShareView) getActivity()).hideProgress();
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }
}
