/*
 * Shows a child's home screen as a horizontal gallery of card bitmaps, one per app or folder,
 * drawn over an animated background theme. onCreate reads an optional card frame path, measures
 * the screen, registers a screen on/off receiver, binds the views, builds the gallery and applies
 * the theme. onStart reloads the active kid, can reset its background to the configured default,
 * and rebuilds the cards when the desktop theme changed or flags[1] is set. backgroundIndex maps
 * the kid's background to 0–3 (99 otherwise), which picks the visible container, the assets loaded
 * and the looping message codes that onResume posts to animHandler. Every handled code reposts
 * itself, so the animations run until stopAnimations in onPause removes them; onDestroy frees the
 * theme and card bitmaps.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;
import com.ralnoro.iwawahome2.beans.KidImageArray;
import com.ralnoro.iwawahome2.beans.custom.CardThemeBean;
import com.ralnoro.iwawahome2.beans.custom.CustomBean;
import com.ralnoro.iwawahome2.beans.custom.CustomUtils;
import com.ralnoro.iwawahome2.beans.custom.DesktopBean;
import com.ralnoro.iwawahome2.beans.custom.FrameBean;
import com.ralnoro.iwawahome2.enums.HomeArea;
import com.ralnoro.iwawahome2.realtime.events.KidDeletedEvent;
import com.ralnoro.iwawahome2.services.AppFilterService;
import com.ralnoro.iwawahome2.services.TimeLimitService;
import com.ralnoro.iwawahome2.ui.widget.CardGallery;
import com.ralnoro.iwawahome2.ui.widget.CircleImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;


import app.adapter.FolderActionListener;
import app.adapter.GalleryImageAdapter;
import app.helper.AppListHelper;
import app.config.xml.AppUtils;
import app.config.xml.AvatarLoader;
import app.config.xml.BitmapOptions;
import app.config.xml.BitmapUtils;
import app.config.xml.ImageLoader;
import app.config.xml.ZalvovexHomeApplication;
import app.config.xml.KidSettings;
import app.config.xml.KidsConfigParser;
import app.config.xml.PrefsUtils;
import app.config.xml.SoundEffectPlayer;
import app.config.xml.ToastUtils;

/**
 * kid, soundPlayer, logoutIcon, parentButton, avatarImages, folderData, appFolderLayout and
 * refreshLayout are not declared here, so they are fields inherited from HomeBaseActivity3 or its
 * ancestors.
 */
public class KidHomePageCardActivity extends HomeBaseActivity3
{
	public CardGallery gallery;
	public TextView nameText;
	public ImageButton allAppsButton;

	/**
	 * Same list object as pendingItems at the moment of the last build; index i matches
	 * cardBitmaps[i] for the first 50 entries.
	 */
	public ArrayList<KidHomeAppInfo> appInfos;
	/**
	 * Holds at most 50 bitmaps and is handed to the gallery adapter, so replacing or recycling it
	 * changes what the gallery draws.
	 */
	public Bitmap[] cardBitmaps;

	/**
	 * Set from dimension resources in initGallery; drawCardTitle scales every card to this size,
	 * so initGallery must run before any card is drawn.
	 */
	public int cardWidth;
	public int cardHeight;
	/**
	 * Passed to AppListHelper.loadIconBitmap with each app's icon lookup.
	 */
	public final String defaultIconPath = "/card_frame/skin_default/ic_app_default.png";
	/**
	 * Stays null unless the custom desktop card theme defines a frame; each card background path
	 * is this prefix joined directly to a cardBgIDArray entry.
	 */
	public String framePath;

	/**
	 * Used as the right edge where moveCloud wraps a view around, and to cap the width of the name
	 * label.
	 */
	public int screenWidth;

	/**
	 * Updated on every gallery selection so onRefreshed can rebuild the cards at the same place.
	 */
	public int galleryPosition;

	public GalleryImageAdapter galleryAdapter;

	/**
	 * Kept in step with the screen broadcasts; onResume starts music only while it is true.
	 */
	public boolean screenOn;

	/**
	 * The three fan id arrays are parallel: index i in each names a part of the same fan. They are
	 * used only by theme 0.
	 */
	public static final int[] fanIds = { R.id.kidhome_fengche_1,
			R.id.kidhome_fengche_2, R.id.kidhome_fengche_3 };
	public static final int[] fanPointIds = { R.id.kidhome_fengche_point_1,
			R.id.kidhome_fengche_point_2, R.id.kidhome_fengche_point_3 };
	public static final int[] fanDagobaIds = { R.id.kidhome_fengche_dagoba_1,
			R.id.kidhome_fengche_dagoba_2, R.id.kidhome_fengche_dagoba_3 };
	public static final int[] cloudIds = { R.id.kidhome_cloud_1,
			R.id.kidhome_cloud_2 };
	/**
	 * Four background containers, in the same order as the indexes backgroundIndex returns.
	 */
	public static final int[] cardIds = { R.id.llyt_homecard_1,
			R.id.llyt_homecard_2, R.id.llyt_homecard_3, R.id.llyt_homecard_4 };

	/**
	 * Zero-length array used only as the monitor for the remaining-time check in onCreate.
	 */
	public final Object[] lock = new Object[0];

	/**
	 * Filled from cardIds in onCreate, which must happen before applyBackgroundTheme toggles their
	 * visibility.
	 */
	public final View[] bgViews = new View[4];
	public final ImageView[] fanBlades = new ImageView[3];
	public final ImageView[] fanPoints = new ImageView[3];
	public final ImageView[] fanDagobas = new ImageView[3];
	public final ImageView[] clouds = new ImageView[2];

	public ImageView defaultBg;

	/**
	 * The s1 and s3 views are looked up only when their theme is applied and stay null otherwise;
	 * handler codes 257–260 and 769–772 move them.
	 */
	public ImageView s1Flowers, s1Cloud1, s1Cloud2, s1Cloud3;
	public ImageView s2Coral, s2Shell, s2Starfish;
	public ImageView s3Train, s3Flowers, s3Cloud1, s3Cloud2, s3Cloud3;

