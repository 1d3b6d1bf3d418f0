/*
 * Decides whether a paused download may resume, by mapping the server response and the saved
 * entity tag to an okdownload failure cause. It also checks network state, caching the permission
 * result and connectivity service in public fields. checkNetworkAvailable and ensurePermission
 * share the hasNetworkPermission cache, so whichever runs first does the permission lookup for
 * both. ETag wraps a tag string with value equality.
 */
package app.download;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.liulishuo.okdownload.core.cause.ResumeFailedCause;

import core.AppCore;
import core.DownloadConnection;
import app.files.TextUtils2;
import model.ResponseInfo;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.regex.Pattern;

public final class DownloadUtil {
    public static final Pattern FILENAME_PATTERN = Pattern.compile(".*\\\\|/([^\\\\|/|?]*)\\??");

    public ConnectivityManager connectivityManager;
    /**
     * Null until first checked; after that it holds the cached result and is never rechecked.
     */
    public Boolean hasNetworkPermission;

    public static final class ETag {
        public volatile String etag;

        @Override
        public final int hashCode() {
            return etag == null ? 0 : etag.hashCode();
        }

        @Override
        public final boolean equals(Object o) {
            // Returns true for the same instance. Otherwise two ETags are equal when both tags are
            // null or the strings match, which fits hashCode returning 0 for null.
            if (super.equals(o)) return true;
            if (o instanceof ETag) {
                if (etag == null) {
                    return ((ETag) o).etag == null;
                } else {
                    return etag.equals(((ETag) o).etag);
                }
            }

            return false;
        }

        public ETag() {
        }

        public ETag(@NonNull String etag) {
            this.etag = etag;
        }
    }

    @Nullable
    public static ResumeFailedCause checkResumeFailure(int responseCode, boolean isAcceptRanges,
                                                       @NonNull ResponseInfo info,
                                                       @Nullable String resumeETag) {
        final String etag = info.etag;
        ResumeFailedCause resumeFailedCause = null;
        // Checks run in order and the first match wins, so a 412 is reported as a failed
        // precondition even if the tags also differ. Returns null when no case applies.
        if (responseCode == 412) {
            resumeFailedCause = ResumeFailedCause.RESPONSE_PRECONDITION_FAILED;
        } else if (!TextUtils2.isEmpty(etag) && !TextUtils2.isEmpty(resumeETag) && !resumeETag.equals(etag)) {
            resumeFailedCause = ResumeFailedCause.RESPONSE_ETAG_CHANGED;
        } else if (responseCode == 201 && isAcceptRanges) {
            resumeFailedCause = ResumeFailedCause.RESPONSE_CREATED_RANGE_NOT_FROM_0;
        } else if (responseCode == 205 && isAcceptRanges) {
            resumeFailedCause = ResumeFailedCause.RESPONSE_RESET_RANGE_NOT_FROM_0;
        }

        return resumeFailedCause;
    }

    public final void checkNetworkAvailable() throws UnknownHostException {

        if (hasNetworkPermission == null) {
            hasNetworkPermission = AppCore.getInstance().context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
                    == PackageManager.PERMISSION_GRANTED;
        }
        // Without the permission the connectivity check is skipped and the method returns
        // normally, even when offline.
        if (!hasNetworkPermission) return;

        if (connectivityManager == null) {
            connectivityManager = (ConnectivityManager) AppCore.getInstance().context.getSystemService(Context.CONNECTIVITY_SERVICE);
        }
        final ConnectivityManager manager = connectivityManager;
        if (manager != null) {
            final NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            // Having no active network, or one that is not connected, surfaces as
            // UnknownHostException, an IOException subtype.
            if (networkInfo == null || !networkInfo.isConnected()) {
                throw new UnknownHostException("network is not available!");
            }
        }
    }

    // Only caches the permission state; the connection is merely null-checked.
    public final void ensurePermission(@NonNull DownloadConnection connection) throws IOException {
        if (hasNetworkPermission == null) {
            hasNetworkPermission = AppCore.getInstance().context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE)
                    == PackageManager.PERMISSION_GRANTED;
        }

        connection.getClass();
    }
}
