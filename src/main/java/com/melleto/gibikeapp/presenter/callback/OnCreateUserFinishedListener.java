package com.melleto.gibikeapp.presenter.callback;

public interface OnCreateUserFinishedListener {
    /**
     * {@link #onSuccess(String, String)} when user it was successfully created
     * {@link #onError(String)} when there were an error creating user
     */
    void onSuccess(String token, String email);
    /**
     * The failure path carries only text, with no exception or status code.
     */
    void onError(String errorMessage);
}
