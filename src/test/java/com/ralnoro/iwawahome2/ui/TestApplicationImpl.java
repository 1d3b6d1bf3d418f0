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
        try { // the sign-in and cloud store stand-ins of a fresh world: no user, no listeners, no documents
            for (Class<?> type : new Class<?>[] {com.google.firebase.auth.FirebaseAuth.class,
                    com.google.firebase.firestore.FirebaseFirestore.class}) {
                java.lang.reflect.Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
