/*
 * Maps string screen names to activity classes and builds launch intents from them. The static
 * initializer fills activityMap once, when the class is first loaded, and createIntent looks the
 * name up in that map. A known name yields an explicit Intent for its class. An unknown name
 * yields an empty Intent. The map is public and mutable, so any entry added or replaced later by
 * other code is what createIntent uses from then on.
 */
package app.config.xml;

import android.content.Context;
import android.content.Intent;

import com.ralnoro.iwawahome2.apps.CameraActivity;
import com.ralnoro.iwawahome2.apps.gallery.GalleryActivity;
import com.ralnoro.iwawahome2.apps.gallery.GalleryFolderActivity;
import com.ralnoro.iwawahome2.apps.music.FolderSelectActivity;
import com.ralnoro.iwawahome2.apps.music.MusicEmptyActivity;
import com.ralnoro.iwawahome2.apps.music.MusicPlayerActivity;
import com.ralnoro.iwawahome2.apps.photos.PhotosActivity;
import com.ralnoro.iwawahome2.apps.videoplayer.VideoPlayerEmptyActivity;
import com.ralnoro.iwawahome2.apps.videoplayer.VideoPlayerFolderSelectActivity;
import com.ralnoro.iwawahome2.apps.videoplayer.VideoPlayerPreviewActivity;
import com.ralnoro.iwawahome2.draggridview.KidDesktopManageMenticonActivity;
import com.ralnoro.iwawahome2.ui.DynamicAuthPasswordActivity;
import com.ralnoro.iwawahome2.ui.HomePageActivity;
import com.ralnoro.iwawahome2.ui.KidAccountEditActivity;
import com.ralnoro.iwawahome2.ui.KidAllAppsActivity;
import com.ralnoro.iwawahome2.ui.KidChangeThemeActivity;
import com.ralnoro.iwawahome2.ui.KidHomePageActivity;
import com.ralnoro.iwawahome2.ui.KidHomePageCardActivity;
import com.ralnoro.iwawahome2.ui.KidLoginPageActivity;
import com.ralnoro.iwawahome2.ui.KidRestPageActivity;
import com.ralnoro.iwawahome2.ui.KidRetrieveAppActivity;
import com.ralnoro.iwawahome2.ui.KidThemeSelectActivity;
import com.ralnoro.iwawahome2.ui.NumberLoginPasswordActivity;
import com.ralnoro.iwawahome2.ui.ParentAppWhitelistActivity;
import com.ralnoro.iwawahome2.ui.ParentApplicationActivity;
import com.ralnoro.iwawahome2.ui.ParentFamilyActivity;
import com.ralnoro.iwawahome2.ui.ParentFamilyQRCodeActivity;
import com.ralnoro.iwawahome2.ui.ParentHelpActivity;
import com.ralnoro.iwawahome2.ui.ParentHomepageActivity;
import com.ralnoro.iwawahome2.ui.ParentInternetActivity;
import com.ralnoro.iwawahome2.ui.ParentMediaActivity;
import com.ralnoro.iwawahome2.ui.ParentSecurityActivity;
import com.ralnoro.iwawahome2.ui.ParentSettingsActivity;
import com.ralnoro.iwawahome2.ui.ParentStatisticsActivity;
import com.ralnoro.iwawahome2.ui.ParentTimeActivity;
import com.ralnoro.iwawahome2.ui.PatternLoginPasswordActivity;
import com.ralnoro.iwawahome2.ui.WelcomeActivity;

import java.util.HashMap;

/**
 * Only static members are declared here, and callers never need an instance.
 */
public final class ActivityRouter {

    /**
     * Looks the name up twice, once with containsKey and once with get, so the map must not change
     * between the two calls. For example, createIntent(ctx, "music_player") returns an Intent
     * targeting MusicPlayerActivity. createIntent(ctx, "unknown") falls through to the bare
     * Intent.
     */
    public static Intent createIntent(Context context, String name) {
        Intent intent;
        if (activityMap.containsKey(name)) {
            intent = new Intent(context, activityMap.get(name));
        } else {
            // The fallback Intent has no component and no action. Callers still get an object
            // rather than null, but it names no screen.
            intent = new Intent();
        }
        return intent;
    }

    /**
     * Holds 37 entries, each with a distinct key, so none overwrites another. A later put with an
     * existing key would replace its class. A key is not always the class name in snake case:
     * "gallery_player" maps to GalleryActivity and "rest_page" maps to KidRestPageActivity. To add
     * a screen, add its entry here, because the key cannot be derived from the class name.
     */
    public static final HashMap<String, Class<?>> activityMap = new HashMap<>();

    static {
        //home page
        activityMap.put("welcome", WelcomeActivity.class);
        activityMap.put("homepage", HomePageActivity.class);
        activityMap.put("parent_homepage", ParentHomepageActivity.class);
        activityMap.put("parent_family", ParentFamilyActivity.class);
        activityMap.put("kid_account_edit", KidAccountEditActivity.class);
        activityMap.put("parent_application", ParentApplicationActivity.class);
        activityMap.put("parent_internet", ParentInternetActivity.class);
        activityMap.put("parent_time", ParentTimeActivity.class);
        activityMap.put("parent_statistics", ParentStatisticsActivity.class);
        activityMap.put("parent_security", ParentSecurityActivity.class);
        activityMap.put("parent_settings", ParentSettingsActivity.class);
        activityMap.put("parent_media", ParentMediaActivity.class);
        activityMap.put("parent_help", ParentHelpActivity.class);
        activityMap.put("parent_app_whitelist", ParentAppWhitelistActivity.class);
        activityMap.put("parent_family_qrcode", ParentFamilyQRCodeActivity.class);
        //login password
        activityMap.put("number_login_password", NumberLoginPasswordActivity.class);
        activityMap.put("dynamic_auth_password", DynamicAuthPasswordActivity.class);
        activityMap.put("pattern_login_password", PatternLoginPasswordActivity.class);
        //kid login
        activityMap.put("kid_login_page", KidLoginPageActivity.class);
        activityMap.put("kid_home_page", KidHomePageActivity.class);
        activityMap.put("kid_home_card_page", KidHomePageCardActivity.class);
        activityMap.put("kid_allapps", KidAllAppsActivity.class);
        // The key order and the class name's word order differ here: "kid_theme_change" maps to
        // KidChangeThemeActivity.
        activityMap.put("kid_theme_change", KidChangeThemeActivity.class);
        activityMap.put("kid_theme_select", KidThemeSelectActivity.class);
        //other
        activityMap.put("kid_camera", CameraActivity.class);
        activityMap.put("gallery_folder_select", GalleryFolderActivity.class);
        activityMap.put("gallery_player", GalleryActivity.class);
        activityMap.put("photos", PhotosActivity.class);
        // The music folder screen is registered under a media-specific key even though its class
        // name is the generic FolderSelectActivity.
        activityMap.put("music_folder_select", FolderSelectActivity.class);
        activityMap.put("music_player", MusicPlayerActivity.class);
        activityMap.put("music_empty", MusicEmptyActivity.class);
        activityMap.put("video_player_folder_select", VideoPlayerFolderSelectActivity.class);
        activityMap.put("video_player_empty", VideoPlayerEmptyActivity.class);
        activityMap.put("video_player_preview", VideoPlayerPreviewActivity.class);
        activityMap.put("desktop_manage_menticon", KidDesktopManageMenticonActivity.class);
        activityMap.put("retrieve_app", KidRetrieveAppActivity.class);
        activityMap.put("rest_page", KidRestPageActivity.class);
    }
}
