/*
 * Downloads and installs named subpackages when the JavaScript bridge asks for them.
 * loadSubpackage checks the name, the in-progress set and the install directory. If the subpackage
 * is missing, it marks the name, requests subpackage info, downloads the archive into the download
 * directory and unpacks it with InstallTask under the mainframe's install path. Progress is
 * reported on a single 0 to 100 scale: 5 once the info arrives, up to 80 while downloading and up
 * to 100 while installing. The info failure, download error, download cancel and both install
 * results all remove the name from the set, so the name can be requested again.
 */
package com.ralnoro.zalvovex.iwawainstant.iwibridge.apis;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import api.ApiClient;
import api.CallbackObserver;

import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener3;
import com.ralnoro.zalvovex.iwawainstant.game.model.Mainframe;
import com.ralnoro.zalvovex.iwawainstant.game.model.Subpackage;
import com.ralnoro.zalvovex.iwawainstant.game.model.SubpackageInfo;
import com.ralnoro.zalvovex.iwawainstant.iwibridge.IwiJsBridge;
import com.ralnoro.zalvovex.iwawainstant.iwibridge.IwiJsBridgeUtils;
import com.ralnoro.util.Json;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import install.InstallTask;

public class SubpackageApis {

    private final String TAG = getClass().getSimpleName();

    /**
     * Download progress occupied percentage.
     */
    private static final int REQUEST_INFO_PERCENTAGE = 5;
    /**
     * The three shares add up to 100, so request, download and install map onto consecutive ranges
     * of one progress bar: 0-5, 5-80 and 80-100.
     */
    private static final int DOWNLOAD_PERCENTAGE = 75;
    private static final int INSTALL_PERCENTAGE = 20;

    /**
     * Download directory.
     */
    private File mDownloadDir = null;
    /**
     * Extract cache directory.
     */
    private File mCacheDir = null;
    /**
     * Supplies the game package, version code, install path and subpackage lookups. loadSubpackage
     * tolerates it being null, but the install step dereferences it.
     */
    private Mainframe mMainframe = null;

    /**
     * Set to record which subpackage has been downloading, avoid repeat downloading.
     */
    private Set<String> mDownloadingNameSet = Collections.synchronizedSet(new HashSet<String>());

    public SubpackageApis(File downloadDir, File cacheDir, Mainframe mainframe) {
        mDownloadDir = downloadDir;
        mCacheDir = cacheDir;
        mMainframe = mainframe;
    }

    /**
     * Asks the API client for the subpackage's info for this game, name and version. On success it
     * reports the 5 percent mark and moves on to the download. On failure it clears the name and
     * reports errMsg.
     */
    private void requestSubpackageInfo(String game, String name, int version, final Json json) {
        IwiJsBridge.getInstance().debug("requestSubpackageInfo");

        ApiClient loader = ApiClient.getInstance();
        ApiClient.Callback callback = new ApiClient.Callback<SubpackageInfo>() {
            @Override
            public void onSuccess(SubpackageInfo info) {
                IwiJsBridge.getInstance().debug("request subpackage info success.");

                Json result = new Json();
                result.put("progress", REQUEST_INFO_PERCENTAGE);
                IwiJsBridgeUtils.callProgress(IwiJsBridgeUtils.getProgressCallbackId(json), result.toString());

                // The download is started from inside the success callback, so it only begins once
                // the info, including the download URL, is known.
                downloadSubpackage(info, json);
            }

            @Override
            public void onFail(String errMsg) {
                IwiJsBridge.getInstance().debug("request subpackage info failed.");

                // Removing the name lets a later loadSubpackage call retry instead of being
                // refused as already downloading.
                mDownloadingNameSet.remove(name);

                Json result = new Json();
                result.put("errMsg", errMsg);
                IwiJsBridgeUtils.failCallback(json, result.toString());
            }
        };
        loader.service.getSubpackageInfo(game, name, version).enqueue(new CallbackObserver(callback));
    }

    /**
     * Downloads the archive named in the info. Progress is mapped into the 5-80 range,
     * installation is handed off on completion, and the name is cleared with a fail callback on
     * error or cancel.
     */
    private void downloadSubpackage(SubpackageInfo info, final Json json) {
        IwiJsBridge.getInstance().debug("downloadSubpackage");

        final String name = info.getName();

        String downloadUrl = info.getDownloadUrl();
        // Keeps only the text after the last separator of the URL. For example,
        // ".../pkgs/sub1.zip" gives "sub1.zip", which is then prefixed with the package name to
        // form the local file name.
        final String zipFileName = downloadUrl.substring(downloadUrl.lastIndexOf(File.separator) + 1);
        // local file name is the game package name followed by the file name from the URL.
        final String localFileName = info.getPackageName() + "." + zipFileName;

        new DownloadTask.Builder(info.getDownloadUrl(), Uri.fromFile(new File(mDownloadDir, localFileName))).setPriority(1).build().enqueue(new DownloadListener3() {

            @Override
            public void started(@NonNull DownloadTask task) {
                IwiJsBridge.getInstance().debug("download started");
            }
            @Override
            public void progress(@NonNull DownloadTask task, long currentOffset, long totalLength) {
                // Skips reports when the total length is unknown or zero, which also avoids
                // dividing by zero.
                if (totalLength <= 0) return;
                // Multiplies before dividing so long integer division keeps precision. For
                // example, 500 of 1000 bytes gives 75*500/1000 = 37, plus 5, which is 42.
                int percent = (int) ((DOWNLOAD_PERCENTAGE * currentOffset / totalLength) + REQUEST_INFO_PERCENTAGE);
                IwiJsBridge.getInstance().debug("download progress: " + percent);

                Json result = new Json();
                result.put("progress", percent);
                IwiJsBridgeUtils.callProgress(IwiJsBridgeUtils.getProgressCallbackId(json), result.toString());
            }

            @Override
            public void completed(@NonNull DownloadTask task) {
                IwiJsBridge.getInstance().debug("download completed");

                // The name is deliberately left in the set here, because the install step still
                // has to run and will clear it.
                installSubpackage(json, name, task.getFile());
            }

            @Override
            public void warn(@NonNull DownloadTask task) {

            }

            @Override
            public void retry(@NonNull DownloadTask task, @NonNull ResumeFailedCause cause) {
                IwiJsBridge.getInstance().debug("download retry");
            }

            @Override
            public void connected(@NonNull DownloadTask task, int blockCount, long currentOffset, long totalLength) {
                IwiJsBridge.getInstance().debug("download connected");
            }

            @Override
            public void error(@NonNull DownloadTask task, @NonNull Exception e) {
                IwiJsBridge.getInstance().debug("download error: " + e.getMessage());

                mDownloadingNameSet.remove(name);

                Json result = new Json();
                result.put("errMsg", e.getMessage());
                IwiJsBridgeUtils.failCallback(json, result.toString());
            }

            @Override
            public void canceled(@NonNull DownloadTask task) {
                IwiJsBridge.getInstance().debug("download canceled");

                mDownloadingNameSet.remove(name);

                Json result = new Json();
                result.put("errMsg", "Download is canceled.");
                IwiJsBridgeUtils.failCallback(json, result.toString());
            }
        });
    }

