package app.config.xml;

import android.text.format.Time;

import app.data.HomeDataStore;
import app.data.TimeLimitStore;
import com.ralnoro.iwawahome2.beans.TimeLimit;
import com.ralnoro.iwawahome2.enums.TimeLimitCtrlMode;
import com.ralnoro.iwawahome2.enums.TimeLimitMode;

/**
 * Time limit helper functions.
 */
public final class TimeLimitUtils {
    public static final String limitCtrlMode = TimeLimitCtrlMode.LIMIT.toString();

    /**
     * Indexes 0 to 6 follow Time.weekDay, with 0 as Sunday; 7 is the weekly slot. These strings
     * are matched against stored day_name values, so spellings like "TUES" must stay.
     */
    public static final String[] dayNames = {
            "SUN",
            "MON",
            "TUES",
            "WED",
            "THUR",
            "FRI",
            "SAT",
            "WEEKLY"
    };

    public static String dayName(int day) {
        // An out-of-range index falls back to 0, reading Sunday's row.
        if (day < 0 || day >= dayNames.length) {
            day = 0;
        }
        return dayNames[day];
    }

    /**
     * Gets the stored time limit, or a default limit when none is stored.
     *
     * @param dataStore Data store instance.
     * @param kidId Kid key.
     * @param day Day index, 0 (Sunday) to 6, or 7 for the weekly limit.
     * @return limit Time limit.
     */
    public static TimeLimit getTimeLimit(HomeDataStore dataStore, String kidId, int day) {
        String dayName = dayName(day);
        TimeLimit limit;
        synchronized (dataStore) {
            TimeLimitStore timeLimitStore = dataStore.timeLimitDao;
            String[] selectionArgs = {kidId, dayName};
            limit = TimeLimitStore.valuesToTimeLimit(DatabaseQueries.queryRow(timeLimitStore.dbHelper.getReadableDatabase(),
                    "time_limit", "kid_id = ? AND day_name = ?", selectionArgs, null, null));
        }
        if (limit == null) {

            // The default is not stored, so every call without a row builds a new one.
            limit = new TimeLimit(
                    kidId,
                    dayName(day),
                    TimeLimitUtils.limitCtrlMode,
                    true,
                    "09:00",
                    "21:00",
                    true,
                    30,
                    15,
                    3);
        }

        return limit;
    }

