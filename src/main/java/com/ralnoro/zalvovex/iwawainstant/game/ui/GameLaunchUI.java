/*
 * Launch screen that gets a playable copy of an instant game, then hands off to a player activity.
 * onCreate reads the package, language, orientation and ad setting from either a data URI or a
 * Mainframe extra. It then tries, in order, a pending update, an installed directory, a bundled
 * ipk, a system ipk and a finished download, and otherwise requests the game's info from the
 * server and downloads it. Each install ends in loadMainframe, which parses Mainframe.json, checks
 * the runtime range and binds GamePlayerService; the connection callback stops any other running
 * game and launches the player. The outstanding call, download and install are kept in fields so
 * onDestroy can cancel them, and each callback nulls its field when done.
 */
package com.ralnoro.zalvovex.iwawainstant.game.ui;

import com.liulishuo.okdownload.DownloadTask;
import api.GameInfoRequest;
import retrofit2.Call;
import ipc.PermissionHelper;
import install.InstallTask;
import events.InstantRecentlyEvent;
import app.net.ApiHosts;
import app.config.xml.OrientationHelper;
import app.config.xml.PrefsUtils;
import app.util2.AppUtils;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.zalvovex.iwawainstant.game.model.GameInfo;
import com.ralnoro.zalvovex.iwawainstant.game.model.Mainframe;
import com.ralnoro.zalvovex.iwawainstant.game.service.GamePlayerService;
import com.ralnoro.iwawahome2.ui.HomeBaseActivity2;
import com.ralnoro.util.IOUtils;

import java.io.File;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

import org.cocos2dx.lib.VersionCode;

public class GameLaunchUI extends HomeBaseActivity2 {
    /**
     * Index of the application activity whose screen orientation decides between portrait and
     * landscape; onCreate and launchPlayer both read entry zero.
     */
    public static final int DEFAULT_INDEX = 0x0;
    /**
     * Game manifest, taken from the intent extra or parsed from Mainframe.json; reset to null when
     * the runtime version falls outside the game's range, so a fresh download replaces it.
     */
    public Mainframe mainframe;

    public String gamePackage;
    public String language;
    public String orientation;
    /**
     * hasNoAdSetting records whether the caller gave an ad choice at all, so launchPlayer forwards
     * noAd only when it was set explicitly instead of passing a default false.
     */
    public boolean noAd;
    public boolean hasNoAdSetting;

    /**
     * Outstanding work, each piece kept so onDestroy can cancel it; each completion callback
     * resets its own field to null.
     */
    public InstallTask installTask;
    public Call<GameInfo> infoCall;
    public DownloadTask downloadTask;

    public ImageView iconView;
    public TextView nameView;
    public TextView messageView;
    public TextView versionView;
    public PermissionHelper playerService;
    public boolean bound;
    /**
     * Set in onCreate; the service callback subtracts the elapsed time from three seconds to find
     * how long the screen still stays up.
     */
    public long startTimeMillis;
    /**
     * Server response from requestGameInfo; retry handlers reuse it to download again without a
     * new request when it is present.
     */
    public GameInfo gameInfo;
    public final Handler handler = new Handler();
    /**
     * Delayed launch posted by the service callback. It checks isFinishing because the user may
     * have left before it fires. onBackPressed, onPause and onDestroy remove it so it cannot start
     * the player after the screen is gone.
     */
    public final Runnable finishRunnable = new Runnable() {

        @Override
        public void run() {
            if (!isFinishing()) {
                launchPlayer(mainframe);
                finish();
                overridePendingTransition(0, 0);
            }
        }
    };

