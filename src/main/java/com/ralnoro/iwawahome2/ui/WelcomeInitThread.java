/*
 * Runs authorization on its own thread: it builds an AuthManager on the application context, hands
 * it the Application object and calls startAuthorization.
 */
package com.ralnoro.iwawahome2.ui;

import app.register2.AuthManager;

public final class WelcomeInitThread extends Thread {
    public final WelcomeActivity activity;

    public WelcomeInitThread(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        WelcomeActivity activity = this.activity;
        AuthManager authManager = new AuthManager(activity.getApplicationContext());
        // The cast throws ClassCastException if the running Application is not an ApplicationImpl.
        authManager.app = (ApplicationImpl) activity.getApplication();
        authManager.startAuthorization();
    }
}
