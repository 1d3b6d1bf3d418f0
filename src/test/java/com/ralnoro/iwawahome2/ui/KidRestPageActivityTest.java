package com.ralnoro.iwawahome2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralnoro.iwawahome2.AppRunner;
import com.ralnoro.iwawahome2.beans.Parent;
import com.ralnoro.iwawahome2.enums.HomeArea;
import com.ralnoro.iwawahome2.enums.TimeLimitCtrlMode;
import com.ralnoro.iwawahome2.enums.TimeLimitMode;
import com.ralnoro.iwawahome2.realtime.models.KidTimeLock;
import com.ralnoro.zalvovex.iwawahome.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;
import java.util.Date;

import app.config.xml.ActivityRouter;
import app.config.xml.PrefsUtils;
import app.config.xml.TimeLimitUtilsTest;
import app.data.HomeDataStore;
import app.sync.AuthManager;

/** The rest page: why the kid cannot play, the rest countdown, and the parent's extra time. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KidRestPageActivityTest {
    static final String LIMIT = TimeLimitCtrlMode.LIMIT.toString();
    Application app;
    HomeDataStore store;
    String kidId;

    @Before
    public void setUp() {
        CrashHandlerApplication.dataManager = null;
        AuthManager.instance = null;
        app = RuntimeEnvironment.getApplication();
        store = ((CrashHandlerApplication) app).getDataManager();
        kidId = TimeLimitUtilsTest.addKid(store, TimeLimitMode.DAILY);
    }

    @After
    public void tearDown() {
        CrashHandlerApplication.dataManager = null;
        AuthManager.instance = null;
        ApplicationImpl.blockUnapprovedApps = false;
    }

    KidRestPageActivity open() {
        Intent intent = ActivityRouter.createIntent(app, "rest_page");
        return Robolectric.buildActivity(KidRestPageActivity.class, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aRestCountsDownThenTheKidGoesBackToLogin() throws Exception {
        TimeLimitUtilsTest.saveLimit(store, kidId, "WED", LIMIT, "09:00", "21:00", true, 30, 15, 3);
        store.setSessionLength(1800, kidId);
        store.setSessionTimes(1, kidId);
        store.setLastLogoutTime(TimeLimitUtilsTest.at(16, 10, 0), kidId);
        TimeLimitUtilsTest.now(16, 10, 5);

        KidRestPageActivity activity = open();
        assertEquals(app.getString(R.string.timeout_rest), text(activity, R.id.txt_msgs));
        assertEquals("00:09:59", text(activity, R.id.txt_time));
        AppRunner.idle(300);
        AppRunner.screenshot(activity, new File("target/screens/rest_page.png"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(620));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityRouter.createIntent(app, "kid_login_page").getComponent(), next.getComponent());
        assertEquals(HomeArea.LOGINHOME, PrefsUtils.getHomeArea(app));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aForbiddenDayShowsSleepWithoutCountdown() {
        TimeLimitUtilsTest.saveLimit(store, kidId, "WED", TimeLimitCtrlMode.FORBID.toString(), "09:00", "21:00", false, 30, 15, 3);
        TimeLimitUtilsTest.now(16, 10, 0);
        KidRestPageActivity activity = open();
        assertEquals(app.getString(R.string.timeout_sleep), text(activity, R.id.txt_msgs));
        assertEquals(View.GONE, activity.findViewById(R.id.txt_time).getVisibility());
    }

    @Test
    public void aParentsTimeLockShowsItsReasonAndTimeLeft() {
        TimeLimitUtilsTest.saveLimit(store, kidId, "WED", LIMIT, "09:00", "21:00", false, 30, 15, 3);
        TimeLimitUtilsTest.now(16, 10, 0);
        KidTimeLock lock = new KidTimeLock();
        lock.setStartTime(new Date());
        lock.setDuration(30);
        lock.setLockReason("LOCKTIME");
        AuthManager.getInstance(app).timeLocks.put(kidId, lock);

        KidRestPageActivity activity = open();
        assertEquals(-100, activity.status);
        assertEquals(app.getString(R.string.please_have_a_rest), text(activity, R.id.txt_msgs));
        assertTrue(text(activity, R.id.txt_time).startsWith("00:29:"));
    }

    @Test
    public void theParentsPinOpensTheFastChannelForExtraMinutes() {
        TimeLimitUtilsTest.saveLimit(store, kidId, "WED", TimeLimitCtrlMode.FORBID.toString(), "09:00", "21:00", false, 30, 15, 3);
        TimeLimitUtilsTest.now(16, 10, 0);
        store.insertParent(new Parent());
        store.setParentPassword("1234");
        ApplicationImpl.blockUnapprovedApps = true;
        KidRestPageActivity activity = open();

        activity.findViewById(R.id.iv_fastchannels).performClick();
        assertTrue(activity.numberLoginLayout.isShowing());
        for (char key : "1234".toCharArray()) {
            activity.numberLoginLayout.onKey(key);
        }
        activity.findViewById(R.id.mbtn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("time-limit-dialog");
        assertNotNull(dialog);
        View view = dialog.getView();
        assertEquals("30 mins", ((TextView) view.findViewById(R.id.timelimit_range_subtitle)).getText().toString());
        view.findViewById(R.id.time_limit_add).performClick();
        view.findViewById(R.id.timelimit_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals("iwawahome2.intent.action.TIME_LIMIT_SERVICE", service.getAction());
        assertTrue(service.getBooleanExtra("iwawahome2.intent.extra.fast_channel", false));
        assertEquals(40, service.getIntExtra("iwawahome2.intent.extra.fast_channel_time", -1));
        assertEquals(HomeArea.KIDHOME, PrefsUtils.getHomeArea(app));
    }
}
