/*
 * Starts the parent number login from the senior-account dialog by setting the login layout's flag
 * with the parent role and "session_times", then closes the dialog.
 */
package app.instant.channel;

import android.view.View;

import com.ralnoro.iwawahome2.enums.PasswordType;
import com.ralnoro.iwawahome2.enums.Role;

public final class SubscribeClickListener
        implements View.OnClickListener {
    public final KidBaseActivity activity;

    public SubscribeClickListener(KidBaseActivity kidBaseActivity) {
        super();
        this.activity = kidBaseActivity;
    }

    @Override
    public final void onClick(View v) {
        String role = Role.PARENT.toString();
        PasswordType.NUMBER.toString();
        // numberLoginLayout is set in KidBaseActivity.initNumberLogin, which must have run before
        // this click.
        this.activity.numberLoginLayout.setFlag(role, "session_times", false);
        if (null != this.activity.seniorAccountLayout) {
            this.activity.seniorAccountLayout.setVisibility(View.GONE);
        }
    }
}
