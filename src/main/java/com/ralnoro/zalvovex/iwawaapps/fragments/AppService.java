package com.ralnoro.zalvovex.iwawaapps.fragments;

import c6.t_2;
import c6.y_2;

import com.ralnoro.zalvovex.iwawaapps.app.AgeStep;
import com.ralnoro.zalvovex.iwawaapps.app.AppInfo;

import java.util.List;

interface AppService {
    /**
     * Gets the age steps for the lang tag and the SDK level string.
     */
    @c6.f("ages")
    Z5.b<List<AgeStep>> getAgeSteps(@t_2("lang") String lang,
                                    @t_2("systemVersion") String systemVersion);

    /**
     * Takes the apps URL stored in an age step.
     */
    @c6.f
    Z5.b<List<AppInfo>> getApps(@y_2 String url);
}
