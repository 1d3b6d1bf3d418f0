/*
 * Runs the kid home screen as a wheel of twelve framed slots that, when tapped, zooms into a
 * horizontal gondola gallery from which apps or folders are launched. initGondolas and
 * reloadGondolasInBackground both read the active kid's app list. They draw the first twelve app
 * icons onto two sets of frame thumbnails, giving the larger set to the wheel and the smaller set
 * to the gallery adapter. Wheel and gallery indexes are mirrored, so gallery slot i is wheel slot
 * 11 - i. The check box, the wheel's zoom callbacks and the gallery selection listener share
 * selectEnabled, wheelExpanded and selectedItemPosition so both views point at the same app, while
 * the lifecycle methods drive the sound player, the screen on/off receiver and the play-time
 * countdown.
 */
package com.ralnoro.iwawahome2.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.adapter.GondolaAdapter;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;
import com.ralnoro.iwawahome2.enums.HomeArea;
import com.ralnoro.iwawahome2.services.AppFilterService;
import com.ralnoro.iwawahome2.services.TimeLimitService;
import com.ralnoro.iwawahome2.ui.widget.GondolasGallery;
import com.ralnoro.iwawahome2.ui.widget.MaskImageView;
import com.ralnoro.iwawahome2.ui.widget.RoundSpinView;
import com.ralnoro.iwawahome2.utils.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.adapter.FolderActionListener;
import app.config.xml.AppUtils;
import app.config.xml.AvatarLoader;
import app.config.xml.KidSettings;
import app.config.xml.PrefsUtils;
import app.config.xml.SoundEffectPlayer;
import app.config.xml.ZalvovexHomeApplication;
import app.helper.AppListHelper;
import us.feras.ecogallery.EcoGalleryAdapterView;

@SuppressLint("NewApi")
public class KidHomePageWheelActivity extends HomeBaseActivity3 {
	/**
	 * Set in onCreate and used as the Context for gallery adapters and asset loading inside
	 * callbacks; it holds the most recently created instance.
	 */
	public static Activity currentActivity;
	/** Whether the wheel measures the whole display, navigation bar included (read by RoundSpinView). */
	public static boolean useRealScreenSize;
	/** The exit confirmation over the wheel. */
	private ConfirmLayout exitDialog;

	/**
	 * Container of the gondola gallery; it is visible only while the wheel is zoomed in and is
	 * swapped with spinView in onBigEnd and in the check box listener.
	 */
	private RelativeLayout ecoGalleryLayout;
	private GondolasGallery gondolasGallery;
	private CheckBox gondolasCheckBox;
	private ImageButton allAppsButton;
	private GondolaAdapter gondolaAdapter;
	/**
	 * The wheel; it holds the big thumbnails and reports taps, zoom steps and zoom end through the
	 * listeners set in initGondolas.
	 */
	private RoundSpinView spinView;
	/**
	 * Apps of the active kid in display order, copied from the application's pending item list;
	 * only the first twelve get a slot, and launchApp and onlong check indexes against its size.
	 */
	private List<KidHomeAppInfo> appInfos;
	private LinearLayout headLayout, headLayoutPressed;
	private Kid activeKid;
	private TextView countdownText;
	/**
	 * Zero-length array used only as a monitor so updateCountdown runs one call at a time.
	 */
	private final Object[] timeLock = new Object[0];
	/**
	 * After onCreate this is always the shorter side of the display, whatever the orientation.
	 */
	private int screenHeight;
	/**
	 * After onCreate this is always the longer side of the display.
	 */
	private int screenWidth;
	/**
	 * Tracked by screenReceiver so onResume starts music only when the display is on.
	 */
	private boolean screenOn;
	/**
	 * Gallery position of the selected gondola, not reduced modulo 12; it is saved under
	 * "mItemSelected" on launch and restored in refreshKidHome while still 0.
	 */
	private int selectedItemPosition;
	/**
	 * True when there are more than twelve apps, which makes every wheel thumbnail receive an
	 * icon.
	 */
	private boolean hasMoreApps;

	private DisplayMetrics screenMetrics;
	private View exitConfirmButton, exitCancelButton;
	/**
	 * Set by onBigEnd; Enter and the gamepad A, X and Start keys launch the selected app only
	 * while it is true.
	 */
	private boolean wheelExpanded;

	// Blocks the check box listener while the wheel is zooming after a tap
	private boolean selectEnabled = true;

	// Used for handle the abandon event when quickly select Item.
	private int pendingPosition = 0;

	/**
	 * The seven background layer views behind the gallery. Each index lines up with
	 * gondolaBgDrawables, gondolaBgOffsetX, gondolaBgOffsetY and gondolaBgScale, so all five
	 * arrays must keep the same length; the last view is repositioned under the wheel in onResume.
	 */
	private int[] gondolaBgViewIds = { R.id.gondolas_bg_house1, R.id.gondolas_bg_trees1, R.id.gondolas_bg_house2, R.id.gondolas_bg_trees2, R.id.gondolas_bg_grass, R.id.gondolas_bg_grass2, R.id.gondolas_bg_zhijia };

	private int[] gondolaBgDrawables = { R.drawable.gondolas_bg_05, R.drawable.gondolas_bg_03, R.drawable.gondolas_bg_04, R.drawable.gondolas_bg_02, R.drawable.gondolas_bg_01, R.drawable.gondolas_bg_011, R.drawable.gondolas_bg_zhijia };

	/**
	 * Twelve frame images, one per wheel slot; their count sets the size of every thumbnail array
	 * and the modulo used for positions.
	 */
	private int[] frameDrawableIds = { R.drawable.ic_kuang01, R.drawable.ic_kuang02, R.drawable.ic_kuang03, R.drawable.ic_kuang04, R.drawable.ic_kuang05, R.drawable.ic_kuang06, R.drawable.ic_kuang07,
			R.drawable.ic_kuang08, R.drawable.ic_kuang09, R.drawable.ic_kuang10, R.drawable.ic_kuang11, R.drawable.ic_kuang12 };

	private Bitmap[] frameBitmaps = new Bitmap[frameDrawableIds.length];

	private ImageView[] gondolaBgViews = new ImageView[gondolaBgViewIds.length];

	/**
	 * Per-step shifts applied to each background layer while the wheel zooms. They are added on
	 * zoom in and subtracted on zoom out, so the same number of steps returns a layer to where it
	 * started. For example, the first layer moves 0.2 px right and 0.2 px up per step.
	 */
	private float[] gondolaBgOffsetX = { 0.2f, -0.05f, -0.2f, 0.05f, 0f, 0f, 0f };

