package com.ralnoro.iwawahome2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import com.ralnoro.iwawahome2.AppRunner;
import com.ralnoro.zalvovex.iwawahome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void firstStartShowsTheFirstChildForm() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ApplicationImpl);
        Activity activity = AppRunner.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), 4000);

        assertEquals(WelcomeActivity.class, activity.getClass());
        for (int id : new int[]{R.id.et_name, R.id.rbtn_boy, R.id.rbtn_girl, R.id.iv_head_portrait, R.id.bt_save}) {
            View view = activity.findViewById(id);
            assertTrue(view != null && view.isShown());
        }
    }
}