	/**
	 * Each asset path becomes one frame shown for 500 ms, looping. The view's background is
	 * replaced. A six-frame list cycles every 3 seconds; the theme 2 lists run 1,2,3,4,3,2 so the
	 * motion plays forward and then back.
	 */
	public final void startFrameAnimation(View view, String[] bitmaps)
	{
		AnimationDrawable animation = new AnimationDrawable();
		for (int i = 0; i < bitmaps.length; i++)
		{
			animation.addFrame(loadDrawable(bitmaps[i]), 500);
		}

		animation.setOneShot(false);
		view.setBackground(animation);
		animation.start();
	}

	/**
	 * Scales the bitmap to the card size, copies it into a mutable ARGB_8888 bitmap and draws the
	 * title centred in bold white with a black shadow. A null title is drawn as empty text.
	 */
	public final Bitmap drawCardTitle(Bitmap bitmap, String text)
	{
		if (null == text)
		{
			text = "";
		}

		Bitmap source = BitmapOptions.scaleBitmap(bitmap, cardWidth,
				cardHeight);
		Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
		if (source.isRecycled())
		{
			source.recycle();
		}

		Canvas canvas = new Canvas(result);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.DEV_KERN_TEXT_FLAG);
		paint.setShadowLayer(2, 1, 1, getResources().getColor(R.color.black));
		float textSize = getResources().getDimension(R.dimen.card_text_size);
		paint.setTextSize(textSize);

		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setColor(Color.WHITE);
		paint.setTextAlign(Paint.Align.CENTER);
		Rect targetBounds = new Rect();
		// The title is measured with a second paint that has the same text size but not the bold
		// typeface.
		Paint targetPaint = new Paint(Paint.ANTI_ALIAS_FLAG
				| Paint.DEV_KERN_TEXT_FLAG);
		targetPaint.setTextSize(textSize);
		targetPaint.getTextBounds(text, 0, text.length(), targetBounds);
		int titleWidth = targetBounds.width();
		if ((titleWidth - result.getWidth()) > -47)
		{ // 计算的程序名称宽度超过cardBg宽度
			// Estimates how many characters fit. For example, a 300 px card and a 10-character
			// title measuring 270 px pass the test (270 - 300 = -30 > -47). That gives 27 px per
			// character and 300 / 27 - 4 = 7 characters, so the first 7 characters are kept and
			// ".." is appended. If the estimate exceeds the length, the whole title is kept and
			// ".." is still added.
			int widthPerWord = titleWidth / text.length();
			int mNumberWord = ((result.getWidth()) / widthPerWord) - 4;
			text = text.substring(
					0,
					(mNumberWord - text.length() > 0) ? text.length()
							: mNumberWord)
					+ "..";
		}
		canvas.save();
		// With centre alignment, x is the card's middle, and the baseline sits one sixth of the
		// way down the card.
		canvas.drawText(text, cardWidth / 2, cardHeight / 6, paint);
		canvas.restore();
		return result;
	}

	public final BitmapDrawable loadDrawable(String path)
	{
		return new BitmapDrawable(getResources(), loadBitmap(path));
	}

	/**
	 * Decodes a file from the APK assets. On an IOException the trace is printed and null is
	 * returned, so callers receive null for a missing asset.
	 */
	public final Bitmap loadBitmap(String path)
	{
		AssetManager am = getResources().getAssets();
		Bitmap bitMap = null;
		try
		{
			InputStream is = am.open(path);
			bitMap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		return bitMap;
	}

	/**
	 * Needs a non-null string and matches whole paths exactly: "card_theme/bg/skin_s2" gives 2.
	 * Any other value gives 99, which matches no case in the switches below and hides all four
	 * containers.
	 */
	public static int backgroundIndex(String background)
	{
		return background.equals("card_theme/bg/skin_default") ? 0
				: background.equals("card_theme/bg/skin_s1") ? 1
						: background.equals("card_theme/bg/skin_s2") ? 2
								: background.equals("card_theme/bg/skin_s3") ? 3
										: 99;
	}

	/**
	 * Shows only the container for the kid's theme and loads that theme's assets into its views.
	 * It then lets ImageLoader draw the full-screen background in the card style for the current
	 * orientation.
	 */
	public final void applyBackgroundTheme()
	{
		String bg = kid.getBackground();
		int bgIndex = backgroundIndex(bg);
		for (int i = 0; i < bgViews.length; i++)
		{
			if (i == bgIndex)
			{
				bgViews[i].setVisibility(View.VISIBLE);
			} else
			{
				bgViews[i].setVisibility(View.GONE);
			}
		}
		System.out.println("bg:" + bg + "/bg.png");
		BitmapDrawable bmpDrawable;
		switch (bgIndex)
		{
			// Theme 0: three fans and two clouds. The first two fans share one blade Bitmap and
			// one dagoba drawable, and the third uses its own. Each cloud decodes the same asset
			// separately, so each cloud owns its own Bitmap.
			case 0:
			{
				Bitmap lastBitmap = loadBitmap("card_theme/anim/skin_default/bg_wujian02.png");
				Bitmap bladeBitmap = loadBitmap("card_theme/anim/skin_default/bg_wujian03.png");
				Bitmap pointBitmap = loadBitmap("card_theme/anim/skin_default/bg_wujian04.png");
				Bitmap cloud1Bitmap = loadBitmap("card_theme/anim/skin_default/bg_wujian05.png");
				Bitmap cloud2Bitmap = loadBitmap("card_theme/anim/skin_default/bg_wujian05.png");

				BitmapDrawable dagobaDrawable = loadDrawable("card_theme/anim/skin_default/bg_wujian08.png");
				BitmapDrawable lastDagobaDrawable = loadDrawable("card_theme/anim/skin_default/bg_wujian10.png");

				BitmapDrawable bitmapDrawable = loadDrawable("card_theme/anim/skin_default/bg_wujian01.png");
				defaultBg = findViewById(R.id.kidhome_card_default_bg);
				defaultBg.setBackground(bitmapDrawable);

				for (int i = 0; i < fanBlades.length; i++)
				{
					fanBlades[i] = (ImageView) findViewById(fanIds[i]);
					fanPoints[i] = (ImageView) findViewById(fanPointIds[i]);
					fanDagobas[i] = (ImageView) findViewById(fanDagobaIds[i]);
					fanPoints[i].setImageBitmap(pointBitmap);
					// Staggers the fans' starting angles at 0, 60 and 120 degrees so they do not
					// turn in lockstep.
					fanBlades[i].setRotation(i * 60);
					if (i == 2)
					{
						fanBlades[i].setImageBitmap(lastBitmap);
						fanDagobas[i].setBackground(lastDagobaDrawable);
					} else
					{
						fanBlades[i].setImageBitmap(bladeBitmap);
						fanDagobas[i].setBackground(dagobaDrawable);
					}
				}

				for (int i = 0; i < clouds.length; i++)
				{
					clouds[i] = (ImageView) findViewById(cloudIds[i]);
					// A negative translation equal to the width places the cloud just left of its
					// laid-out position, where moveCloud starts it.
					clouds[i].setTranslationX(-clouds[i].getWidth());

					if (i == 0)
					{
						clouds[i].setImageBitmap(cloud1Bitmap);
					} else
					{
						clouds[i].setImageBitmap(cloud2Bitmap);
					}
				}
				break;
			}
			// Theme 1 sets only static images. The bobbing flowers and drifting clouds come from
			// handler codes 257–260.
			case 1:
			{
				bmpDrawable = loadDrawable("card_theme/anim/skin_s1/bg_wujian02.png");
				s1Flowers = findViewById(R.id.homecard_s1_flowers);
				s1Flowers.setBackground(bmpDrawable);
				s1Cloud1 = (ImageView) findViewById(R.id.homecard_s1_cloud1);
				s1Cloud2 = (ImageView) findViewById(R.id.homecard_s1_cloud2);
				s1Cloud3 = (ImageView) findViewById(R.id.homecard_s1_cloud3);
				s1Cloud1.setBackground(loadDrawable("card_theme/anim/skin_s1/bg_wujian03.png"));
				s1Cloud2.setBackground(loadDrawable("card_theme/anim/skin_s1/bg_wujian04.png"));
				s1Cloud3.setBackground(loadDrawable("card_theme/anim/skin_s1/bg_wujian05.png"));
				break;
			}
			// Theme 2 moves only through frame animations, so it posts no handler messages and has
			// nothing to remove in stopAnimations or recycleBackground.
			case 2:
			{
				s2Coral = findViewById(R.id.homecard_s2_coral);
				s2Shell = (ImageView) findViewById(R.id.homecard_s2_shell);
				s2Starfish = (ImageView) findViewById(R.id.homecard_s2_starfish);

				String[] s2FrameCoral = new String[] {
						"card_theme/anim/skin_s2/bg_wujian04_1.png",
						"card_theme/anim/skin_s2/bg_wujian04_2.png",
						"card_theme/anim/skin_s2/bg_wujian04_3.png",
						"card_theme/anim/skin_s2/bg_wujian04_4.png",
						"card_theme/anim/skin_s2/bg_wujian04_3.png",
						"card_theme/anim/skin_s2/bg_wujian04_2.png" };
				startFrameAnimation(s2Coral, s2FrameCoral);

				String[] s2FrameShell = new String[] {
						"card_theme/anim/skin_s2/bg_wujian02_1.png",
						"card_theme/anim/skin_s2/bg_wujian02_2.png",
						"card_theme/anim/skin_s2/bg_wujian02_3.png",
						"card_theme/anim/skin_s2/bg_wujian02_4.png",
						"card_theme/anim/skin_s2/bg_wujian02_3.png",
						"card_theme/anim/skin_s2/bg_wujian02_2.png" };
				startFrameAnimation(s2Shell, s2FrameShell);

				String[] s2FrameStarfish = new String[] {
						"card_theme/anim/skin_s2/bg_wujian03_1.png",
						"card_theme/anim/skin_s2/bg_wujian03_2.png",
						"card_theme/anim/skin_s2/bg_wujian03_3.png",
						"card_theme/anim/skin_s2/bg_wujian03_4.png",
						"card_theme/anim/skin_s2/bg_wujian03_5.png",
						"card_theme/anim/skin_s2/bg_wujian03_6.png" };
				startFrameAnimation(s2Starfish, s2FrameStarfish);
				break;
			}
			// Theme 3: the train and clouds are static images moved by codes 769–772, and the
			// flowers run a seven-frame loop of 3.5 seconds.
			case 3:
			{
				s3Train = findViewById(R.id.homecard_s3_train);
				s3Flowers = (ImageView) findViewById(R.id.homecard_s3_flowers);
				s3Cloud1 = (ImageView) findViewById(R.id.homecard_s3_cloud1);
				s3Cloud2 = (ImageView) findViewById(R.id.homecard_s3_cloud2);
				s3Cloud3 = (ImageView) findViewById(R.id.homecard_s3_cloud3);
				s3Cloud1.setBackground(loadDrawable("card_theme/anim/skin_s3/bg_wujian05.png"));
				s3Cloud2.setBackground(loadDrawable("card_theme/anim/skin_s3/bg_wujian06.png"));
				s3Cloud3.setBackground(loadDrawable("card_theme/anim/skin_s3/bg_wujian06.png"));

				String[] s3FrameFlowers = new String[] {
						"card_theme/anim/skin_s3/bg_wujian03_1.png",
						"card_theme/anim/skin_s3/bg_wujian03_2.png",
						"card_theme/anim/skin_s3/bg_wujian03_3.png",
						"card_theme/anim/skin_s3/bg_wujian03_4.png",
						"card_theme/anim/skin_s3/bg_wujian03_5.png",
						"card_theme/anim/skin_s3/bg_wujian03_6.png",
						"card_theme/anim/skin_s3/bg_wujian03_7.png" };
				startFrameAnimation(s3Flowers, s3FrameFlowers);

				bmpDrawable = loadDrawable("card_theme/anim/skin_s3/bg_wujian02.png");
				s3Train.setBackground(bmpDrawable);
				break;
			}
		}
		// An OutOfMemoryError while loading the full-screen background is swallowed. The theme
		// layers stay in place without it and the activity does not crash.
		try
		{
			ImageLoader imageLoader = ImageLoader
					.getInstance(getApplicationContext());
			final ImageView mCardHomeBg = findViewById(R.id.home_bg);
			final String background = kid.getBackground();
			final String kidName = kid.getName();
			imageLoader.displayBackground(mCardHomeBg, background,
					isPortrait(), "card");
		} catch (OutOfMemoryError e)
		{
		}
	}

	/**
	 * Builds one card bitmap per app, up to 50, from ZalvovexHomeApplication.pendingItems and
	 * installs them in the gallery. Any later items get no card. onStart holds a second copy of
	 * this build loop, so changes to the card layout must be made in both places.
	 */
	public final void initGallery(int position)
	{
		cardWidth = (int) getResources().getDimension(
				R.dimen.kidhome_gallery_card_width);
		cardHeight = (int) getResources().getDimension(
				R.dimen.kidhome_gallery_card_height);
		// The app list is refreshed for the active kid first, and pendingItems is read after that
		// call, so the cards reflect the refreshed list.
		AppListHelper.refreshAppList(this,
				getDataManager().getActiveKidId());
		appInfos = ZalvovexHomeApplication.pendingItems;
		// With 73 items, 50 cards are built and items 50–72 stay in appInfos without a card.
		if (appInfos.size() > 50)
		{
			cardBitmaps = new Bitmap[50];
		} else
		{
			cardBitmaps = new Bitmap[appInfos.size()];
		}

		for (int i = 0; i < cardBitmaps.length; i++)
		{
			Bitmap bitmap = null;
			if (appInfos.get(i).getAppIconUrl() != null)
			{
				// Card icons are looked up under the app's icon name with a "card_" prefix. A null
				// result falls through to a composed card.
				String iconUrl = "card_" + appInfos.get(i).getAppIconUrl();
				bitmap = AppListHelper.loadIconBitmap(this,
						appInfos.get(i).getmEntry(), iconUrl,
						framePath, defaultIconPath,
						appInfos.get(i).getAppIcon());
			}

			if (bitmap != null)
			{

			} else
			{
				// Backgrounds cycle through five entries by i % 5, so item 7 uses entry 2. The
				// custom frame directory is tried first, then the bundled asset.
				if (framePath != null)
				{
					bitmap = AppUtils.getInstance().decodeFile(
							framePath
									+ KidImageArray.cardBgIDArray[i % 5]);
				}
				if (bitmap == null)
				{
					bitmap = loadBitmap(KidImageArray.cardBgIDArray[i % 5]);
				}

				// Canvas needs a mutable bitmap, so the background is copied before the icon is
				// drawn on it.
				bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
				if (appInfos.get(i).getAppIcon() != null)
				{
					// The icon is two thirds of the card width, centred horizontally, with its top
					// two thirds of the way down the spare height. For a 150×210 background:
					// iconSize 100, left 25, top (110 / 3) * 2 = 72 with integer division.
					int iconSize = bitmap.getWidth() / 3 * 2;
					int posWidth = bitmap.getWidth();
					int posHeight = bitmap.getHeight();
					if (appInfos.get(i).getAppIcon() != null)
					{
						Canvas canvas = new Canvas(bitmap);

						int left = (posWidth - iconSize) / 2;
						int top = (posHeight - iconSize) / 3 * 2;
						Rect rect = new Rect(left, top, left + iconSize,
								top + iconSize);
						String appName = appInfos.get(i).getAppName();

						canvas.drawBitmap(
								BitmapOptions.scaleBitmap(BitmapUtils.toBitmap(
										this, appInfos.get(i).getAppIcon()),
										iconSize, iconSize), null, rect, null);
					}
				}
			}

			// Folder cards are titled through resolveFolderName, and app cards use the app name as
			// stored.
			if (appInfos.get(i).isFolder())
			{
				cardBitmaps[i] = drawCardTitle(bitmap, AppUtils
						.resolveFolderName(this, appInfos.get(i).getAppName()));
			} else
			{
				cardBitmaps[i] = drawCardTitle(bitmap, appInfos.get(i)
						.getAppName());
			}
		}

		// The adapter receives the array itself. onStart later swaps in a new array through
		// adapter.images instead of creating a new adapter.
		galleryAdapter = new GalleryImageAdapter(
				getApplicationContext(), cardBitmaps, 1.0F);
		gallery.setAdapter(galleryAdapter);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				launchCard(position);
			}
		});

		// When a folder changes, the whole gallery is rebuilt at the given position and the
		// folder panel is closed.
		this.folderData = new FolderActionListener()
		{
			@Override
			public void onFolderChanged(int position)
			{
				initGallery(position);
				appFolderLayout.hidePanel();
			}
		};
		gallery.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				showFolder(position);
				return true;
			}
		});
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Tracks the selection so onRefreshed can restore it.
				galleryPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		// Keeps the selection inside the list: a rebuild asked for position 5 with 4 items selects
		// 3. An empty list yields -1.
		if (position >= ZalvovexHomeApplication.pendingItems.size())
			position = ZalvovexHomeApplication.pendingItems.size() - 1;
		gallery.setSelection(position);

		// Clears the shared rebuild flag so onStart does not build the cards again unless
		// something sets it.
		ZalvovexHomeApplication.flags[1] = false;
	}

	/**
	 * Opens the card at the given position, as the standard home opens its icons: a folder opens
	 * its apps in KidAllAppsActivity, an app is launched, and a failed launch shows a toast and
	 * asks for the app list to be refreshed.
	 */
	public final void launchCard(int position)
	{
		// Folders play the click and open before the double-click check, so only app launches are
		// debounced.
		KidHomeAppInfo card = appInfos.get(position);
		if (card.isFolder())
		{
			if (soundPlayer != null)
				soundPlayer.playSound(R.raw.click);
			Intent intent = new Intent(this, KidAllAppsActivity.class);
			intent.putExtra("index", position);
			intent.putExtra("type",
					AppUtils.resolveFolderName(this, card.getAppName()));
			startActivity(intent);
			return;
		}
		if (app.util2.AppUtils.isDoubleClick())
		{
			return;
		}
		if (soundPlayer != null)
			soundPlayer.playSound(R.raw.click);

		Intent i = new Intent(Intent.ACTION_MAIN);
		// A card for this package is started in the current task with only its app name as an
		// extra. Other packages get the launcher category and new-task flags so they open or
		// resume in their own task.
		if (card.getAppPackageName().equals(getPackageName()))
		{
			i.putExtra("app_name", card.getAppName());
		} else
		{
			// This one package also receives the kid's name, id and language tag, for example
			// "en_US".
			if (card.getAppPackageName().equals("com.ralnoro.zalvovex.iwawadraw"))
			{
				i.putExtra("iwawahome2.intent.extra.kid_name", kid.getName());
				i.putExtra("iwawahome2.intent.extra.kid_id", kid.getId());
				Locale locale = Locale.getDefault();
				i.putExtra("iwawahome2.intent.extra.language",
						locale.getLanguage() + "_" + locale.getCountry());
			}
			i.addCategory(Intent.CATEGORY_LAUNCHER);
			i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
					| Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		try
		{
			// Any failure, such as a missing component, shows a toast and sends the refresh
			// broadcast; the card stays in the gallery.
			i.setComponent(new ComponentName(card.getAppPackageName(), card
					.getAppMainClassName()));
			i.putExtra("senca.iwawastore.intent.extra.LAUNCH_HOST", "zalvoVexHome");
			startActivity(i);
		} catch (Exception e)
		{
			System.out.println(e.getMessage());
			Toast.makeText(this,
					getResources().getString(R.string.the_application_does_not),
					Toast.LENGTH_LONG).show();
			sendBroadcast(new Intent("android.intent.action.REFRESHT"));
		}
	}

	/**
	 * Each case queues its own code again, so one posted message keeps an animation running until
	 * stopAnimations removes that code. The no-argument Handler binds to the looper of the thread
	 * that creates the activity.
	 */
	public Handler animHandler = new Handler()
	{
		@Override
		public final void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 291:
				{
					// Fans turn 1 degree per 5 ms tick and wrap at 360: 359.5 becomes 0.5.
					animHandler.sendEmptyMessageDelayed(291, 5);
					for (int j = 0; j < 3; j++)
					{
						float rotation = fanBlades[j].getRotation() + 1;
						if (rotation >= 360)
						{
							rotation -= 360;
						}
						fanBlades[j].setRotation(rotation);
					}
					break;
				}
				case 564:
				{
					moveCloud(clouds[0], 10, 564, 1);
					break;
				}
				case 837:
				{
					moveCloud(clouds[1], 30, 837, 1);
					break;
				}
				// The theme 1 flowers bob between 0 and 30 px, 1 px every 100 ms, so each sweep
				// takes 3 seconds. Direction flips only on exactly 0 or 30, which whole-pixel
				// steps from 0 always reach.
				case 257:
				{
					View view = s1Flowers;
					animHandler.sendEmptyMessageDelayed(257, 100);
					float y = view.getTranslationY();
					if (y == 30)
					{
						animDirection = -1;
					} else if (y == 0)
					{
						animDirection = 1;
					}
					view.setTranslationY(y + animDirection);
					break;
				}
				case 258:
				{
					moveCloud(s1Cloud1, 30, 258, 1);
					break;
				}
				case 259:
				{
					moveCloud(s1Cloud2, 30, 259, 1);
					break;
				}
				case 260:
				{
					moveCloud(s1Cloud3, 30, 260, 2);
					break;
				}
				case 769:
				{
					moveCloud(s3Train, 20, 769, 2);
					break;
				}
				case 771:
				{
					moveCloud(s3Cloud2, 10, 771, 1);
					break;
				}
				case 770:
				{
					moveCloud(s3Cloud1, 30, 770, 1);
					break;
				}
				case 772:
				{
					moveCloud(s3Cloud3, 10, 772, 1);
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Removes only the codes that the current kid's theme posts in onResume, so it must see the
	 * same background that onResume saw.
	 */
	public final void stopAnimations()
	{
		String bg = kid.getBackground();
		switch (backgroundIndex(bg))
		{
			case 0:
			{
				animHandler.removeMessages(291);
				animHandler.removeMessages(564);
				animHandler.removeMessages(837);
				break;
			}
			case 1:
			{
				animHandler.removeMessages(257);
				animHandler.removeMessages(258);
				animHandler.removeMessages(259);
				animHandler.removeMessages(260);
				break;
			}
			case 2:
			{
				break;
			}
			case 3:
			{
				animHandler.removeMessages(769);
				animHandler.removeMessages(770);
				animHandler.removeMessages(771);
				animHandler.removeMessages(772);
				break;
			}
		}
	}

	/**
	 * Takes an index instead of reading the kid, so onStart can free the previous theme after
	 * applying the new one.
	 */
	public final void recycleBackground(int bg)
	{
		switch (bg)
		{
			case 0:
			{
				// Theme 0 blades and clouds were set with setImageBitmap, so their bitmaps are
				// taken from the drawables and recycled here. Dagobas and the default background
				// were set as backgrounds and go through releaseBackground.
				BitmapOptions.releaseBackground(defaultBg);
				for (int i = 0; i < fanBlades.length; i++)
				{
					if (null != fanBlades[i])
					{
						BitmapDrawable d = (BitmapDrawable) fanBlades[i]
								.getDrawable();
						// Clearing the image first stops the view from drawing a recycled bitmap.
						fanBlades[i].setImageResource(0);
						if (d != null)
						{
							Bitmap bitmap = d.getBitmap();
							d.setCallback(null);
							// The first two blades share one Bitmap, so the isRecycled check skips
							// the second recycle.
							if (bitmap != null && !bitmap.isRecycled())
							{
								bitmap.recycle();
								System.gc();
							}
						}
					}

					BitmapOptions.releaseBackground(fanDagobas[i]);
				}

				for (int i = 0; i < clouds.length; i++)
				{
					if (null != clouds[i])
					{
						BitmapDrawable d = (BitmapDrawable) clouds[i]
								.getDrawable();
						clouds[i].setImageResource(0);
						if (d != null)
						{
							Bitmap bitmap = d.getBitmap();
							d.setCallback(null);
							if (bitmap != null && !bitmap.isRecycled())
							{
								bitmap.recycle();
								System.gc();
							}
						}
					}
				}
				break;
			}
			case 1:
			{
				BitmapOptions.releaseBackground(s1Flowers);
				BitmapOptions.releaseBackground(s1Cloud1);
				BitmapOptions.releaseBackground(s1Cloud2);
				BitmapOptions.releaseBackground(s1Cloud3);
				break;
			}
			case 2:
			{
				break;
			}
			case 3:
			{
				BitmapOptions.releaseBackground(s3Cloud1);
				BitmapOptions.releaseBackground(s3Cloud2);
				BitmapOptions.releaseBackground(s3Cloud3);
				BitmapOptions.releaseBackground(s3Train);
				break;
			}
		}
	}

	/**
	 * +1 moves the theme 1 flowers down and -1 moves them up. It is flipped by handler code 257.
	 */
	public int animDirection = 1;

	/**
	 * Requeues `what` after `speed` ms and shifts the view right by offsetX px. Once x reaches
	 * screenWidth + width it jumps to -width: on a 1280 px screen a 200 px cloud wraps at 1480 and
	 * restarts at -200. Two px every 20 ms moves the train at about 100 px per second.
	 */
	public final void moveCloud(ImageView cloud, int speed, int what, int offsetX)
	{
		animHandler.sendEmptyMessageDelayed(what, speed);
		float x = cloud.getTranslationX() + offsetX;
		if (x >= screenWidth + cloud.getWidth())
		{
			x = -cloud.getWidth();
		}
		cloud.setTranslationX(x);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.ibtn_kidhmoe_allapp)
		{
			if (soundPlayer != null)
				soundPlayer.playSound(R.raw.click);
			this.openPage("kid_allapps");
		} else if (v.getId() == R.id.ibtn_to_login)
		{
			if (soundPlayer != null)
				soundPlayer.playSound(R.raw.click);
			showConfirmDialog();
		} else
		{
			super.onClick(v);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The home area is stored before the layout is built.
		PrefsUtils.setHomeArea(this,
				HomeArea.KIDHOME.toString());
		setContentView(R.layout.activity_kid_homepage_card);

		CustomBean customBean = CustomUtils.getInstance().getCustom();

		// A null at any level of the custom config leaves framePath null, so cards fall back to
		// bundled backgrounds.
		if (customBean != null)
		{

			DesktopBean desktop = customBean.getDesktop();

			if (desktop != null)
			{

				CardThemeBean themeBean = desktop.getCard_theme();
				if (null != themeBean)
				{
					FrameBean frameBean = themeBean.getFrame();
					if (frameBean != null)
					{
						framePath = frameBean.getImage_path();
					}
				}
			}
		}

		DisplayMetrics dm = new DisplayMetrics();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			Point size = new Point();
			getWindowManager().getDefaultDisplay().getSize(size);
			screenWidth = size.x;
		} else
		{
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
		}

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		screenOn = pm.isScreenOn();

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		// 屏幕打开广播
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		// 屏幕关闭广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
		{
			this.registerReceiver(screenReceiver, filter, Context.RECEIVER_EXPORTED);
		} else
		{
			this.registerReceiver(screenReceiver, filter);
		}

		// Two sound effects and one background track; onStart later applies the kid's on/off
		// settings and prepares the player.
		soundPlayer = new SoundEffectPlayer(this, true, true, new int[] {
				R.raw.zalvovex_card_slide, R.raw.click }, new int[] { R.raw.zalvovex_card_bg });

		// The navigation bar settings are only looked up and logged, and nothing else depends on
		// them.
		Resources res = getResources();
		int resourceId = res.getIdentifier("config_showNavigationBar", "bool",
				"android");
		if (resourceId > 0)
		{
			Log.e("KidHomePageCardActivity",
					res.getBoolean(resourceId) + "");
		}

		resourceId = res.getIdentifier("navigation_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			Log.e("KidHomePageCardActivity",
					res.getDimensionPixelSize(resourceId) + "");
		}

		super.bindViews();
		// The active kid is loaded here and saved as the logged-in kid id; later lifecycle methods
		// assume it is not null.
		kid = getDataManager().getActiveKid();
		PrefsUtils.putString3(this,
				"pref_login_kid_id", kid.getId());

		String mDesktopIconRate = kid.getmDesktopIconSize();
		// Must run before applyBackgroundTheme, which sets the visibility of these four
		// containers.
		for (int i = 0; i < 4; i++)
		{
			bgViews[i] = findViewById(cardIds[i]);
		}

		allAppsButton = findViewById(R.id.ibtn_kidhmoe_allapp);
		logoutIcon = (ImageView) findViewById(R.id.ibtn_to_login);
		gallery = findViewById(R.id.kidhome_gallery);
		if (parentButton != null)
			parentButton.setVisibility(View.INVISIBLE);
		nameText = findViewById(R.id.tv_kidhome_names);
		// Caps the name at about a third of the screen plus 1%: 1280 px gives 426 + 12 = 438.
		nameText.setMaxWidth(screenWidth / 3 + screenWidth / 100);
		nameText.setText(kid.getName());
		AvatarLoader.showAvatar(
				(CircleImageView) findViewById(R.id.iv_kidhome_head),
				AvatarLoader.resolveAvatarPath(kid.getAvatar(),
						avatarImages));

		allAppsButton.setSoundEffectsEnabled(false);
		allAppsButton.setOnClickListener(this);
		logoutIcon.setOnClickListener(this);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gallery
				.getLayoutParams();
		params.setMargins(
				0,
				getResources().getDimensionPixelSize(
						R.dimen.kidhome_gallery_card_margintop), 0, 0);
		gallery.setLayoutParams(params);

		System.out.println("initGallery--------------");
		// Builds the cards first, then the theme; no background animation starts until onResume
		// posts the codes.
		initGallery(0);

		applyBackgroundTheme();

		synchronized (lock)
		{
			if (TimeLimitService.instance != null)
			{
				int remainingTime = TimeLimitService.instance
						.computeRemainingMinutes();
				// A toast shows the remaining minutes only when more than 3 and fewer than 1440
				// are left.
				if (remainingTime < 1440 && remainingTime > 3)
				{
					ToastUtils
							.makeToast(
									getApplication(),
									getResources().getString(
											R.string.timer_x_mins, remainingTime),
									Gravity.TOP, R.color.green).show();
				}
			}
		}

		showShowcase();
		// Registered last and unregistered first in onDestroy.
		EventBus.getDefault().register(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(KidDeletedEvent e)
	{
		// Reacts only when the deleted kid is the one on screen: the home area becomes the login
		// home and this activity is replaced by the login page.
		if (kid.getId().equals(e.kid.getId()))
		{
			PrefsUtils.setHomeArea(this,
					HomeArea.LOGINHOME.toString());
			launchPageAndFinish("kid_login_page");
		}
	}

	public final BroadcastReceiver screenReceiver = new BroadcastReceiver()
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			// Screen on moves the player to its next track, and screen off pauses music. Other
			// actions are ignored.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
			{
				screenOn = true;
				if (soundPlayer != null)
				{
					soundPlayer.playNextTrack();
				}
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
			{
				screenOn = false;
				if (soundPlayer != null)
				{
					soundPlayer.pauseMusic();
				}
			}
		}
	};

	@Override
	public final void onDestroy()
	{
		// Event and broadcast delivery stop first so no callback runs while views and bitmaps are
		// being torn down.
		EventBus.getDefault().unregister(this);
		this.unregisterReceiver(screenReceiver);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			// On API 19+ the card layout is swapped out before its bitmaps are recycled, which
			// detaches them from any view that could still draw them.
			setContentView(R.layout.empty_layout);
		}

		recycleBackground(backgroundIndex(kid.getBackground()));
		// Must run before animHandler is nulled, because it calls removeMessages on that handler.
		stopAnimations();
		animHandler = null;
		if (cardBitmaps != null)
		{
			for (int i = 0; i < cardBitmaps.length; i++)
			{
				if (cardBitmaps[i] != null && !cardBitmaps[i].isRecycled())
				{
					cardBitmaps[i].recycle();
					cardBitmaps[i] = null;
				}
			}
			cardBitmaps = null;
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public final void onPause()
	{
		// Music pauses and animation messages are removed; onResume starts both again.
		super.onPause();
		if (soundPlayer != null)
		{
			soundPlayer.pauseMusic();
		}
		stopAnimations();
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		// Filtering starts when unapproved apps are blocked or the home button is locked. If the
		// home-button lock is on, usage access must also be granted.
		if ((ApplicationImpl.blockUnapprovedApps || ApplicationImpl.lockHomeButtonEnabled)
				&& (!ApplicationImpl.lockHomeButtonEnabled || hasUsageAccess()))
		{
			AppFilterService.start(this, kid.getId());
		}

		if (screenOn && soundPlayer != null)
		{
			soundPlayer.playNextTrack();
		}

		// Start delays are staggered at 700, 1000, 1500 and 2000 ms so the parts of a theme do not
		// begin moving together.
		switch (backgroundIndex(kid.getBackground()))
		{
			case 0:
			{
				animHandler.sendEmptyMessageDelayed(291, 700);
				animHandler.sendEmptyMessageDelayed(564, 1000);
				animHandler.sendEmptyMessageDelayed(837, 1500);
				break;
			}
			case 1:
			{
				animHandler.sendEmptyMessageDelayed(257, 700);
				animHandler.sendEmptyMessageDelayed(258, 1000);
				animHandler.sendEmptyMessageDelayed(259, 1500);
				animHandler.sendEmptyMessageDelayed(260, 2000);
				break;
			}
			case 2:
			{
				break;
			}
			case 3:
			{
				animHandler.sendEmptyMessageDelayed(769, 700);
				animHandler.sendEmptyMessageDelayed(770, 1000);
				animHandler.sendEmptyMessageDelayed(771, 1500);
				animHandler.sendEmptyMessageDelayed(772, 2000);
				break;
			}
		}

		gallery.setFocusable(true);
		gallery.setPressed(true);
		gallery.requestFocus();
		// The screen is kept in landscape, following the sensor between the two landscape
		// orientations.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	}

	public final void onCancelKidHome()
	{
		System.out.println("onCancelKidHome");
	}

	@Override
	public final void onStart()
	{
		super.onStart();
		System.out.println("onStart");
		// prevKid is what the screen currently shows; the fresh kid is compared against it to
		// decide what to redraw.
		Kid prevKid = kid;
		kid = getDataManager().getActiveKid();
		// Runs only when no card background is saved for this kid and its background is not a card
		// theme path.
		if (KidSettings.getString(this, kid,
				"card_background", null) == null
				&& !kid.getBackground().contains("card_theme/bg"))
		{
			int themeSelect = kid.getThemeSelect();
			String loginTheme = kid.getLoginTheme();
			// && binds tighter than ||. Defaults are applied when the login theme is not "2" or
			// "3" and themeSelect is not 1 or 2, or when the background is not under the app's
			// files directory. Otherwise the current background is kept and saved.
			if (!"2".equals(loginTheme) && !"3".equals(loginTheme)
					&& themeSelect != 1 && themeSelect != 2
					|| !kid.getBackground().contains(getFilesDir().toString()))
			{
				System.out.println("themeSelect:" + themeSelect);
				System.out.println("loginTheme:" + loginTheme);
				String desktopTheme, background;
				Kid defaultKid = KidsConfigParser.readKid(this,
						R.xml.configuration);
				if (defaultKid != null)
				{
					desktopTheme = defaultKid.getDesktopTheme();
					// Only the part before the first ':' is kept, so "card_theme/bg/skin_s1:x"
					// becomes "card_theme/bg/skin_s1".
					background = defaultKid.getBackground().split(":")[0];
					System.out.println("desktopTheme:" + desktopTheme);
					System.out.println("background:" + background);
				} else
				{
					desktopTheme = "card_theme/frame/skin_default";
					background = "card_theme/bg/skin_default";
				}
				KidSettings.putString(this, kid,
						"card_background", background);
				getDataManager().saveKidValueIndexed(1, kid.getId(),
						background);
				getDataManager()
						.setDesktopTheme(kid.getId(), desktopTheme);
				// The kid is reloaded so the comparisons below see the values just saved.
				kid = getDataManager().getActiveKid();
			} else
			{
				KidSettings.putString(this, kid,
						"card_background", kid.getBackground());
			}
		}

		// The new theme is loaded before the old one's bitmaps are released.
		if (!prevKid.getBackground().equals(kid.getBackground()))
		{
			applyBackgroundTheme();
			recycleBackground(backgroundIndex(prevKid.getBackground()));
		}

		if (ZalvovexHomeApplication.sessionActive)
		{
			nameText.setText(kid.getName());
			AvatarLoader
					.showAvatar(
							(CircleImageView) findViewById(R.id.iv_kidhome_head),
							AvatarLoader.resolveAvatarPath(
									kid.getAvatar(), avatarImages));
		}

		// This rebuild repeats initGallery's card drawing but keeps the existing adapter and
		// listeners, only replacing its images.
		if (!prevKid.getDesktopTheme().equals(kid.getDesktopTheme())
				|| ZalvovexHomeApplication.flags[1])
		{
			AppListHelper.refreshAppList(this, getDataManager()
					.getActiveKidId());
			appInfos = ZalvovexHomeApplication.pendingItems;
			if (null != cardBitmaps)
			{
				for (int i = 0; i < cardBitmaps.length; i++)
				{
					// The old cards are recycled before the new array replaces them, since the
					// adapter will drop its reference anyway.
					cardBitmaps[i].recycle();
					cardBitmaps[i] = null;
				}
			}

			if (appInfos.size() > 50)
			{
				cardBitmaps = new Bitmap[50];
			} else
			{
				cardBitmaps = new Bitmap[appInfos.size()];
			}

			for (int i = 0; i < cardBitmaps.length; i++)
			{
				if (null != cardBitmaps[i] && !cardBitmaps[i].isRecycled())
				{
				}
			}

			for (int i = 0; i < cardBitmaps.length; i++)
			{
				Bitmap result = null;
				if (appInfos.get(i).getAppIconUrl() != null)
				{
					String iconUrl = "card_"
							+ appInfos.get(i).getAppIconUrl();
					result = AppListHelper
							.loadIconBitmap(
									this,
									appInfos.get(i).getmEntry(),
									iconUrl,
									framePath,
									defaultIconPath,
									appInfos.get(i).getAppIcon());
				}

				if (result == null)
				{
					Bitmap bg = null;
					if (framePath != null)
					{
						bg = AppUtils
								.getInstance()
								.decodeFile(
										framePath
												+ KidImageArray.cardBgIDArray[i % 5]);
					}
					if (bg == null)
					{
						bg = loadBitmap(KidImageArray.cardBgIDArray[i % 5]);
					}
					result = bg.copy(Bitmap.Config.ARGB_8888, true);
					// Icon placement matches initGallery: two thirds of the width in both
					// directions, centred horizontally and two thirds of the way down the spare
					// height.
					int width = result.getWidth() / 3 * 2;
					int height = result.getWidth() / 3 * 2;

					int customBgWidth = result.getWidth();
					int customBgHeight = result.getHeight();
					if (appInfos.get(i).getAppIcon() != null)
					{
						Canvas canvas = new Canvas(result);

						Rect rect = new Rect((customBgWidth - width) / 2,
								(customBgHeight - height) / 3 * 2,
								(customBgWidth - width) / 2 + width,
								(customBgHeight - height) / 3 * 2 + height);
						String appName = appInfos.get(i).getAppName();

						canvas.drawBitmap(
								BitmapOptions.scaleBitmap(BitmapUtils.toBitmap(
										this, appInfos.get(i).getAppIcon()),
										width, height), null, rect, null);
					}
				}

				if (appInfos.get(i).isFolder())
				{
					cardBitmaps[i] = drawCardTitle(result, AppUtils
							.resolveFolderName(this, appInfos.get(i)
									.getAppName()));
				} else
				{
					cardBitmaps[i] = drawCardTitle(result, appInfos.get(i)
							.getAppName());
				}
			}
			ZalvovexHomeApplication.flags[1] = false;
			// The adapter's array is swapped and the gallery redraws from the new cards.
			galleryAdapter.images = cardBitmaps;
			galleryAdapter.notifyDataSetChanged();

		}

		// Applies the kid's sound and music switches and prepares the player again after onStop
		// released it. Any exception sets the player to null, which silences all sound since every
		// use checks for null.
		try
		{
			boolean soundEffect = KidSettings.getBoolean(this,
					kid, "card_sound_effect");
			boolean musicPlay = KidSettings.getBoolean(this,
					kid, "card_background_music");
			soundPlayer.soundEnabled = soundEffect;
			soundPlayer.musicEnabled = musicPlay;
			soundPlayer.prepare();
		} catch (Exception e)
		{
			soundPlayer = null;
		}
	}

	@Override
	public final void onStop()
	{
		super.onStop();
		if (soundPlayer != null)
		{
			// Released on every stop; onStart prepares it again before the activity returns.
			soundPlayer.release();
		}
	}

	@Override
	public final void goKidLogin()
	{
		// Music pauses before the base class leaves for the login screen.
		if (soundPlayer != null)
		{
			soundPlayer.pauseMusic();
		}
		super.goKidLogin();
	}

	@Override
	public final void onRefreshed()
	{
		// The cards are rebuilt at the last selected position, then the refresh view is hidden if
		// present.
		initGallery(galleryPosition);
		View refreshView = this.refreshLayout;
		if (refreshView != null)
		{
			refreshView.setVisibility(View.GONE);
		}
	}
}
