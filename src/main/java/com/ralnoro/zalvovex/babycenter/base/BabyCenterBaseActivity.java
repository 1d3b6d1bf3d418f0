package com.ralnoro.zalvovex.babycenter.base;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.ralnoro.game.BaseGamePlayerActivity;
import com.ralnoro.iwawahome2.beans.BabycenterGame;
import com.ralnoro.iwawahome2.ui.BaseActivity;
import com.ralnoro.utils.FileUtils;
import com.ralnoro.zalvovex.babycenter.download.DownloadManager;
import com.ralnoro.zalvovex.babycenter.download.DownloadService;
import com.ralnoro.zalvovex.babycenter.download.DownloadState;
import com.ralnoro.zalvovex.babycenter.download.DownloadTask;
import com.ralnoro.zalvovex.babycenter.download.TaskCallback;
import com.ralnoro.zalvovex.babycenter.entity.StartInstallEvent;
import com.ralnoro.zalvovex.iwawagames.download.DownloadInfo;
import com.ralnoro.zalvovex.iwawagames.event.DownloadFailedEvent;
import com.ralnoro.zalvovex.iwawagames.event.FileInvalidEvent;
import com.ralnoro.zalvovex.iwawagames.event.GameDeletedEvent;
import com.ralnoro.zalvovex.iwawagames.event.GameInstalledEvent;
import com.ralnoro.zalvovex.iwawagames.event.GamesChangedEvent;
import com.ralnoro.zalvovex.iwawagames.game.GameInfo;
import com.ralnoro.zalvovex.iwawagames.game.GameManager;
import com.ralnoro.zalvovex.iwawagames.game.GamePlayerService;
import com.ralnoro.zalvovex.iwawagames.game.GameScanService;
import com.ralnoro.zalvovex.iwawagames.ui.GamePlayerDelegateActivity;
import com.ralnoro.zalvovex.iwawahome.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.net.ApiHosts;

/**
 * Base of the baby-center screens: the installed games (game manager), the game downloads (download manager), a
 * feed fetched from the server beside its cached copy, and a game tap (play, or download) and long tap (delete).
 */
