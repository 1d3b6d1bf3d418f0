package app.config.xml;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

import app.data.HomeDataStore;

import com.ralnoro.iwawahome2.beans.WebsiteObject;
import com.ralnoro.iwawahome2.enums.AccessStatus;
import com.ralnoro.iwawahome2.enums.WebAccessMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Loads, off the main thread, the websites a kid's browser shows on its home page: the kid's
 * enabled websites, sorted by name; none when web access is forbidden.
 */
public final class WebsiteListLoader extends AsyncTaskLoader<List<WebsiteObject>> {
    public final String kidId;
    public final String accessMode;
    public final HomeDataStore store;

    public WebsiteListLoader(Context context, String kidId, String accessMode, HomeDataStore store) {
        super(context);
        this.kidId = kidId;
        this.accessMode = accessMode;
        this.store = store;
    }

    @Override
    public List<WebsiteObject> loadInBackground() {
        List<WebsiteObject> list = null;
        if (!WebAccessMode.FORBID.toString().equals(accessMode)) {
            list = store.getKidWebsites(kidId, AccessStatus.ENABLE.toString());
        }
        if (list == null) {
            list = new ArrayList<>();
        }
        Collections.sort(list, WebsiteLoader.nameComparator);
        return list;
    }

    @Override
    protected void onStartLoading() {
        forceLoad();
    }
}
