package app.config.xml;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;

import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.TimeLimit;
import com.ralnoro.iwawahome2.enums.TimeLimitCtrlMode;
import com.ralnoro.iwawahome2.enums.TimeLimitMode;
import com.ralnoro.iwawahome2.ui.CrashHandlerApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.HashMap;

import app.data.HomeDataStore;

/** The rule that decides whether a kid may play now (checkTimeLimit), one result code at a time. */
@RunWith(RobolectricTestRunner.class)
public class TimeLimitUtilsTest {
    static final String LIMIT = TimeLimitCtrlMode.LIMIT.toString();
    HomeDataStore store;
    String kidId;

    @Before
    public void setUp() {
        // the store is static: start from a fresh one, and leave none behind for the next test
        CrashHandlerApplication.dataManager = null;
        store = ((CrashHandlerApplication) RuntimeEnvironment.getApplication()).getDataManager();
        kidId = addKid(store, TimeLimitMode.DAILY);
    }

    @After
    public void tearDown() {
        CrashHandlerApplication.dataManager = null;
    }

    public static String addKid(HomeDataStore store, TimeLimitMode mode) {
        Kid kid = new Kid();
        kid.setName("Ann");
        kid.setIsActive(true);
        kid.setBackground("0");
        kid.setTimeLimitMode(mode.toString());
        return store.insertKid(kid);
    }

    /** Local time on a day of December 2026: the 16th is a Wednesday, the 19th a Saturday. */
    public static long at(int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2026, Calendar.DECEMBER, day, hour, minute);
        return calendar.getTimeInMillis();
    }

    /** Sets the clock that android.text.format.Time reads. */
    public static void now(int day, int hour, int minute) {
        SystemClock.setCurrentTimeMillis(at(day, hour, minute));
    }

    public static void saveLimit(HomeDataStore store, String kidId, String day, String mode, String start, String end,
                          boolean session, int length, int rest, int times) {
        HashMap<String, TimeLimit> limits = new HashMap<>();
        limits.put(day, new TimeLimit(kidId, day, mode, true, start, end, session, length, rest, times));
        store.saveTimeLimit(kidId, limits);
    }

    int check() {
        return TimeLimitUtils.checkTimeLimit(store, kidId);
    }

    @Test
    public void dailyModeReadsTheDaysEntryAndWeeklyModeEntry7() {
        now(16, 10, 0);
        saveLimit(store, kidId, "WED", TimeLimitCtrlMode.FORBID.toString(), "09:00", "21:00", false, 30, 15, 3);
        saveLimit(store, kidId, "WEEKLY", TimeLimitCtrlMode.FULL.toString(), "09:00", "21:00", false, 30, 15, 3);
        assertEquals(-1, check());
        store.setTimeLimitMode(kidId, TimeLimitMode.WEEKLY.toString());
        assertEquals(0, check());
    }

    @Test
    public void outsideTheWindowIsBeforeStartOrAfterEnd() {
        saveLimit(store, kidId, "WED", LIMIT, "09:00", "21:00", false, 30, 15, 3);
        now(16, 8, 59);
        assertEquals(-2, check());
        now(16, 9, 0);
        assertEquals(0, check());
        now(16, 21, 0);
        assertEquals(-3, check());
    }

    @Test
    public void at2359AWindowEndingAt2359RunsOnWhenTheNextDayAllowsMidnight() {
        saveLimit(store, kidId, "SAT", LIMIT, "09:00", "23:59", false, 30, 15, 3);
        now(19, 23, 59);
        // no Sunday entry: the default Sunday starts at 09:00
        assertEquals(-3, check());
        saveLimit(store, kidId, "SUN", TimeLimitCtrlMode.FULL.toString(), "09:00", "21:00", false, 30, 15, 3);
        assertEquals(0, check());
        saveLimit(store, kidId, "SUN", LIMIT, "00:00", "21:00", false, 30, 15, 3);
        assertEquals(0, check());
        store.setTimeLimitMode(kidId, TimeLimitMode.WEEKLY.toString());
        saveLimit(store, kidId, "WEEKLY", LIMIT, "09:00", "23:59", false, 30, 15, 3);
        assertEquals(-3, check());
        saveLimit(store, kidId, "WEEKLY", LIMIT, "00:00", "23:59", false, 30, 15, 3);
        assertEquals(0, check());
    }

    @Test
    public void aFinishedSessionRestsThenStartsAgain() {
        saveLimit(store, kidId, "WED", LIMIT, "09:00", "21:00", true, 30, 15, 3);
        store.setSessionLength(1800, kidId);
        store.setSessionTimes(1, kidId);
        store.setLastLogoutTime(at(16, 14, 50), kidId);
        now(16, 15, 0);
        assertEquals(-4, check());
        now(16, 15, 5);
        assertEquals(0, check());
        assertEquals(0, store.getSessionLength(kidId));
        assertEquals(1, store.getSessionTimes(kidId));
    }

    @Test
    public void aRestThatRunsPastTheEndEndsTheDay() {
        saveLimit(store, kidId, "WED", LIMIT, "09:00", "21:00", true, 30, 15, 3);
        store.setSessionLength(1800, kidId);
        store.setSessionTimes(1, kidId);
        store.setLastLogoutTime(at(16, 20, 50), kidId);
        now(16, 20, 55);
        assertEquals(-5, check());
    }

    @Test
    public void usedUpSessionsLockUntilTheNextDay() {
        saveLimit(store, kidId, "WED", LIMIT, "09:00", "21:00", true, 30, 15, 3);
        store.setSessionLength(1800, kidId);
        store.setSessionTimes(3, kidId);
        store.setLastLogoutTime(at(16, 14, 0), kidId);
        now(16, 16, 0);
        assertEquals(-6, check());
        // on the next day the counters start again
        saveLimit(store, kidId, "THUR", LIMIT, "09:00", "21:00", true, 30, 15, 3);
        now(17, 10, 0);
        assertEquals(0, check());
        assertEquals(0, store.getSessionTimes(kidId));
    }
}