    /**
     * Unpacks the downloaded file into the subpackage's root folder under the mainframe install
     * path, using a cache-directory file of the same name. Install progress goes into the 80-100
     * range.
     */
    private void installSubpackage(final Json json, final String name, File localFile) {
        IwiJsBridge.getInstance().debug("installSubpackage");

        Subpackage subpackage = mMainframe.getSubpackage(name);

        InstallTask zipUtils = new InstallTask(localFile, new File(mMainframe.getInstallPath(), subpackage.getRoot()),
                new File(mCacheDir, localFile.getName()),
                true,
                new InstallTask.InstallListener() {

                    @Override
                    public void onFailed() {
                        IwiJsBridge.getInstance().debug("install failed");

                        mDownloadingNameSet.remove(name);

                        Json result = new Json();
                        result.put("errMsg", "Install failed.");
                        IwiJsBridgeUtils.failCallback(json, result.toString());
                    }

                    @Override
                    public void onCompleted() {
                        IwiJsBridge.getInstance().debug("install completed");

                        // Clears the name before signalling success, so a follow-up load sees the
                        // installed directory rather than an in-progress entry.
                        mDownloadingNameSet.remove(name);

                        IwiJsBridgeUtils.successCallback(json, null);
                    }

                    @Override
                    public void onProgress(int progress) {
                        // Scales the installer's 0-100 value into the last 20 points. For example,
                        // 50 gives 20*50/100 = 10, plus 5 plus 75, which is 90.
                        int percent = (int) ((INSTALL_PERCENTAGE * (long) progress / 100) + REQUEST_INFO_PERCENTAGE + DOWNLOAD_PERCENTAGE);
                        IwiJsBridge.getInstance().debug("install progress: " + percent);

                        Json result = new Json();
                        result.put("progress", percent);
                        IwiJsBridgeUtils.callProgress(IwiJsBridgeUtils.getProgressCallbackId(json), result.toString());
                    }
                });
        zipUtils.start();
    }

    /**
     * Always returns null. Every outcome, including an already installed subpackage, is delivered
     * through the success, fail or progress callbacks carried in the json.
     */
    @JavascriptInterface
    @Keep
    public String loadSubpackage(Json json) {
        Json result = new Json();

        String name = json.getString("name");
        if (!TextUtils.isEmpty(name)) {
            // Refuses a second request for a name that is already downloading or installing, so
            // the same archive is not fetched twice at once.
            if (mDownloadingNameSet.contains(name)) {
                IwiJsBridge.getInstance().debug("Subpackage " + name + " is being downloaded.");
                result.put("errMsg", "Subpackage " + name + " is being downloaded.");

                IwiJsBridgeUtils.failCallback(json, result.toString());
                return null;
            }

            Subpackage subpackage = null;
            if (mMainframe != null)
                subpackage = mMainframe.getSubpackage(name);
            if (subpackage != null) {
                File installDir = new File(mMainframe.getInstallPath(), subpackage.getRoot());
                // An existing install directory is taken as proof that the subpackage is
                // installed, and success is reported without any network call.
                if (installDir.exists()) {
                    IwiJsBridge.getInstance().debug("loadSubpackage: subpackage" + name + " installed");

                    IwiJsBridgeUtils.successCallback(json, null);
                } else {
                    // The name is marked before the request starts, so repeated calls during the
                    // info request are already rejected.
                    mDownloadingNameSet.add(name);
                    requestSubpackageInfo(mMainframe.getPackageName(), name, mMainframe.getVersionCode(), json);
                }
            } else {
                IwiJsBridge.getInstance().debug("Can not find subpackage info.");
                result.put("errMsg", "Can not find subpackage info.");
                IwiJsBridgeUtils.failCallback(json, result.toString());
            }
        } else {
            IwiJsBridge.getInstance().debug("Name can not be null.");
            result.put("errMsg", "Name can not be null.");
            IwiJsBridgeUtils.failCallback(json, result.toString());
        }

        return null;
    }
}
