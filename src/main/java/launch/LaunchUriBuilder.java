package launch;

import android.net.Uri;
import android.text.TextUtils;

/**
 * The URI that opens an instant game: GameLaunchUI's filter takes the path
 * /instant/startapp/&lt;package&gt; with the language and orientation as query parameters.
 */
public final class LaunchUriBuilder {
    public static final String SCHEME = "iwawainstant";
    public static final String HOST = "game";

    private LaunchUriBuilder() {
    }

    public static Uri build(String packageName, String language, String orientation) {
        Uri.Builder builder = new Uri.Builder().scheme(SCHEME).authority(HOST)
                .path("/instant/startapp/" + packageName)
                .appendQueryParameter("language", language);
        if (!TextUtils.isEmpty(orientation)) {
            builder.appendQueryParameter("orientation", orientation);
        }
        return builder.build();
    }
}
