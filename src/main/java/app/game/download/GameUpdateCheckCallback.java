/*
 * Handles the answer of an update check for the running game. It clears the activity's pending
 * request in both outcomes. When the server reports a higher version code than the current game,
 * it downloads the new package into a hidden update folder. The activity keeps the download task,
 * and a GameDownloadListener finishes the job.
 */
package app.game.download;

import android.net.Uri;

import download.DownloadConnection;

import com.ralnoro.zalvovex.iwawainstant.game.model.GameInfo;
import com.ralnoro.zalvovex.iwawainstant.game.ui.GamePlayerActivity;

import java.io.File;
import java.io.IOException;

import request.AsyncRequest;

public final class GameUpdateCheckCallback implements AsyncRequest.Callback {
    public final GamePlayerActivity activity;

    public GameUpdateCheckCallback(GamePlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFail(String error) {
        this.activity.updateCheckRequest = null;
    }

    @Override
    public final void onSuccess(Object data) {
        GameInfo result = (GameInfo) data;
        this.activity.updateCheckRequest = null;
        // A null result or an equal or lower version code ends here without a download.
        if (result != null && result.getVersionCode() > GamePlayerActivity.getGameInfo(this.activity).getVersionCode()) {
            String url = result.getDownloadUrl();
            String packageName = result.getPackageName();
            File instant = new File(this.activity.getExternalFilesDir(null), "instant");
            // Downloads to <files>/instant/.update/<package>.ipk.download; renamed when complete
            File updateDir = new File(instant, ".update");
            String downloadPath = updateDir.getAbsolutePath() + File.separator + packageName + ".ipk" + ".download";
            File downloadTo = new File(downloadPath);
            // The package name comes from the response, so the path is checked to stay directly
            // inside the update folder. Example: "a/b" resolves to parent ".update/a" and "../x"
            // to parent "instant"; both return without downloading.
            if (!isDirectChild(updateDir, downloadTo)) {
                return;
            }
            DownloadConnection task = new DownloadConnection(url, Uri.fromFile(downloadTo), 1);
            // Stored before enqueueing, so the listener's reset of this field runs after it is
            // set.
            this.activity.updateDownloadTask = task;
            task.enqueue(new GameDownloadListener(this.activity, result));
        }
    }

    /**
     * Compares canonical paths, so "..", "." and symbolic links are resolved before the parent
     * check. Any IOException while resolving counts as not a child.
     */
    private static boolean isDirectChild(File dir, File file) {
        try {
            File parent = file.getCanonicalFile().getParentFile();
            return parent != null && parent.equals(dir.getCanonicalFile());
        } catch (IOException e) {
            return false;
        }
    }
}
