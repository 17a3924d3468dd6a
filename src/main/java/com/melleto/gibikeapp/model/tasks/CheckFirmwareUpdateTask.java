/*
 * Finds which of a user's activated serials have firmware published no later than their activation
 * time and reports their nicknames. It queries the user-serial content provider with a URI built
 * from the user id. For each row with a nonzero activation it asks the API for that serial's
 * latest firmware and compares the firmware's updated_on with the stored activation time. The
 * collected nicknames are put into params and sent to the optional ResultReceiver as SUCCESS. A
 * null or empty cursor produces CANCELLED instead.
 */
package com.melleto.gibikeapp.model.tasks;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.melleto.gibikeapp.application.util.Logger;
import com.melleto.gibikeapp.model.data.userserial.UserSerialPersistenceContract;
import com.melleto.gibikeapp.model.entities.transactionEntities.Firmware;
import com.melleto.gibikeapp.model.network.GiBikeApiService;
import com.melleto.gibikeapp.model.network.GoogleService;
import com.melleto.gibikeapp.presenter.interactor.BaseServiceInteractor;

import java.util.ArrayList;
import java.util.Date;

import retrofit.RetrofitError;

public class CheckFirmwareUpdateTask implements Task,TaskConstant,TaskConstant.FirmwareExtra {
    private static final String TAG = Logger.makeLogTag(CheckFirmwareUpdateTask.class);

    @Override
    public void execute(Context context, Bundle params, GiBikeApiService service, GoogleService googleService) {
        Firmware latestFirmare = null;
        ArrayList<String> serialsToUpdate;
        ResultReceiver receiver = params.getParcelable("com.melleto.gibike.RESULT_RECEIVER");
        String token = params.getString("com.santext.gibike.EXTRA_TOKEN");
        String userId = params.getString("com.melleto.gibike.EXTRA_USER_ID");
        Uri userSerialUri = UserSerialPersistenceContract.UserSerialEntry.buildUriWithUserIdAndSerialId(userId,"");
        serialsToUpdate = new ArrayList<String>();
        Cursor r = context.getContentResolver().query(userSerialUri,null,null,null,null);
        // A null or empty cursor skips the loop entirely and is reported as CANCELLED, not as
        // SUCCESS with an empty list.
        if(r != null && r.getCount() != 0) {
        while(r.moveToNext()) {
            long activation = r.getLong(r.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_ACTIVATION));
            String serial = null;
            // Rows whose activation is 0 are skipped without any API call, so they can never
            // appear in the result.
            if(activation != 0)
            {
                serial = r.getString(r.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_SERIAL_ID));
                try {
                    latestFirmare = service.latestFirmware(token,serial);
                    // Both values go through Date(long), so updated_on and activation are compared
                    // as the same kind of millisecond timestamp.
                    Date firmareDate = new Date(latestFirmare.getUpdated_on());
                    Date activationDate = new Date(activation);
                    // Using !after makes equal times count as needing an update: activation 1000
                    // and updated_on 1000 add the nickname, while activation 1001 does not.
                    if (!activationDate.after(firmareDate)){
                        //Need to update
                        serialsToUpdate.add(r.getString(r.getColumnIndex(UserSerialPersistenceContract.UserSerialEntry.COLUMN_NICKNAME)));
                    }
                } catch (RetrofitError e) {
                    // A failed request for one serial is only logged and the loop moves on, so
                    // that serial is simply left off the list.
                    Logger.LOGE(TAG, "Error checking update", e);
                }
            }
        }
            // The params bundle itself becomes the result payload, and the list may be empty when
            // no serial qualifies.
            params.putStringArrayList("com.melleto.gibike.EXTRA_SERIALS_TO_UPDATE",serialsToUpdate);
            if(receiver != null) {
                receiver.send(BaseServiceInteractor.SUCCESS, params);
            }
        }else
        {
            if(receiver != null) {
                receiver.send(BaseServiceInteractor.CANCELLED,params);
            }
        }
        // The cursor is closed only after the receiver has been called, on both the SUCCESS and
        // the CANCELLED path.
        if (r != null) {
            r.close();
        }
    }
}
