/*
 * Syncs the latest user's bikes between the local user-serial store and the server in two phases.
 * First it pushes local rows that are activated, unsynced and carry a pending firmware operation,
 * marking each row synced once its call returns. Then it fetches the user's own and shared
 * serials, marks own serials whose firmware differs from the latest, and rewrites local rows from
 * that list, adding share details to owner rows. The repository field is set in execute and used
 * by every later step, so execute must run first; the retry flag allows one token refresh per run.
 */
package com.melleto.gibikeapp.model.tasks;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.melleto.gibikeapp.application.GiBikeApplication;
import com.melleto.gibikeapp.application.util.Lists;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.PreferenceUtil;
import com.melleto.gibikeapp.application.util.Triplet;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.base.BaseDataSource;
import com.melleto.gibikeapp.model.data.userserial.UserSerialPersistenceContract.UserSerialEntry;
import com.melleto.gibikeapp.model.data.userserial.UserSerialRepository;
import com.melleto.gibikeapp.model.entities.businessModels.serial.UserSerial;
import com.melleto.gibikeapp.model.entities.transactionEntities.Firmware;
import com.melleto.gibikeapp.model.entities.transactionEntities.UserSerialsResponse;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.GoogleService;
import com.melleto.gibikeapp.model.network.request.ActivateSerialRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;
import retrofit.client.Response;

import static com.melleto.gibikeapp.application.util.Logger.LOGE;
import static com.melleto.gibikeapp.application.util.Logger.LOGI;

public class SyncUserSerialsTask extends BaseSyncTask implements Serializable {

    private static final String TAG = Logger.makeLogTag(SyncUserSerialsTask.class);
    private UserSerialRepository userSerialRepository;
    /**
     * Reset to false in execute and set before the retry, so a second 401 in the same run is only
     * logged; being transient, it is not carried in the serialized task.
     */
    private transient boolean retriedAfter401;

    /**
     * Reads the token under EXTRA_TOKEN and the receiver under a literal key; either is null when
     * the caller left it out of the Bundle.
     */
    @Override
    public void execute(Context context, Bundle extra, GiBikeApiService apiService, GoogleService googleService) {
        userSerialRepository = ((GiBikeApplication) context.getApplicationContext()).provideApplicationComponent().userSerialRepository();
        String token = extra.getString(EXTRA_TOKEN);
        retriedAfter401 = false;
        ResultReceiver receiver = extra.getParcelable("com.melleto.gibike.RESULT_RECEIVER");
        checkUnsyncedLocalGiBikes(apiService, extra, token, context, receiver);
    }