public abstract class BabyCenterBaseActivity extends BaseActivity {
    protected GameManager gameManager;
    protected DownloadManager downloadManager;
    protected Callback.Cancelable syncTask;
    protected LoadDownloadInfosTask loadTask;
    protected LoadDownloadInfosTask loadDownloadInfosTask;
    protected int currentOrientation;
    protected int columnCount;
    protected int oftenColumns;
    protected int latestColumns;
    protected int categoryColumns;
    // The home screen names the installed games gameMap and gamePackages, the screens it opens gameInfoMap and
    // installedPackages; each screen fills its own pair, and the lookups below read both.
    protected Map<String, GameInfo> gameMap = new HashMap<>();
    protected Map<String, GameInfo> gameInfoMap = new HashMap<>();
    protected ArrayList<String> gamePackages = new ArrayList<>();
    protected ArrayList<String> installedPackages = new ArrayList<>();
    protected Map<String, DownloadTask> downloadTaskMap;
    protected ArrayList<String> ownedSkus = new ArrayList<>();
    protected ArrayList<String> allSkus = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentOrientation = getResources().getConfiguration().orientation;
        gameManager = GameScanService.getGameManager(getApplicationContext());
        downloadManager = DownloadService.getDownloadManager(getApplicationContext());
        if (downloadTaskMap == null) {
            downloadTaskMap = new HashMap<>();
            for (DownloadTask task : downloadManager.getDownloadTaskList()) {
                downloadTaskMap.put(task.getPackageName(), task);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    protected boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /** Fetches a feed from the server; {@link #onFinisheds} gets whether it failed, and the body. */
    protected void syncDownloadInfos(String url) {
        RequestParams params = new RequestParams(ApiHosts.url(url));
        Locale locale = Locale.getDefault();
        params.addQueryStringParameter("lang", locale.getLanguage() + "-" + locale.getCountry());
        params.addQueryStringParameter("platform", "android");
        params.addQueryStringParameter("systemVersion", String.valueOf(Build.VERSION.SDK_INT));
        syncTask = x.http().get(params, new Callback.CommonCallback<String>() {
            private String body;
            private boolean failed;

            @Override
            public void onSuccess(String result) {
                body = result;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                failed = true;
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                failed = true;
            }

            @Override
            public void onFinished() {
                syncTask = null;
                onFinisheds(failed, body);
            }
        });
    }

    public void onFinisheds(boolean failed, String json) {
    }

    public Object loadDoInBackground() {
        return null;
    }

    public void loadOnPostExecute(Object result) {
    }

    /** Reads the cached feed off the main thread. */
    public class LoadDownloadInfosTask extends AsyncTask<Void, Void, Object> {
        @Override
        protected Object doInBackground(Void... voids) {
            return loadDoInBackground();
        }

        @Override
        protected void onPostExecute(Object result) {
            loadOnPostExecute(result);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GameInstalledEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GamesChangedEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GameDeletedEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StartInstallEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadFailedEvent event) {
        stopAllDownloads();
        Toast.makeText(this, R.string.check_game_download_error, Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FileInvalidEvent event) {
        DownloadTask task = downloadTaskMap.get(event.packageName);
        if (task != null) {
            task.setState(DownloadState.FAILURE);
        }
        stopAllDownloads();
        Toast.makeText(this, R.string.check_game_download_error, Toast.LENGTH_SHORT).show();
    }

    private void stopAllDownloads() {
        try {
            downloadManager.stopAllDownload();
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    protected void removeDownloadTask(DownloadTask task) {
        if (task != null) {
            try {
                downloadManager.removeDownload(task);
                downloadTaskMap.remove(task.getPackageName());
            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    private GameInfo installedGame(String packageName) {
        GameInfo game = gameMap.get(packageName);
        return game != null ? game : gameInfoMap.get(packageName);
    }

    private boolean isBusy(DownloadInfo info) {
        DownloadTask task = downloadTaskMap.get(info.getPackageName());
        return downloadManager.isGameInstalling(info.getPackageName()) || (task != null
                && (task.getState() == DownloadState.WAITING || task.getState() == DownloadState.STARTED
                || task.getState() == DownloadState.LOADING));
    }

    /** Plays the installed game and keeps it in the often-played list. */
    protected void starGame(GameInfo game, DownloadInfo info) {
        if (game == null) {
            return;
        }
        if (BaseGamePlayerActivity.canGameRun(game.getUsesSdk().getMinSdkVersion()) != 0) {
            Toast.makeText(this, getString(R.string.app_need_update, getString(R.string.app_name)), Toast.LENGTH_LONG).show();
            return;
        }
        try {
            Intent intent = new Intent("senca.iwawahome.iwawagames.intent.action.PLAY_GAME_EMBED");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("senca.iwawagame.intent.extra.GAME_INFO", game);
            startActivity(intent);
            saveGameInfo(game, info);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** A tap on a listed game: plays it when installed and up to date, else downloads it. */
    protected void onAdapterItemClickEvent(View view, int position, List<DownloadInfo> infos, Runnable refresh) {
        DownloadInfo info = infos.get(position);
        if (isBusy(info)) {
            return;
        }
        GameInfo game = installedGame(info.getPackageName());
        if (game != null && game.getVersionCode() >= info.getVersionCode()) {
            starGame(game, info);
            return;
        }
        removeDownloadTask(downloadTaskMap.get(info.getPackageName()));
        try {
            File label = new File(downloadManager.getDownloadTarget(info.getPackageName() + ".download"));
            File zip = new File(downloadManager.getDownloadTarget(info.getPackageName() + ".zip"));
            label.delete();
            zip.delete();
            DownloadTask task = downloadManager.addNewDownload(info.getDownloadUrl(), zip.getName(), label.getPath(),
                    info.getIconUrl(), info.getPackageName(), info.getName(), info.getMd5(), info.getVersionName(),
                    info.getVersionCode(), false, false, new TaskCallback<File>());
            downloadTaskMap.put(info.getPackageName(), task);
            view.postDelayed(refresh, 100);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /** A long tap on an installed game asks to delete it. */
    protected boolean onAdapterItemLongClickEvent(View view, int position, List<DownloadInfo> infos) {
        DownloadInfo info = infos.get(position);
        final GameInfo game = installedGame(info.getPackageName());
        if (game != null && !isBusy(info)) {
            new AlertDialog.Builder(this).setTitle(R.string.delete_str).setMessage(R.string.sure_delete_file)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteGame(game.getPackageName(), game.getInstallPath());
                        }
                    }).setNegativeButton(R.string.cancel, null).show();
        }
        return true;
    }

    private void deleteGame(final String packageName, final String gamePath) {
        if (packageName.equals(GamePlayerDelegateActivity.runningGamePackage)) {
            Intent service = new Intent(this, GamePlayerService.class);
            service.setAction("senca.iwawahome.iwawagames.intent.action.KILL_GAME_EMBED");
            service.putExtra("senca.iwawagame.intent.extra.GAME_PACKAGE", packageName);
            startService(service);
        }
        new Thread() {
            public void run() {
                FileUtils.deleteFolder(gamePath);
                EventBus.getDefault().post(new GameDeletedEvent(packageName));
            }
        }.start();
    }

    /** Puts the played game first in the often-played list. */
    public void saveGameInfo(GameInfo g, DownloadInfo downloadInfo) {
        BabycenterGame game = new BabycenterGame();
        game.setPackageName(g.getPackageName());
        game.setIconUrl(downloadInfo != null && downloadInfo.getIconUrl() != null ? downloadInfo.getIconUrl() : g.getIconPathForDensity("xhdpi"));
        game.setVersionCode(g.getVersionCode());
        game.setVersionName(g.getVersionName());
        game.setMinSdkVersion(g.getUsesSdk().getMinSdkVersion());
        game.setMaxSdkVersion(g.getUsesSdk().getMaxSdkVersion());
        game.setTargetSdkVersion(g.getUsesSdk().getTargetSdkVersion());
        getDatabase().saveBabycenterGame(game);
    }

    public BabycenterGames getDatabase() {
        return new BabycenterGames(this);
    }

    /** The often-played games, most recent first (the database's babycenter table is gone since version 10). */
    public static class BabycenterGames {
        private final SharedPreferences prefs;

        BabycenterGames(Context context) {
            prefs = context.getSharedPreferences("babycenter", Context.MODE_PRIVATE);
        }

        public List<BabycenterGame> getBabycenterGame() {
            String json = prefs.getString("games", null);
            return json == null ? new ArrayList<BabycenterGame>() : JSON.parseArray(json, BabycenterGame.class);
        }

        void saveBabycenterGame(BabycenterGame game) {
            List<BabycenterGame> games = getBabycenterGame();
            for (Iterator<BabycenterGame> it = games.iterator(); it.hasNext(); ) {
                if (it.next().getPackageName().equals(game.getPackageName())) {
                    it.remove();
                }
            }
            games.add(0, game);
            prefs.edit().putString("games", JSON.toJSONString(games)).apply();
        }
    }

    /** Shows a listed game in its row: icon, name, and its download, update or progress state. */
    public void bindGameItem(View itemView, DownloadInfo info) {
        GameInfo game = installedGame(info.getPackageName());
        Glide.with(this).load(info.getIconUrl() != null || game == null ? info.getIconUrl()
                : new File(game.getIconPathForDensity("xhdpi"))).placeholder(R.drawable.ic_default)
                .into((ImageView) itemView.findViewById(R.id.iv_icon));
        ((TextView) itemView.findViewById(R.id.txt_name)).setText(game != null ? game.loadLabel(this) : info.getName());
        DownloadTask task = downloadTaskMap.get(info.getPackageName());
        ProgressBar progress = itemView.findViewById(R.id.download_progress);
        ImageView state = itemView.findViewById(R.id.iv_download_state);
        if (isBusy(info)) {
            progress.setVisibility(View.VISIBLE);
            state.setVisibility(View.GONE);
            boolean installing = task == null || task.getState() == DownloadState.INSTALL;
            progress.setProgress(installing ? 100 : task.getFileLength() > 0 ? (int) (task.getProgress() * 100 / task.getFileLength()) : 0);
        } else {
            progress.setVisibility(View.GONE);
            state.setVisibility(game != null && game.getVersionCode() >= info.getVersionCode() ? View.GONE : View.VISIBLE);
            state.setImageResource(game != null ? R.drawable.ic_game_gengxin : R.drawable.ic_game_xiazai);
        }
    }
}
