package com.melleto.gibikeapp.presenter.callback;

/**
 * Generic callback interface. it allows to send three different kind of responses:
 * <ul>
 *     <li>{@link #onSuccess(Object)} with T being the result object</li>
 *     <li>{@link #onError(Object)} with E being the reported error</li>
 *     <li>{@link #onProgress(Object)} with P being the progress</li>
 * </ul>
 * Therefore the intent is notifying about the success or failure of such an operation
 * */
public interface GenericCallback <T, P, E> {
    /**
     * Type parameters are ordered result, progress, error, which is not the order these methods
     * are declared in.
     */
    void onSuccess(T value);
    void onError(E errorValue);
    void onProgress(P progress);
}