    /**
     * Selects a row only when it is unsynced, has a non-zero activation date and a non-empty last
     * firmware operation. Each Triplet holds the request, the serial id used as the API path
     * argument, and the local row id used later to mark that row synced.
     */
    private void checkUnsyncedLocalGiBikes(final GiBikeApiService apiService, final Bundle extra,
                                           final String token, final Context context, final ResultReceiver receiver) {
        SharedPreferences sharedPreferences = PreferenceUtil.getSharedPreferences(context);
        final String userId = Utils.getLatestUserId(sharedPreferences);
        userSerialRepository.getAllForUser(userId, new BaseDataSource.LoadDataCallback<List<UserSerial>>() {
            @Override
            public void onDataLoaded(List<UserSerial> result) {
                ArrayList<Triplet<ActivateSerialRequest, String, Integer>> requestsAdd = Lists.newArrayList();
                ArrayList<Triplet<ActivateSerialRequest, String, Integer>> requestsUpdate = Lists.newArrayList();
                // Counts every qualifying row, including ones whose operation is neither "install"
                // nor "update" and so gets no request. For example, one row with operation
                // "remove" gives a count of 1 with both lists empty, so the loops send nothing and
                // the server fetch still runs.
                int numberOfUnsyncedBikes = 0;
                for (UserSerial userSerial : result) {
                    boolean isSynced = userSerial.isSynced();
                    boolean isActivated;
                    if (userSerial.getSerial().activationDate != 0) {
                        isActivated = true;
                    } else {
                        isActivated = false;
                    }
                    String lastFirmwareOp = userSerial.getLastFirmwareOperation();
                    if (!isSynced && isActivated && lastFirmwareOp != null && !lastFirmwareOp.isEmpty()) {
                        numberOfUnsyncedBikes++;
                        // An install sends the bike id, device address and firmware id to activate
                        // the serial.
                        if (lastFirmwareOp.equals("install")) {
                            ActivateSerialRequest activateSerialRequest = new ActivateSerialRequest(userSerial.getSerial().gibikeId,
                                    userSerial.getSerial().deviceAddress,
                                    userSerial.getSerial().firmwareId);
                            requestsAdd.add(new Triplet<>(activateSerialRequest, userSerial.getSerial().id, userSerial.getRowId()));
                        } else if (lastFirmwareOp.equals("update")) {
                            // An update sends only the firmware id, with empty strings for the
                            // other two fields.
                            ActivateSerialRequest activateSerialRequest = new ActivateSerialRequest("",
                                    "",
                                    userSerial.getSerial().firmwareId);
                            requestsUpdate.add(new Triplet<>(activateSerialRequest, userSerial.getSerial().id, userSerial.getRowId()));
                        }
                    }
                }

                if (numberOfUnsyncedBikes == 0) {
                    syncGiBikes(apiService, extra, token, context, receiver, userId);
                } else {
                    try {
                        // Adds are sent before updates, one call at a time. Each row is marked
                        // synced right after its own call returns, so if the third call throws,
                        // the first two rows stay marked synced. A RetrofitError ends the push,
                        // and the server fetch is skipped for this run.
                        for (int i=0; i< requestsAdd.size(); ++i) {
                            apiService.activateSerial(token, requestsAdd.get(i).second, requestsAdd.get(i).first);
                            setGiBikeSynced(context, requestsAdd.get(i).third, userSerialRepository);
                        }

                        for (int i=0; i< requestsUpdate.size(); ++i) {
                            apiService.updateGiBikeFirmware(token, requestsUpdate.get(i).second, requestsUpdate.get(i).first);
                            setGiBikeSynced(context, requestsUpdate.get(i).third, userSerialRepository);
                        }
                        syncGiBikes(apiService, extra, token, context, receiver, userId);
                    } catch (RetrofitError error) {

                    }
                }

            }

            @Override
            public void onDataNotAvailable() {

            }
        });
    }

    /**
     * The int parameter receives the local row id taken from the Triplet. It sets the synced
     * column to 1 for that row, and both callbacks do nothing.
     */
    private void setGiBikeSynced(Context context, int gibikeId, UserSerialRepository userSerialRepository) {
        ContentValues values = new ContentValues();
        values.put(UserSerialEntry.COLUMN_SYNCED, 1);
        userSerialRepository.updateWithRowId(gibikeId, values, new BaseDataSource.UpdateDataCallback<UserSerial>() {
            @Override
            public void onDataUpdated(UserSerial dataObject) {

            }

            @Override
            public void onDataNotAvailable() {

            }
        });
    }

    /**
     * Makes two list calls plus one latest-firmware call per own serial. A serial is marked as
     * needing an update only when its firmware id is non-empty and differs from the latest id
     * ignoring case. For example, "FW2" against "fw2" is not marked, and a null firmware id is
     * never marked.
     */
    private void syncGiBikes(final GiBikeApiService apiService, final Bundle extra,
                             String token, final Context context, final ResultReceiver receiver, final String userId) {
        try {
            UserSerialsResponse response = apiService.userSerials(token);
            UserSerialsResponse sharedResponse = apiService.sharedUserSerials(token);
            for (UserSerial userSerial: response.getUser_serials()) {
                Firmware latestFirmware = apiService.latestFirmware(token, userSerial.getSerial().id);

                if (userSerial.getSerial().firmwareId != null && !userSerial.getSerial().firmwareId.isEmpty()
                        && !latestFirmware.getId().equalsIgnoreCase(userSerial.getSerial().firmwareId)) {
                    userSerial.setNeedsUpdate(true);
                }
            }
            syncGiBikesLocally(context, response, sharedResponse, receiver, userId);
        }catch (RetrofitError error) {
            LOGE(TAG, "Error syncing gybikes", error);
            Response r = error.getResponse();
            // On the first 401 the token is refreshed and the whole sync runs again with the new
            // token. Any other error is only logged.
            if (r != null && r.getStatus() == 401 && !retriedAfter401) {
                // The flag is set before the recursive call so that the retry cannot itself retry.
                retriedAfter401 = true;
                LOGI(TAG, "failure() Got 401 Unauthorized from server. Refreshing token and retrying.");
                token = checkRefreshToken(context, extra, apiService);
                syncGiBikes(apiService, extra, token, context, receiver, userId);
            }
        }
    }

