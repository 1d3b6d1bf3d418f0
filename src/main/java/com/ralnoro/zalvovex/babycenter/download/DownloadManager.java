/*
 * Queues file downloads through the xUtils HTTP client, stores each task in the xUtils database,
 * and once a file arrives verifies it and unpacks it into the games install folder. The
 * constructor reloads stored tasks and restarts each one not marked cancelled, success or failure.
 * addNewDownload and resumeDownload both wrap the caller's TaskCallback in a ManagerCallback,
 * which forwards every event and, on success, moves the file and starts an InstallTask thread. The
 * task list and the installing-package list are shared, and the mutating methods lock on the
 * manager. InstallTask reports its outcome through EventBus events and shows a toast through the
 * Handler.
 */
package com.ralnoro.zalvovex.babycenter.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ralnoro.appupdater.Md5Util;
import com.ralnoro.zalvovex.db.DbManagerProvider;
import com.ralnoro.zalvovex.iwawagames.event.FileInvalidEvent;
import com.ralnoro.zalvovex.iwawagames.event.GameInstallStartedEvent;
import com.ralnoro.zalvovex.iwawagames.event.GameInstalledEvent;
import com.ralnoro.zalvovex.iwawagames.game.GamePlayerService;
import com.ralnoro.zalvovex.iwawagames.game.GameScanService;
import com.ralnoro.zalvovex.iwawagames.ui.GamePlayerDelegateActivity;
import com.ralnoro.zalvovex.iwawagames.util.Unzipper;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.common.task.PriorityExecutor;
import org.xutils.common.util.FileUtil;
import org.xutils.common.util.LogUtil;
import org.xutils.db.converter.ColumnConverterFactory;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;

public class DownloadManager implements Serializable {
    private Context context;

    // 下载管理
    private final Executor executor = new PriorityExecutor(1, true); // 设置并发下载
    /**
     * Loaded from the database in the constructor and never null after it; the index-based
     * overloads index straight into this list.
     */
    private List<DownloadTask> downloadTasks;
    private DbManager dbManager;
    /**
     * Package names whose download has finished but whose install has not ended yet;
     * isGameInstalling reads it and gameInstalled clears entries.
     */
    private List<String> installingGames;

    /**
     * Extra folder under the app's external files directory; getDownloadTarget drops this segment
     * when it is empty.
     */
    private String saveFolder = "2babycenter";

    static {
        // Registered once per class load, before any constructor can query rows, so the state
        // column can be read and written as a DownloadState.
        ColumnConverterFactory.registerColumnConverter(DownloadState.class, new DownloadStateConverter());
    }

    /**
     * A failed query or a null result both leave an empty list, so the manager still starts with
     * no stored tasks.
     */
    DownloadManager(Context context) {
        this.context = context;
        dbManager = DbManagerProvider.getDbManager();
        try {
            downloadTasks = dbManager.selector(DownloadTask.class).findAll();
        } catch (DbException ex) {
            LogUtil.e(ex.getMessage(), ex);
        }
        if (downloadTasks == null) {
            downloadTasks = new ArrayList<>();
        }

        // Tasks in any other state, such as WAITING or one left mid-download, are started again
        // with a new TaskCallback and get a new ManagerCallback.
        for (DownloadTask downloadTask : downloadTasks) {
            if ((downloadTask.getState() == DownloadState.CANCELLED)
                    || (downloadTask.getState() == DownloadState.SUCCESS)
                    || (downloadTask.getState() == DownloadState.FAILURE)) {
                continue;
            }
            try {
                resumeDownload(downloadTask, new TaskCallback<File>());
            } catch (DbException ex) {
                ex.printStackTrace();
            }
        }

        installingGames = new ArrayList<>();
    }

    public int getDownloadTaskListCount() {
        return downloadTasks.size();
    }

    public DownloadTask getDownloadTask(int index) {
        return downloadTasks.get(index);
    }

    /**
     * For example, with saveFolder "2babycenter" and fileName "a.zip" the result is <external
     * files dir>/2babycenter/.download/a.zip.
     */
    public String getDownloadTarget(String downloadFilename) {
        if (TextUtils.isEmpty(saveFolder)) {
            return context.getExternalFilesDir(null).getAbsolutePath() + File.separator + ".download" + File.separator + downloadFilename;
        } else {
            return context.getExternalFilesDir(null).getAbsolutePath() + File.separator + saveFolder + File.separator + ".download" + File.separator + downloadFilename;
        }
    }

    public void updateDownload(DownloadTask downloadTask) throws DbException {
        dbManager.update(downloadTask);
    }

