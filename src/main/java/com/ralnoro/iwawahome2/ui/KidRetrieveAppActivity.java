/*
 * Shows a retrieving-apps screen with a rotating image and a running count, then opens the kid
 * login page. onCreate parses the bundled default configuration into package/category pairs, lists
 * the activities that answer the launcher intent, and starts AppLoaderThread with this activity.
 * messageHandler answers message 0 by bumping the "+n" counter and showing the current icon field,
 * and message 1 by leaving for the login page.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.DefaultAppCategory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class KidRetrieveAppActivity extends HomeBaseActivity2 {

	public JSONArray appList;
	public JSONObject config;
	public TextView appCountText;
	public List<ResolveInfo> launcherActivities;
	public Drawable icon;
	public ImageView retrieveIcon;
	public ArrayList retrievedApps;
	public int retrievedCount = 0;
	public ArrayList defaultAppCategories;
	/**
	 * Bound to the looper of the thread that builds the activity, so messages are handled there;
	 * retrievedCount is incremented before display, so the first message 0 shows +1.
	 */
	public final Handler messageHandler = new Handler() {
		@Override
		public final void handleMessage(Message msg) {
			if (msg.what == 0) {
				appCountText.setText("+" + ++retrievedCount);
				Drawable insideIcon = icon;
				// The icon field is read when the message is handled; while it is null the
				// previous image stays.
				if (insideIcon != null) {
					retrieveIcon.setBackground(insideIcon);
				}
			} else if (msg.what == 1) {
				// The home activity component is enabled only when isMyLauncherDefault returns
				// true, and this happens before the login page opens.
				if (isMyLauncherDefault()) {
					BaseActivity.setHomeActivityEnabled(KidRetrieveAppActivity.this, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
				}
				openPage("kid_login_page");
			}
		}
	};

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_kid_retrieve_app);
		this.appCountText = findViewById(R.id.tv_app_count);
		this.retrieveIcon = findViewById(R.id.iv_retrieve_app);
		InputStream inputStream = getResources().openRawResource(
				R.raw.file_default);
		try {
			// The raw file is read in one call into a buffer sized by available() and decoded as
			// GB2312 before JSON parsing; on any failure appList stays null.
			byte[] buffer = new byte[inputStream.available()];
			inputStream.read(buffer);
			String string = new String(buffer, "GB2312");
			config = new JSONObject(string);
			appList = config.getJSONArray("addAppList");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Collect the package/category pairs listed in the default configuration
		ArrayList categories;
		// A missing or empty addAppList leaves defaultAppCategories null rather than an empty
		// list.
		if (appList != null && appList.length() > 0) {
			categories = new ArrayList();
			for (int i = 0; i < appList.length(); i++) {
				JSONObject item = appList.optJSONObject(i);
				if (config != null) {
					String packageName = item.optString("packageName");
					String category = item.optString("category");
					if (packageName != null && category != null) {
						categories.add(new DefaultAppCategory(packageName, category));
					}
				}
			}
		} else {
			categories = null;
		}
		this.defaultAppCategories = categories;
		// Lists the activities that handle ACTION_MAIN with CATEGORY_LAUNCHER, that is, the apps a
		// launcher would show.
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		this.launcherActivities = getPackageManager().queryIntentActivities(
				intent, 1);
		this.retrievedApps = new ArrayList();
		// The thread starts only after launcherActivities and retrievedApps are set, since it is
		// given this activity.
		new AppLoaderThread(this).start();
		Animation anim = AnimationUtils.loadAnimation(this,
				R.anim.animation_retrieve_app);
		// A linear interpolator keeps the rotation at a constant speed.
		anim.setInterpolator(new LinearInterpolator());
		((ImageView) findViewById(R.id.iv_rotate)).setAnimation(anim);
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is swallowed on this screen
		return (keyCode == KeyEvent.KEYCODE_BACK) ? true : super.onKeyDown(
				keyCode, event);
	}

}
