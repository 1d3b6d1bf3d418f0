package task;

import android.content.Context;

import com.ralnoro.iwawahome2.apps.browser.BrowserActivity;
import com.ralnoro.iwawahome2.beans.UrlSuggestion;
import com.ralnoro.iwawahome2.ui.CrashHandlerApplication;

import app.data.HomeDataStore;

import java.util.ArrayList;

/**
 * Start-up work run on its own thread; kind picks the job. Kind 0 (BrowserActivity): loads the
 * kid's URL suggestions, newest first, into suggestionMap and posts message 2 (suggestions ready).
 * Other kinds have no job here.
 */
public final class DelayedStartTask implements Runnable {
    public final Object owner;
    public final int kind;

    public DelayedStartTask(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                BrowserActivity activity = (BrowserActivity) owner;
                HomeDataStore store = ((CrashHandlerApplication) ((Context) activity).getApplicationContext()).getDataManager();
                ArrayList suggestions;
                synchronized (store) {
                    suggestions = activity.kidId == null ? null : store.urlSuggestionDao.getRecent(activity.kidId);
                }
                if (suggestions != null) {
                    for (Object item : suggestions) {
                        UrlSuggestion suggestion = (UrlSuggestion) item;
                        activity.suggestionMap.put(suggestion.getUrl(), suggestion);
                    }
                }
                activity.messageHandler.sendEmptyMessage(2);
                break;
            default:
                break;
        }
    }
}
