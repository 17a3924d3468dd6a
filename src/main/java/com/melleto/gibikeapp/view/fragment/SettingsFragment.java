/*
 * Hosts the settings screens as child fragments in settings_container, showing my-settings first
 * and swapping to about or help when the matching Otto event arrives. It also offers a
 * location-gated gibike lookup. The annotations mark which method needs fine location and which
 * runs on denial, and SettingsFragmentPermissionsDispatcher routes calls and permission results
 * between them.
 */
package com.melleto.gibikeapp.view.fragment;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.GiBikeApplication;
import com.melleto.gibikeapp.application.events.ShowAboutAppScreenEvent;
import com.melleto.gibikeapp.application.events.ShowHelpScreenEvent;
import com.melleto.gibikeapp.application.events.ShowMySettingsScreenEvent;
import com.melleto.gibikeapp.presenter.MainPresenter;
import com.melleto.gibikeapp.view.widget.GiBikeTwoOptionToolbar;
import com.squareup.otto.Subscribe;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class SettingsFragment extends BaseFragment {

  /**
   * Exposed through getToolbar for use by code outside this fragment.
   */
  private GiBikeTwoOptionToolbar toolbar;
  private MainPresenter mainPresenter;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_settings, container, false);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    toolbar = (GiBikeTwoOptionToolbar) view.findViewById(R.id.toolbar);
    // Only the centre title is set, so the toolbar has no side actions here.
    toolbar.setText(null, getText(R.string.settings_title), null);
    mainPresenter = ((GiBikeApplication)getActivity().getApplication()).getMainComponent().mainPresenter();
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Only on first creation. After recreation the child fragment manager restores whichever child
    // was showing.
    if (savedInstanceState == null) {
      showMySettings();
    }
  }

  @NeedsPermission(Manifest.permission.ACCESS_FINE_LOCATION)
  void lookupGiBikes(String userId) {
    mainPresenter.lookupGiBikes(userId);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    // Forwards results so the dispatcher can match its request code and either run the pending
    // lookup or show the denial dialog.
    SettingsFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
  }

  @OnPermissionDenied(Manifest.permission.ACCESS_FINE_LOCATION)
  void locationPermissionsDisabled() {
    // The Ok handler is empty because the dialog closes itself when a button is tapped.
    new AlertDialog.Builder(getActivity())
        .setTitle(getString(R.string.oops_error_message_title))
        .setMessage(R.string.gifly_needs_location_permissions)
        .setPositiveButton(
            "Ok", new DialogInterface.OnClickListener() {
              public void onClick(DialogInterface dialogInterface, int i) {
              }
            })
        .show();
  }

  private void showMySettings() {
    final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    final Fragment oldFragment = getChildFragmentManager()
        .findFragmentByTag(MySettingsFragment.class.getSimpleName());
    // Any existing child with this tag is removed, and a fresh instance always replaces the
    // container's contents.
    if (oldFragment != null) {
      transaction.remove(oldFragment);
    }
    transaction.replace(R.id.settings_container, new MySettingsFragment(), MySettingsFragment.class.getSimpleName())
        .commit();
  }

  private void showAbout() {
    final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    final Fragment oldFragment = getChildFragmentManager()
        .findFragmentByTag(AboutFragment.class.getSimpleName());
    if (oldFragment != null) {
      transaction.remove(oldFragment);
    }
    transaction.replace(R.id.settings_container, new AboutFragment(), AboutFragment.class.getSimpleName())
        .commit();
  }

  private void showHelp() {
    final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
    final Fragment oldFragment = getChildFragmentManager()
        .findFragmentByTag(HelpFragment.class.getSimpleName());
    if (oldFragment != null) {
      transaction.remove(oldFragment);
    }
    transaction.replace(R.id.settings_container, new HelpFragment(), HelpFragment.class.getSimpleName())
        .commit();
  }

  public GiBikeTwoOptionToolbar getToolbar() {
    return toolbar;
  }

  /**
   * Each of these subscribers swaps the child screen when its event is posted.
   */
  @Subscribe
  public void onShowAboutAppScreen(ShowAboutAppScreenEvent event) {
    showAbout();
  }

  @Subscribe
  public void onShowMySettings(ShowMySettingsScreenEvent event) {
    showMySettings();
  }

  @Subscribe
  public void onShowHelpScreen(ShowHelpScreenEvent event) {
    showHelp();
  }
}