    /** Checks whether the kid may use the device now.
     * @param dataStore Data store instance.
     * @param kidId Child key id.
     * @return Result code, -6 session count reached, -5 rest would pass the end time, -4 resting, -3 after end time, -2 before start time, -1 forbidden, 0 allowed.
     */
    public static int checkTimeLimit(HomeDataStore dataStore, String kidId) {
        String timeLimitMode = dataStore.getTimeLimitMode(kidId);
        // With no stored mode nothing is restricted.
        if (timeLimitMode == null) {
            return 0;
        }
        Time time = new Time();
        time.setToNow();

        int day;
        // DAILY reads today's weekday row; any other mode reads the weekly row (7).
        if (timeLimitMode.equals(TimeLimitMode.DAILY.toString())) {
            day = time.weekDay;
        } else {
            day = 7;
        }

        TimeLimit limit = getTimeLimit(dataStore, kidId, day);
        if (limit.getCtrlMode().equals(TimeLimitCtrlMode.FORBID.toString())) {
            // Use is forbidden.
            return -1;
        }
        if (limit.getCtrlMode().equals(TimeLimitCtrlMode.FULL.toString())) {
            // No limits apply.
            return 0;
        }
        Time now = new Time();
        now.setToNow();
        if (limit.getGlobalCtrlEnable()) {
            // Times compare as minutes since midnight, e.g. 09:00 is 540.
            if ((now.hour * 60) + now.minute < parseMinutes(limit.getStartTime())) {
                // Before the allowed start time.
                return -2;
            }
            int endMinutes = parseMinutes(limit.getEndTime());
            // At 23:59 an end time of 23:59 runs on into a following day that starts at 00:00.
            if(now.hour == 23 && now.minute == 59 && limit.getEndTime().equals("23:59")) {
                boolean runsIntoNextDay = false;
                if (dataStore.getTimeLimitMode(kidId).equals(TimeLimitMode.WEEKLY.toString())) {
                    if (limit.getStartTime().equals("00:00")) {
                        runsIntoNextDay = true;
                        // 1440 (24 * 60) is above the largest minute of a day (1439), so the end
                        // check below passes.
                        endMinutes = 1440;
                    }
                } else {
                    // The modulo wraps Saturday (6) to Sunday (0).
                    TimeLimit nextDayLimit = getTimeLimit(dataStore, kidId, (now.weekDay + 1) % 7);
                    if (nextDayLimit.getCtrlMode().equals(TimeLimitCtrlMode.FULL.toString())) {
                        runsIntoNextDay = true;
                    } else if (nextDayLimit.getCtrlMode().equals(TimeLimitCtrlMode.LIMIT.toString())
                            && nextDayLimit.getGlobalCtrlEnable() && nextDayLimit.getStartTime().equals("00:00")) {
                        runsIntoNextDay = true;
                    }
                    if (runsIntoNextDay) {
                        endMinutes = 1440;
                    }
                }
            }
            // The end minute is exclusive: with end 21:00 (1260), use stops at 21:00 exactly.
            if (endMinutes <= (now.hour * 60) + now.minute) {
                // The end time has been reached.
                return -3;
            }
        }
        if (limit.getSessionCtrlEnable()) {
            Time lastLogout = new Time();
            lastLogout.set(dataStore.getLastLogoutTime(kidId));
            // The counters reset when the last logout fell on a different month or day of the
            // month.
            if (!(lastLogout.month == now.month && lastLogout.monthDay == now.monthDay)) {
                dataStore.setSessionLength(0, kidId);
                dataStore.setSessionTimes(0, kidId);
            } else {
                int sessionLength = dataStore.getSessionLength(kidId);
                if (dataStore.getSessionTimes(kidId) >= limit.getSessionTimes()) {
                    // The number of sessions for today has been reached.
                    return -6;
                }
                long sessionRestStart;
                // The stored length is compared with the limit times 60, e.g. a limit of 30 needs
                // a stored length of 1800.
                if (((long) sessionLength) >= limit.getSessionLength() * 60L) {
                    if (limit.getGlobalCtrlEnable()) {
                        // Rest ends at the logout minute plus the rest length: logout 20:50 (1250)
                        // plus 15 is 1265, past an end of 21:00 (1260), giving -5.
                        sessionRestStart = (long) (limit.getSessionRestLength() + ((lastLogout.hour * 60) + lastLogout.minute));
                        if (sessionRestStart >= ((long) parseMinutes(limit.getEndTime()))) {
                            // The rest period would end after the end time.
                            return -5;
                        }
                    }
                    // Minutes since logout on the same day: logout 14:50 and now 15:00 is 10,
                    // under a 15-minute rest, giving -4.
                    if (((long) ((((now.hour - lastLogout.hour) * 60) + now.minute) - lastLogout.minute)) < ((long) limit.getSessionRestLength())) {
                        // Still within the rest period.
                        return -4;
                    }
                    // The rest is over, so only the length counter restarts; the session count is
                    // kept.
                    dataStore.setSessionLength(0, kidId);
                } else {
                    // Still under the session length, so the rest checks do not apply.
                    return 0;
                }
            }
        }
        return 0;
    }

    /**
     * Turns "HH:mm" into minutes since midnight, e.g. "21:30" gives 1290. Fewer than two fields or
     * any failed parse gives 0.
     */
    public static int parseMinutes(String time) {
        String[] split = time.split(":");
        int hour = 0;
        int minute = 0;
        if (split.length >= 2) {
            try {
                int parsedHour = Integer.valueOf(split[0]).intValue();
                minute = Integer.valueOf(split[1]).intValue();
                hour = parsedHour;
            } catch (Exception e) {
            }
        }
        return (hour * 60) + minute;
    }
}
