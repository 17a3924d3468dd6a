/*
 * Extends the generic firmware data source with a lookup by device serial id and with an insert
 * that tags the stored row with that serial.
 */
package com.melleto.gibikeapp.model.data.firmware;

import com.melleto.gibikeapp.model.data.base.BaseDataSource;
import com.melleto.gibikeapp.model.entities.transactionEntities.Firmware;

public interface FirmwareDataSource extends BaseDataSource<Firmware> {
    void getFirmwareForSerialId(String serialId, LoadDataCallback<Firmware> callback);
    void insertWithSerialId(Firmware object, String serialId, UpdateDataCallback<Firmware> callback);
}
