/*
 * Defines the CRUD contract shared by the entity data sources, where results come back through
 * callbacks instead of return values. A single lookup answers through LoadDataCallback, and a full
 * listing through LoadAllDataCallback. Insert, delete and update answer through
 * UpdateDataCallback. Each callback also has onDataNotAvailable for the case with no result.
 */
package com.melleto.gibikeapp.model.data.base;

import android.content.ContentValues;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.List;

/**
 * Interface to define methods for a base dataSource
 * for all entities
 */
public interface BaseDataSource<T> extends Serializable {

    void get(@NonNull String entityId, @NonNull LoadDataCallback<T> callback);

    void getAll(@NonNull LoadAllDataCallback<T> callback);

    void insert(@NonNull T entity, @NonNull UpdateDataCallback<T> callback);

    void delete(@NonNull T entity, @NonNull UpdateDataCallback<T> callback);

    void delete(@NonNull String entityId, @NonNull UpdateDataCallback<T> callback);

    void deleteAll();

    /**
     * The row is addressed by its id, and only the columns present in contentValues are changed.
     */
    void update(@NonNull String entityId, @NonNull ContentValues contentValues, @NonNull UpdateDataCallback<T> callback);

    interface LoadDataCallback<T> {

        void onDataLoaded(T data);

        void onDataNotAvailable();
    }

    interface LoadAllDataCallback<T> {

        void onDataLoaded(List<T> data);

        void onDataNotAvailable();
    }

    interface UpdateDataCallback<T> {

        void onDataUpdated(T data);

        void onDataNotAvailable();
    }
}
