package com.ralnoro.iwawahome2.ui;

import com.android.billingclient.api.BillingClient;

import app.data.KidAppDao;

/**
 * Robolectric's application for tests (named Test + the manifest's application class): the app as it
 * starts on a fresh device. Static state that a previous test left in this JVM is cleared before the
 * app's own onCreate runs.
 */
public class TestApplicationImpl extends ApplicationImpl {
    public TestApplicationImpl() {
        CrashHandlerApplication.dataManager = null;
        KidAppDao.instance = null;
        app.sync.AuthManager.instance = null;
        HomeBaseActivity2.immersiveLoaded = false;
        HomeBaseActivity2.immersiveEnabled = true;
        ApplicationImpl.accountType = com.ralnoro.iwawahome2.enums.Account.BASIC;
        BillingClient.clearTestPurchases();
        try { // the sign-in stand-in of a fresh process: no user, no listeners
            java.lang.reflect.Field auth = com.google.firebase.auth.FirebaseAuth.class.getDeclaredField("instance");
            auth.setAccessible(true);
            auth.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
