package com.melleto.gibikeapp.presenter.callback;

import com.melleto.gibikeapp.presenter.interactor.LoginProviderInteractor;

/**
 * Interface used for interact with a login provider result
 */
public interface OnProviderCallback {
    void hideProgress();
    void onError(String msg);

    /**
     * Returns the issuing provider with the token so the receiver can tell providers apart.
     */
    void onFinishToken(String name, String email, String idToken, LoginProviderInteractor provider);
}
