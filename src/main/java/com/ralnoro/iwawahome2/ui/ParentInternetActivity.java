package com.ralnoro.iwawahome2.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.WebsiteObject;
import com.ralnoro.iwawahome2.enums.AccessStatus;
import com.ralnoro.iwawahome2.enums.WebAccessMode;
import com.ralnoro.zalvovex.iwawahome.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import app.config.xml.BackgroundWorker;
import app.config.xml.FaviconUtils;
import app.config.xml.UrlNormalizer;
import app.config.xml.WebsiteLoader;

/**
 * A kid's web access: full, only the listed sites, or none; and the list of sites the kid may
 * open (add, edit, delete, open). Favicons of the sites are fetched in the background.
 */
public class ParentInternetActivity extends HomeBaseActivity implements LoaderManager.LoaderCallbacks<List<WebsiteObject>>,
        RadioGroup.OnCheckedChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    public Kid kid;
    public WebsiteObject selectedWebsite;
    public List<WebsiteObject> websites = new ArrayList<WebsiteObject>();
    public ListView listView;
    public View websitePanel;
    public TextView forbidText;
    public final WebsiteAdapter adapter = new WebsiteAdapter();
    public final LinkedBlockingQueue<String> faviconQueue = new LinkedBlockingQueue<String>();
    public BackgroundWorker faviconWorker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_internet);
        kid = getIntent().getParcelableExtra("kid");
        if (kid == null) {
            openPageInNewTask("parent_homepage");
            return;
        }
        titleBar = findViewById(R.id.title_bar);
        titleBar.setMode(3);
        titleBar.setTitle1Text(kid.getName());
        websitePanel = findViewById(R.id.llyt_website_auth);
        forbidText = findViewById(R.id.txt_website);
        listView = findViewById(R.id.lst_website);
        listView.setAdapter(adapter);
        findViewById(R.id.btn_add_website).setOnClickListener(this);

        String mode = getDataManager().getWebAccessMode(kid.getId());
        RadioGroup modeGroup = findViewById(R.id.rgrp_internet_access_type);
        if (WebAccessMode.FULL.toString().equals(mode)) {
            modeGroup.check(R.id.rbtn_full);
        } else if (WebAccessMode.LIMIT.toString().equals(mode)) {
            modeGroup.check(R.id.rbtn_limit);
        } else {
            modeGroup.check(R.id.rbtn_forbid);
        }
        showMode(mode);
        modeGroup.setOnCheckedChangeListener(this);

        faviconWorker = new BackgroundWorker();
        faviconWorker.workerArg1 = faviconQueue;
        faviconWorker.workerArg2 = getApplicationContext();
        faviconWorker.workerArg3 = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                adapter.notifyDataSetChanged();
            }
        };
        faviconWorker.start();
        LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (faviconWorker != null) {
            faviconWorker.interrupt();
        }
    }

    @Override
    public void onBackPressed() {
        openPageInNewTask("parent_homepage");
    }

    /** The site list shows only while the kid is limited to it. */
    public void showMode(String mode) {
        websitePanel.setVisibility(WebAccessMode.LIMIT.toString().equals(mode) ? View.VISIBLE : View.GONE);
        forbidText.setVisibility(WebAccessMode.FORBID.toString().equals(mode) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        String mode;
        if (checkedId == R.id.rbtn_full) {
            mode = WebAccessMode.FULL.toString();
        } else if (checkedId == R.id.rbtn_limit) {
            mode = WebAccessMode.LIMIT.toString();
        } else {
            mode = WebAccessMode.FORBID.toString();
        }
        getDataManager().setWebAccessMode(kid.getId(), mode);
        showMode(mode);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_add_website) {
            new EditWebsiteDialogFragment(1).show(getFragmentManager(), "add-website-dialog");
        } else {
            // the overflow of a row: its popup acts on the row's site
            selectedWebsite = (WebsiteObject) v.getTag();
            PopupMenu popup = new PopupMenu(this, v);
            popup.getMenuInflater().inflate(R.menu.parent_internet_popup, popup.getMenu());
            popup.setOnMenuItemClickListener(new ParentInternetMenuListener(this));
            popup.show();
        }
    }

    /** A row's check box allows or blocks that site for the kid. */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        WebsiteObject website = (WebsiteObject) buttonView.getTag();
        if (website != null) {
            String status = isChecked ? AccessStatus.ENABLE.toString() : AccessStatus.DISABLE.toString();
            website.getAuthKids().put(kid.getId(), status);
            getDataManager().kidWebsiteDao.insertKidWebsite(kid.getId(), website.getId(), status);
        }
    }

    /**
     * Stores a typed site: a new one (selected null) allowed for the kid, or the selected one
     * changed. An empty name or address is refused with a message; returns whether it was stored.
     */
    public boolean saveWebsite(WebsiteObject selected, String name, String url) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(url) || TextUtils.isEmpty(url.trim())) {
            Toast.makeText(this, R.string.website_empty, Toast.LENGTH_SHORT).show();
            return false;
        }
        url = UrlNormalizer.normalize(url);
        if (selected == null) {
            WebsiteObject website = new WebsiteObject();
            website.setName(name);
            website.setUrl(url);
            HashMap<String, String> authKids = new HashMap<String, String>();
            authKids.put(kid.getId(), AccessStatus.ENABLE.toString());
            website.setAuthKids(authKids);
            website.setFacicon(FaviconUtils.buildFaviconPath(this, url));
            getDataManager().insertWebsite(website);
        } else {
            selected.setName(name);
            selected.setUrl(url);
            selected.setFacicon(FaviconUtils.buildFaviconPath(this, url));
            getDataManager().updateWebsite(selected);
        }
        fetchFavicon(url);
        reload();
        return true;
    }

    public void deleteWebsite(WebsiteObject website) {
        getDataManager().deleteKidWebsiteByWeb(website.getId());
        getDataManager().deleteWebsite(website.getId());
        selectedWebsite = null;
        reload();
    }

    private WebsiteObject findWebsite(String url) {
        for (WebsiteObject website : websites) {
            if (website.getUrl() != null && website.getUrl().equals(url)) {
                return website;
            }
        }
        return null;
    }

    public void fetchFavicon(String url) {
        String path = FaviconUtils.buildFaviconPath(this, url);
        if (path != null && !new File(path).exists()) {
            new File(path).getParentFile().mkdirs();
            Uri uri = Uri.parse(url);
            faviconQueue.offer(uri.getScheme() + "://" + uri.getHost() + "/favicon.ico");
        }
    }

    public void reload() {
        LoaderManager.getInstance(this).getLoader(0).onContentChanged();
    }

    @Override
    public Loader<List<WebsiteObject>> onCreateLoader(int id, Bundle args) {
        return new WebsiteLoader(this, getDataManager());
    }

    @Override
    public void onLoadFinished(Loader<List<WebsiteObject>> loader, List<WebsiteObject> data) {
        websites = data == null ? new ArrayList<WebsiteObject>() : data;
        for (WebsiteObject website : websites) {
            fetchFavicon(website.getUrl());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<List<WebsiteObject>> loader) {
        websites = new ArrayList<WebsiteObject>();
        adapter.notifyDataSetChanged();
    }

    public final class WebsiteAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return websites.size();
        }

        @Override
        public Object getItem(int position) {
            return websites.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = getLayoutInflater().inflate(R.layout.listview_parent_internet_item, parent, false);
                ((CheckBox) v.findViewById(R.id.chk_auth)).setOnCheckedChangeListener(ParentInternetActivity.this);
                v.findViewById(R.id.iv_overflow).setOnClickListener(ParentInternetActivity.this);
            }
            WebsiteObject website = websites.get(position);
            ((TextView) v.findViewById(R.id.txt_name)).setText(website.getName());
            ((TextView) v.findViewById(R.id.txt_path)).setText(website.getUrl());
            ImageView icon = v.findViewById(R.id.iv_icon);
            String favicon = FaviconUtils.buildFaviconPath(ParentInternetActivity.this, website.getUrl());
            Drawable drawable = favicon != null && new File(favicon).exists() ? Drawable.createFromPath(favicon) : null;
            if (drawable != null) {
                icon.setImageDrawable(drawable);
            } else {
                icon.setImageResource(R.drawable.parent_website_icon);
            }
            CheckBox check = v.findViewById(R.id.chk_auth);
            // the tag is set before the state, so the listener writes to this row's site
            check.setTag(null);
            check.setChecked(AccessStatus.ENABLE.toString().equalsIgnoreCase(website.getAuthKids() == null ? null : website.getAuthKids().get(kid.getId())));
            check.setTag(website);
            v.findViewById(R.id.iv_overflow).setTag(website);
            return v;
        }
    }

    /** Add (mode 1) or edit (mode 0, arguments "name" and "url") a site. */
    public static class EditWebsiteDialogFragment extends DialogFragment {
        public int mode;
        private String selectedUrl;

        public EditWebsiteDialogFragment() {
        }

        public EditWebsiteDialogFragment(int mode) {
            this.mode = mode;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final ParentInternetActivity activity = (ParentInternetActivity) getActivity();
            if (savedInstanceState != null) {
                mode = savedInstanceState.getInt("mode", mode);
                selectedUrl = savedInstanceState.getString("selectedUrl");
            } else if (activity.selectedWebsite != null) {
                selectedUrl = activity.selectedWebsite.getUrl();
            }
            LinearLayout form = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_parent_website_edit, null);
            final EditText nameEdit = form.findViewById(R.id.et_name);
            final EditText urlEdit = form.findViewById(R.id.et_url);
            if (getArguments() != null) {
                nameEdit.setText(getArguments().getString("name"));
                urlEdit.setText(getArguments().getString("url"));
            }
            final AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(mode == 1 ? R.string.add_website : R.string.edit_website)
                    .setView(form)
                    .setPositiveButton(android.R.string.ok, null)
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    // the dialog stays open while the typed site is refused
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            WebsiteObject selected = activity.selectedWebsite != null
                                    ? activity.selectedWebsite : activity.findWebsite(selectedUrl);
                            if (activity.saveWebsite(mode == 1 ? null : selected,
                                    nameEdit.getText().toString().trim(), urlEdit.getText().toString().trim())) {
                                dismiss();
                            }
                        }
                    });
                }
            });
            return dialog;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("mode", mode);
            outState.putString("selectedUrl", selectedUrl);
        }
    }

    /** Asks before the selected site is deleted. */
    public static class DeleteWebsiteDialogFragment extends DialogFragment {
        private String name;
        private String url;

        public DeleteWebsiteDialogFragment() {
        }

        public DeleteWebsiteDialogFragment(int mode) {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final ParentInternetActivity activity = (ParentInternetActivity) getActivity();
            if (activity.selectedWebsite != null) {
                name = activity.selectedWebsite.getName();
                url = activity.selectedWebsite.getUrl();
            } else if (savedInstanceState != null) {
                name = savedInstanceState.getString("name");
                url = savedInstanceState.getString("url");
            }
            return new AlertDialog.Builder(activity)
                    .setMessage(getString(R.string.delete_website, name))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            WebsiteObject website = activity.selectedWebsite != null
                                    ? activity.selectedWebsite : activity.findWebsite(url);
                            if (website != null) {
                                activity.deleteWebsite(website);
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .create();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString("name", name);
            outState.putString("url", url);
        }
    }
}
