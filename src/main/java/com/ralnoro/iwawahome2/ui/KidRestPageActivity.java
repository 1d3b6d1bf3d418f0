/*
 * Shows a rest or lock screen for the current kid with a live hh:mm:ss countdown, and sends the
 * device back to the kid login page once no limit or lock applies. updateRestState picks the state
 * from TimeLimitUtils.checkTimeLimit and the kid's entry in AuthManager's time-lock map, then
 * starts tickRunnable on the main-thread handler; when the countdown reaches zero the runnable
 * calls updateRestState again. onStart runs that check and registers for EventBus events, whose
 * handlers recheck the state for this kid; onStop unregisters and cancels pending ticks. The
 * static ApplicationImpl.restCountdownStopped flag is cleared in onCreate and set in onDestroy,
 * and it stops ticking after the activity is destroyed.
 */
package com.ralnoro.iwawahome2.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.TimeLimit;
import com.ralnoro.iwawahome2.enums.HomeArea;
import com.ralnoro.iwawahome2.enums.Role;
import com.ralnoro.iwawahome2.enums.TimeLimitMode;
import com.ralnoro.iwawahome2.enums.TimeLockReason;
import com.ralnoro.iwawahome2.realtime.events.KidDeletedEvent;
import com.ralnoro.iwawahome2.realtime.events.KidTimeLockDeletedEvent;
import com.ralnoro.iwawahome2.realtime.events.KidTimeLockSyncedEvent;
import com.ralnoro.iwawahome2.realtime.events.TimeLimitsSyncedEvent;
import com.ralnoro.iwawahome2.realtime.models.KidTimeLock;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import common.AppContextHolder;
import app.data.HomeDataStore;
import app.sync.AuthManager;
import app.config.xml.PrefsUtils;
import app.config.xml.TimeLimitUtils;

