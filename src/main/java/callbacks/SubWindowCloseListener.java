package callbacks;

import android.view.View;

import com.ralnoro.iwawahome2.apps.browser.BrowserActivity;

/** The close button of BrowserActivity's pop-up window. */
public final class SubWindowCloseListener implements View.OnClickListener {
    public final BrowserActivity activity;

    public SubWindowCloseListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.dismissSubWindow();
    }
}
