/*
 * Turns results from the inherited service callbacks into navigation. On success, cancellation and
 * error alike, it reads the target activity class from the result bundle and passes it, with the
 * whole bundle, to the registered OnSplashCallback. Progress updates are ignored.
 */
package com.melleto.gibikeapp.presenter.interactor;

import android.os.Bundle;

import com.melleto.gibikeapp.presenter.callback.OnSplashCallback;

import javax.inject.Inject;

/**
 * Interactor for the splash screen
 */
public class SplashInteractor extends BaseServiceInteractor {

	private OnSplashCallback listener;

	@Inject
	public SplashInteractor() {
	}

	/**
	 * Must be called before any result arrives, because the handlers call listener without a null
	 * check.
	 */
	public void registerCallback(final OnSplashCallback listener) {
		this.listener = listener;
	}

	@Override
	protected void onProgress() {
	}

	@Override
	protected void onSuccess(final Bundle resultData) {
		// A bundle without the start-activity key produces no navigation at all.
		if (resultData.containsKey("com.melleto.gibikeapp.EXTRA_START_ACTIVITY_CLASS")) {
			final Class activityClass = (Class) resultData.getSerializable("com.melleto.gibikeapp.EXTRA_START_ACTIVITY_CLASS");
			listener.navigateTo(activityClass, resultData);
		}
	}

	@Override
	protected void onCancelled(final Bundle resultData) {
		if (resultData.containsKey("com.melleto.gibikeapp.EXTRA_START_ACTIVITY_CLASS")) {
			final Class activityClass = (Class) resultData.getSerializable("com.melleto.gibikeapp.EXTRA_START_ACTIVITY_CLASS");
			listener.navigateTo(activityClass, resultData);
		}
	}

	@Override
	protected void onError(final Bundle resultData) {
		if (resultData.containsKey("com.melleto.gibikeapp.EXTRA_START_ACTIVITY_CLASS")) {
			final Class activityClass = (Class) resultData.getSerializable("com.melleto.gibikeapp.EXTRA_START_ACTIVITY_CLASS");
			listener.navigateTo(activityClass, resultData);
		}

	}
}
