/*
 * Routing activity with no screen of its own. It reads the saved HomeArea, opens the matching page
 * by its router key or exits to the launcher, and finishes itself after every branch.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ralnoro.iwawahome2.enums.HomeArea;
import app.config.xml.ActivityRouter;
import app.config.xml.PrefsUtils;

/**
 * Use for service to open a specified activity.
 */
public class ServiceToActivity extends HomeBaseActivity2 {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HomeArea homeArea = PrefsUtils.getHomeArea(this);
        System.out.println("homeArea:" + homeArea);

        // Kid and parent homes open with openPageClearTop and the rest page with
        // openPageInNewTask.
        if (homeArea == HomeArea.KIDHOME) {
            Log.d("ServiceToActivity", "********* go to kid home ************");
            openPageClearTop("kid_home_page");
        } else if (homeArea == HomeArea.PARENTHOME) {
            Log.d("ServiceToActivity", "********** go to parent home *********");
            openPageClearTop("parent_homepage");
        } else if (homeArea == HomeArea.BACKTOANDROID) {
            Log.d("ServiceToActivity", "********* back to android ***********");
            exitToHome();
        } else if (homeArea == HomeArea.RESTHOME) {
            Log.d("ServiceToActivity", "********* go to rest home ***********");
            openPageInNewTask("rest_page");
        } else if (homeArea == HomeArea.LOGINHOME) {
            // The static flag on ApplicationImpl is set before the login page starts.
            ApplicationImpl.restCountdownStopped = true;
            Log.d("ServiceToActivity", "********* go to login home *********");
            Intent intent = ActivityRouter.createIntent(this, "kid_login_page");
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                startActivity(intent);
            } catch (Exception e) {
                // A failed launch is only printed, and the activity still finishes.
                e.printStackTrace();
            }
        } else {
            finish();
        }

        // Runs after every branch, including the else branch, which has already called finish().
        finish();
    }
}
