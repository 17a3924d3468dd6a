/*
 * Shows and edits the bike's lock and auto-lock switches, using the board state held in a shared
 * DataFragment found by tag. On resume, the switches mirror the stored main state when the board
 * is connected and are cleared otherwise. Each switch change builds a new MainMessage from the
 * stored state with one field replaced and hands it to the presenter. The stored state itself
 * changes only when a MainMessageEvent arrives. Listeners are detached around each programmatic
 * setChecked in the event handlers, so refreshing the UI does not send updates back.
 */
package com.melleto.gibikeapp.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.melleto.gibikeapp.R;
import com.melleto.gibikeapp.application.events.GiFlyConnectedEvent;
import com.melleto.gibikeapp.application.events.MainMessageEvent;
import com.melleto.gibikeapp.model.entities.transactionEntities.MainMessage;
import com.melleto.gibikeapp.presenter.MainPresenter;
import com.melleto.gibikeapp.view.viewInterfaces.MainView;
import com.melleto.gibikeapp.view.widget.GiBikeTwoOptionToolbar;
import com.squareup.otto.Subscribe;

public class LockFragment extends BaseFragment {

    private DataFragment dataFragment;
    private GiBikeTwoOptionToolbar toolbar;
    private Switch lockView;
    private Switch  autoLockView;
    private MainPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The DataFragment must already be in the same FragmentManager under its simple class
        // name, since every handler here reads its boardData.
        dataFragment = (DataFragment)getFragmentManager().findFragmentByTag(DataFragment.class.getSimpleName());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lock, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        toolbar = (GiBikeTwoOptionToolbar)view.findViewById(R.id.toolbar);
        lockView = (Switch)view.findViewById(R.id.lock);
        autoLockView = (Switch)view.findViewById(R.id.auto_lock);
        toolbar.setText(null, getText(R.string.lock_fragment_title), null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(dataFragment.boardData.mainState != null && dataFragment.boardData.connected) {
            lockView.setChecked(dataFragment.boardData.mainState.isLock());
            autoLockView.setChecked(dataFragment.boardData.mainState.isAutoLock());
            // Manual lock is disabled while auto-lock is on.
            lockView.setEnabled(!dataFragment.boardData.mainState.isAutoLock());
        }else{
            // With no connection or no stored state, both switches read off.
            lockView.setChecked(false);
            autoLockView.setChecked(false);
        }
        // Listeners are attached only after the initial setChecked calls, so restoring the
        // displayed state sends nothing to the board.
        addListeners();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        presenter = ((MainView)getActivity()).getPresenter();
        presenter.menuLock();
    }

    private final CompoundButton.OnCheckedChangeListener lockListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            //when lock is checked lights must be unchecked
            if (dataFragment.boardData.connected) {
                MainMessage currentMessage = dataFragment.boardData.mainState;
                if(currentMessage != null) {
                    boolean lights;
                    // Unlocking keeps the stored lights value. Auto-lock and assistance are always
                    // copied unchanged from the stored state.
                    if(isChecked) {
                        lights = false;
                    }else{
                        lights = currentMessage.isLights();
                    }
                    MainMessage newMessage = new MainMessage(isChecked, lights, currentMessage.isAutoLock(),
                            currentMessage.getAssistance());
                    presenter.updateMainValues(newMessage);
                }
            }else{
                // Reverts the toggle and tells the user the bike isn't connected over Bluetooth.
                lockView.setChecked(false);
                showConnectionError();
            }
        }
    };

    private final CompoundButton.OnCheckedChangeListener autoLockListener = new CompoundButton.OnCheckedChangeListener() {
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (dataFragment.boardData.connected) {
                MainMessage currentMessage = dataFragment.boardData.mainState;
                if(currentMessage != null) {
                    // Only the auto-lock field changes. lockView's enabled flag follows once the
                    // board's MainMessageEvent comes back.
                    MainMessage newMessage = new MainMessage(currentMessage.isLock(), currentMessage.isLights(), isChecked,
                            currentMessage.getAssistance());
                    presenter.updateMainValues(newMessage);
                }
            }else{
                autoLockView.setChecked(false);
                showConnectionError();
            }
        }
    };

    /**
     * Stores the board's reported state as the new shared state and mirrors it in the switches
     * while listeners are detached.
     */
    @Subscribe
    public void onMainMessageUpdate(MainMessageEvent event){
        removeListeners();
        MainMessage newMainMessage = event.mainMessage;
        dataFragment.boardData.mainState = newMainMessage;
        lockView.setEnabled(!newMainMessage.isAutoLock());
        lockView.setChecked(newMainMessage.isLock());
        autoLockView.setChecked(newMainMessage.isAutoLock());
        addListeners();
    }

    @Subscribe
    public void onBLEGiFlyConnected(GiFlyConnectedEvent event) {
        // On disconnect, and only while visible, both switches are cleared without sending
        // anything to the board.
        if (!event.connected && isVisible()) {
            removeListeners();
            lockView.setChecked(false);
            autoLockView.setChecked(false);
            addListeners();
        }
    }

    private void addListeners(){
        lockView.setOnCheckedChangeListener(lockListener);
        autoLockView.setOnCheckedChangeListener(autoLockListener);
    }

    private void removeListeners(){
        lockView.setOnCheckedChangeListener(null);
        autoLockView.setOnCheckedChangeListener(null);
    }

    private void showConnectionError(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getText(R.string.connection_error));
        builder.setMessage(getText(R.string.not_connected_to_bluetooth));
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

}
