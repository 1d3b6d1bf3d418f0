package com.ralnoro.iwawahome2.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoro.iwawahome2.R;
import com.ralnoro.iwawahome2.enums.HomeArea;
import com.ralnoro.iwawahome2.enums.TimeLimitCtrlMode;
import com.ralnoro.iwawahome2.enums.TimeLimitMode;
import com.ralnoro.iwawahome2.ui.ApplicationImpl;
import com.ralnoro.iwawahome2.ui.CrashHandlerApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.config.xml.ActivityRouter;
import app.config.xml.PrefsUtils;
import app.config.xml.TimeLimitUtils;
import app.config.xml.TimeLimitUtilsTest;
import app.data.HomeDataStore;

/** TimeLimitService: counts a session, warns, and at time-up sends the kid to the rest page. */
@RunWith(RobolectricTestRunner.class)
public class TimeLimitServiceTest {
    Application app;
    HomeDataStore store;
    String kidId;
    ServiceController<TimeLimitService> controller;

    @Before
    public void setUp() {
        CrashHandlerApplication.dataManager = null;
        app = RuntimeEnvironment.getApplication();
        store = ((CrashHandlerApplication) app).getDataManager();
        kidId = TimeLimitUtilsTest.addKid(store, TimeLimitMode.DAILY);
        // the login page hands the Application in as the time-up listener
        TimeLimitService.timeUpListener = (ApplicationImpl) app;
        TimeLimitUtilsTest.now(16, 10, 0);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.destroy();
        }
        TimeLimitService.timeUpListener = null;
        CrashHandlerApplication.dataManager = null;
    }

    /** Starts the service with the intent the app sends, as the system would deliver it. */
    TimeLimitService start(Intent sent) {
        assertNotNull(app.getPackageManager().resolveService(sent, 0));
        controller = Robolectric.buildService(TimeLimitService.class, sent).create().startCommand(0, 1);
        return controller.get();
    }

    void tick(TimeLimitService service, int seconds) {
        TimeLimitService.tick(service, seconds);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    @Test
    public void aSessionThatRunsOutLandsOnTheRestPage() {
        TimeLimitUtilsTest.saveLimit(store, kidId, "WED", TimeLimitCtrlMode.LIMIT.toString(), "09:00", "21:00", true, 1, 15, 3);
        TimeLimitService.start(app, false);
        TimeLimitService service = start(shadowOf(app).getNextStartedService());
        assertNotNull(shadowOf(service).getLastForegroundNotification());

        tick(service, 30);
        assertNull(shadowOf(app).getNextStartedActivity());
        tick(service, 30);

        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityRouter.createIntent(app, "rest_page").getComponent(), next.getComponent());
        assertEquals(HomeArea.RESTHOME, PrefsUtils.getHomeArea(app));
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(1, store.getSessionTimes(kidId));
        assertEquals("0 mins", lastToast());
        TimeLimitUtilsTest.now(16, 10, 5);
        assertEquals(-4, TimeLimitUtils.checkTimeLimit(store, kidId));
    }

    @Test
    public void theLastThreeMinutesAreToldOnce() {
        TimeLimitUtilsTest.saveLimit(store, kidId, "WED", TimeLimitCtrlMode.LIMIT.toString(), "09:00", "21:00", true, 5, 15, 3);
        TimeLimitService.start(app, false);
        TimeLimitService service = start(shadowOf(app).getNextStartedService());
        tick(service, 30);
        tick(service, 30);
        assertEquals(0, ShadowToast.shownToastCount());
        // 5 minutes, 90 s spent: 3 whole minutes left
        tick(service, 30);
        assertEquals("3 mins", lastToast());
        tick(service, 30);
        assertEquals(1, ShadowToast.shownToastCount());
        tick(service, 30);
        assertEquals("2 mins", lastToast());
        tick(service, 30);
        tick(service, 30);
        assertEquals("1 mins", lastToast());
        assertEquals(3, ShadowToast.shownToastCount());
    }

    @Test
    public void withoutSessionControlOnlyTheWindowEndIsTold() {
        TimeLimitUtilsTest.saveLimit(store, kidId, "WED", TimeLimitCtrlMode.LIMIT.toString(), "09:00", "21:00", false, 2, 15, 3);
        TimeLimitUtilsTest.now(16, 20, 57);
        TimeLimitService.start(app, false);
        TimeLimitService service = start(shadowOf(app).getNextStartedService());
        tick(service, 30);
        assertEquals("3 mins", lastToast());
    }

    @Test
    public void aScreenTurnedOnOnANewDayStartsTheDayAfresh() {
        TimeLimitUtilsTest.saveLimit(store, kidId, "WED", TimeLimitCtrlMode.LIMIT.toString(), "09:00", "21:00", true, 30, 15, 3);
        TimeLimitService.start(app, false);
        TimeLimitService service = start(shadowOf(app).getNextStartedService());
        tick(service, 600);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        TimeLimitUtilsTest.now(17, 9, 30);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals(ActivityRouter.createIntent(app, "rest_page").getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
        assertEquals(0, store.getSessionLength(kidId));
    }

    @Test
    public void aSessionRunningIntoANewDayCountsFromZeroThere() {
        TimeLimitUtilsTest.saveLimit(store, kidId, "WED", TimeLimitCtrlMode.LIMIT.toString(), "09:00", "21:00", true, 30, 15, 3);
        TimeLimitUtilsTest.saveLimit(store, kidId, "THUR", TimeLimitCtrlMode.LIMIT.toString(), "09:00", "21:00", true, 10, 15, 3);
        TimeLimitService.start(app, false);
        TimeLimitService service = start(shadowOf(app).getNextStartedService());
        tick(service, 600);
        TimeLimitUtilsTest.now(17, 9, 30);
        tick(service, 30);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theFastChannelGrantsItsMinutesWhateverTheLimit() {
        TimeLimitUtilsTest.saveLimit(store, kidId, "WED", TimeLimitCtrlMode.FORBID.toString(), "09:00", "21:00", true, 30, 15, 3);
        // what HomeBaseActivity3's TimeLimitDialog sends after the parent's PIN: 10 minutes
        PrefsUtils.putInt(app, 0, "pref_time_limit_session_length");
        Intent intent = new Intent("iwawahome2.intent.action.TIME_LIMIT_SERVICE").setPackage(app.getPackageName());
        intent.putExtra("iwawahome2.intent.extra.fast_channel", true);
        intent.putExtra("iwawahome2.intent.extra.fast_channel_time", 10);
        TimeLimitService service = start(intent);

        tick(service, 30);
        tick(service, 540);
        assertNull(shadowOf(app).getNextStartedActivity());
        tick(service, 30);
        assertEquals(ActivityRouter.createIntent(app, "rest_page").getComponent(), shadowOf(app).getNextStartedActivity().getComponent());
    }
}
