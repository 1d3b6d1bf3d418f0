// Stand-in for xUtils3's RequestParams: URL, query parameters and download options of one request.
package org.xutils.http;

import android.net.Uri;

import java.util.concurrent.Executor;

public class RequestParams {
    private final Uri.Builder uri;
    private boolean autoResume;
    private boolean autoRename;
    private String saveFilePath;
    private Executor executor;
    private boolean cancelFast;

    public RequestParams(String uri) {
        this.uri = Uri.parse(uri).buildUpon();
    }

    public void addQueryStringParameter(String name, String value) {
        uri.appendQueryParameter(name, value);
    }

    public String getUri() {
        return uri.build().toString();
    }

    public boolean isAutoResume() {
        return autoResume;
    }

    public void setAutoResume(boolean autoResume) {
        this.autoResume = autoResume;
    }

    public void setAutoRename(boolean autoRename) {
        this.autoRename = autoRename;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    public Executor getExecutor() {
        return executor;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }

    public void setCancelFast(boolean cancelFast) {
        this.cancelFast = cancelFast;
    }
}
