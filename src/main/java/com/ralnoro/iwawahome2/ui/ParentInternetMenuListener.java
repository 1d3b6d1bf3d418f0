/*
 * Handles the popup menu for the website held in ParentInternetActivity.selectedWebsite: edit
 * opens an edit dialog prefilled with its name and URL, open hands the normalized URL to an app
 * that can view it, and delete opens a delete dialog.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.PopupMenu;

import com.ralnoro.zalvovex.iwawahome.R;
import app.config.xml.UrlNormalizer;

/**
 * Handles the website popup menu actions.
 */
public final class ParentInternetMenuListener
        implements PopupMenu.OnMenuItemClickListener {

    public final ParentInternetActivity activity;

    public ParentInternetMenuListener(ParentInternetActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(final MenuItem item) {

        // Edit and open read selectedWebsite, so it must be set before the menu is shown.
        if (R.id.menu_edit == item.getItemId()) {
            String name = activity.selectedWebsite.getName();
            String url = activity.selectedWebsite.getUrl();

            // Name and URL go into the fragment arguments under the keys "name" and "url" for the
            // dialog to read.
            ParentInternetActivity.EditWebsiteDialogFragment dialog = new ParentInternetActivity.EditWebsiteDialogFragment(0);

            Bundle args = new Bundle();
            args.putString("name", name);
            args.putString("url", url);
            dialog.setArguments(args);

            dialog.show(activity.getFragmentManager(), "edit-website-dialog");

            return true;
        } else if (R.id.menu_open == item.getItemId()) {
            try {
                String url = activity.selectedWebsite.getUrl();
                // A null or empty URL still consumes the click, but nothing opens.
                if (url == null || "".equals(url)) {
                    return true;
                }

                url = UrlNormalizer.normalize(url);
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(intent);

            } catch (Exception e) {
                // Failures such as a malformed URL or no app handling ACTION_VIEW are only
                // printed, and the click is still reported as handled.
                e.printStackTrace();
            }

            return true;
        } else if (R.id.menu_delete == item.getItemId()) {

            new ParentInternetActivity.DeleteWebsiteDialogFragment(0).show(
                    activity.getFragmentManager(), "delete-website-dialog");

            return true;
        }

        // Returning false leaves any other menu item unhandled here.
        return false;
    }
}
