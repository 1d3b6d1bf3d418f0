package app.net;

import app.http.ApiCall;
import app.http.annotation.HttpGet;
import app.http.annotation.QueryParams;

import com.ralnoro.zalvovex.iwawainstant.bean.ApplistItemsBean;
import com.ralnoro.zalvovex.iwawainstant.bean.ChannelSectionsBean;

import java.util.Map;

/**
 * Paths are relative to the base URL; each map entry becomes one query parameter.
 */
public interface AppApiService {

    @HttpGet("iwawainstant/v0/applistItems")
    ApiCall<ApplistItemsBean> fetchAppList(@QueryParams Map<String, String> paramsMap);

    @HttpGet("iwawainstant/v0/channels/getHomepage")
    ApiCall<ChannelSectionsBean> fetchHomepage(@QueryParams Map<String, String> paramsMap);
}
