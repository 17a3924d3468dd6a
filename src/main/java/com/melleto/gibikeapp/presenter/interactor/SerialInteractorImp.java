/*
 * Talks to the backend about a user's serials: registering, activating, downloading firmware and
 * checking for firmware updates. A successful registration stores each returned user serial in the
 * content provider through InsertAsync, starts a SyncUserSerialsTask and then calls the listener;
 * failures extract the first serial error message from the response body. Firmware results and
 * errors go out on the Otto bus. findFirmwareUpdate runs CheckFirmwareUpdateTask in
 * TaskExecutorService, and its outcome reaches onSuccess, onCancelled or onError through the
 * inherited result receiver, each of which posts a SerialToUpdateEvent.
 */
package com.melleto.gibikeapp.presenter.interactor;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import com.melleto.gibikeapp.application.events.ErrorEvent;
import com.melleto.gibikeapp.application.events.FirmwareDownloadedEvent;
import com.melleto.gibikeapp.application.events.HideProgressEvent;
import com.melleto.gibikeapp.application.events.SerialToUpdateEvent;
import com.melleto.gibikeapp.application.service.TaskExecutorService;
import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.application.util.Utils;
import com.melleto.gibikeapp.model.data.userserial.UserSerialPersistenceContract;
import com.melleto.gibikeapp.model.data.userserial.UserSerialRepository;
import com.melleto.gibikeapp.model.entities.businessModels.error.DetailError;
import com.melleto.gibikeapp.model.entities.businessModels.serial.Serial;
import com.melleto.gibikeapp.model.entities.businessModels.serial.UserSerial;
import com.melleto.gibikeapp.model.entities.transactionEntities.Firmware;
import com.melleto.gibikeapp.model.entities.transactionEntities.RegisterSerialResponse;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.request.ActivateSerialRequest;
import com.melleto.gibikeapp.model.network.request.RegisterSerialRequest;
import com.melleto.gibikeapp.model.network.request.SerialRequest;
import com.melleto.gibikeapp.model.tasks.CheckFirmwareUpdateTask;
import com.melleto.gibikeapp.model.tasks.SyncUserSerialsTask;
import com.melleto.gibikeapp.model.tasks.Task;
import com.melleto.gibikeapp.presenter.callback.OnSerialActivated;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

