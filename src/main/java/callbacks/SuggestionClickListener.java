package callbacks;

import android.view.View;
import android.widget.AdapterView;

import com.ralnoro.iwawahome2.apps.browser.BrowserActivity;

/** A tap on a URL in the address bar's drop-down opens it, if the kid may see it. */
public final class SuggestionClickListener implements AdapterView.OnItemClickListener {
    public final BrowserActivity activity;

    public SuggestionClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object url = parent.getItemAtPosition(position);
        if (url != null && activity.loadUrl(url.toString())) {
            activity.showWebPage();
        }
    }
}
