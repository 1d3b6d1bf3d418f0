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

import java.io.PrintStream;

/**
 * Grid that takes over DPAD left and right at row edges and launches the selected app on confirm
 * keys.
 */
public class AllAppGridView extends GridView {
    public final Context context;

    public AllAppGridView(Context context, AttributeSet set) {
        super(context, set);
        this.context = context;
    }

    public AllAppGridView(Context context, AttributeSet set, int i) {
        super(context, set, i);
        this.context = context;
    }

    @Override // android.widget.AbsListView, android.view.View
    public final boolean onKeyDown(int i, KeyEvent keyEvent) {
        int selectedItemPosition = getSelectedItemPosition();
        PrintStream printStream = System.out;
        StringBuilder sb = new StringBuilder("AllAppGridView-");
        sb.append(keyEvent.getKeyCode());
        sb.append(":");
        sb.append(i);
        printStream.println(sb.toString());
        int keyCode = keyEvent.getKeyCode();
        // 21 is KEYCODE_DPAD_LEFT and 22 is KEYCODE_DPAD_RIGHT.
        if (keyCode != 21) {
            if (keyCode != 22) {
                // Enter, center and gamepad confirm keys launch the selected app
                if (keyCode != 96 && keyCode != 99 && keyCode != 108 && keyCode != 66) {
                    return super.onKeyDown(i, keyEvent);
                }
                KidHomeAppInfo kidHomeAppInfo = (KidHomeAppInfo) getItemAtPosition(getSelectedItemPosition());
                if (kidHomeAppInfo == null) {
                    return super.onKeyDown(i, keyEvent);
                }
                // A repeated press inside the double-click window is still consumed but launches
                // nothing.
                if (!AppUtils.isDoubleClick()) {
                    KidAllAppsActivity kidAllAppsActivity = (KidAllAppsActivity) this.context;
                    kidAllAppsActivity.soundPlayer.playSound(R.raw.click);
                    Intent intent = new Intent("android.intent.action.MAIN");
                    // The home app itself is opened with an app_name extra rather than as a
                    // launcher entry.
                    if (kidHomeAppInfo.getAppPackageName().equals(kidAllAppsActivity.getPackageName())) {
                        intent.putExtra("app_name", kidHomeAppInfo.getAppName());
                    } else {
                        intent.addCategory("android.intent.category.LAUNCHER");
                        // 270532608 is FLAG_ACTIVITY_NEW_TASK |
                        // FLAG_ACTIVITY_RESET_TASK_IF_NEEDED.
                        intent.addFlags(270532608);
                    }
                    intent.setComponent(new ComponentName(kidHomeAppInfo.getAppPackageName(), kidHomeAppInfo.getAppMainClassName()));
                    kidAllAppsActivity.startActivity(intent);
                }
                return true;
            }
            PrintStream printStream2 = System.out;
            int i2 = selectedItemPosition + 1;
            StringBuilder sb2 = new StringBuilder("KEYCODE_DPAD_RIGHT-");
            sb2.append(i2);
            sb2.append(":");
            sb2.append(getNumColumns());
            sb2.append(",");
            sb2.append(getCount());
            printStream2.println(sb2.toString());
            // On the last item, right is consumed and selection stays, so focus does not leave the
            // grid.
            if (getCount() - 1 == selectedItemPosition) {
                PrintStream printStream3 = System.out;
                StringBuilder sb3 = new StringBuilder("--------------");
                sb3.append(getCount() - 1);
                sb3.append(":");
                sb3.append(selectedItemPosition);
                printStream3.println(sb3.toString());
                setSelection(selectedItemPosition);
                return true;
            }
            // When the next item starts a new row, selection wraps to it. With 4 columns, position
            // 3 moves to 4. With nothing selected (-1), this selects item 0.
            if (i2 % getNumColumns() == 0) {
                setSelection(i2);
                return true;
            }
        } else {
            PrintStream printStream4 = System.out;
            StringBuilder sbN = new StringBuilder("KEYCODE_DPAD_LEFT-").append(selectedItemPosition).append(":");
            sbN.append(getNumColumns());
            sbN.append(",");
            sbN.append(getCount());
            printStream4.println(sbN.toString());
            // Left on the first item is consumed so focus stays in the grid.
            if (selectedItemPosition == 0) {
                setSelection(selectedItemPosition);
                return true;
            }
            if (getCount() - 1 == selectedItemPosition) {
                PrintStream printStream5 = System.out;
                StringBuilder sb4 = new StringBuilder("--------------");
                sb4.append(getCount() - 1);
                sb4.append(":");
                sb4.append(selectedItemPosition);
                printStream5.println(sb4.toString());
                // From the last item, left always steps back one, even when that item starts a
                // row.
                setSelection(selectedItemPosition - 1);
                return true;
            }
            // From a row start, left wraps to the end of the previous row. With 4 columns,
            // position 8 moves to 7.
            if (selectedItemPosition % getNumColumns() == 0) {
                setSelection(selectedItemPosition - 1);
                return true;
            }
        }
        return super.onKeyDown(i, keyEvent);
    }
}