@Singleton
public class SerialInteractorImp extends BaseServiceInteractor
        implements SerialInteractor{

    /**
     * ID_USER_SERIAL and ID_FIRMWARE are the AsyncQueryHandler tokens that
     * InsertAsync.onInsertComplete switches on to decide how to cast the cookie.
     */
    private final static int ID_USER_SERIAL = 11111;
    public final static int ID_FIRMWARE = 11112;
    private static final String TAG = Logger.makeLogTag(SerialInteractorImp.class);
    private final GiBikeApiService giBikeApiService;
    private final Context context;
    private final Bus bus;
    private final SharedPreferences preferences;
    private final UserSerialRepository userSerialRepository;

    @Inject
    public SerialInteractorImp(GiBikeApiService giBikeApiService, Context context,
                               Bus bus, SharedPreferences preferences,
                               UserSerialRepository userSerialRepository) {
        this.giBikeApiService = giBikeApiService;
        this.context = context;
        this.bus = bus;
        this.preferences = preferences;
        this.userSerialRepository = userSerialRepository;
    }

    @Override
    public void register(String serial, String token, final OnSerialActivated listener) {
        // The serial is always registered with type OWNER.
        SerialRequest s = new SerialRequest(serial, SerialRequest.Type.OWNER);
        final RegisterSerialRequest request = new RegisterSerialRequest(s);
        //Register on backend
        giBikeApiService.registerSerial(token, request, new Callback<RegisterSerialResponse>() {
            @Override
            public void success(RegisterSerialResponse registerSerialResponse, Response response) {
                // getUser_serials must be non-null for the loop in insertSerial. The inserts are
                // asynchronous, so the sync task and the listener can run before the rows are
                // stored.
                insertSerial(registerSerialResponse.getUser_serials());
                syncGiBikes();
                listener.onSerialRegistrationOk();
            }

            @Override
            public void failure(RetrofitError error) {
                // The error body is read as a generic map shaped like
                // {"errors":[{"serial":[{"message":...}]}]}, and the message comes from the first
                // error's first serial entry. If the body is not a map, or "errors" is missing or
                // empty, the RetrofitError message is used.
                Map e = (Map) error.getBodyAs(Map.class);
                String message = error.getMessage();
                if (e != null) {
                    ArrayList errors = (ArrayList) e.get("errors");
                    if (errors != null && !errors.isEmpty()) {
                        ArrayList<Map<String, String>> serialsErrors = (ArrayList) ((Map) errors.get(0)).get("serial");
                        message = serialsErrors.get(0).get("message");
                    }
                }
                listener.onError(message);
            }
        });
    }

    @Override
    public void activate(String token, String serial,
                         String uuid,
                         String deviceAddress, String firmwareId) {

        final ActivateSerialRequest activateSerialRequest =
                new ActivateSerialRequest(uuid,deviceAddress,firmwareId);

        giBikeApiService.activateSerial(token,serial, activateSerialRequest, new Callback<RegisterSerialResponse>() {
            @Override
            public void success(RegisterSerialResponse registerSerialResponse, Response response) {
            }

            // Failures are only logged, using the same body parsing as register; no listener call
            // or bus event follows.
            @Override
            public void failure(RetrofitError error) {
                Map e = (Map) error.getBodyAs(Map.class);
                String message = error.getMessage();
                if (e != null) {
                    ArrayList errors = (ArrayList) e
                            .get("errors");
                    if (errors != null && !errors.isEmpty()) {
                        ArrayList<Map<String, String>> serialsErrors = (ArrayList) ((Map) errors.get(0)).get("serial");
                        message = serialsErrors.get(0).get("message");
                    }
                }
                Logger.LOGE(TAG, message, error);
            }
        });
    }

    @Override
    public void getFirmware(final String token,
                            final String serialId, final boolean isUpdate,
                            final String uuid, final String deviceAddress) {

        // The success event echoes the caller's serialId, isUpdate flag, uuid and deviceAddress
        // together with the converted data and the firmware id, so one event describes the whole
        // request.
        giBikeApiService.latestFirmware(token,serialId, new Callback<Firmware>() {

            @Override
            public void success(Firmware firmwareResponse, Response response) {
                String data = Utils.buildFirmwareFromDataUri(firmwareResponse.getData());
                bus.post(new FirmwareDownloadedEvent(serialId,
                        data, isUpdate, uuid, deviceAddress, firmwareResponse.getId()));
            }

            @Override
            public void failure(RetrofitError error) {
                String errorMessage;
                // A DetailError body supplies the message when present; otherwise the
                // RetrofitError message is used. HideProgressEvent is posted before ErrorEvent.
                DetailError detailError = (DetailError) error.getBodyAs(DetailError.class);
                if (detailError == null) {
                    errorMessage = error.getMessage();
                } else {
                    errorMessage = detailError.getMessage();
                }
                Logger.LOGE(TAG, errorMessage, error);
                bus.post(new HideProgressEvent());
                bus.post(new ErrorEvent(errorMessage));
            }
        });
    }

    /**
     * Follows the same service-intent pattern as syncGiBikes, but adds request id 56, the user id
     * and the result receiver, so the outcome reaches onSuccess, onCancelled or onError below.
     */
    @Override
    public void findFirmwareUpdate(final String token, final String userId) {
        Intent commandService = new Intent(context, TaskExecutorService.class);

        Task task = new CheckFirmwareUpdateTask();
        commandService.putExtra("com.melleto.gibike.REQUEST_ID", 56);
        commandService.putExtra("com.melleto.gibike.RESULT_RECEIVER", mResultReceiver);
        commandService.putExtra("com.melleto.gibike.COMMAND", task);
        commandService.putExtra("com.santext.gibike.EXTRA_TOKEN", token);
        commandService.putExtra("com.melleto.gibike.EXTRA_USER_ID", userId);
        context.startService(commandService);
    }

    @Override
    protected void onProgress() {

    }

    @Override
    protected void onSuccess(Bundle resultData) {
        Logger.LOGI(TAG, "Task finish ok");
        // getStringArrayList returns null if the extra is missing, so the event can carry null
        // here just as in the cancelled and error cases. Subscribers must handle a null list.
        ArrayList<String> serialsToUpdate = resultData.getStringArrayList("com.melleto.gibike.EXTRA_SERIALS_TO_UPDATE");
        bus.post(new SerialToUpdateEvent(serialsToUpdate));
    }

    @Override
    protected void onCancelled(Bundle resultData) {
        Logger.LOGI(TAG, "Task cancelled");
        bus.post(new SerialToUpdateEvent(null));
    }

    @Override
    protected void onError(Bundle resultData) {
        // UnknownError is the java.lang error type; it is created only to give the log line a
        // message and stack trace and is never thrown. The bundle contents are ignored.
        UnknownError error = new UnknownError("Error Task");
        Logger.LOGE(TAG, error.getMessage(), error);
        bus.post(new SerialToUpdateEvent(null));
    }

    /**
     * Reads the latest token and refresh token from preferences and starts SyncUserSerialsTask
     * with request id 1010. No result receiver extra is set, unlike findFirmwareUpdate, so this
     * intent carries no route back to this class's callbacks.
     */
    public void syncGiBikes() {
        String token = preferences.getString("com.santext.gibike.LATEST_TOKEN", "");
        Intent commandService = new Intent(context, TaskExecutorService.class);
        String refreshToken = preferences.getString("com.santext.gibike.REFRESH_TOKEN", "");
        SyncUserSerialsTask task = new SyncUserSerialsTask();
        commandService.putExtra("com.melleto.gibike.COMMAND", task);
        commandService.putExtra("com.melleto.gibike.REQUEST_ID", 1010);
        commandService.putExtra("com.santext.gibike.EXTRA_TOKEN", token);
        commandService.putExtra("com.melleto.gibikeapp.EXTRA_REFRESH_TOKEN", refreshToken);
        context.startService(commandService);
    }

    /**
     * Builds one ContentValues row per user serial. Null firmware id, gibike id, device address
     * and avatar are stored as empty strings, the shared-user columns are blank, and COLUMN_SYNCED
     * is 1 because the data has just come from the server.
     */
    private void insertSerial(UserSerial[] userSerials) {
        Serial serial;
        for (UserSerial userSerial : userSerials) {
            serial = userSerial.getSerial();
            ContentValues values = new ContentValues();
            values.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_ACTIVATION, serial.activationDate);
            values.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_MODEL, serial.model);
            values.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_NUMBER, serial.number);
            values.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_SERIAL_ID, serial.id);
            values.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_FIRMWARE_ID, serial.firmwareId==null ? "":serial.firmwareId);
            values.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_GIBIKE_ID, serial.gibikeId ==null ? "":serial.gibikeId);
            values.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_DEVICE_ADDRESS,serial.deviceAddress==null?"":serial.deviceAddress);
            values.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_TYPE, userSerial.getType().getTypeName());
            values.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_TYPE_NAME, userSerial.getTypeName());
            values.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_NICKNAME, userSerial.getNickname());
            values.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_SERIAL_ID, userSerial.getId());
            values.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_ID, userSerial.getUserId());
            values.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_PROFILE, userSerial.getAvatar() == null ? "" : userSerial.getAvatar());
            values.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_OWNER, userSerial.getOwner());
            values.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_UPDATED_ON, userSerial.getUpdated());
            values.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_NAME_SHARED, "");
            values.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_USER_SERIAL_ID_SHARED, "");
            values.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_SYNCED, 1);
            values.put(UserSerialPersistenceContract.UserSerialEntry.COLUMN_EXPIRATION_DATE,userSerial.getExpirationDate());
            // A new handler is made per row, with the UserSerial as the cookie so the completion
            // log can print its id. AsyncQueryHandler needs a Looper on the creating thread; here
            // that is the thread running the Retrofit success callback.
            InsertAsync insertAsync = new InsertAsync(context.getContentResolver());
            insertAsync.startInsert(ID_USER_SERIAL, userSerial, UserSerialPersistenceContract.UserSerialEntry.CONTENT_URI, values);
        }
    }

    /**
     * Static, so it holds no reference to the interactor; its completion callback only logs.
     */
    public static final class InsertAsync extends AsyncQueryHandler {

        public InsertAsync(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onInsertComplete(int token, Object cookie, Uri uri) {
            super.onInsertComplete(token, cookie, uri);
            // The cookie is cast according to the token; completions with any other token are
            // ignored.
            switch (token){
                case ID_USER_SERIAL:
                    UserSerial userSerial = (UserSerial) cookie;
                    Logger.LOGD(TAG, "Insert UserSerial Complete: "+userSerial.getId(), null);
                    break;

                case ID_FIRMWARE:
                    Firmware firmware =  (Firmware) cookie;
                    Logger.LOGD(TAG, "Insert Firmware Complete: "+firmware.getId(), null);
                    break;
            }
        }
    }
}
