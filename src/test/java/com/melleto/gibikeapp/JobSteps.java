/*
 * Provides test helpers that drive the launched app through an AppHost the way a person would.
 * They sign in, wait out the login spinner, open the My GiBikes page, and find the first bike row
 * in the window. Each step clicks or fills real views, then settles the host so the next step sees
 * the screen that the click led to. Methods return the host so that calls can be chained.
 */
package com.melleto.gibikeapp;

import android.app.Activity;
import android.widget.EditText;

import stubs.host.AppHost;

/** Steps a person takes that many job tests begin with. */
public final class JobSteps {

    private JobSteps() {
    }

    /** From the login screen, signs in with the sign-in form and settles on the screen that follows. */
    public static AppHost signIn(AppHost host, String email, String password) {
        // The sign-in button opens the login screen. The host is settled before host.current() is
        // read; otherwise the fields would be looked up on the previous activity.
        host.current().findViewById(R.id.sign_in).performClick();
        host.settle();
        Activity login = host.current();
        ((EditText) login.findViewById(R.id.username)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.login).performClick();
        return settleWhileLoginSpins(host);
    }

    /**
     * Settles; a sign-in or sign-up runs on background threads and may outlast one quiet period on
     * a busy machine, so while the login screen's progress spinner is still up, settles again.
     */
    public static AppHost settleWhileLoginSpins(AppHost host) {
        Activity login = host.settle().current();
        // The loop stops after 20 extra settles, or as soon as the current activity changes, is
        // not a FragmentActivity, or no longer holds a fragment tagged progress_dialog. The cap
        // keeps a login that never finishes from looping forever.
        for (int i = 0; i < 20 && host.current() == login && login instanceof android.support.v4.app.FragmentActivity
                && ((android.support.v4.app.FragmentActivity) login).getSupportFragmentManager()
                .findFragmentByTag("progress_dialog") != null; i++) {
            host.settle();
        }
        return host;
    }

    /** From the main screen, opens Social, then the My GiBikes page of the profile pager. */
    public static AppHost openMyGiBikes(AppHost host) {
        host.current().findViewById(R.id.social).performClick();
        host.settle();
        ((android.support.v4.view.ViewPager) host.current().findViewById(R.id.pager)).setCurrentItem(1);
        return host.settle();
    }

    /** The first bike row shown on the current screen (null if none). */
    public static com.melleto.gibikeapp.view.widget.GiBikeItemView bikeRow(AppHost host) {
        return findRow(host.current().getWindow().getDecorView());
    }

    private static com.melleto.gibikeapp.view.widget.GiBikeItemView findRow(android.view.View view) {
        // The search is depth-first over children in order, so it returns the first row in tree
        // order, which need not be the row highest on screen.
        if (view instanceof com.melleto.gibikeapp.view.widget.GiBikeItemView) {
            return (com.melleto.gibikeapp.view.widget.GiBikeItemView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                com.melleto.gibikeapp.view.widget.GiBikeItemView row = findRow(group.getChildAt(i));
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }
}
