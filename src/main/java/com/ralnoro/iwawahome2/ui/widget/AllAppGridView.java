/*
 * A grid of app entries that handles D-pad and confirm keys itself. At row edges and at the first
 * and last items, left and right presses move the selection by hand, so focus wraps between rows
 * instead of leaving the grid. Other cases fall back to GridView. Confirm keys launch the selected
 * KidHomeAppInfo through the hosting KidAllAppsActivity and play a click, so the grid must be
 * created with that activity as its context.
 */
package com.ralnoro.iwawahome2.ui.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.GridView;

import app.util2.AppUtils;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;
import com.ralnoro.iwawahome2.ui.KidAllAppsActivity;

public class AllAppGridView extends GridView {
    public final Context context;

    public AllAppGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public AllAppGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override // android.widget.AbsListView, android.view.View
    public final boolean onKeyDown(int i, KeyEvent keyEvent) {
        int selectedItemPosition = getSelectedItemPosition();
        StringBuilder sb = new StringBuilder("AllAppGridView-");
        sb.append(keyEvent.getKeyCode());
        sb.append(":");
        sb.append(i);
        System.out.println(sb.toString());
        int keyCode = keyEvent.getKeyCode();
        if (keyCode != KeyEvent.KEYCODE_DPAD_LEFT) {
            if (keyCode != KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Enter, center and gamepad confirm keys launch the selected app
                if (keyCode != KeyEvent.KEYCODE_BUTTON_A && keyCode != KeyEvent.KEYCODE_BUTTON_X && keyCode != KeyEvent.KEYCODE_BUTTON_START && keyCode != KeyEvent.KEYCODE_ENTER) {
                    return super.onKeyDown(i, keyEvent);
                }
                KidHomeAppInfo kidHomeAppInfo = (KidHomeAppInfo) getItemAtPosition(getSelectedItemPosition());
                // With no selection, getSelectedItemPosition returns -1 and getItemAtPosition
                // returns null, so the key goes to GridView.
                if (kidHomeAppInfo == null) {
                    return super.onKeyDown(i, keyEvent);
                }
                // A press that AppUtils.isDoubleClick flags launches nothing, but the key is still
                // consumed.
                if (!AppUtils.isDoubleClick()) {
                    KidAllAppsActivity kidAllAppsActivity = (KidAllAppsActivity) this.context;
                    kidAllAppsActivity.soundPlayer.playSound(R.raw.click);
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    // An entry belonging to this app is started with an app_name extra and without
                    // the launcher category or task flags, so it opens in the current task. Other
                    // apps get a launcher-style intent in a new or reset task.
                    if (kidHomeAppInfo.getAppPackageName().equals(kidAllAppsActivity.getPackageName())) {
                        intent.putExtra("app_name", kidHomeAppInfo.getAppName());
                    } else {
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    }
                    intent.setComponent(new ComponentName(kidHomeAppInfo.getAppPackageName(), kidHomeAppInfo.getAppMainClassName()));
                    kidAllAppsActivity.startActivity(intent);
                }
                return true;
            }
            // For example, with 4 columns and 10 items, pressing right on 3 gives next = 4, and 4
            // % 4 == 0, so selection moves to 4, the start of the next row. On 9, the last item,
            // the selection stays put. On 5, GridView handles the key.
            int nextPosition = selectedItemPosition + 1;
            StringBuilder sb2 = new StringBuilder("KEYCODE_DPAD_RIGHT-");
            sb2.append(nextPosition);
            sb2.append(":");
            sb2.append(getNumColumns());
            sb2.append(",");
            sb2.append(getCount());
            System.out.println(sb2.toString());
            if (getCount() - 1 == selectedItemPosition) {
                StringBuilder sb3 = new StringBuilder("--------------");
                sb3.append(getCount() - 1);
                sb3.append(":");
                sb3.append(selectedItemPosition);
                System.out.println(sb3.toString());
                setSelection(selectedItemPosition);
                return true;
            }
            if (nextPosition % getNumColumns() == 0) {
                setSelection(nextPosition);
                return true;
            }
        } else {
            StringBuilder sbN = new StringBuilder("KEYCODE_DPAD_LEFT-").append(selectedItemPosition).append(":");
            sbN.append(getNumColumns());
            sbN.append(",");
            sbN.append(getCount());
            System.out.println(sbN.toString());
            // Left on the first item keeps selection at 0 and consumes the key, so it is not
            // passed on.
            if (selectedItemPosition == 0) {
                setSelection(selectedItemPosition);
                return true;
            }
            if (getCount() - 1 == selectedItemPosition) {
                StringBuilder sb4 = new StringBuilder("--------------");
                sb4.append(getCount() - 1);
                sb4.append(":");
                sb4.append(selectedItemPosition);
                System.out.println(sb4.toString());
                setSelection(selectedItemPosition - 1);
                return true;
            }
            // At the start of a row the selection wraps to the end of the previous row; with 4
            // columns, position 4 goes to 3.
            if (selectedItemPosition % getNumColumns() == 0) {
                setSelection(selectedItemPosition - 1);
                return true;
            }
        }
        // Reached for left or right presses in the middle of a row, which GridView moves normally.
        return super.onKeyDown(i, keyEvent);
    }
}
