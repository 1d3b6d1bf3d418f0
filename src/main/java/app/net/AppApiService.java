/*
 * Retrofit interface for two GET endpoints, the app list and the homepage channel sections. Each
 * query map becomes URL query parameters, and each response body is parsed into the named bean.
 */
package app.net;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;

import com.ralnoro.zalvovex.iwawainstant.bean.ApplistItemsBean;
import com.ralnoro.zalvovex.iwawainstant.bean.ChannelSectionsBean;

import java.util.Map;

public interface AppApiService {

    @GET("iwawainstant/v0/applistItems")
    Call<ApplistItemsBean> fetchAppList(@QueryMap Map<String, String> paramsMap);

    @GET("iwawainstant/v0/channels/getHomepage")
    Call<ChannelSectionsBean> fetchHomepage(@QueryMap Map<String, String> paramsMap);
}
