/*
 * Lets a parent edit one kid's screen-time rules and save them. onCreate loads TimeLimit entries
 * for indices 0 to 7 into the shared timeLimits map, keyed by TimeLimitUtils.dayName.
 * TimeLimitAdapter turns the map into a mode header plus one row per editable limit. Each row's
 * widgets carry their TimeLimit as a view tag, so the activity's radio, spinner and click
 * callbacks change those objects in place and then refresh the adapter. onPause writes the mode
 * and the map to the data manager, and also to the remote document when signed in; a
 * TimeLimitsSyncedEvent reloads both from storage.
 */
package com.ralnoro.iwawahome2.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.TimeLimit;
import com.ralnoro.iwawahome2.enums.TimeLimitCtrlMode;
import com.ralnoro.iwawahome2.enums.TimeLimitMode;
import com.ralnoro.iwawahome2.realtime.events.KidDeletedEvent;
import com.ralnoro.iwawahome2.realtime.events.TimeLimitsSyncedEvent;
import com.ralnoro.iwawahome2.realtime.models.RemoteTimeLimits;
import com.tonicartos.superslim.LayoutManager;

import app.config.xml.TimeLimitUtils;
import dialogs.BaseDialogFragment;
import app.family.FamilyUtils;
import app.util2.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ParentTimeActivity extends HomeBaseActivity implements RadioGroup.OnCheckedChangeListener,
    View.OnClickListener, AdapterView.OnItemSelectedListener {
  /**
   * Resource labels and their values, used in pairs. A spinner shows the keys array, and
   * onItemSelected indexes the values array with the same position, so each values array must be
   * at least as long as its keys array. dayNames is indexed by the position found in
   * TimeLimitUtils.dayNames.
   */
  public String[] dayNames;
  public String[] sessionLengthKeys;
  public int[] sessionLengthValues;
  public String[] sessionRestKeys;
  public int[] sessionRestValues;
  public String[] sessionTimesKeys;
  public int[] sessionTimesValues;

  public Kid kid;
  /**
   * Mode being edited, as a TimeLimitMode string. Empty or WEEKLY shows the single index-7 row;
   * DAILY shows rows for indices 0–6. onPause compares it with the kid's stored mode.
   */
  public String timeLimitMode;
  /**
   * Working copy keyed by day name. Rows tag these same TimeLimit objects, so every edit lands
   * here directly and is saved by onPause.
   */
  public final HashMap<String, TimeLimit> timeLimits = new HashMap<>();
  public TimeLimitAdapter timeLimitAdapter;
  public RecyclerView recyclerView;

  /**
   * Becomes true once the launcher prompt is not needed or has been cancelled; after that, onStart
   * stops checking.
   */
  public boolean launcherShown = false;
  public PermissionDialogFragment launcherDialog;

  /**
   * Last orientation handled. It starts at 0, so the first change that reports a different value
   * rebuilds the list.
   */
  public int orientation = 0;

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_parent_time);

    kid = (Kid) getIntent().getParcelableExtra("kid");
    // Without a kid there is nothing to edit, so the screen goes back to the parent homepage. The
    // early return leaves kid null, which makes onPause skip saving.
    if (kid == null) {
      openPageInNewTask("parent_homepage");
      return;
    }

    timeLimitMode = kid.getTimeLimitMode();

    // Indices 0–6 feed the daily rows and index 7 feeds the single weekly row in rebuildItems; all
    // eight are saved together.
    for (int i = 0; i < 8; i++) {
      timeLimits.put(TimeLimitUtils.dayName(i), TimeLimitUtils.getTimeLimit(getDataManager(), kid.getId(), i));
    }

    dayNames = getResources().getStringArray(R.array.time_ctrl_day_names);
    sessionLengthKeys = getResources().getStringArray(R.array.session_length_keys);
    sessionLengthValues = getResources().getIntArray(R.array.session_length_values);
    sessionRestKeys = getResources().getStringArray(R.array.session_rest_keys);
    sessionRestValues = getResources().getIntArray(R.array.session_rest_values);
    sessionTimesKeys = getResources().getStringArray(R.array.session_times_keys);
    sessionTimesValues = getResources().getIntArray(R.array.session_times_values);

    getDataManager().getBooleanSetting("key_hide_block_unapproved_app_dialog_cancel");
    // Read once here and used by onStart to decide whether the launcher prompt is needed.
    hasPendingStart = AppUtils.hasPendingStart(getApplicationContext());

    titleBar = findViewById(R.id.title_bar);
    titleBar.setMode(5);
    titleBar.setTitle1Text(kid.getName());

    recyclerView = findViewById(R.id.recycler_view);
    LinearLayoutManager layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(true);
    recyclerView.setItemAnimator(null);
    recyclerView.addOnScrollListener(new ParentTimeScrollListener(this));

    timeLimitAdapter = new TimeLimitAdapter();
    // Item ids are positions, as returned by getItemId.
    timeLimitAdapter.setHasStableIds(true);
    timeLimitAdapter.rebuildItems();
    recyclerView.setAdapter(timeLimitAdapter);

    initAdView();
  }

  @Override
  public final void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Rebuilds the adapter on an orientation change and keeps the scroll place. The first visible
    // position and its top offset are recorded before the swap and restored after it. For example,
    // position 2 with top -40 scrolls back to item 2, shown 40 pixels above the list's top edge.
    if (orientation != newConfig.orientation) {
      if (recyclerView != null && timeLimitAdapter != null) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int pos = layoutManager.findFirstVisibleItemPosition();
        View v = layoutManager.findViewByPosition(pos);
        float y = v.getTop();

        timeLimitAdapter = new TimeLimitAdapter();
        timeLimitAdapter.rebuildItems();
        timeLimitAdapter.setHasStableIds(true);
        recyclerView.setAdapter(timeLimitAdapter);

        layoutManager.scrollToPositionWithOffset(pos, (int) y);
      }

      orientation = newConfig.orientation;
    }
  }

  @Override
  public final void onStart() {
    super.onStart();

    EventBus.getDefault().register(this);

    // The prompt is shown in two cases: usage access is missing while a start is pending, or on Q
    // and later when overlay drawing is not allowed and isMyLauncherDefault() is false. && binds
    // tighter than ||, so each case is checked on its own. The dialog instance is reused, and the
    // isAdded check keeps it from being shown twice.
    if (!launcherShown) {
      int sdkVersion = Build.VERSION.SDK_INT;
      if (!hasUsageAccess() && hasPendingStart || (sdkVersion >= Build.VERSION_CODES.Q
          && !Settings.canDrawOverlays(this) && !isMyLauncherDefault())) {
        if (launcherDialog == null) {
          launcherDialog = new PermissionDialogFragment(2);
        }

        if (!launcherDialog.isAdded()) {
          launcherDialog.show(getFragmentManager(), "Launcher-dialog");
        }
      } else {
        launcherShown = true;
      }
    }
  }

  @Override
  public final void onStop() {
    super.onStop();

    // Registration spans onStart to onStop, so sync and deletion events only arrive while the
    // screen is visible.
    EventBus.getDefault().unregister(this);
  }

  @Override
  public final void onActivateClicked() {
    checkPermissionAndStart();
  }

  @Override
  public final void onCancelClicked() {
    // Cancelling counts as handled, so later onStart calls do not show the prompt again.
    launcherShown = true;
  }

  @Override
  public final void onBackPressed() {
    // Back always opens the parent homepage in a new task instead of returning to the previous
    // screen.
    openPageInNewTask("parent_homepage");
  }

  @Override
  public final void onPause() {
    super.onPause();

    if (kid != null) {
      // The mode is written only when it differs from the kid's. Updating kid afterwards means the
      // next pause compares against the saved value.
      if (!TextUtils.isEmpty(timeLimitMode) && !timeLimitMode.equals(kid.getTimeLimitMode())) {
        getDataManager().setTimeLimitMode(kid.getId(), timeLimitMode);
        kid.setTimeLimitMode(timeLimitMode);
      }
      // The full map is saved on every pause, whether or not anything changed.
      getDataManager().saveTimeLimit(kid.getId(), timeLimits);

      // The remote copy is pushed only when signed in and the kid has a non-empty remote id. It
      // sends the same mode and map that were just saved locally.
      if (FamilyUtils.isSignedIn() && kid != null && !TextUtils.isEmpty(kid.getRemoteId())) {
        RemoteTimeLimits cloudTimeLimits = new RemoteTimeLimits(timeLimitMode, timeLimits);
        FamilyUtils.timeLimitDocument(kid.getRemoteId()).set(cloudTimeLimits)
            .addOnCompleteListener(new EmptyTaskCompleteListener());
      }
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(KidDeletedEvent evt) {
    // Only the kid shown here matters. Clearing kid stops onPause from saving limits for a deleted
    // kid.
    if (kid != null && kid.getId().equals(evt.kid.getId())) {
      kid = null;
      openPageInNewTask("parent_homepage");
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEventMainThread(TimeLimitsSyncedEvent evt) {
    if (kid != null && kid.getId().equals(evt.kidId)) {
      // Reloads the kid, its mode and the same eight indices from storage, then rebuilds the rows.
      // Any unsaved local edits are replaced.
      kid = getDataManager().getKidById(evt.kidId);
      timeLimitMode = kid.getTimeLimitMode();

      timeLimits.clear();
      for (int i = 0; i < 8; i++) {
        timeLimits.put(TimeLimitUtils.dayName(i), TimeLimitUtils.getTimeLimit(getDataManager(), kid.getId(), i));
      }

      if (timeLimitAdapter != null) {
        timeLimitAdapter.rebuildItems();
        timeLimitAdapter.notifyDataSetChanged();
      }
    }
  }

  @Override
  public void onClick(View v) {
    // Both branches open a time picker seeded with the tagged limit's current time. The picked
    // time is stored only if start stays at or before end, compared as minutes since midnight. For
    // example, end "18:30" is 1110 minutes: picking a start of 19:00 (1140) is ignored, while
    // 08:15 (495) is stored as "08:15". If the other time is empty or fails to parse, the value
    // stays unchanged.
    if (v.getId() == R.id.txt_start_time) {
      final TimeLimit timeLimit = (TimeLimit) v.getTag();

      int key = R.string.start_time;
      String time = timeLimit.getStartTime();

      TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
          int start = hourOfDay * 60 + minute;

          String endTime = timeLimit.getEndTime();
          if (!TextUtils.isEmpty(endTime)) {
            try {
              String[] s = endTime.split(":");
              int end = Integer.parseInt(s[0]) * 60 + Integer.parseInt(s[1]);
              if (start <= end) {
                timeLimit.setStartTime(String.format("%02d:%02d", hourOfDay, minute));
                timeLimitAdapter.notifyDataSetChanged();
              }
            } catch (Exception e) {
            }
          }
        }
      };

      TimePickerDialogFragment dialog = new TimePickerDialogFragment(0);
      // The listener goes on a field, not in the arguments, because a Bundle cannot hold it.
      dialog.listener = listener;

      Bundle args = new Bundle();
      args.putInt("titleRes", key);
      args.putString("time", time);
      dialog.setArguments(args);

      dialog.show(getFragmentManager(), "start_time_dialog");
    } else if (v.getId() == R.id.txt_end_time) {
      final TimeLimit timeLimit = (TimeLimit) v.getTag();

      int key = R.string.end_time;
      String time = timeLimit.getEndTime();

      TimePickerDialog.OnTimeSetListener listener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
          int end = hourOfDay * 60 + minute;

          String startTime = timeLimit.getStartTime();
          if (!TextUtils.isEmpty(startTime)) {
            try {
              String[] s = startTime.split(":");
              int start = Integer.parseInt(s[0]) * 60 + Integer.parseInt(s[1]);
              // Mirror of the start check: an end equal to the start is allowed, an earlier one is
              // ignored.
              if (end >= start) {
                timeLimit.setEndTime(String.format("%02d:%02d", hourOfDay, minute));
                timeLimitAdapter.notifyDataSetChanged();
              }
            } catch (Exception e) {
            }
          }
        }
      };

      TimePickerDialogFragment dialog = new TimePickerDialogFragment(0);
      dialog.listener = listener;

      Bundle args = new Bundle();
      args.putInt("titleRes", key);
      args.putString("time", time);
      dialog.setArguments(args);

      dialog.show(getFragmentManager(), "end_time_dialog");
    }
  }

  @Override
  public final void onCheckedChanged(RadioGroup group, int checkedId) {
    // The mode header and each row's control group share this handler and are told apart by group
    // id.
    final int groupId = group.getId();

    if (groupId == R.id.rgrp_time_mode) {
      if (checkedId == R.id.rbtn_weekly) {
        timeLimitMode = TimeLimitMode.WEEKLY.toString();
      } else if (checkedId == R.id.rbtn_daily) {
        timeLimitMode = TimeLimitMode.DAILY.toString();
      }

      // The rebuild is posted so it runs after this checked-change callback returns, not while the
      // header's own group is still dispatching it.
      group.post(new Runnable() {
                   @Override
                   public void run() {
                     timeLimitAdapter.rebuildItems();
                     timeLimitAdapter.notifyDataSetChanged();
                   }
                 }
      );
    } else if (groupId == R.id.rgrp_time_ctrl_mode) {
      // The row's group carries its TimeLimit tag. The new mode is written into the map's object,
      // and rebinding then switches between the editor and the figure.
      TimeLimit timeLimit = (TimeLimit) group.getTag();
      if (checkedId == R.id.rbtn_limited) {
        timeLimit.setCtrlMode(TimeLimitCtrlMode.LIMIT.toString());
      } else if (checkedId == R.id.rbtn_full) {
        timeLimit.setCtrlMode(TimeLimitCtrlMode.FULL.toString());
      } else if (checkedId == R.id.rbtn_forbid) {
        timeLimit.setCtrlMode(TimeLimitCtrlMode.FORBID.toString());
      }
      timeLimitAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    int viewId = parent.getId();

    // Only limited rows take spinner values; a null mode is shown as limited by bind but is
    // ignored here. Selections set by DayItemHolder.bind also arrive here and usually write back
    // the value already stored. When the stored value was not in the array, bind picks index 0,
    // and that first value is written.
    TimeLimit timeLimit = (TimeLimit) parent.getTag();
    String mode = timeLimit.getCtrlMode();
    if (mode != null && mode.equals(TimeLimitCtrlMode.LIMIT.toString())) {
      if (viewId == R.id.spn_session_length) {
        timeLimit.setSessionLength(sessionLengthValues[position]);
      } else if (viewId == R.id.spn_session_rest) {
        timeLimit.setSessionRestLength(sessionRestValues[position]);
      } else if (viewId == R.id.spn_session_times) {
        timeLimit.setSessionTimes(sessionTimesValues[position]);
      }
    }
  }

  @Override
  public final void onNothingSelected(AdapterView<?> parent) {
  }

  /**
   * Builds a 24-hour picker from the "titleRes" and "time" arguments. time must be "HH:mm" with
   * numeric parts, or parsing throws in onCreateDialog.
   */
  public static final class TimePickerDialogFragment extends BaseDialogFragment {

    public TimePickerDialog.OnTimeSetListener listener;

    public TimePickerDialogFragment() {
      super(0);
    }

    /**
     * The argument is ignored; both constructors pass 0 to the base.
     */
    public TimePickerDialogFragment(int ignored) {
      super(0);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
      final int titleRes = getArguments().getInt("titleRes");

      String time = getArguments().getString("time");
      String[] s = time.split(":");

      TimePickerDialog dialog = new TimePickerDialog(
          getActivity(), listener, Integer.parseInt(s[0]), Integer.parseInt(s[1]), true) {

        @Override
        public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
          super.onTimeChanged(view, hourOfDay, minute);
          // Reapplies the fixed resource title after every time change.
          setTitle(titleRes);
        }
      };

      dialog.setTitle(titleRes);

      dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
      dialog.setCanceledOnTouchOutside(false);

      // Retaining the instance keeps the listener field, which is not in the arguments, across
      // configuration changes.
      setRetainInstance(true);

      return dialog;
    }
  }

  public final class TimeLimitAdapter extends RecyclerView.Adapter {
    public ArrayList items;

    /**
     * Index 0 is always the header. Empty or WEEKLY mode adds the index-7 row (2 items); DAILY
     * adds indices 0–6 (8 items); any other mode string leaves the header alone.
     */
    public final void rebuildItems() {
      items = new ArrayList();

      items.add(new TimeLimitItem(true, null));
      if (!TextUtils.isEmpty(timeLimitMode) && !timeLimitMode.equals(TimeLimitMode.WEEKLY.toString())) {
        if (timeLimitMode.equals(TimeLimitMode.DAILY.toString())) {
          for (int i = 0; i < 7; i++) {
            TimeLimit timeLimit = timeLimits.get(TimeLimitUtils.dayName(i));
            items.add(new TimeLimitItem(false, timeLimit));
          }
        }
      } else {
        TimeLimit timeLimit = timeLimits.get(TimeLimitUtils.dayName(7));
        items.add(new TimeLimitItem(false, timeLimit));
      }
    }

    @Override
    public final int getItemCount() {
      if (items == null) {
        return 0;
      }

      return items.size();
    }

    @Override
    public final int getItemViewType(int position) {
      // Type 0 is the header and type 1 a limit row; onCreateViewHolder inflates by the same
      // numbers.
      if (((TimeLimitItem) items.get(position)).header) {
        return 0;
      }

      return 1;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
      TimeLimitHolder h = (TimeLimitHolder) holder;

      TimeLimitItem item = (TimeLimitItem) items.get(position);

      h.bind(item);

      final View itemView = holder.itemView;

      final LayoutManager.LayoutParams lp = com.tonicartos.superslim.GridSLM.LayoutParams.from(itemView.getLayoutParams());
      lp.setSlm(1);
      lp.setFirstPosition(0);
      itemView.setLayoutParams(lp);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      TimeLimitHolder h;
      if (viewType == 0) {
        View v = getLayoutInflater().inflate(R.layout.parent_time_section_header, parent, false);
        h = new ModeHeaderHolder(v);
      } else {
        View v = getLayoutInflater().inflate(R.layout.parent_time_section_item, parent, false);
        h = new DayItemHolder(v);
      }
      return h;
    }

    @Override
    public final long getItemId(int position) {
      return position;
    }
  }

  /**
   * Common base so the adapter can bind either holder through one bind call; the base bind does
   * nothing.
   */
  public class TimeLimitHolder extends RecyclerView.ViewHolder {

    public TimeLimitHolder(View v) {
      super(v);
    }

    public void bind(TimeLimitItem t) {
    }
  }

  /**
   * Header items carry a null limit; row items carry the map's TimeLimit object itself.
   */
  public final class TimeLimitItem {
    public final TimeLimit limit;
    public final boolean header;

    public TimeLimitItem(boolean header, TimeLimit limit) {
      this.limit = limit;
      this.header = header;
    }
  }

  public final class ModeHeaderHolder extends TimeLimitHolder {
    public final RadioGroup modeGroup;

    public ModeHeaderHolder(View v) {
      super(v);

      modeGroup = v.findViewById(R.id.rgrp_time_mode);
    }

    @Override
    public final void bind(TimeLimitItem t) {
      // The listener is removed before check() so that setting the radio from code does not reach
      // onCheckedChanged and post another rebuild. Empty mode is shown as weekly, and any other
      // non-weekly mode as daily.
      modeGroup.setOnCheckedChangeListener(null);

      if (TextUtils.isEmpty(timeLimitMode) || timeLimitMode.equals(TimeLimitMode.WEEKLY.toString())) {
        modeGroup.check(R.id.rbtn_weekly);
      } else {
        modeGroup.check(R.id.rbtn_daily);
      }

      modeGroup.setOnCheckedChangeListener(ParentTimeActivity.this);
    }
  }

  public final class DayItemHolder extends TimeLimitHolder {
    public final TextView dayLabel;
    public final RadioGroup ctrlModeGroup;
    public final ImageView figure;
    public final View editLayout;
    public final TextView startTimeView;
    public final TextView endTimeView;
    public final Spinner sessionLengthSpinner;
    public final Spinner sessionRestSpinner;
    public final Spinner sessionTimesSpinner;

    /**
     * The click and spinner listeners and the spinner adapters are set up once per holder; bind
     * only retags the views and sets their values.
     */
    public DayItemHolder(View v) {
      super(v);

      dayLabel = v.findViewById(R.id.tv_day);

      ctrlModeGroup = v.findViewById(R.id.rgrp_time_ctrl_mode);

      figure = v.findViewById(R.id.iv_figure);

      editLayout = v.findViewById(R.id.tlyt_time_ctrl_edit);
      startTimeView = v.findViewById(R.id.txt_start_time);
      startTimeView.setOnClickListener(ParentTimeActivity.this);
      endTimeView = v.findViewById(R.id.txt_end_time);
      endTimeView.setOnClickListener(ParentTimeActivity.this);

      sessionLengthSpinner = v.findViewById(R.id.spn_session_length);
      ArrayAdapter<String> sessionLengthAdapter =
          new ArrayAdapter<>(ParentTimeActivity.this, R.layout.time_control_spinner_item, sessionLengthKeys);
      sessionLengthAdapter.setDropDownViewResource(R.layout.time_control_spinner_dropdown_item);
      sessionLengthSpinner.setAdapter(sessionLengthAdapter);
      sessionLengthSpinner.setOnItemSelectedListener(ParentTimeActivity.this);

      sessionRestSpinner = v.findViewById(R.id.spn_session_rest);
      ArrayAdapter<String> sessionRestAdapter =
          new ArrayAdapter<>(ParentTimeActivity.this, R.layout.time_control_spinner_item, sessionRestKeys);
      sessionRestAdapter.setDropDownViewResource(R.layout.time_control_spinner_dropdown_item);
      sessionRestSpinner.setAdapter(sessionRestAdapter);
      sessionRestSpinner.setOnItemSelectedListener(ParentTimeActivity.this);

      sessionTimesSpinner = v.findViewById(R.id.spn_session_times);
      ArrayAdapter<String> sessionTimesAdapter =
          new ArrayAdapter<>(ParentTimeActivity.this, R.layout.time_control_spinner_item, sessionTimesKeys);
      sessionTimesAdapter.setDropDownViewResource(R.layout.time_control_spinner_dropdown_item);
      sessionTimesSpinner.setAdapter(sessionTimesAdapter);
      sessionTimesSpinner.setOnItemSelectedListener(ParentTimeActivity.this);
    }

    @Override
    public final void bind(TimeLimitItem t) {
      TimeLimit timeLimit = t.limit;

      // Every widget is tagged with this row's limit so the shared activity callbacks know which
      // TimeLimit to edit. The control listener is detached while check() runs, as in the header.
      ctrlModeGroup.setTag(timeLimit);
      ctrlModeGroup.setOnCheckedChangeListener(null);

      startTimeView.setTag(timeLimit);
      endTimeView.setTag(timeLimit);
      sessionLengthSpinner.setTag(timeLimit);
      sessionRestSpinner.setTag(timeLimit);
      sessionTimesSpinner.setTag(timeLimit);

      // Each lookup below falls back to the first entry when nothing matches
      int i = 0;
      // An empty day name keeps i at 0. A name at position 3 of TimeLimitUtils.dayNames shows
      // dayNames[3] from resources, so the two arrays must be in the same order.
      String day = timeLimit.getDayName();
      if (!TextUtils.isEmpty(day)) {
        for (i = 0; i < TimeLimitUtils.dayNames.length; i++) {
          if (day.equals(TimeLimitUtils.dayNames[i])) {
            break;
          }
        }
        if (i == TimeLimitUtils.dayNames.length) {
          i = 0;
        }
      }

      dayLabel.setText(dayNames[i]);

      String mode = timeLimit.getCtrlMode();
      // A null mode is shown as limited. INVISIBLE rather than GONE keeps each hidden view's space
      // in the layout.
      if (mode == null || mode.equals(TimeLimitCtrlMode.LIMIT.toString())) {
        figure.setVisibility(View.INVISIBLE);
        editLayout.setVisibility(View.VISIBLE);

        ctrlModeGroup.check(R.id.rbtn_limited);

        startTimeView.setText(timeLimit.getStartTime());
        endTimeView.setText(timeLimit.getEndTime());

        // Selects the index of the stored value. If the values were {15, 30, 60}, a stored 30
        // would select index 1 and a stored 45 would fall back to index 0.
        for (i = 0; i < sessionLengthValues.length; i++) {
          if (sessionLengthValues[i] == timeLimit.getSessionLength()) {
            break;
          }
        }
        if (i == sessionLengthValues.length) {
          i = 0;
        }
        sessionLengthSpinner.setSelection(i);

        for (i = 0; i < sessionRestValues.length; i++) {
          if (sessionRestValues[i] == timeLimit.getSessionRestLength()) {
            break;
          }
        }
        if (i == sessionRestValues.length) {
          i = 0;
        }
        sessionRestSpinner.setSelection(i);

        for (i = 0; i < sessionTimesValues.length; i++) {
          if (sessionTimesValues[i] == timeLimit.getSessionTimes()) {
            break;
          }
        }
        if (i == sessionTimesValues.length) {
          i = 0;
        }
        sessionTimesSpinner.setSelection(i);
      } else {
        figure.setVisibility(View.VISIBLE);
        editLayout.setVisibility(View.INVISIBLE);

        // Any mode that is neither limited nor full, including unknown strings, is shown as
        // forbidden.
        if (mode.equals(TimeLimitCtrlMode.FULL.toString())) {
          ctrlModeGroup.check(R.id.rbtn_full);
          figure.setImageResource(R.drawable.btn_wuxianzhishijian);
        } else {
          ctrlModeGroup.check(R.id.rbtn_forbid);
          figure.setImageResource(R.drawable.btn_jinzhishiyong);
        }
      }

      ctrlModeGroup.setOnCheckedChangeListener(ParentTimeActivity.this);
    }
  }

}
