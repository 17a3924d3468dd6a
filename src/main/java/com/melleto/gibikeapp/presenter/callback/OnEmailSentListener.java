package com.melleto.gibikeapp.presenter.callback;

/**
 * Interface used to notify returned method of forgot password operation
 */

public interface OnEmailSentListener {

    /**
     * Takes no arguments, so a successful forgot-password request returns no data.
     */
    void onEmailSuccess();
    void onError(String errorMessage);
}