public class KidRestPageActivity extends HomeBaseActivity3 implements
		View.OnClickListener {
	public TextView messageText;
	public TextView countdownText;
	public ImageView iconView;
	public final Handler handler = new Handler();
	/**
	 * Seconds left when the countdown was started; each tick measures from this fixed value
	 * instead of decrementing it.
	 */
	public long remainingSeconds;
	public Kid restKid;
	/**
	 * Last result of TimeLimitUtils.checkTimeLimit, or -100 while an active time lock is shown.
	 */
	public int status;
	/**
	 * Ticks counted since the countdown started; reset to 0 each time updateRestState starts a new
	 * countdown.
	 */
	public long elapsedSeconds;
	// Counts the remaining time down once per second and shows it as hh:mm:ss
	public final Runnable tickRunnable = new Runnable() {
		@Override
		public final void run() {
			// Once onDestroy has set the shared flag, the runnable returns without reposting, so
			// the countdown ends.
			if (ApplicationImpl.restCountdownStopped) {
				return;
			}
			// The first tick is posted with no delay and increments before formatting, so with
			// remainingSeconds 1200 the first text shown is 00:19:59.
			elapsedSeconds++;
			final Long remaining = remainingSeconds - elapsedSeconds;
			int minute;
			int hour;
			int second;
			StringBuffer sb;
			// Clamped at zero so the text never goes negative; hours are not capped, so 36000
			// seconds shows as 10:00:00.
			int totalSeconds = Math.max(0, remaining.intValue());
			sb = new StringBuffer();
			minute = 0;
			hour = 0;
			// Example: 3725 seconds gives minute 62 and second 5, then hour 1 and minute 2, shown
			// as 01:02:05.
			if (totalSeconds >= 60) {
				minute = totalSeconds / 60;
				second = totalSeconds % 60;
			} else {
				minute = 0;
				second = totalSeconds;
			}
			if (minute >= 60) {
				hour = minute / 60;
				minute = minute % 60;

			}
			if (hour >= 10) {
				sb.append(hour + ":");
			} else {
				sb.append("0" + hour + ":");
			}
			if (minute / 10 >= 1) {
				sb.append(minute + ":");
			} else {
				sb.append("0" + minute + ":");
			}
			if (second / 10 >= 1) {
				sb.append(second);
			} else {
				sb.append("0" + second);
			}

			countdownText.setText(sb.toString());
			// The countdown reposts itself while time remains. At zero or below, the state is
			// worked out again instead of showing a negative time, unless the countdown started
			// with no time left.
			if (remaining.longValue() > 0L) {
				handler.postDelayed(this, 1000L);
			} else if (remainingSeconds > 0L) {
				Log.d("HomeBaseActivity","12startService--false");
				updateRestState();
			}
		}
	};
	
	public final void updateRestState() {
		// Pending ticks are cancelled first so a restarted countdown does not run alongside the
		// old one.
		handler.removeCallbacks(tickRunnable);
		this.status = TimeLimitUtils.checkTimeLimit(getDataManager(), this.restKid.getId());
		// Status 0 means no time limit applies, so the screen stays only if the kid has an active
		// lock; otherwise it returns to the login page.
		if (this.status == 0) {
			Log.d("HomeBaseActivity","11startService--false");
			KidTimeLock lock = AuthManager
					.getInstance(getApplicationContext())
					.timeLocks.get(restKid.getId());
			if (AppContextHolder.isLocked(lock)) {
				// -100 is set only here and marks that a time lock, not a limit status, is on
				// screen.
				this.status = -100;
				long duration = lock.getDuration();
				// A duration of -1 shows the lock with no countdown at all.
				if (duration == -1L) {
					this.countdownText.setVisibility(View.GONE);
				} else {
					// Remaining seconds are the lock length in minutes times 60 minus
					// AppContextHolder.secondsSince for its start time; for a 30-minute lock where
					// that call gives 600, 1800 - 600 = 1200.
					duration = lock.getDuration() == -1 ? 0
							: lock.getDuration() * 60
									- AppContextHolder.secondsSince(lock
											.getStartTime());
					this.remainingSeconds = duration;
					this.elapsedSeconds = 0L;
					this.handler.postDelayed(this.tickRunnable, 0L);
					this.countdownText.setVisibility(View.VISIBLE);
				}
				String lockReason = lock.getLockReason();
				TimeLockReason timeLockReason;
				// A missing or unknown reason name makes valueOf throw, so the LOCKTIME label and
				// icon are shown instead.
				try {
					timeLockReason = TimeLockReason.valueOf(lockReason);
				} catch (Exception e) {
					timeLockReason = TimeLockReason.LOCKTIME;
				}

				this.messageText.setText(timeLockReason.getLabel());
				this.iconView.setBackgroundResource(timeLockReason.getIcon());
			} else {
				PrefsUtils.setHomeArea(this,
						(new StringBuilder())
								.append(HomeArea.LOGINHOME)
								.toString());
				launchPageAndFinish("kid_login_page");
			}
		} else {
			// These statuses show the sleep message and icon with no countdown.
			if (this.status == -6 || this.status == -3 || this.status == -2
					|| this.status == -1) {
				this.handler.removeCallbacks(this.tickRunnable);
				this.countdownText.setVisibility(View.GONE);
				this.messageText.setText(R.string.timeout_sleep);
				this.iconView
						.setBackgroundResource(R.drawable.img_time_sleep0);
			} else if (this.status == -4 || this.status == -5) {
				HomeDataStore dManager = getDataManager();
				String kidId = this.restKid.getId();
				long restSeconds = 0;
				String mode = dManager.getTimeLimitMode(kidId);
				Time today = new Time();
				today.setToNow();
				TimeLimit limits = TimeLimitUtils.getTimeLimit(dManager, kidId,
						mode.equals(TimeLimitMode.DAILY.toString()) ? today.weekDay : 7);
				// With session control off, restSeconds stays 0, so the countdown shows 00:00:00
				// once and does not recheck the state.
				if (limits.getSessionCtrlEnable()) {
					Time now = new Time();
					now.setToNow();
					Time lastLogout = new Time();
					lastLogout.set(dManager.getLastLogoutTime(kidId));

					// Only the month and the day of the month are compared; a logout on another
					// day leaves no rest time. Example: a 10-minute rest length and a logout 240
					// seconds ago give 600 - 240 = 360 seconds.
					if (lastLogout.month == now.month
							&& lastLogout.monthDay == now.monthDay) {
						long spentseconds = (now.toMillis(false) - lastLogout
								.toMillis(false)) / 1000L;
						restSeconds = limits.getSessionRestLength() * 60 - spentseconds;
					} else {
						restSeconds = 0;
					}
				}
				this.remainingSeconds = restSeconds;
				this.elapsedSeconds = 0L;
				this.handler.postDelayed(this.tickRunnable, 0L);
				this.countdownText.setVisibility(View.VISIBLE);
				this.messageText.setText(R.string.timeout_rest);
				this.iconView
						.setBackgroundResource(R.drawable.img_time_rest0);
			}

		}
	}

	@Override
	public final void onBackPressed() {
		// Back always saves LOGINHOME as the home area and moves to the kid login page instead of
		// returning to the previous screen.
		PrefsUtils.setHomeArea(this,
				(new StringBuilder()).append(HomeArea.LOGINHOME).toString());
		launchPageAndFinish("kid_login_page");
	}

	@Override
	public void onClick(View view) {
		if (R.id.iv_fastchannels == view.getId()) {
			System.out.println("KidRestPageActivity--onClick");
			String role = (new StringBuilder()).append(Role.PARENT).toString();
			numberLoginLayout.showLogin(role, null, true);

		} else if (R.id.iv_kid_desktop_back == view.getId()) {
			onBackPressed();
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PrefsUtils.setHomeArea(this,
				(new StringBuilder())
						.append(HomeArea.LOGINHOME.toString()).toString());
		setContentView(R.layout.activity_kid_restpage);
		initLayouts();
		restKid = getCurrentKid();
		this.messageText = findViewById(R.id.txt_msgs);
		this.countdownText = findViewById(R.id.txt_time);
		this.iconView = findViewById(R.id.iv_rest_img);
		findViewById(R.id.iv_kid_desktop_back)
				.setOnClickListener(this);
		findViewById(R.id.iv_fastchannels)
				.setOnClickListener(this);
		ApplicationImpl.restCountdownStopped = false;
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		ApplicationImpl.restCountdownStopped = true;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(KidDeletedEvent event) {
		if (restKid.getId().equals(event.kid.getId()))
			onBackPressed();
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here and routed through onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public final void onStart() {
		// The state is checked before super.onStart and before EventBus registration, so events
		// arrive only after the first check.
		updateRestState();
		super.onStart();
		// Registering here and unregistering in onStop means the sync and delete events are
		// handled only while the activity is started.
		EventBus.getDefault().register(this);
	}

	@Override
	public final void onStop() {
		super.onStop();
		// Cancelling the pending tick stops the countdown while the screen is hidden; onStart
		// restarts it from a fresh check.
		handler.removeCallbacks(tickRunnable);
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(TimeLimitsSyncedEvent timeLimitsSyncedEvent) {
		if (restKid.getId().equals(timeLimitsSyncedEvent.kidId)) {
			updateRestState();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(
			KidTimeLockDeletedEvent kidTimeLockDeletedEvent) {
		// Skipped once the activity is finishing, so a lock deletion after leaving neither
		// rechecks nor relaunches the login page.
		if (!isFinishing()
				&& restKid.getId().equals(kidTimeLockDeletedEvent.kidId)) {
			updateRestState();
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(KidTimeLockSyncedEvent event) {
		if (restKid.getId().equals(event.kidId)) {
			updateRestState();
		}
	}
}
