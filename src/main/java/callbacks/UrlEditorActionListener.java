package callbacks;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.ralnoro.iwawahome2.apps.browser.BrowserActivity;

/** The keyboard's go/enter key in the address bar opens the typed URL, if the kid may see it. */
public final class UrlEditorActionListener implements TextView.OnEditorActionListener {
    public final BrowserActivity activity;

    public UrlEditorActionListener(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
        if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_DONE || enter) {
            // A key event comes as down and up: only the down opens the page.
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                if (activity.loadUrl(view.getText().toString().trim())) {
                    activity.showWebPage();
                }
            }
            return true;
        }
        return false;
    }
}
