/*
 * On a click with action 0, starts the activity named by a package and class pair. If the launch
 * throws, it shows a long toast and prints the stack trace instead.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ralnoro.zalvovex.iwawahome.R;

import java.io.Serializable;

/**
 * Click handler whose meaning depends on actionType. Only 0 (launch a component) is used; other
 * values do nothing.
 */
public final class LaunchOrSignInListener implements View.OnClickListener {
    public final int actionType;
    public final FragmentActivity activity;
    /**
     * Typed as Serializable, so its real type depends on actionType; action 0 casts it to a String
     * array and reads its first two entries.
     */
    public final Serializable data;

    public LaunchOrSignInListener(FragmentActivity activity, Serializable data, int actionType) {
        this.actionType = actionType;
        this.activity = activity;
        this.data = data;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        Serializable data = this.data;
        FragmentActivity activity = this.activity;
        switch (this.actionType) {
            case 0:
                // data holds the package name and class name of the activity to launch
                String[] componentNames = (String[]) data;
                // The activity must be a KidLoginPageActivity here. Any other FragmentActivity
                // makes this cast throw before the try, so no toast is shown.
                KidLoginPageActivity kidLoginPageActivity = (KidLoginPageActivity) activity;
                // Any exception inside this block falls to the catch. Examples are a component
                // that cannot be started, a null data array, or an array with fewer than two
                // entries.
                try {
                    Intent intent = new Intent();
                    intent.setComponent(new ComponentName(componentNames[0], componentNames[1]));
                    kidLoginPageActivity.startActivity(intent);
                    break;
                } catch (Exception e) {
                    Toast.makeText(kidLoginPageActivity, kidLoginPageActivity.getString(R.string.the_application_does_not), Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                    break;
                }
            default:
                break;
        }
    }
}
