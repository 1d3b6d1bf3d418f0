/*
 * Runs a startup licence check for the app against a bound authorization service, and shuts the
 * app down when the check fails. startAuthorization first requires a valid register config, then
 * binds the service found in authPackage. The connection callback fetches a key, checks a verify
 * round trip, asks whether the package is registered and hands the blocked list to app before
 * unbinding. When the service cannot be resolved, the config's authApps list decides whether its
 * absence is fatal. Every fatal path goes through showErrorAndExit, which may show a toast, stops
 * the app's services, finishes tracked activities and kills the process. authService and
 * serviceConnection are live only between the bind and unbindAuthService.
 */
package app.register2;

import app.config.xml.ActivityStack;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralnoro.iwawahome2.services.AppFilterService;
import com.ralnoro.iwawahome2.services.TimeLimitService;
import com.ralnoro.iwawahome2.ui.ApplicationImpl;
import com.ralnoro.registerlib.AuthResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class AuthManager {
    public final Context context;
    public AuthorizeInterface authService;
    /**
     * Optional; when set, showErrorAndExit does the full app shutdown, and a passing check reports
     * its result through onRegisterFinished.
     */
    public ApplicationImpl app;
    public ServiceConnection serviceConnection;
    public String authPackage;

    /**
     * Starts with a fixed default package and replaces it with the package of the first service
     * that answers the bind action, so startAuthorization binds whichever provider is installed.
     */
    public AuthManager(Context context) {
        this.context = context;
        authPackage = "com.ralnoro.zalvovex.iwawahome";
        List<ResolveInfo> list = context.getPackageManager()
                .queryIntentServices(new Intent("com.ralnoro.register.AuthorizeService.BIND"), 0);
        if (list != null && !list.isEmpty()) authPackage = list.get(0).serviceInfo.packageName;
    }

    /**
     * Shows a long toast from a background thread, so showErrorAndExit can sleep on the calling
     * thread while the message is visible.
     */
    public final class ToastThread extends Thread {
        public final String message;

        public ToastThread(String message) {
            this.message = message;
        }

        @Override
        public final void run() {
            // A toast needs a Looper on the thread that creates it; loop() then never returns, so
            // the thread lives until the process is killed.
            Looper.prepare();
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_LONG).show();
            Looper.loop();
        }
    }

    /**
     * Types 1, 2 and 3 pick a message; 0 or any other value exits without a toast or the delay.
     */
    public final void showErrorAndExit(int type) {
        String message = null;
        if (type == 1) {
            message = "Register configuration file does not exist or is invalid.";
        } else if (type == 2) {
            message = "Register is not installed, please try again after installation.";
        } else if (type == 3) {
            message = "Not Authorized.";
        }
        if (message != null) {
            try {
                new ToastThread(message).start();
                // Holds the caller for just over a long toast's display time, so the message is
                // seen before the process dies.
                Thread.sleep(4100L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With app set, background services are stopped and usage is saved before the kill; a
        // saveUsage failure is swallowed so the shutdown still continues.
        if (app != null) {
            System.out.println("appli==errorHandle:1");
            AppFilterService.stop(app);
            try {
                if (TimeLimitService.instance != null) {
                    TimeLimitService.instance.saveUsage();
                }
            } catch (Exception e2) {
            }
            TimeLimitService.stop(app);
            Class home = app.getHomeActivityClass();
            if (home != null) {
                // Returns the home activity component to its manifest default enabled state;
                // DONT_KILL_APP leaves the process alive until the explicit kill below.
                app.getPackageManager()
                        .setComponentEnabledSetting(new ComponentName(app.getPackageName(), home.getName()), PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
            }
            for (Activity activity : ActivityStack.activities) {
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
            // killProcess normally ends execution here; System.exit and return only run if it does
            // not.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
            return;
        }
        // Without app, only the hosting activity, if the context is one, is finished before the
        // kill.
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    /**
     * Entry point of the check; it returns before the callback runs, so the outcome arrives later
     * in onServiceConnected, or not at all if no bind happens.
     */
    public final void startAuthorization() {
        // On Android 9 and below the external config cannot be read without this permission, so
        // the check is skipped silently rather than failing.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P
                && context.getPackageManager().checkPermission("android.permission.READ_EXTERNAL_STORAGE", context.getPackageName()) !=
                    PackageManager.PERMISSION_GRANTED)
            return;
        // A missing or invalid config is fatal with error 1 only when isKidsHomeInstalled says so;
        // otherwise the app runs unchecked.
        if (!RegisterConfig2.hasRegisterConfig()) {
            if (RegisterConfig2.isKidsHomeInstalled(context)) {
                showErrorAndExit(1);
            }
            return;
        }
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(
                    ComponentName componentName,
                    IBinder iBinder) {
                boolean isOpen = false;
                // Use the local binder if it lives in this process, otherwise talk to it through a proxy
                AuthorizeInterface service;
                if (iBinder == null) {
                    service = null;
                } else {
                    IInterface local = iBinder.queryLocalInterface("com.ralnoro.registerlib.IAuthorizeService");
                    if (local != null && local instanceof AuthorizeInterface) {
                        service = (AuthorizeInterface) local;
                    } else {
                        AuthorizeInterface.AuthorizeStub.AuthorizeProxy proxy = new AuthorizeInterface.AuthorizeStub.AuthorizeProxy();
                        service = proxy;
                        proxy.remote = iBinder;
                    }
                }
                authService = service;
                // Stays null if the call fails; later, a null list means a failed verify does not
                // exit.
                ArrayList authorizedApps = null;
                if (authService != null) {
                    try {
                        authorizedApps = authService.getAuthorizedApps();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String decryptKey = null;
                if (authService != null) {
                    try {
                        // The service returns the session key as hex ciphertext, encrypted with
                        // the uppercase MD5 hex of this package name; asKeyBytes keeps the first
                        // 24 of its 32 characters as the key.
                        decryptKey = CryptoUtils.decryptTripleDes(authService.fetchKey(context.getPackageName()),
                                CryptoUtils.md5Hex(context.getPackageName()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (decryptKey == null || authService == null || TextUtils.isEmpty(decryptKey)) {
                    isOpen = false;
                } else {
                    try {
                        // Round trip: a fixed token encrypted with the session key goes out, and
                        // access is granted only if the reply decrypts with the same key to the
                        // text of AuthResult.ALLOWED. A null reply, other text or any exception
                        // leaves isOpen false.
                        String verify = authService.verify(
                                context.getPackageName(), CryptoUtils.encryptTripleDes("<REGISTER_TOKEN>", decryptKey));
                        if (verify == null || !CryptoUtils.decryptTripleDes(verify, decryptKey)
                                .equals(AuthResult.ALLOWED.toString())) {
                            isOpen = false;
                        } else {
                            isOpen = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        isOpen = false;
                    }
                }
                if (isOpen) {
                    try {
                        // An unregistered package exits through type 0, so no toast is shown.
                        if (!authService.checkRegistered(context.getPackageName())) {
                            unbindAuthService();
                            showErrorAndExit(0);
                            return;
                        }
                        // When app is null, a passing check just unbinds, since there is nothing
                        // to notify.
                        if (app != null) {
                            List purchases = null;
                            if (authService != null) {
                                try {
                                    // If the lookup fails, null is passed on to
                                    // onRegisterFinished.
                                    purchases = authService.getBlockedApps(context.getPackageName());
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }
                            }
                            app.onRegisterFinished(purchases);
                            unbindAuthService();
                            return;
                        }
                    } catch (RemoteException e3) {
                        e3.printStackTrace();
                        unbindAuthService();
                        showErrorAndExit(0);
                        return;
                    }
                    unbindAuthService();
                    return;
                }
                unbindAuthService();
                // A failed verify exits with error 3 only when the authorized list was fetched and
                // lacks this package; if the list could not be fetched, the app keeps running.
                if (authorizedApps != null && !authorizedApps.contains(context.getPackageName())) {
                    showErrorAndExit(3);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                authService = null;
            }
        };
        // setPackage limits the bind to the authPackage chosen in the constructor.
        Intent intent = new Intent("com.ralnoro.register.AuthorizeService.BIND");
        intent.setPackage(authPackage);
        boolean registerService = false;
        List<ResolveInfo> list = context.getPackageManager()
                .queryIntentServices(intent, 0);
        // Binds only if the service resolves; bindService returning false is reported as the
        // register not being installed, error 2.
        if (list != null && !list.isEmpty()) {
            // Binding through the application context keeps the connection independent of any
            // activity passed in as context.
            if (!context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)) {
                unbindAuthService();
                showErrorAndExit(2);
            }
        } else {
            // With no service found, the config's authApps entries are collected, skipping
            // non-object entries and empty app names.
            List list2 = null;
            try {
                String json = RegisterConfig2.readRegisterConfig();
                if (!TextUtils.isEmpty(json)) {
                    JSONObject object = new JSONObject(json);
                    if (TextUtils.equals(object.getString("tag"), "SencaRegister")) {
                        JSONArray authApps = object.getJSONArray("authApps");
                        if (authApps.length() != 0) {
                            list2 = new ArrayList();
                            for (int i = 0; i < authApps.length(); i++) {
                                JSONObject jSONObject = (JSONObject) authApps.opt(i);
                                if (jSONObject != null) {
                                    String optString = jSONObject.optString("app");
                                    if (!TextUtils.isEmpty(optString)) {
                                        list2.add(optString);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The missing service is fatal only when this package appears in authApps; otherwise
            // startAuthorization returns and the app continues.
            if (list2 != null && list2.contains(context.getPackageName())) {
                registerService = true;
            }
            if (registerService) {
                showErrorAndExit(2);
            }
        }
    }

    /**
     * Can be called more than once: the null check and the clearing of serviceConnection make
     * later calls do nothing, which matters because unbindService throws for a connection that is
     * not bound.
     */
    public final void unbindAuthService() {
        if (serviceConnection != null) {
            context.getApplicationContext().unbindService(serviceConnection);
            serviceConnection = null;
            authService = null;
        }
    }
}