	private float[] gondolaBgOffsetY = { -0.2f, 0.2f, -0.2f, 0.2f, 0.5f, 0.5f, 0f };

	/**
	 * Per-step growth of each layer's scale during the zoom, so the grass layers (0.007) grow
	 * faster than the house layers (0.002).
	 */
	private float[] gondolaBgScale = { 0.002f, 0.005f, 0.002f, 0.005f, 0.007f, 0.007f, 0.1f };

	/**
	 * Pauses the background music when the screen turns off and resumes with the next track when
	 * it comes back on; registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				screenOn = true;
				if (soundPlayer != null) {
					soundPlayer.playNextTrack();
				}
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				screenOn = false;
				if (soundPlayer != null) {
					soundPlayer.pauseMusic();
				}
			}
		}
	};

	private int pendingIndexA = 0, pendingIndexB = 0, pendingIndexC = 0, pendingIndexD = 0;

	/**
	 * Wheel images: slot i draws frame 11 - i and, when filled, app 11 - i, each at 200x200.
	 */
	Bitmap[] bigThumbnails = new Bitmap[frameDrawableIds.length];

	/**
	 * Gallery images: slot i draws frame i and app i, sized to half the screen width.
	 */
	Bitmap[] smallThumbnails = new Bitmap[frameDrawableIds.length];

	/**
	 * Index of the last launched app; initGondolas selects it in the gallery so the choice is kept
	 * when the gondolas are rebuilt.
	 */
	private int lastSelectedIndex = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Records that the user is in the kid home area before any view is built.
		PrefsUtils.setHomeArea(this, HomeArea.KIDHOME.toString());
		setContentView(R.layout.activity_kid_homepage_wheel);
		currentActivity = this;

