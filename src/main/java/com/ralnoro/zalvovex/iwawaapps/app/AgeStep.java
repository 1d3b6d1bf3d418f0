package com.ralnoro.zalvovex.iwawaapps.app;

/** One age step of the catalogue ("ages"): its id, which apps name as their age, and the URL of its apps. */
public class AgeStep {
    private String id;
    private String appsUrl;
    private AgeRange ageRange;

    public String getId() {
        return id;
    }

    public String getAppsUrl() {
        return appsUrl;
    }

    public AgeRange getAgeRange() {
        return ageRange;
    }
}
