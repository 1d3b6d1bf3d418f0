package com.ralnoro.zalvovex.iwawaapps.app;

import java.util.Comparator;

/** One app of the catalogue; age is the id of its age step. */
public class AppInfo {
    private String packageName;
    private String name;
    private String iconUrl;
    private String category;
    private String age;

    public String getPackageName() {
        return packageName;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getAge() {
        return age;
    }

    /** By name, ignoring case; an app without a name sorts by its package name. */
    public static class DisplayNameComparator implements Comparator<AppInfo> {
        @Override
        public int compare(AppInfo a, AppInfo b) {
            return label(a).compareToIgnoreCase(label(b));
        }

        private static String label(AppInfo app) {
            return app.name == null || app.name.isEmpty() ? app.packageName : app.name;
        }
    }
}
