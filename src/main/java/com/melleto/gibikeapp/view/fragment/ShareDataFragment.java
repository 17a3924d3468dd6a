/*
 * Headless fragment retained across configuration changes that carries the friend and route chosen
 * during the share flow. SelectFriendFragment finds it by tag and writes the selected friend into
 * its data holder.
 */
package com.melleto.gibikeapp.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melleto.gibikeapp.model.entities.businessModels.friend.Friend;
import com.melleto.gibikeapp.model.entities.businessModels.route.Route;

public class ShareDataFragment extends Fragment {

   ShareFragmentData shareFragmentData;

   @Override public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Retaining the instance keeps shareFragmentData alive when the activity is recreated.
      setRetainInstance(true);
   }

   static final class ShareFragmentData{

      Friend selectedFriend;
      Route selectedRoute;

      public ShareFragmentData() {
      }
   }
}