    @Override
    public final void onBackPressed() {
        // Drop the pending launch first so backing out never starts the player.
        handler.removeCallbacks(finishRunnable);
        super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_launch_ui);
        Intent intent = getIntent();
        Uri uri = intent.getData();
        // Without a URI the game must come as a Mainframe extra; with neither there is nothing to
        // launch.
        if (uri == null) {
            mainframe = intent.getParcelableExtra("senca.iwawainstant.intent.extra.GAME_MAINFRAME");
            if (mainframe == null) {
                finish();
                return;
            }
        }
        startTimeMillis = System.currentTimeMillis();
        // The base URL is set on the shared GameInfoRequest before this screen makes any request.
        GameInfoRequest.baseUrl = ApiHosts.url("https://api.kidsgames.example/instant/v0/");
        if (uri != null) {
            String path = uri.getPath();
            if (!TextUtils.isEmpty(path)) {
                // Stripping the prefix leaves the package; for example, the path
                // /instant/startapp/com.x.game yields com.x.game. An empty path is kept as is and
                // rejected further down.
                gamePackage = path.replace("/instant/startapp/", "");
            } else {
                gamePackage = path;
            }
            try {
                language = uri.getQueryParameter("language");
            } catch (Exception e) {
                e.printStackTrace();
                language = null;
            }
            // A missing language falls back to en, whereas the extra route builds language-country
            // from the device locale, such as en-US.
            if (TextUtils.isEmpty(language)) {
                language = "en";
            }
            try {
                orientation = uri.getQueryParameter("orientation");
            } catch (Exception e) {
                e.printStackTrace();
                orientation = null;
            }
            try {
                // noAd is true only for the exact text true; any other value, such as 1, gives
                // false but still marks the setting as given.
                if (uri.getQueryParameter("noAd") != null) {
                    hasNoAdSetting = true;
                    noAd = uri.getQueryParameter("noAd").equals("true");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (intent.hasExtra("senca.iwawainstant.intent.extra.NO_AD")) {
                hasNoAdSetting = true;
                noAd = intent.getBooleanExtra("senca.iwawainstant.intent.extra.NO_AD", false);
            }
            gamePackage = mainframe.getPackageName();
            language = Locale.getDefault().getLanguage() + "-" + Locale.getDefault().getCountry();
            orientation = mainframe.getApplication().getActivities()[DEFAULT_INDEX].getScreenOrientation();
        }
        // Any other orientation, including a missing one, locks the screen to landscape.
        if ("portrait".equals(orientation)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        // The package is used as a file name in several paths, so an empty name, a separator or a
        // dot segment ends the screen.
        if (TextUtils.isEmpty(gamePackage) || !isPlainFileName(gamePackage)) {
            finish();
            return;
        }
        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        iconView = findViewById(R.id.game_icon);
        nameView = findViewById(R.id.game_name);
        messageView = findViewById(R.id.message);
        versionView = findViewById(R.id.game_version);
        // Keeps the display on through long downloads and installs.
        findViewById(R.id.content).setKeepScreenOn(true);
        // A pending update is tried first so it replaces the installed copy; its loadOnFail of
        // true lets the existing install load if the update fails.
        File update = AppUtils.getUpdateFile(this, gamePackage);
        if (update.exists() && update.isFile()) {
            installFromFile(AppUtils.getUpdateFile(this, gamePackage), true, true);
        } else if (mainframe != null || AppUtils.isInstantAppDirectory(this, gamePackage)) {
            loadMainframe();
        } else {
            // Bundled and system ipk files are installed with deleteSrc false, unlike update and
            // download files.
            File ipk = AppUtils.getIpkFile(gamePackage);
            if (ipk.exists() && ipk.isFile()) {
                installFromFile(AppUtils.getIpkFile(gamePackage), false, false);
            } else {
                File system = new File("/system/res_senca/iwawakids/instant/app/" + gamePackage + ".ipk");
                if (system.exists() && system.isFile()) {
                    installFromFile(new File("/system/res_senca/iwawakids/instant/app/" + gamePackage + ".ipk"), false, false);
                } else {
                    File download = AppUtils.getDownloadFile(this, gamePackage);
                    if (download.exists() && download.isFile()) {
                        installFromFile(AppUtils.getDownloadFile(this, gamePackage), true, false);
                    } else {
                        // With no local copy at all, ask the server for the package's info;
                        // success starts the download.
                        requestGameInfo();
                    }
                }
            }
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Drop the delayed launch so a destroyed screen does not start the player.
        handler.removeCallbacks(finishRunnable);
        // Release the service binding and cancel each piece of outstanding work still held in a
        // field.
        if (bound) {
            unbindService(playerConnection);
            bound = false;
        }
        if (infoCall != null) {
            infoCall.cancel();
            infoCall = null;
        }
        if (downloadTask != null) {
            downloadTask.cancel();
            downloadTask = null;
        }
        // The install thread is interrupted only while alive; a finished one has already cleared
        // the field in its callback.
        if (installTask != null && installTask.isAlive()) {
            installTask.interrupt();
            installTask = null;
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Any pause, including the one caused by starting the player, finishes this screen, and
        // the pending launch is removed so it cannot fire afterwards.
        if (!isFinishing()) {
            finish();
        }
        handler.removeCallbacks(finishRunnable);
    }

    @Override
    public final void onResume() {
        super.onResume();
        OrientationHelper.getInstance().applyScreenRotation(this);
    }

    /**
     * True when the name can serve as a single path segment: non-null, with no forward or back
     * slash, and neither . nor ..; for example, com.x.game passes and ../x fails.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.contains("/") && !name.contains("\\")
                && !name.equals(".") && !name.equals("..");
    }

    public final void startDownload(final GameInfo info) {
        // An unusable package gets the same not-found message as a failed request, and its click
        // asks the server again.
        if (info == null || TextUtils.isEmpty(info.getPackageName()) || !isPlainFileName(info.getPackageName())) {
            showMessage(R.string.error_app_not_exist, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    requestGameInfo();
                }
            });
            return;
        }
        showMessage(R.string.app_downloading, null);
        nameView.setText(info.getTitle());
        Glide.with(this).load(info.getIconUrl()).into(iconView);
        String url = info.getDownloadUrl();
        String packageName = info.getPackageName();
        // The target is <external files>/instant/.download/<package>.ipk.download; the listener
        // renames it on completion.
        File ipkDir = getExternalFilesDir(null);
        ipkDir = new File(ipkDir, "instant");
        String apkFilePath = new File(ipkDir, ".download").getAbsolutePath();
        apkFilePath += File.separator + packageName + ".ipk";
        downloadTask = new DownloadTask.Builder(url, Uri.fromFile(new File(apkFilePath + ".download")))
                .setPriority(1).build();
        // Progress callbacks are ignored; only completion and error change this screen.
        downloadTask.enqueue(new GameDownloadListener(this, info));
    }

    /**
     * Runs an InstallTask that unpacks the file into the package's apps directory, using a
     * per-package cache directory, and passes deleteSrc through. loadOnFail chooses what a failure
     * does: parse the copy already installed, as for update files, or show an error whose click
     * downloads again.
     */
    public final void installFromFile(File file, boolean deleteSrc, final boolean loadOnFail) {
        showMessage(R.string.app_installing, null);
        File appDir = AppUtils.getAppsDirFile(this, gamePackage);
        File cacheDir = new File(getExternalCacheDir(), gamePackage);
        installTask = new InstallTask(file, appDir, cacheDir, deleteSrc, new InstallTask.InstallListener() {

            @Override
            public void onProgress(int p) {
            }

            @Override
            public void onCompleted() {
                // Clear the field first so onDestroy does not interrupt a finished task.
                installTask = null;
                loadMainframe();
            }

            @Override
            public void onFailed() {
                installTask = null;
                if (loadOnFail) {
                    loadMainframe();
                } else {
                    showMessage(R.string.error_install_app, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Reuse the fetched server info when present; otherwise fetch it
                            // first.
                            if (gameInfo != null) {
                                startDownload(gameInfo);
                            } else {
                                requestGameInfo();
                            }
                        }
                    });
                }
            }

        });
        installTask.start();
    }

    /**
     * Parses the installed Mainframe.json unless a Mainframe is already held, fills the header
     * views, and rejects the game when the runtime version is outside its range. Otherwise it
     * binds GamePlayerService, whose connection callback performs the launch. A null parse or any
     * exception shows a parsing error whose click downloads again.
     */
    public final void loadMainframe() {
        showMessage(R.string.app_parsing, null);
        try {
            if (mainframe == null) {
                String json = IOUtils.readFileToString(new File(AppUtils.getAppsDirFile(this, gamePackage), "Mainframe.json"));
                mainframe = new Gson().fromJson(json, Mainframe.class);
                if (mainframe != null) {
                    // The install path is stored with a trailing separator.
                    mainframe.setInstallPath(AppUtils.getAppsDirFile(this, gamePackage).getAbsolutePath() + File.separator);
                }
            }
            if (mainframe != null) {
                iconView.setImageBitmap(mainframe.loadIcon(this));
                nameView.setText(mainframe.loadLabel(GameLaunchUI.this));
                versionView.setText(mainframe.getVersionName());
                versionView.setVisibility(View.VISIBLE);
                // Example: a runtime version of 5 against a minimum of 6 fails the check, so the
                // held mainframe is dropped and a new copy is downloaded or requested.
                if (mainframe.getUsesSdk() != null && (VersionCode.getVersion() < mainframe.getUsesSdk().getMinSdkVersion()
                        || VersionCode.getVersion() > mainframe.getUsesSdk().getMaxSdkVersion())) {
                    mainframe = null;
                    if (gameInfo != null) {
                        startDownload(gameInfo);
                    } else {
                        requestGameInfo();
                    }
                    return;
                }
                Intent intent = new Intent(this, GamePlayerService.class);
                // BIND_AUTO_CREATE creates the service if needed; the launch itself happens only
                // in onServiceConnected.
                bound = bindService(intent, playerConnection, BIND_AUTO_CREATE);
                if (!bound) {
                    unbindService(playerConnection);
                    finish();
                }
            } else {
                showMessage(R.string.error_parsing_app, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (gameInfo == null) {
                            requestGameInfo();
                        } else {
                            startDownload(gameInfo);
                        }
                    }
                });
            }
        } catch (Exception e) {
            System.out.println("e:" + e.getMessage());
            e.printStackTrace();
            showMessage(R.string.error_parsing_app, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (gameInfo == null) {
                        requestGameInfo();
                    } else {
                        startDownload(gameInfo);
                    }
                }
            });
        }
    }

    /**
     * Posts a recently-played event and stores the package, or null, in preferences under
     * GAME_PACKAGE_NAME. It then picks the portrait or landscape player from the target's first
     * activity orientation, falling back to the orientation from onCreate when target is null.
     */
    public final void launchPlayer(Mainframe target) {
        EventBus.getDefault().post(new InstantRecentlyEvent());
        PrefsUtils.putString3(getApplicationContext(), "GAME_PACKAGE_NAME", target != null ? target.getPackageName() : null);
        String orientation = this.orientation;
        if (target != null) {
            orientation = target.getApplication().getActivities()[DEFAULT_INDEX].getScreenOrientation();
        }
        System.out.println("orientation-------：" + orientation);

        Intent intent;
        if ("portrait".equals(orientation)) {
            intent = new Intent(this, PortraitGamePlayerActivity.class);
        } else {
            intent = new Intent(this, GamePlayerActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("senca.iwawainstant.intent.extra.GAME_MAINFRAME", target);
        // The player receives the same Mainframe extra key that onCreate reads, and the ad flag
        // only when a caller supplied one.
        if (hasNoAdSetting) {
            intent.putExtra("senca.iwawainstant.intent.extra.NO_AD", noAd);
        }
        startActivity(intent);
    }

    /**
     * Used only to check what the player service is running before launch; it unbinds as soon as
     * it has connected.
     */
    public final ServiceConnection playerConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PermissionHelper helper;
            // Uses the local interface when the service shares this process, and otherwise wraps
            // the binder in a proxy.
            if (service == null) {
                helper = null;
            } else {
                IInterface local = service.queryLocalInterface("com.ralnoro.zalvovex.iwawainstant.IGamePlayerService");
                if (local != null && local instanceof PermissionHelper) {
                    helper = (PermissionHelper) local;
                } else {
                    // The service runs in another process: talk to it through a proxy
                    PermissionHelper.Stub.Proxy proxy = new PermissionHelper.Stub.Proxy();
                    helper = proxy;
                    proxy.remote = service;
                }
            }
            playerService = helper;
            // shouldDelay stays true unless the service reports this same game, in which case the
            // launch runs at once.
            boolean shouldDelay = true;
            if (playerService != null) {
                try {
                    String t = playerService.getPackageName();
                    if (!TextUtils.isEmpty(t)) {
                        // A different game still held by the player is stopped and its process
                        // killed before the new one starts.
                        if (mainframe.getPackageName().equals(t)) {
                            shouldDelay = false;
                        } else {
                            playerService.stop();
                            Process.killProcess(playerService.getPid());
                        }
                    }
                    SystemClock.sleep(60);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            if (bound) {
                unbindService(playerConnection);
                bound = false;
            }
            // Keep the launch screen for about three seconds unless this game is already running
            long delay = 3000L
                    - (System.currentTimeMillis() - startTimeMillis);
            // Example: connecting 1200 ms after onCreate leaves a delay of 1800 ms; at 2995 ms the
            // remaining 5 ms is not above 10, so the launch runs immediately.
            if (shouldDelay && delay > 10) {
                handler.postDelayed(finishRunnable, delay);
            } else {
                if (!isFinishing()) {
                    launchPlayer(mainframe);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is reset; no relaunch is attempted.
            bound = false;
        }
    };

    /**
     * Requests the package's info with the language from onCreate and the runtime version. Success
     * stores it in gameInfo and starts the download. Failure shows a not-found message that
     * retries on click. Each call replaces infoCall so onDestroy cancels the latest one.
     */
    public final void requestGameInfo() {
        showMessage(R.string.app_info_requesting, null);
        infoCall = GameInfoRequest
                .getInstance()
                .requestInfo(gamePackage, language, VersionCode.getVersion(), new GameInfoRequest.Callback() {

                    @Override
                    public void onSuccess(Object result) {
                        infoCall = null;
                        gameInfo = (GameInfo) result;
                        startDownload(gameInfo);
                    }

                    @Override
                    public void onFail(String message) {
                        infoCall = null;
                        showMessage(R.string.error_app_not_exist, new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                requestGameInfo();
                            }
                        });
                    }
                });
    }

    /**
     * One message line shows every state; a null listener also removes the previous retry action,
     * so clicking a progress message does nothing.
     */
    public final void showMessage(int resId, View.OnClickListener listener) {
        messageView.setText(resId);
        messageView.setOnClickListener(listener);
    }
}
