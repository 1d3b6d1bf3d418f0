/*
 * Declares the catalog's Retrofit calls. One fetches the age steps for a language tag and an SDK
 * level; the other fetches an app list from the full URL that an age step supplies.
 */
package com.ralnoro.zalvovex.iwawaapps.fragments;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

import com.ralnoro.zalvovex.iwawaapps.app.AgeStep;
import com.ralnoro.zalvovex.iwawaapps.app.AppInfo;

import java.util.List;

interface AppService {
    @GET("ages")
    Call<List<AgeStep>> getAgeSteps(@Query("lang") String lang,
                                    @Query("systemVersion") String systemVersion);

    @GET
    Call<List<AppInfo>> getApps(@Url String url);
}
