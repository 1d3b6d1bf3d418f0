package com.ralnoro.iwawahome2;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import apiserver.ApiServer;
import app.config.xml.ActivityRouter;

/**
 * The start command (README): the app as its host starts it. Without -Dpage, the manifest's
 * launcher activity; with -Dpage=NAME, the ActivityRouter page NAME. -Dkids=Mia,Leo first makes those
 * kids through the app's own forms. The app's web APIs are served by the stand-in server (stubs/apiserver).
 * Saves target/screens/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // as a device: Android creates the download library's provider as the app starts, and there is free space
        org.robolectric.Robolectric.setupContentProvider(com.liulishuo.okdownload.OkDownloadProvider.class);
        org.robolectric.shadows.ShadowStatFs.registerStats(app.getExternalFilesDir(null), 1000, 1000, 1000);
        String page = System.getProperty("page", "");
        String kids = System.getProperty("kids", "");
        if (!kids.isEmpty() && !kids.startsWith("$")) {
            AppRunner.addKids(kids.split(","));
        }
        boolean launcher = page.isEmpty() || page.startsWith("$");
        Intent intent = launcher
                ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : ActivityRouter.createIntent(app, page);
        Activity activity = AppRunner.start(intent, 4000);
        File png = AppRunner.screenshot(activity, new File(System.getProperty("screens", "target/screens"),
                (launcher ? "start" : page) + ".png"));
        System.out.println("Screen: " + activity.getClass().getName() + " saved as " + png.getAbsolutePath());
    }
}
