/*
 * Serializable holder for one list of download entries, nested one level deep: the outer object
 * keeps an AllAppsList and that keeps the DownloadInfo list. Neither level creates its value, so
 * both getters return null until set.
 */
package com.ralnoro.zalvovex.babycenter.entity;

import com.ralnoro.zalvovex.iwawagames.download.DownloadInfo;

import java.io.Serializable;
import java.util.List;

public class BabycenterAllBean implements Serializable {

    private AllAppsList allApps;

    public AllAppsList getAllApps() {
        return allApps;
    }

    public void setAllApps(AllAppsList allApps) {
        this.allApps = allApps;
    }

    public static class AllAppsList {
        private List<com.ralnoro.zalvovex.iwawagames.download.DownloadInfo> apps;

        public List<com.ralnoro.zalvovex.iwawagames.download.DownloadInfo> getApps() {
            return apps;
        }

        public void setApps(List<com.ralnoro.zalvovex.iwawagames.download.DownloadInfo> apps) {
            this.apps = apps;
        }
    }

}
