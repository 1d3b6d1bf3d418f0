/*
 * Closes the senior-account dialog on click by hiding its layout; the null check covers a click
 * before showSeniorAccount has looked the layout up.
 */
package app.instant.channel;

import android.view.View;

public final class CloseClickListener
        implements View.OnClickListener {
    public final KidBaseActivity activity;

    public CloseClickListener(KidBaseActivity kidBaseActivity) {
        super();
        this.activity = kidBaseActivity;
    }

    @Override
    public final void onClick(View v) {
        if (null != this.activity.seniorAccountLayout) {
            this.activity.seniorAccountLayout.setVisibility(View.GONE);
        }
    }
}
