package callbacks;

import android.view.View;
import android.widget.AdapterView;

import com.ralnoro.iwawahome2.apps.browser.BrowserActivity;

/** A tap on a parent-approved site on the browser's home page opens it. */
public final class WhiteListClickListener implements AdapterView.OnItemClickListener {
    public final BrowserActivity activity;

    public WhiteListClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity.websites != null && position < activity.websites.size()
                && activity.loadUrl(activity.websites.get(position).getUrl())) {
            activity.showWebPage();
        }
    }
}
