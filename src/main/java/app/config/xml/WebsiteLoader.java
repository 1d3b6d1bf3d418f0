/*
 * Loads stored website entries from HomeDataStore on a background thread and sorts them by name
 * with a locale-aware collator. The last result is cached and re-delivered on start. A reload is
 * forced when content changed, nothing is cached, or the locale changed since the last start.
 */
package app.config.xml;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import androidx.loader.content.AsyncTaskLoader;

import app.data.HomeDataStore;

import com.ralnoro.iwawahome2.beans.WebsiteObject;
import android.content.Context;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public final class WebsiteLoader extends AsyncTaskLoader<List<WebsiteObject>> {
    /**
     * Holds the configuration seen at the last start, so onStartLoading can detect a locale
     * change.
     */
    public static final class ConfigHolder {
        public final Configuration config = new Configuration();
    }

    /**
     * The Collator follows the current default locale, so names sort by locale rules
     * rather than raw char codes.
     */
    public static final Comparator nameComparator = new Comparator<WebsiteObject>() {
        public Collator collator = Collator.getInstance();
        public Locale locale = Locale.getDefault();

        @Override
        public final int compare(WebsiteObject o1, WebsiteObject o2) {
            // The collator is rebuilt only when the default locale differs from the one seen at
            // the previous compare. The comparator is static, so this state is shared by all
            // WebsiteLoader instances.
            Locale current = Locale.getDefault();
            if (!current.equals(locale)) {
                locale = current;
                collator = Collator.getInstance(current);
            }
            return collator.compare(o1.getName(), o2.getName());
        }
    };

    public final HomeDataStore websiteStore;
    public List<WebsiteObject> websites;
    public final ConfigHolder configHolder = new ConfigHolder();

    public WebsiteLoader(Context owner, HomeDataStore store) {
        super(owner);
        this.websiteStore = store;
    }

    @Override
    public final List<WebsiteObject> loadInBackground() {
        List<WebsiteObject> list;
        // The read is serialized on the store object, as AppLoader does for its own reads.
        synchronized (this.websiteStore) {
            list = this.websiteStore.websiteDao.getWebsites(true);
        }
        // A null list, or one with fewer than two entries, is returned without sorting.
        if (list != null && list.size() > 1) {
            Collections.sort(list, nameComparator);
        }
        return list;
    }

    @Override
    public final void deliverResult(List<WebsiteObject> list) {
        isReset();
        // The cache is kept even while stopped, so the next start can re-deliver it.
        this.websites = list;
        if (isStarted()) {
            super.deliverResult(list);
        }
    }

    @Override
    public final void onStartLoading() {
        if (this.websites != null) {
            List<WebsiteObject> list = this.websites;
            isReset();
            this.websites = list;
            if (isStarted()) {
                super.deliverResult(list);
            }
        }
        Configuration newConfig = getContext().getResources().getConfiguration();
        // Only the locale bit of the change mask triggers a reload here; density changes are not
        // checked.
        boolean configChanged = (configHolder.config
                .updateFrom(newConfig)
                & ActivityInfo.CONFIG_LOCALE) != 0;
        if (takeContentChanged()
                || this.websites == null
                || configChanged) {
            forceLoad();
        }
    }

    @Override
    public final void onStopLoading() {
        cancelLoad();
    }

    @Override
    public final void onCanceled(List<WebsiteObject> list) {
        super.onCanceled(list);
    }

    @Override
    public final void onReset() {
        super.onReset();
        cancelLoad();
        // Clearing the cache makes the next start force a fresh load.
        if (this.websites != null) {
            this.websites = null;
        }
    }
}
