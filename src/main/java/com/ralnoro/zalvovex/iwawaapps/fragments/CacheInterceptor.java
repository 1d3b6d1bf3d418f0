package com.ralnoro.zalvovex.iwawaapps.fragments;

import com.ralnoro.utils.NetworkUtils;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** The catalogue's cache: without a network the answers kept in the fragment's response cache are used. */
final class CacheInterceptor implements Interceptor {
    private final AppListFragment2 fragment;

    CacheInterceptor(AppListFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (fragment.activity != null && !NetworkUtils.isNetworkAvailable(fragment.activity.getApplicationContext())) {
            request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
        }
        return chain.proceed(request);
    }
}
