/*
 * Handles a click on the install/uninstall option shown by KidBaseActivity.showOptionMenu, using
 * the premium flag, package name and target name fixed when the popup was built. A premium package
 * has its app directory deleted; otherwise the activity either opens the store or shows the
 * senior-account dialog.
 */
package app.instant.channel;

import android.content.Context;

import com.ralnoro.zalvovex.iwawainstant.view.OptionMenuView;

import app.util2.AppUtils;
import menu.OptionMenuItem;

import java.io.File;

public final class OptionMenuClickListener
        implements OptionMenuView.OnOptionMenuClickListener {
    public final KidBaseActivity activity;
    public final boolean isPremium;
    public final String packageName;
    public final String targetName;

    public OptionMenuClickListener(KidBaseActivity kidBaseActivity, boolean isPremium, String string, String string2) {
        super();
        this.activity = kidBaseActivity;
        this.isPremium = isPremium;
        this.packageName = string;
        this.targetName = string2;
    }

    @Override
    public final boolean onOptionMenuClick(int index, OptionMenuItem optionMenu) {
        // break blok1 leaves the if early, so the store path never also opens the senior-account
        // dialog.
        blok1:
        if (!this.isPremium) {
            // When AppUtils.canUseFeature is false for the target the store opens; only when it is
            // true does the senior-account dialog appear.
            if (!AppUtils.canUseFeature(this.targetName)) {
                this.activity.openStore();
                break blok1;
            }
            this.activity.showSeniorAccount();
        } else {
            Context applicationcontext = this.activity.getApplicationContext();
            File dir = AppUtils.getAppsDirFile(applicationcontext, this.packageName);
            AppUtils.deleteRecursively(dir);
        }
        // The click always counts as handled, whichever branch ran.
        return true;
    }
}
