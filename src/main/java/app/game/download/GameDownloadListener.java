/*
 * Listens to the background download of a game update and ties it to the player activity. On
 * completion or error it clears the activity's reference to the running task. On completion it
 * also moves the downloaded file into the game's package location. All other download events are
 * ignored.
 */
package app.game.download;

import androidx.annotation.NonNull;

import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener3;
import com.ralnoro.zalvovex.iwawainstant.game.model.GameInfo;
import com.ralnoro.zalvovex.iwawainstant.game.ui.GamePlayerActivity;

import download.DownloadConnection;

import app.util2.AppUtils;

public final class GameDownloadListener extends DownloadListener3 {
    public final GamePlayerActivity activity;
    public final GameInfo info;

    /**
     * Keeps the activity and the newer game info; the info supplies the package name for the final
     * file.
     */
    public GameDownloadListener(GamePlayerActivity activity, GameInfo gameInfo) {
        super();
        this.activity = activity;
        this.info = gameInfo;
    }

    @Override
    public final void completed(@NonNull DownloadConnection task) {
        // Cleared first, so the activity no longer sees a running update even if the move below
        // fails.
        this.activity.updateDownloadTask = null;
        // The download lands under a temporary ".download" name. Renaming it here makes it appear
        // at the package path only once it is complete.
        task.getFile().renameTo(AppUtils.getGamePackageFile(this.activity, this.info.getPackageName()));
    }

    @Override
    public final void canceled(@NonNull DownloadConnection task) {
    }

    @Override
    public final void connected(@NonNull DownloadConnection task, int blockCount, long currentOffset, long totalLength) {
    }

    @Override
    public final void error(@NonNull DownloadConnection task, @NonNull Exception e) {
        // Leaves the partial file in place; only the activity's task reference is reset.
        this.activity.updateDownloadTask = null;
    }

    @Override
    public final void progress(@NonNull DownloadConnection task, long currentOffset, long totalLength) {
    }

    @Override
    public final void retry(@NonNull DownloadConnection task, @NonNull ResumeFailedCause cause) {
    }

    @Override
    public final void started(@NonNull DownloadConnection task) {
    }

    @Override
    public final void warn(@NonNull DownloadConnection task) {
    }
}
