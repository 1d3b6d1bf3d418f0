/*
 * Serializable holder for two separate lists of download entries, each wrapped in its own nested
 * class, RecommendedAppsList and NewAppsList. The two nested classes have the same shape, one
 * DownloadInfo list with a getter and setter, but are distinct types, so one cannot be passed
 * where the other is expected. No field is initialized, so every getter returns null until its
 * setter runs.
 */
package com.ralnoro.zalvovex.babycenter.entity;

import com.ralnoro.zalvovex.iwawagames.download.DownloadInfo;

import java.io.Serializable;
import java.util.List;

public class BabycenterNewestBean implements Serializable {
    private RecommendedAppsList recommendedApps;
    private NewAppsList newApps;

    public RecommendedAppsList getRecommendedApps() {
        return recommendedApps;
    }

    public void setRecommendedApps(RecommendedAppsList recommendedApps) {
        this.recommendedApps = recommendedApps;
    }

    public NewAppsList getNewApps() {
        return newApps;
    }

    public void setNewApps(NewAppsList newApps) {
        this.newApps = newApps;
    }

    public static class RecommendedAppsList {
        private List<com.ralnoro.zalvovex.iwawagames.download.DownloadInfo> apps;

        public List<com.ralnoro.zalvovex.iwawagames.download.DownloadInfo> getApps() {
            return apps;
        }

        public void setApps(List<com.ralnoro.zalvovex.iwawagames.download.DownloadInfo> apps) {
            this.apps = apps;
        }

    }
    public static class NewAppsList{
        private List<com.ralnoro.zalvovex.iwawagames.download.DownloadInfo> apps;

        public List<com.ralnoro.zalvovex.iwawagames.download.DownloadInfo> getApps() {
            return apps;
        }

        public void setApps(List<com.ralnoro.zalvovex.iwawagames.download.DownloadInfo> apps) {
            this.apps = apps;
        }

    }
}