    /**
     * The request starts before the row is written; saveBindingId then inserts the task and writes
     * the generated id back into it, which equals and removeDownload rely on.
     */
    public synchronized DownloadTask addNewDownload(String downloadUrl, String fileName,
                                                    String saveFilePath, String iconPath, String packageName, String name, String md5,
                                                    String versionName, int versionCode,
                                                    boolean autoResume, boolean autoRename, TaskCallback<File> callback) throws DbException {
        DownloadTask downloadTask = new DownloadTask();
        downloadTask.setDownloadUrl(downloadUrl);
        downloadTask.setAutoRename(autoRename);
        downloadTask.setAutoResume(autoResume);
        downloadTask.setFileName(fileName);
        downloadTask.setFileSavePath(saveFilePath);
        downloadTask.setPackageName(packageName);
        downloadTask.setName(name);
        downloadTask.setMd5(md5);
        downloadTask.setVersionName(versionName);
        downloadTask.setVersionCode(versionCode);
        downloadTask.setIconUrl(iconPath);

        // The caller's callback learns its manager and task here, and ManagerCallback wraps it so
        // the manager can act on success.
        callback.setDownloadManager(this);
        callback.setDownloadTask(downloadTask);
        ManagerCallback managerCallback = new ManagerCallback(downloadTask, callback);
        downloadTask.setDownloadCallback(managerCallback);
        downloadTask.setState(DownloadState.WAITING);

        RequestParams requestParams = new RequestParams(downloadUrl);
        requestParams.setAutoResume(autoResume);
        requestParams.setAutoRename(autoRename);
        requestParams.setSaveFilePath(saveFilePath);
        requestParams.setExecutor(executor);
        // Tells xUtils to stop the request as soon as it is cancelled.
        requestParams.setCancelFast(true);
        Callback.Cancelable cancelable = org.xutils.x.http().get(requestParams, managerCallback);
        // ManagerCallback.cancel delegates to this callback, so it needs the Cancelable of the
        // running request.
        callback.setCancelable(cancelable);
        downloadTasks.add(downloadTask);
        dbManager.saveBindingId(downloadTask);

        return downloadTask;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the task list.
     */
    public void resumeDownload(int index, TaskCallback<File> callback) throws DbException {
        DownloadTask downloadTask = downloadTasks.get(index);
        resumeDownload(downloadTask, callback);
    }

    /**
     * Restarts a stored task with its own URL, flags and save path, replaces any earlier
     * ManagerCallback on it, and saveOrUpdate inserts the row if it is not stored yet.
     */
    public synchronized void resumeDownload(DownloadTask task, TaskCallback<File> callback) throws DbException {
        callback.setDownloadManager(this);
        callback.setDownloadTask(task);
        ManagerCallback managerCallback = new ManagerCallback(task, callback);
        task.setDownloadCallback(managerCallback);
        task.setState(DownloadState.WAITING);

        RequestParams requestParams = new RequestParams(task.getDownloadUrl());
        requestParams.setAutoResume(task.isAutoResume());
        requestParams.setAutoRename(task.isAutoRename());
        requestParams.setSaveFilePath(task.getFileSavePath());
        requestParams.setExecutor(executor);
        requestParams.setCancelFast(true);
        Callback.Cancelable cancelable = org.xutils.x.http().get(requestParams, managerCallback);
        callback.setCancelable(cancelable);

        dbManager.saveOrUpdate(task);
    }

    public void removeDownload(int index) throws DbException {
        DownloadTask downloadTask = downloadTasks.get(index);
        removeDownload(downloadTask);
    }

    /**
     * Cancels the transfer, deletes the file at the task's current path, and removes the task from
     * the list and the database.
     */
    public synchronized void removeDownload(DownloadTask downloadTask) throws DbException {
        DownloadCallback<File> cancelable = downloadTask.getDownloadCallback();
        if (cancelable != null) {
            cancelable.cancel();
        }
        FileUtils.deleteFile(downloadTask.getFileSavePath());
        // List removal goes through DownloadTask.equals, which compares only ids.
        downloadTasks.remove(downloadTask);
        dbManager.delete(downloadTask);
    }

    public void stopDownload(int index) throws DbException {
        DownloadTask downloadTask = downloadTasks.get(index);
        stopDownload(downloadTask);
    }

    /**
     * Marking the task CANCELLED and saving it also keeps the constructor from restarting it on
     * the next start.
     */
    public synchronized void stopDownload(DownloadTask downloadTask) throws DbException {
        DownloadCallback<File> cancelable = downloadTask.getDownloadCallback();
        if (cancelable != null && !cancelable.isCancelled()) {
            cancelable.cancel();
        }
        downloadTask.setState(DownloadState.CANCELLED);
        dbManager.saveOrUpdate(downloadTask);
    }

    /**
     * A task with a live callback is only cancelled here and its state is left as it was; only
     * tasks with no callback, or one already cancelled, are set to CANCELLED directly before the
     * whole list is saved.
     */
    public synchronized void stopAllDownload() throws DbException {
        for (DownloadTask downloadTask : downloadTasks) {
            DownloadCallback<File> cancelable = downloadTask.getDownloadCallback();
            if (cancelable != null && !cancelable.isCancelled()) {
                cancelable.cancel();
            } else {
                downloadTask.setState(DownloadState.CANCELLED);
            }
        }

        dbManager.saveOrUpdate(downloadTasks);
    }

    public synchronized void backupDownloadTaskList() throws DbException {
        dbManager.saveOrUpdate(downloadTasks);
    }

    /**
     * Returns the live list, not a copy, so callers see later adds and removals.
     */
    public List<DownloadTask> getDownloadTaskList() {
        return downloadTasks;
    }

    public List<String> getInstallingGameList() {
        return installingGames;
    }

    /**
     * Forwards every download event to the caller's TaskCallback and does nothing when that
     * callback is null; onSuccess adds the move into the .download folder and the install step.
     */
    public class ManagerCallback extends DownloadCallback<File> implements Serializable {
        private TaskCallback<File> baseCallback;
        private DownloadTask task;

        public TaskCallback<File> getBaseCallback() {
            return baseCallback;
        }

        public void setBaseCallback(TaskCallback<File> baseCallback) {
            this.baseCallback = baseCallback;
        }

        /**
         * Private, so only the manager's add and resume methods create these.
         */
        private ManagerCallback(DownloadTask task, TaskCallback<File> baseCallback) {
            this.baseCallback = baseCallback;
            this.task = task;
        }

        public Object getUserTag() {
            if (baseCallback == null) return null;
            return baseCallback.getUserTag();
        }

        public void setUserTag(Object userTag) {
            if (baseCallback == null) return;
            baseCallback.setUserTag(userTag);
        }

        @Override
        public void cancel() {
            if (baseCallback != null) {
                baseCallback.cancel();
            }
        }

        @Override
        public boolean isCancelled() {
            if (baseCallback == null) {
                return false;
            }

            return baseCallback.isCancelled();
        }

        @Override
        public void onWaiting() {
            if (baseCallback != null) {
                baseCallback.onWaiting();
            }
        }

        @Override
        public void onStarted() {
            if (baseCallback != null) {
                baseCallback.onStarted();
            }
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            if (baseCallback != null) {
                baseCallback.onLoading(total, current, isDownloading);
            }
        }

        /**
         * If xUtils delivered the file to a different path, it is first copied to the task's save
         * path and then renamed to the .download target, and the task's path is updated to match.
         */
        @Override
        public void onSuccess(File result) {
            if (baseCallback != null) {
                if (!result.getAbsolutePath().equals(task.getFileSavePath())) {
                    FileUtil.copy(result.getAbsolutePath(), task.getFileSavePath());
                    Log.d("Download", "copyFile, from: " + result.getAbsolutePath() + ", to: " + task.getFileSavePath());
                }

                File oldFile = new File(task.getFileSavePath());
                String newFile = getDownloadTarget(task.getFileName());
                task.setFileSavePath(newFile);
                oldFile.renameTo(new File(newFile));

                // Locks on the manager, the same lock gameInstalled uses, so adds and removes on
                // the list do not overlap.
                synchronized (DownloadManager.this) {
                    installingGames.add(task.getPackageName());
                }
                baseCallback.onSuccess(result);

                // Started only after setFileSavePath, because InstallTask reads the updated path.
                new InstallTask(task).start();
            }
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (baseCallback != null) {
                baseCallback.onError(ex, isOnCallback);
            }
        }

        @Override
        public void onCancelled(Callback.CancelledException cex) {
            if (baseCallback != null) {
                baseCallback.onCancelled(cex);
            }
        }

        @Override
        public void onFinished() {
            if (baseCallback != null) {
                baseCallback.onFinished();
            }
        }
    }

    /**
     * True from a successful download until InstallTask calls gameInstalled, whatever the install
     * outcome.
     */
    public boolean isGameInstalling(String packageName) {
        return installingGames.contains(packageName);
    }

    public synchronized void gameInstalled(String packageName) {
        installingGames.remove(packageName);
    }

    /**
     * Canonical paths resolve ".." and symbolic links, and a trailing separator is added to the
     * base, so "/games2/x" does not count as inside "/games"; an IOException counts as outside.
     */
    private static boolean isInsideFolder(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Runs the install off the callback thread: checks the MD5, closes the game if it is running,
     * checks the target path, replaces the game folder with the unzipped archive and starts a
     * rescan.
     */
    private class InstallTask extends Thread {
        private DownloadTask task;
        public InstallTask(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void run() {
            String filePath = task.getFileSavePath();
            // A null expected MD5 never matches, because equalsIgnoreCase returns false for null;
            // on a mismatch the file is deleted, the package leaves the installing list and a
            // FileInvalidEvent is posted.
            if (!Md5Util.makeMD5Hex(filePath).equalsIgnoreCase(task.getMd5())) {
                LogUtil.e("md5校验错误!");
                new File(filePath).delete();
                gameInstalled(task.getPackageName());
                EventBus.getDefault().post(new FileInvalidEvent(task.getPackageName(), new Exception("md5校验错误")));
                return;
            }

            // Set in memory only; this thread does not write the state to the database.
            task.setState(DownloadState.INSTALL);
            EventBus.getDefault().post(new GameInstallStartedEvent(task.getPackageName()));
            // When the game being installed is the one running, the user is told,
            // GamePlayerService is asked to close it, and the install waits until the player
            // process has gone.
            if (GamePlayerDelegateActivity.runningGamePackage != null
                    && GamePlayerDelegateActivity.runningGamePackage.equals(task.getPackageName())) {
                // What 1 selects the toast case in handler, and the game's name fills the hint
                // string.
                Message message = handler.obtainMessage(1, task.getName());
                handler.sendMessage(message);

                Intent killGameEmbedIntent = new Intent(context, GamePlayerService.class);
                killGameEmbedIntent.setAction("senca.iwawahome.iwawagames.intent.action.KILL_GAME_EMBED");
                killGameEmbedIntent.putExtra("senca.iwawagame.intent.extra.GAME_PACKAGE", task.getPackageName());
                context.startService(killGameEmbedIntent);

                // Polls every 100 ms with no time limit; an interrupt is only logged and the loop
                // keeps waiting.
                while (GamePlayerDelegateActivity.isGamePlayerProcessRunning(context)) {
                    try {
                        sleep(100);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }

                context.stopService(killGameEmbedIntent);
            }

            String gamesInstallRoot = GameScanService.getGameManager(context).getGamesInstallPath();
            // For example, package "com.x" under root "/g" gives "/g/com.x/"; a name such as
            // "../y" resolves outside the root and fails the check below.
            String gameInstallPath = gamesInstallRoot
                    + File.separator
                    + task.getPackageName() + File.separator;
            if (!isInsideFolder(new File(gamesInstallRoot), new File(gameInstallPath))) {
                LogUtil.e("invalid package name: " + task.getPackageName());
                new File(filePath).delete();
                gameInstalled(task.getPackageName());
                EventBus.getDefault().post(new FileInvalidEvent(task.getPackageName(), new Exception("invalid package name")));
                return;
            }
            try {
                // The old folder is cleared first so files from an earlier version do not remain
                // next to the new ones.
                FileUtils.deleteFolder(gameInstallPath);

                Unzipper unzipper = new Unzipper(filePath, gameInstallPath);
                unzipper.unzip();

                Intent scanIntent = new Intent(context, GameScanService.class);
                context.startService(scanIntent);

                try {
                    sleep(100);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                // On success the state becomes SUCCESS, the package leaves the installing list,
                // GameInstalledEvent carries the install path, and the archive is deleted.
                task.setState(DownloadState.SUCCESS);
                gameInstalled(task.getPackageName());
                EventBus.getDefault().post(new GameInstalledEvent(task.getPackageName(), gameInstallPath));

                new File(filePath).delete();
            } catch (Exception ex) {
                ex.printStackTrace();
                FileUtils.deleteFolder(gameInstallPath);
                gameInstalled(task.getPackageName());
                EventBus.getDefault().post(new FileInvalidEvent(task.getPackageName(), ex));
            }
        }
    }

    /**
     * Created with no Looper argument, so it delivers messages on the thread that built the
     * manager; InstallTask uses it to show the toast from its background thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case 1:
                    String message = context.getString(R.string.updating_game_hint, (String)msg.obj);
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    };
}