    /**
     * The local write runs only when the own list is non-null; a null shared list counts as no
     * shares.
     */
    private void syncGiBikesLocally(final Context context, final UserSerialsResponse response, final UserSerialsResponse sharedResponse,
                                    final ResultReceiver receiver, final String userId) {
        // Both maps are keyed by serial id, so when the server returns a serial id twice, the
        // later entry wins.
        final Map<String, UserSerial> userSerials = new HashMap<>();
        final Map<String, UserSerial> sharedUserSerials = new HashMap<>();

        if (sharedResponse.getSharedSerials() != null) {
            for (UserSerial userSerial : sharedResponse.getSharedSerials()) {
                sharedUserSerials.put(userSerial.getSerial().id, userSerial);
            }
        }

            // When the own list is null, no local row is touched and the receiver gets no result.
            if (response.getUser_serials() != null) {
                for (UserSerial userSerial : response.getUser_serials()) {
                    userSerials.put(userSerial.getSerial().id, userSerial);
                }

                userSerialRepository.getAllForUser(userId, new BaseDataSource.LoadDataCallback<List<UserSerial>>() {
                    @Override
                    public void onDataLoaded(List<UserSerial> serialsToDelete) {
                    // If there are no more local rows than server serials, every server serial is
                    // inserted. Otherwise local rows whose serial id the server no longer returns
                    // are deleted and every server serial is inserted. For example, 3
                    // local rows against 2 server serials takes the delete path.
                    if (serialsToDelete.size() <= userSerials.size()) {
                        // On this path no local row is deleted.
                        for (UserSerial userSerial : userSerials.values()) {
                            userSerialRepository.insert(userSerial, null);
                        }
                    } else {
                        for (UserSerial userSerialToDelete : serialsToDelete) {
                            // A local row is stale when its serial id is missing from the server
                            // map. It is deleted by its user-serial id, not by its row id.
                            boolean exists = userSerials.containsKey(userSerialToDelete.getSerial().id);
                            if (!exists) {
                                userSerialRepository.delete(userSerialToDelete.getId(), null);
                            }
                        }
                        for (UserSerial userSerial : userSerials.values()) {
                            userSerialRepository.insert(userSerial, null);
                        }
                    }

                    // Only owner rows are updated. If the same serial appears in the shared list,
                    // the owner row gets that share's user-serial id and the sharer's full name.
                    // Otherwise both columns are set to empty strings, which clears share details
                    // that are no longer current.
                    for (UserSerial userSerial : userSerials.values()) {
                        String type = userSerial.getType().getTypeName();
                        String serialId = userSerial.getSerial().id;
                        String userSerialId = userSerial.getId();

                        boolean typeIsOwner = type.equals(UserSerial.Type.OWNER.getTypeName());

                        if (typeIsOwner) {
                            boolean existsShared = sharedUserSerials.containsKey(serialId);
                            ContentValues values = new ContentValues();
                            if (existsShared) {
                                UserSerial sharedSerial = sharedUserSerials.get(serialId);
                                values.put(UserSerialEntry.COLUMN_USER_SERIAL_ID_SHARED, sharedSerial.getId());
                                values.put(UserSerialEntry.COLUMN_USER_NAME_SHARED, sharedSerial.getUser().getFullName());
                            } else {
                                values.put(UserSerialEntry.COLUMN_USER_SERIAL_ID_SHARED, "");
                                values.put(UserSerialEntry.COLUMN_USER_NAME_SHARED, "");
                            }

                            // The update is keyed by the server's user-serial id and passes no
                            // callback.
                            userSerialRepository.update(userSerialId, values, null);
                        }
                    }

                    // Result code 10 is sent after all local inserts, deletes and updates have
                    // been issued, and only when a receiver was supplied.
                    if (receiver != null) {
                        receiver.send(10, null);
                    }
                    }

                    @Override
                    public void onDataNotAvailable() {

                    }
                });

            }
    }
}