		activeKid = getDataManager().getActiveKid();
		// Before Jelly Bean the display metrics are read; from Jelly Bean on Display.getSize is
		// used. Both branches swap the values so that screenWidth is the longer side: a 1080x1920
		// portrait reading gives screenHeight 1080 and screenWidth 1920.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			screenMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(screenMetrics);
			screenHeight = screenMetrics.heightPixels;
			screenWidth = screenMetrics.widthPixels;
			if (screenHeight > screenWidth) {
				screenHeight = screenMetrics.widthPixels;
				screenWidth = screenMetrics.heightPixels;
			}

		} else {
			Display display = getWindowManager().getDefaultDisplay();
			Point outPoint = new Point();
			display.getSize(outPoint);
			screenHeight = outPoint.y;
			screenWidth = outPoint.x;
			if (screenHeight > screenWidth) {
				screenHeight = outPoint.x;
				screenWidth = outPoint.y;
			}

		}

		PowerManager mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Seeds screenOn with the current state because the receiver only reports later changes.
		screenOn = mPowerManager.isScreenOn();
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, intentFilter);

		// Three short effects (cheer, switch, click) and one background music track; onStart sets
		// the enable flags and prepares the player.
		soundPlayer = new SoundEffectPlayer(this, true, true, new int[] { R.raw.wav_wheel_cheer, R.raw.wav_wheel_switch, R.raw.click }, new int[] { R.raw.mp3_wheel_bg });

		// Base views are bound before the exit dialog is looked up and before initViews builds the
		// wheel.
		super.bindViews();
		exitDialog = findViewById(R.id.kidhome_exit_dialog);
		exitDialog.setOnConfirmListener(new ConfirmLayout.OnConfirmListener() {
			@Override
			public void onConfirm() {
				onConfirmKidHome();
			}
		});
		initViews();
	}

	private void initViews() {
		spinView = this.findViewById(R.id.kidhome_rsv);

		gondolasCheckBox = this.findViewById(R.id.kidhome_check_gondolas);
		gondolasGallery = this.findViewById(R.id.kidhome_gallery_gondolas);
		ecoGalleryLayout = this.findViewById(R.id.ecogallery_layout);

		// Gives each background layer its own drawable by matching index.
		for (int i = 0; i < gondolaBgViews.length; i++) {
			gondolaBgViews[i] = (ImageView) this.findViewById(gondolaBgViewIds[i]);
			gondolaBgViews[i].setBackgroundResource(gondolaBgDrawables[i]);
		}

		// Builds the thumbnails and listeners here; onStart rebuilds them only when the
		// application flag asks for it.
		initGondolas();
		// 获取系统设置 导航栏是否显示
		Resources resources = getResources();

		// These two lookups only log whether the system shows a navigation bar and how tall it is;
		// nothing else reads the values.
		int id = resources.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0) {
			Log.e("KidHomePageWheelActivity", "" + resources.getBoolean(id));
		}
		// 获取系统导航栏的高度
		id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
		if (id > 0) {
			Log.e("KidHomePageWheelActivity", "" + resources.getDimensionPixelSize(id));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes the kid, avatar and countdown each time the screen becomes visible.
		refreshKidHome();
		try {
			boolean enableSound = KidSettings.getBoolean(this, activeKid, "wheel_sound_effect");
			boolean enableMusic = KidSettings.getBoolean(this, activeKid, "wheel_background_music");
			soundPlayer.soundEnabled = enableSound;
			soundPlayer.musicEnabled = enableMusic;
			soundPlayer.prepare();
		} catch (Exception e) {
			// Any failure reading the settings or preparing sound drops the player. Every later
			// use checks for null, so the screen then runs silently.
			soundPlayer = null;
		}
		// flags[1] requests a one-time rebuild of the gondolas and is cleared right after, so the
		// next onStart skips it.
		if (ZalvovexHomeApplication.flags[1]) {
			initGondolas();
			ZalvovexHomeApplication.flags[1] = false;
		}

	}

	@Override
	public void onResume() {
		if (!"Online".equals("Partner")) {
			checkLauncherDefault();
			// The filter service starts when unapproved apps are blocked or the home button is
			// locked. A locked home button also requires usage access; with only blocking on, it
			// starts without that check.
			if ((ApplicationImpl.blockUnapprovedApps || ApplicationImpl.lockHomeButtonEnabled) && (!ApplicationImpl.lockHomeButtonEnabled || hasUsageAccess())) {
				AppFilterService.start(this, activeKid.getId());
			}
		} else {
			AppFilterService.start(this, activeKid.getId());
		}

		super.onResume();
		Log.i("KidHomePageWheelActivity", "onResume");
		// Music restarts only if the screen is on, so resuming behind an off screen stays silent.
		if (screenOn && soundPlayer != null) {
			soundPlayer.playNextTrack();
		}
		// Centers the last background layer horizontally with a top margin equal to the wheel's
		// getCircle value, so it lines up with the wheel each time the screen resumes.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, spinView.getCircle(), 0, 0);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		gondolaBgViews[gondolaBgViews.length - 1].setLayoutParams(params);

	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("KidHomePageWheelActivity", "onPause");
		if (soundPlayer != null) {
			soundPlayer.pauseMusic();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (soundPlayer != null) {
			// Because the player is released on stop, onStart must prepare it again, which it
			// does.
			soundPlayer.release();
		}
	}

	@Override
	public void onDestroy() {
		// clean spinView data & pic reference
		spinView.recycledBitmap();
		// clean current class member reference
		for (int i = 0; i < frameDrawableIds.length; i++) {
			// Frame bitmaps are recycled after the wheel's own images; nothing may draw them after
			// this.
			BitmapUtils.recycledBitmap(frameBitmaps[i]);
		}
		unregisterReceiver(screenReceiver);
		// Swaps in an empty layout so the old view tree drops its references before the base class
		// is destroyed.
		setContentView(R.layout.empty_layout);
		super.onDestroy();
	}

	@SuppressLint("NewApi")
	protected void refreshKidHome() {
		// Reloads the kid only when the active kid id has changed since the last load.
		if (!activeKid.getId().equals(getDataManager().getActiveKidId())) {
			activeKid = getDataManager().getActiveKid();

		}

		// Restores the saved selection only while nothing is selected yet. The wheel index mirrors
		// the gallery index: a saved 14 gives 14 % 12 = 2 and a wheel position of 11 - 2 = 9.
		if (selectedItemPosition == 0) {
			selectedItemPosition = PrefsUtils.getInt(this, "mItemSelected", selectedItemPosition);
			int num = Math.abs((11 - (selectedItemPosition % frameDrawableIds.length)));

			spinView.setPositionOr90(num);
		}

		allAppsButton = this.findViewById(R.id.ibtn_kidhmoe_allapp);

		headLayout = this.findViewById(R.id.iv_kidhome_head_layout);
		headLayoutPressed = (LinearLayout) this.findViewById(R.id.iv_kidhome_head_layout_pressed);
		// Hides the refresh overlay while the page reloads its kid data.
		refreshLayout.setVisibility(View.INVISIBLE);

		TextView kidNameTextView = findViewById(R.id.tv_kidhome_name);
		TextView kidNameTextViewPressed = findViewById(R.id.tv_kidhome_name_pressed);
		// Caps each name label at a little over a third of the width: 1920 px gives 640 + 19 = 659
		// px.
		kidNameTextView.setMaxWidth(screenWidth / 3 + screenWidth / 100);
		kidNameTextView.setText(activeKid.getName());
		kidNameTextViewPressed.setMaxWidth(screenWidth / 3 + screenWidth / 100);
		kidNameTextViewPressed.setText(activeKid.getName());
		Drawable avatarDrawable;
		// An avatar value shorter than three characters is read as a numeric index into
		// avatarImages. If that file is missing, the built-in circle avatar is used.
		if (avatarImages != null && avatarImages.size() > 0 && activeKid.getAvatar().length()<3) {
			if(new File(avatarImages.get(Integer.parseInt(activeKid.getAvatar()))).exists()) {
				avatarDrawable = Drawable.createFromPath((avatarImages.get(Integer.parseInt(activeKid.getAvatar()))));
			}else{
				avatarDrawable = new BitmapDrawable(getResources(), AvatarLoader.loadAvatarBitmap(this, activeKid.getAvatar()));
			}
		} else {
			avatarDrawable = new BitmapDrawable(getResources(), AvatarLoader.loadAvatarBitmap(this, activeKid.getAvatar()));
		}
		// setBackground exists from Jelly Bean on, and older versions fall back to
		// setBackgroundDrawable; both head views get the same drawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			((MaskImageView) this.findViewById(R.id.iv_kidhome_head)).setBackground(avatarDrawable);
			((MaskImageView) this.findViewById(R.id.iv_kidhome_head_pressed)).setBackground(avatarDrawable);
		} else {
			((MaskImageView) (this.findViewById(R.id.iv_kidhome_head))).setBackgroundDrawable(avatarDrawable);
			((MaskImageView) (this.findViewById(R.id.iv_kidhome_head_pressed))).setBackgroundDrawable(avatarDrawable);
		}

		countdownText = this.findViewById(R.id.txt_countdown);

		// 游戏机适配
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) kidNameTextView.getLayoutParams();
		// Screens whose shorter side is at most 480 px use a smaller top margin for the name and a
		// smaller countdown text.
		if (screenHeight <= 480) {
			params.topMargin = (int) getResources().getDimension(R.dimen.kid_homename_margingtop_480);
			countdownText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.kid_countdown_text_size_480));
		}

		// Built-in click sounds are turned off because onClick plays its own click effect.
		allAppsButton.setSoundEffectsEnabled(false);
		allAppsButton.setOnClickListener(this);
		headLayout.setSoundEffectsEnabled(false);
		headLayout.setOnClickListener(this);
		// Shows the pressed copy of the head while a finger is down and hides it on release or
		// cancel; returning false lets the click still reach onClick.
		headLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					headLayoutPressed.setVisibility(View.VISIBLE);
				}
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					headLayoutPressed.setVisibility(View.INVISIBLE);
				}
				return false;
			}
		});

		updateCountdown();
	}

	private void initGondolas() {
		// Refreshes the shared list for the active kid before copying it, so appInfos is a
		// snapshot that later list changes do not alter.
		AppListHelper.refreshAppList(this, getDataManager().getActiveKidId());
		appInfos = new ArrayList<KidHomeAppInfo>(ZalvovexHomeApplication.pendingItems);

		for (int i = 0; i < frameDrawableIds.length; i++) {
			frameBitmaps[i] = BitmapFactory.decodeResource(this.getResources(), frameDrawableIds[i]);
		}

		// Gallery thumbnails are square, with a side of half the screen width, for example 960 px
		// on a 1920 px screen.
		int smallLength = (int) (screenWidth * 0.5);
		for (int i = 0; i < frameDrawableIds.length; i++) {

			// Load Big Thumbnail
			bigThumbnails[i] = BitmapUtils.getBitmapThumbnail(frameBitmaps[frameBitmaps.length - i - 1], 200, 200);
			// smallThumbnails[i] is the gallery image for slot i.
			smallThumbnails[i] = BitmapUtils.getBitmapThumbnail(frameBitmaps[i], smallLength, smallLength);
			if (appInfos != null) {
				int AppCount = 0;
				// Only twelve slots exist, so a list of more than twelve apps is cut to twelve and
				// marked hasMoreApps.
				if (appInfos.size() > 12) {
					AppCount = 12;
					hasMoreApps = true;
				} else {
					AppCount = appInfos.size();
					hasMoreApps = false;
				}

				// Wheel slot i gets app 11 - i when that app exists. With five apps, the test 12 -
				// i <= 5 holds for i from 7 to 11, which draw apps 4 down to 0; with more than
				// twelve apps every slot is filled.
				if (hasMoreApps || frameDrawableIds.length - i <= AppCount) {
						Canvas canvas = new Canvas(bigThumbnails[i]);
						Drawable appIcon = appInfos.get(frameBitmaps.length - i - 1).getAppIcon();
						// An app without a loaded icon uses an asset named "wheel_" plus its icon
						// url, scaled to 80x46 at (60, 137). An app with an icon gets a 46x46 copy
						// at (77, 137) on the 200x200 wheel image.
						if (appIcon == null) {
							Bitmap bitmap = getImageFromAssetsFile(currentActivity, "wheel_" + appInfos.get(frameBitmaps.length - i - 1).getAppIconUrl());
							if (bitmap != null) canvas.drawBitmap(BitmapUtils.getBitmapThumbnail(bitmap,80,46), 60, 137, null);
						} else {
							Bitmap bitmap = app.config.xml.BitmapUtils.toBitmap(KidHomePageWheelActivity.this, appIcon);
							canvas.drawBitmap(BitmapUtils.getBitmapThumbnail(bitmap, 46, 46), 77, 137, null);
						}
					}
					// Gallery slot i gets app i, so apps fill the slots from 0 upward.
					if (AppCount > i) {
							// Falls back to a freshly scaled first frame if the thumbnail could
							// not be built.
							if (smallThumbnails[i] == null) {

								smallThumbnails[i] = BitmapUtils.getBitmapThumbnail(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_kuang01), smallLength, smallLength);
							}
							Canvas canvas = new Canvas(smallThumbnails[i]);
							Drawable appIcon = appInfos.get(i).getAppIcon();
							if (appIcon == null) {
								Bitmap bitmap = getImageFromAssetsFile(currentActivity, "wheel_" + appInfos.get(i).getAppIconUrl());
								// Asset icons take a wide box relative to the slot side: for a 960
								// px side that is 372x232, drawn at (300, 652).
								double bitmapWidth = smallLength / 2.58;
								double bitmapHeight = smallLength / 4.1237;
								if (bitmap != null) bitmap = BitmapUtils.getBitmapThumbnail(bitmap, (int) bitmapWidth, (int) bitmapHeight);

								double startX = smallLength / 3.2;
								double startY = smallLength / 1.471;
								if (bitmap != null) canvas.drawBitmap(bitmap, (int) startX, (int) startY, null);
							} else {
								// Loaded icons are square: for a 960 px side each edge is 960 /
								// 4.21 = 228, drawn at (367, 654).
								Bitmap bitmap = app.config.xml.BitmapUtils.toBitmap(KidHomePageWheelActivity.this, appIcon);
								double bitmapWidth = smallLength / 4.21;
								double bitmapHeigth = smallLength / 4.21;
								bitmap = BitmapUtils.getBitmapThumbnail(bitmap, (int) bitmapWidth, (int) bitmapHeigth);

								double startX = smallLength / 2.614;
								double startY = smallLength / 1.467;
								canvas.drawBitmap(bitmap, (int) startX, (int) startY, null);
							}
					}

				}

		}

		// The wheel and the gallery receive their new images together, so both show the same apps.
		spinView.initBitmap(bigThumbnails);

		gondolaAdapter = new GondolaAdapter(currentActivity, smallThumbnails);

		gondolasGallery.setAdapter(gondolaAdapter);

		// Tapping a wheel slot starts the zoom, moves the gallery to the mirrored slot plus 12 and
		// checks the box. selectEnabled is cleared first, so the check box listener returns early
		// instead of starting a second zoom. For example, wheel slot 9 becomes gallery 2 + 12 =
		// 14.
		spinView.setOnRoundSpinViewListener(new RoundSpinView.OnSingleTapListener() {

			@Override
			public void onSingleTapUp(int position) {
				selectEnabled = false;
				spinView.setScaleGondolas(true, position);
				int currentItemPosition = Math.abs(position - 11);
				gondolasGallery.setSelection(currentItemPosition + frameDrawableIds.length);
				gondolasCheckBox.setChecked(true);
				gondolasCheckBox.setClickable(false);
				if (soundPlayer != null) {
					soundPlayer.playSound(R.raw.wav_wheel_switch);
				}
			}
		});

		// Runs when the zoom animation ends. Zooming in swaps the wheel for the gallery and gives
		// the gallery focus; in both directions the check box becomes clickable again and
		// selectEnabled is restored.
		spinView.setOnRoundBigListener(new RoundSpinView.OnBigEndListener() {

			@Override
			public void onBigEnd(Boolean big) {
				wheelExpanded = big;
				if (big) {
					spinView.setVisibility(View.INVISIBLE);
					ecoGalleryLayout.setVisibility(View.VISIBLE);
				}
				gondolasGallery.requestFocus();
				gondolasGallery.requestDisallowInterceptTouchEvent(true);
				gondolasCheckBox.setClickable(true);
				selectEnabled = true;
			}
		});

		// Called for each step of the zoom: each background layer moves and scales by its own
		// per-step amounts, forward when zooming in and backward when zooming out.
		spinView.setOnRoundBigProcessListener(new RoundSpinView.OnBigProcessListener() {

			@Override
			public void onBigProcess(Boolean big) {
				if (big) {
					for (int i = 0; i < gondolaBgViewIds.length; i++) {

						transformGondola(gondolaBgViews[i], gondolaBgViews[i].getTranslationX() + gondolaBgOffsetX[i], gondolaBgViews[i].getTranslationY() + gondolaBgOffsetY[i],
								gondolaBgViews[i].getScaleX() + gondolaBgScale[i]);
					}

				} else {
					for (int i = 0; i < gondolaBgViewIds.length; i++) {
						transformGondola(gondolaBgViews[i], gondolaBgViews[i].getTranslationX() - gondolaBgOffsetX[i], gondolaBgViews[i].getTranslationY() - gondolaBgOffsetY[i],
								gondolaBgViews[i].getScaleX() - gondolaBgScale[i]);
					}
				}
			}
		});

		// Unchecking while zoomed turns the wheel to the gallery's current slot (gallery 14 gives
		// wheel 11 - 2 = 9), zooms out and swaps the views back. Any other change, unless blocked
		// by selectEnabled, zooms the wheel's selected slot and moves the gallery to its mirror.
		// In both cases the box stays unclickable until onBigEnd.
		gondolasCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean checked) {

				if (!checked && spinView.zoomed) {
					int selectPostion = gondolasGallery.getSelectedItemPosition();
					int num = Math.abs((11 - (selectPostion % frameDrawableIds.length)));
					spinView.setPositionOr90(num);
					spinView.setScaleGondolas(false, 0);

					ecoGalleryLayout.setVisibility(View.INVISIBLE);
					spinView.setVisibility(View.VISIBLE);
					gondolasCheckBox.setClickable(false);
				} else {
					if (!selectEnabled) return;
					int temp = spinView.setSelectScaleGondolas(true);
					temp = Math.abs(temp - 11);
					gondolasGallery.setSelection(temp + frameDrawableIds.length);
					gondolasCheckBox.setClickable(false);
				}
				if (soundPlayer != null) {
					soundPlayer.playSound(R.raw.wav_wheel_switch);
				}
			}
		});

		// Debounces selection. Each change records the position and starts a thread that waits 300
		// ms; only if no newer selection has arrived by then does it post to the handler, which
		// copies the gallery's selection into selectedItemPosition once per position.
		gondolasGallery.setOnItemSelectedListener(new EcoGalleryAdapterView.OnItemSelectedListener() {
			private int lastHandled = -1;
			private int currentPosition = 0;

			@Override
			public void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id) {
				// Child views are indexed by position % 12 here; focusing the child keeps key
				// navigation on the shown gondola.
				if (gondolasGallery.getChildAt(position % 12) != null) {

					gondolasGallery.getChildAt(position % 12).requestFocus();
					gondolasGallery.getChildAt(position % 12).setFocusableInTouchMode(true);
				}

				currentPosition = position;
				// Created on the UI thread inside the callback, so handleMessage updates
				// selectedItemPosition on that thread.
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (lastHandled != currentPosition) {
							lastHandled = currentPosition;
							selectedItemPosition = gondolasGallery.getSelectedItemPosition();
						}
					}
				};

				Thread abTask = new Thread() {
					@Override
					public void run() {
						int mPos = currentPosition;
						try {
							Thread.sleep(300);
							if (mPos == currentPosition)
								handler.sendEmptyMessage(0);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				};
				int frameDrawablesLength = frameDrawableIds.length;
				// Positions at or below 12 are raised by 12, which names the same slot modulo 12;
				// only positions above 12 start the debounce thread. For example, 3 becomes 15.
				if (position <= frameDrawablesLength) {
					gondolasGallery.setSelection(position + frameDrawablesLength);
				} else {
					abTask.start();
				}

			}

			@Override
			public void onNothingSelected(EcoGalleryAdapterView<?> parent) {
			}
		});

		// A tap on a gondola other than the selected one only steps the gallery one place toward
		// it with a simulated left or right key, while a tap on the selected one launches app
		// position % 12. With selectedItemPosition 15, tapping 16 sends a right key and tapping 15
		// launches app 3. A long press opens the folder view for the slot when the slot holds an
		// app.
		gondolaAdapter.setOnGondolaItemListener(new GondolaAdapter.GondolaItemListener() {

			@Override
			public void onSelect(int position) {

				if (selectedItemPosition != position) {
					if (selectedItemPosition - position > 0) {

						gondolasGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
					} else {
						gondolasGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
					}
					return;
				}

				int num = Math.abs((position % frameDrawableIds.length));

				launchApp(num);

			}

			@Override
			public void onlong(int position) {
				position = position % 12;
				if (appInfos.size() <= position) return;
				showFolder(position);
			}
		});

		// 给文件夹的View set点击事件
		folderData = new FolderActionListener() {
			@Override
			public void onFolderChanged(int position) {
				// A folder change rebuilds all thumbnails in the background, then reselects the
				// given gallery position.
				reloadGondolasInBackground(position);
			}
		};


		// lastSelectedIndex is below 12, so when the selection listener handles it the position is
		// raised by 12.
		gondolasGallery.setSelection(lastSelectedIndex);
	}

	/**
	 * Sets both translations in pixels relative to the layout position, and one scale for both
	 * axes.
	 */
	private void transformGondola(ImageView view, float translationX, float translationY, float scale) {
		view.setTranslationX(translationX);
		view.setTranslationY(translationY);
		view.setScaleX(scale);
		view.setScaleY(scale);
	}

	private void updateCountdown() {
		synchronized (timeLock) {
			// 65535 stands for no limit when no time limit service is running; only values under
			// 1440, the number of minutes in a day, count as an active limit.
			int remain = 65535;
			TimeLimitService timeLimitService = TimeLimitService.instance;
			if (timeLimitService != null) {
				remain = timeLimitService.computeRemainingMinutes();
			}

			// if time limit is activated
			if (remain < 1440) {
				// A limit that has run out still shows 1 rather than 0 or a negative number, so 0
				// is shown as 1.
				if (remain < 1) {
					remain = 1;
				}

				countdownText.setText(remain + "");
				countdownText.setVisibility(View.VISIBLE);
			} else {
				countdownText.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Reads the string stored under key and splits it on "/", so "a.b/a.b.Main" gives two parts;
	 * an empty or missing value gives null rather than an empty array.
	 */
	public String[] getPackageName(String key, SharedPreferences settings) {
		String packageName = settings.getString(key, "");
		if (packageName == null || packageName.length() == 0) return null;
		return packageName.split("/");
	}

	public void playSound(int resourceId) {
		if (soundPlayer != null) {
			soundPlayer.playSound(resourceId);
		}
	}

	/**
	 * The show flag is ignored; every call only redraws the countdown.
	 */
	public void checkTime(boolean show) {
		updateCountdown();
	}

	@Override
	public void onClick(View v) {
		// The all-apps button opens the all-apps page and the head opens the exit dialog; any
		// other view is left to the base class.
		if (v.getId() == R.id.ibtn_kidhmoe_allapp) {
			if (soundPlayer != null) {
				soundPlayer.playSound(R.raw.click);
			}
			openPage("kid_allapps");
		} else if (v.getId() == R.id.iv_kidhome_head_layout) {
			if (soundPlayer != null) {
				soundPlayer.playSound(R.raw.click);
			}
			exitDialog.show();
			// The dialog's buttons are kept so the left and right keys in onKeyDown can move
			// between them.
			exitConfirmButton = exitDialog.getOkButton();
			exitCancelButton = exitDialog.getCancelButton();

			// Logs the exit tap as an analytics event, with the mode set to avatar.
			Map<String, String> flurryParams = new HashMap<String, String>();
			flurryParams.put("Mode", "avatar");
			FlurryAgent.logEvent("Click exit kid home", flurryParams);
		} else {
			super.onClick(v);
		}
	}

	public void onConfirmKidHome() {
		if (soundPlayer != null) {
			soundPlayer.pauseMusic();
		}
		// The exit hint flag is cleared once the kid has exited.
		if (PrefsUtils.getBoolean2(this, "pref_kid_exit_hint")) {
			PrefsUtils.putBoolean(this, "pref_kid_exit_hint", false);
		}
		exitDialog.setVisibility(View.INVISIBLE);
		exitConfirmButton = null;
		exitCancelButton = null;
		// Hands over to the kid login screen after the dialog is hidden and its button references
		// are dropped.
		goKidLogin();
	}

	public void onCancelKidHome() {
		exitDialog.setFocusable(false);
		exitDialog.clearFocus();
		exitDialog.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER: // Enter
		case KeyEvent.KEYCODE_BUTTON_A: // Button A
		case KeyEvent.KEYCODE_BUTTON_X: // Button X
		case KeyEvent.KEYCODE_BUTTON_START: // Start
		{
			// Confirm keys launch only while the gallery is shown, and selectedItemPosition % 12
			// turns the gallery position into the app index, so 15 launches app 3; otherwise the
			// key falls through to the base class.
			if (wheelExpanded) {
				int realIndex = selectedItemPosition % 12;
				launchApp(realIndex);
				return true;
			}
			break;
		}
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT: {
			// While the exit dialog is open, left and right toggle which of its two buttons is
			// pressed and focused, and the key is consumed either way.
			if (exitDialog.getVisibility() == View.VISIBLE) {
				if (exitCancelButton.isPressed()) {
					exitCancelButton.setPressed(false);
					exitConfirmButton.setPressed(true);
					exitConfirmButton.requestFocus();
				} else {
					exitCancelButton.requestFocus();
					exitCancelButton.setPressed(true);
					exitConfirmButton.setPressed(false);
				}
				return true;
			}
			break;
		}
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loads a bitmap from the app's assets. A missing asset is logged and yields null, as does
	 * data that cannot be decoded, and callers skip drawing on null.
	 */
	public Bitmap getImageFromAssetsFile(Context context, String fileName) {
		Bitmap image = null;
		AssetManager am = context.getResources().getAssets();
		try {
			InputStream is = am.open(fileName);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (image == null) return null;
		return Bitmap.createScaledBitmap(image, image.getWidth(), image.getHeight(), false);

	}

	private void launchApp(int realIndex) {

		// Ignores a repeat launch that AppUtils counts as a double click.
		if (app.util2.AppUtils.isDoubleClick()) {

			return;
		}

		if (soundPlayer != null) {
			soundPlayer.playSound(R.raw.click);
		}

		// With no list, or an index past its end such as an empty slot, nothing launches after the
		// click sound.
		if (appInfos == null){
			return;
		}
		if (appInfos.size() <= realIndex){
			return;
		}
		lastSelectedIndex = realIndex;
		KidHomeAppInfo appInfo = appInfos.get(realIndex);
		// Saves the gallery position so refreshKidHome can restore it the next time the screen
		// starts.
		PrefsUtils.putInt(currentActivity, selectedItemPosition, "mItemSelected");
		// Folders open the all-apps screen with the slot index and the folder type resolved from
		// the folder's name.
		if (appInfo.isFolder()){
			Intent i = new Intent(currentActivity, KidAllAppsActivity.class);
			i.putExtra("index", realIndex);
			String type = AppUtils.resolveFolderName(this, appInfo.getAppName());
			i.putExtra("type" , type);
			startActivity(i);
		} else {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			// Apps from other packages are started as a launcher entry in a new task.
			if (!appInfo.getAppPackageName().equals(currentActivity.getPackageName())) {
				// The drawing app gets the kid's name and the language as language_country, such
				// as en_US; below KitKat it also gets the storage setting when one is set.
				if(appInfo.getAppPackageName().equals("com.ralnoro.zalvovex.iwawadraw")) {


					intent.putExtra("iwawahome2.intent.extra.kid_name", activeKid.getName());

					String key = getDataManager().getSetting("key_storage");
					if (key != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						intent.putExtra("iwawahome2.intent.extra.storage", key);
					}

					intent.putExtra("iwawahome2.intent.extra.language", Locale.getDefault().getLanguage() + '_' + Locale.getDefault().getCountry());
				}
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			} else {
				// Within this package the camera screen needs the camera permission; without it,
				// the permission is requested and nothing launches on this call.
				if(appInfo.getAppMainClassName().equals("com.ralnoro.iwawahome2.apps.CameraActivity")
						&& !hasPermission(android.Manifest.permission.CAMERA)){
					requestPermissions(new String[] { android.Manifest.permission.CAMERA }, 0);
					return;
				}
				intent.putExtra("app_name", appInfo.getAppName());
			}

			// A missing component or a failed start shows a toast and sends a refresh broadcast
			// instead.
			try {
				intent.setComponent(new ComponentName(appInfo.getAppPackageName(), appInfo.getAppMainClassName()));
				intent.putExtra("senca.iwawastore.intent.extra.LAUNCH_HOST", "zalvoVexHome");
				startActivity(intent);
			} catch (Exception e) {
				Toast.makeText(this,  getResources().getString(R.string.the_application_does_not), Toast.LENGTH_LONG).show();
				Intent intent1 = new Intent("android.intent.action.REFRESHT");
				sendBroadcast(intent1);
			}
		}
	}

	/**
	 * Renders a view at exactly width x height into a new bitmap. It temporarily forces caching
	 * on, a transparent cache background and full alpha, then restores them; it returns null when
	 * view is null or when no cache could be built.
	 */
	public Bitmap getViewBitmap(View view, int width, int height) {
		Bitmap bmp = null;
		if (view != null) {
			view.clearFocus();
			view.setPressed(false);

			boolean willNotCache = view.willNotCacheDrawing();
			view.setWillNotCacheDrawing(false);

			// Reset the drawing cache background color to fully transparent
			// for the duration of this operation
			int color = view.getDrawingCacheBackgroundColor();
			view.setDrawingCacheBackgroundColor(0);

			float alpha = view.getAlpha();
			view.setAlpha(1.0f);

			// A cache built with a colored background is discarded so the next build uses the
			// transparent one.
			if (color != 0) {
				view.destroyDrawingCache();
			}
			view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
			view.layout(0, 0, width, height);
			view.buildDrawingCache();
			Bitmap cacheBitmap = view.getDrawingCache();
			if (cacheBitmap == null) {
				Log.e("view.ProcessImageToBlur", "failed getViewBitmap(" + view + ")", new RuntimeException());
				return null;
			}
			// Copies the cache because destroyDrawingCache below frees it.
			bmp = Bitmap.createBitmap(cacheBitmap);

			// Restore the view
			view.setAlpha(alpha);
			view.destroyDrawingCache();
			view.setWillNotCacheDrawing(willNotCache);
			view.setDrawingCacheBackgroundColor(color);

		}
		return bmp;
	}

	// Reloads the app list and thumbnails off the UI thread, then rebinds the wheel and gallery.
	private void reloadGondolasInBackground(final int position) {
		// Builds everything into local variables on the worker thread and swaps the activity
		// fields only in onPostExecute on the UI thread, so the views never see half-built arrays.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			private List<KidHomeAppInfo> loadedInfos;
			private Bitmap[] loadedFrames, loadedBig, loadedSmall;
			private boolean loadedHasMore;

			@Override
			protected Void doInBackground(Void... voids) {
				// Uses the same list refresh, slot rules and icon sizes as initGondolas; the two
				// thumbnail loops must be changed together.
				AppListHelper.refreshAppList(KidHomePageWheelActivity.this, getDataManager().getActiveKidId());
				List<KidHomeAppInfo> appInfos = new ArrayList<KidHomeAppInfo>(ZalvovexHomeApplication.pendingItems);
				Bitmap[] frameBitmaps = new Bitmap[frameDrawableIds.length];
				Bitmap[] bigThumbnails = new Bitmap[frameDrawableIds.length];
				Bitmap[] smallThumbnails = new Bitmap[frameDrawableIds.length];
				boolean hasMoreApps = false;
				for (int i = 0; i < frameDrawableIds.length; i++) {
					frameBitmaps[i]=BitmapFactory.decodeResource(getResources(), frameDrawableIds[i]);
				}
				int smallLength = (int) (screenWidth * 0.5);
				int bitmapWidth ;
				int bitmapHeight ;
				int startX ;
				int startY;
				for (int i = 0; i < frameDrawableIds.length; i++) {

					// Load Big Thumbnail
					bigThumbnails[i] = BitmapUtils.getBitmapThumbnail(frameBitmaps[frameBitmaps.length - i - 1], 200, 200);
					smallThumbnails[i] = BitmapUtils.getBitmapThumbnail(frameBitmaps[i], smallLength, smallLength);
					if (appInfos != null) {
						int AppCount = 0;
						if (appInfos.size() > 12) {
							AppCount = 12;
							hasMoreApps = true;
						} else {
							AppCount = appInfos.size();
							hasMoreApps = false;
						}

						if (hasMoreApps || frameDrawableIds.length - i <= AppCount) {
							Canvas canvas = new Canvas(bigThumbnails[i]);
							Drawable appIcon = appInfos.get(frameBitmaps.length - i - 1).getAppIcon();
							if (appIcon == null) {
								Bitmap bitmap = getImageFromAssetsFile(currentActivity, "wheel_" + appInfos.get(frameBitmaps.length - i - 1).getAppIconUrl());
								if (bitmap != null) canvas.drawBitmap(BitmapUtils.getBitmapThumbnail(bitmap,80,46), 60, 137, null);
							} else {
								Bitmap bitmap = app.config.xml.BitmapUtils.toBitmap(KidHomePageWheelActivity.this, appIcon);
								canvas.drawBitmap(BitmapUtils.getBitmapThumbnail(bitmap, 46, 46), 77, 137, null);
							}
						}
						if (AppCount > i) {
							if (smallThumbnails[i] == null) {

								smallThumbnails[i] = BitmapUtils.getBitmapThumbnail(BitmapFactory.decodeResource(getResources(), R.drawable.ic_kuang01), smallLength, smallLength);
							}
							Canvas canvas = new Canvas(smallThumbnails[i]);
							Drawable appIcon = appInfos.get(i).getAppIcon();
							if (appIcon == null) {
								Bitmap bitmap = getImageFromAssetsFile(currentActivity, "wheel_" + appInfos.get(i).getAppIconUrl());
								bitmapWidth =(int) (smallLength / 2.58);
								bitmapHeight =(int) (smallLength / 4.1237);
								if (bitmap != null) bitmap=BitmapUtils.getBitmapThumbnail(bitmap, bitmapWidth, bitmapHeight);

								startX=(int) (smallLength / 3.2);
								startY=(int) (smallLength / 1.471);
								if (bitmap != null) canvas.drawBitmap(bitmap, startX, startY, null);
							} else {
								Bitmap bitmap = app.config.xml.BitmapUtils.toBitmap(KidHomePageWheelActivity.this, appIcon);
								 bitmapWidth=(int) (smallLength / 4.21);
								 bitmapHeight=(int) (smallLength / 4.21);
								bitmap=BitmapUtils.getBitmapThumbnail(bitmap, bitmapWidth, bitmapHeight);
								 startX=(int) (smallLength / 2.614);
								 startY=(int) (smallLength / 1.467);
								canvas.drawBitmap(bitmap, startX, startY, null);
							}
						}

					}

				}
				// Results are held in task fields until onPostExecute runs.
				loadedInfos = appInfos;
				loadedFrames = frameBitmaps;
				loadedBig = bigThumbnails;
				loadedSmall = smallThumbnails;
				loadedHasMore = hasMoreApps;
				return null;
			}

			@SuppressWarnings("deprecation")
			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				// All fields change together on the UI thread before the wheel and adapter are
				// rebound.
				appInfos = loadedInfos;
				frameBitmaps = loadedFrames;
				bigThumbnails = loadedBig;
				smallThumbnails = loadedSmall;
				hasMoreApps = loadedHasMore;
				spinView.initBitmap(bigThumbnails);

				gondolaAdapter = new GondolaAdapter(currentActivity, smallThumbnails);

				gondolasGallery.setAdapter(gondolaAdapter);

				// The listeners below repeat those of initGondolas, bound to the new adapter; the
				// selection listener here debounces with the activity's pendingPosition field
				// instead of a local one.
				spinView.setOnRoundSpinViewListener(new RoundSpinView.OnSingleTapListener() {

					@Override
					public void onSingleTapUp(int position) {
						selectEnabled = false;
						spinView.setScaleGondolas(true, position);
						int currentItemPosition = Math.abs(position - 11);
						gondolasGallery.setSelection(currentItemPosition + frameDrawableIds.length);
						gondolasCheckBox.setChecked(true);
						gondolasCheckBox.setClickable(false);
						if (soundPlayer != null) {
							soundPlayer.playSound(R.raw.wav_wheel_switch);
						}
					}
				});

				spinView.setOnRoundBigListener(new RoundSpinView.OnBigEndListener() {

					@Override
					public void onBigEnd(Boolean big) {
						wheelExpanded = big;
						if (big) {
							spinView.setVisibility(View.INVISIBLE);
							ecoGalleryLayout.setVisibility(View.VISIBLE);
						}
						gondolasGallery.requestFocus();
						gondolasGallery.requestDisallowInterceptTouchEvent(true);
						gondolasCheckBox.setClickable(true);
						selectEnabled = true;
					}
				});

				spinView.setOnRoundBigProcessListener(new RoundSpinView.OnBigProcessListener() {

					@Override
					public void onBigProcess(Boolean big) {
						if (big) {
							for (int i = 0; i < gondolaBgViewIds.length; i++) {

								transformGondola(gondolaBgViews[i], gondolaBgViews[i].getTranslationX() + gondolaBgOffsetX[i], gondolaBgViews[i].getTranslationY() + gondolaBgOffsetY[i],
										gondolaBgViews[i].getScaleX() + gondolaBgScale[i]);
							}

						} else {
							for (int i = 0; i < gondolaBgViewIds.length; i++) {
								transformGondola(gondolaBgViews[i], gondolaBgViews[i].getTranslationX() - gondolaBgOffsetX[i], gondolaBgViews[i].getTranslationY() - gondolaBgOffsetY[i],
										gondolaBgViews[i].getScaleX() - gondolaBgScale[i]);
							}
						}
					}
				});

				gondolasCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean checked) {

						if (!checked && spinView.zoomed) {
							int selectPostion = gondolasGallery.getSelectedItemPosition();
							int num = Math.abs((11 - (selectPostion % frameDrawableIds.length)));
							spinView.setPositionOr90(num);
							spinView.setScaleGondolas(false, 0);

							ecoGalleryLayout.setVisibility(View.INVISIBLE);
							spinView.setVisibility(View.VISIBLE);
							gondolasCheckBox.setClickable(false);
						} else {
							if (!selectEnabled) return;
							int temp = spinView.setSelectScaleGondolas(true);
							temp = Math.abs(temp - 11);
							gondolasGallery.setSelection(temp + frameDrawableIds.length);
							gondolasCheckBox.setClickable(false);
						}
						if (soundPlayer != null) {
							soundPlayer.playSound(R.raw.wav_wheel_switch);
						}
					}
				});

				gondolasGallery.setOnItemSelectedListener(new EcoGalleryAdapterView.OnItemSelectedListener() {
					private int lastHandled = -1;

					@Override
					public void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id) {
						if (gondolasGallery.getChildAt(position % 12) != null) {

							gondolasGallery.getChildAt(position % 12).requestFocus();
							gondolasGallery.getChildAt(position % 12).setFocusableInTouchMode(true);
						}

						// pendingPosition is shared with the delayed thread: a selection made
						// within 300 ms replaces it, so the earlier thread posts nothing.
						pendingPosition = position;
						Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								if (lastHandled != pendingPosition) {
									lastHandled = pendingPosition;
									selectedItemPosition = gondolasGallery.getSelectedItemPosition();
								}
							}
						};

						Thread abTask = new Thread() {
							@Override
							public void run() {
								int mPos = pendingPosition;
								try {
									Thread.sleep(300);
									if (mPos == pendingPosition)
										handler.sendEmptyMessage(0);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						};
						int frameDrawablesLength = frameDrawableIds.length;
						if (position <= frameDrawablesLength) {
							gondolasGallery.setSelection(position + frameDrawablesLength);
						} else {
							abTask.start();
						}

					}

					@Override
					public void onNothingSelected(EcoGalleryAdapterView<?> parent) {
					}
				});

				gondolaAdapter.setOnGondolaItemListener(new GondolaAdapter.GondolaItemListener() {

					@Override
					public void onSelect(int position) {

						if (selectedItemPosition != position) {
							if (selectedItemPosition - position > 0) {

								gondolasGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
							} else {
								gondolasGallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
							}
							return;
						}

						int num = Math.abs((position % frameDrawableIds.length));

						launchApp(num);

					}

					@Override
					public void onlong(int position) {
						position = position % 12;
						if (appInfos.size() <= position) return;
						showFolder(position);
					}
				});

				// 给文件夹的View set点击事件
				folderData = new FolderActionListener() {
					@Override
					public void onFolderChanged(int position) {
						reloadGondolasInBackground(position);
					}
				};
				// Hides the refresh overlay and reselects the position that the folder change
				// passed in.
				refreshLayout.setVisibility(View.GONE);
				gondolasGallery.setSelection(position);
			}
		}.execute();
	}

	/**
	 * Rebuilds the gondolas on the UI thread after the base refresh, then hides the overlay.
	 */
	@Override
	public void onRefreshed() {
		super.onRefreshed();
		initGondolas();
		refreshLayout.setVisibility(View.GONE);


	}

}
