/*
 * Shows a grid of background thumbnails for the current kid and lets them import a photo as a
 * custom background. onCreate builds the skin list from theme assets, appends sample backgrounds
 * from the custom desktop theme when there are any, and works out which grid position is selected.
 * ThemeAdapter puts a picker tile at position 0 and skin i-1 at position i. Tapping the picker
 * tile opens GalleryFolderActivity, and onActivityResult decodes the chosen image, undoes its EXIF
 * rotation and crops it to both screen shapes. It then hands both crops to save threads and
 * records the new base path as the kid's background. While that runs the grid is hidden behind a
 * progress bar until loadHandler shows it again.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.config.xml.ImageLoader;
import app.config.xml.KidSettings;
import app.config.xml.SoundEffectPlayer;
import app.paths.PathUtils;
import app.util.TextUtil;
import app.util2.AppUtils;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.apps.gallery.GalleryFolderActivity;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.custom.BgBean;
import com.ralnoro.iwawahome2.beans.custom.CustomBean;
import com.ralnoro.iwawahome2.beans.custom.CustomUtils;
import com.ralnoro.iwawahome2.beans.custom.DesktopBean;
import com.ralnoro.iwawahome2.beans.custom.StandardThemeBean;
import com.ralnoro.iwawahome2.ui.widget.RoundImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * onClick only reacts to views whose id is ibtn_thumbnail, the picker tile; grid item clicks go to
 * ThemeItemClickListener2 instead.
 */
public class KidChangeThemeActivity extends HomeBaseActivity2 implements TitleBar.OnBackClickListener,View.OnClickListener{
    public GridView gridView;
    public ProgressBar loadingBar;
    public TitleBar titleBar;
    public DisplayMetrics displayMetrics;
    public int screenWidth;
    public int screenHeight;
    public SoundEffectPlayer soundPlayer;
    /**
     * Target paths for the two crops of the latest import; both share one timestamp and differ
     * only in suffix.
     */
    public String pathOne;
    public String pathTwo;
    /**
     * Skin paths shown by the adapter; entry k appears at grid position k + 1 because position 0
     * is the picker tile.
     */
    public String[] skins;
    public String bgImagePath = null;
    /**
     * Adapter position of the selected tile: 0 is the custom-photo tile, n >= 1 is skins[n - 1],
     * and -1 (set in getView) matches no position.
     */
    public int themeIndex;
    public String suffixOne;
    public String suffixTwo;
    public int skinType;
    public Kid kid;
    public ThemeAdapter adapter;
    /**
     * In this class both flags are set to true only on the failed-decode path, and the handler
     * clears both once it has used them.
     */
    public boolean firstImageReady, secondImageReady;
    /**
     * Created during activity construction with the no-argument constructor, so it runs on the
     * main looper and may touch views. The message content is ignored; only the two flags decide
     * whether the grid comes back.
     */
    public final Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (firstImageReady == true && secondImageReady == true) {
                firstImageReady = false;
                secondImageReady = false;
                loadingBar.setVisibility(View.GONE);
                gridView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kid_changethemes);

        // Any link in this chain may be null; bgImagePath stays null unless every level is
        // present.
        final CustomBean custom = CustomUtils.getInstance().getCustom();
        if (custom != null) {
            final DesktopBean desktop = custom.getDesktop();
            if (desktop != null) {
                final StandardThemeBean mStandardTheme = desktop.getStandard_theme();
                if (mStandardTheme != null) {
                    final BgBean bg = mStandardTheme.getBg();
                    if (bg != null) {
                        bgImagePath = bg.getImage_path();
                    }
                }
            }
        }


        kid = getCurrentKid();
        Intent intent = getIntent();

        skinType = intent.getIntExtra("skinType", 0);

        loadingBar = findViewById(R.id.progress_bar);

        titleBar = findViewById(R.id.title_bar);
        titleBar.setMode(11);
        titleBar.setOnBackClickListener(this);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;

        // Every branch below assigns skins again, so this first list is not the one handed to the
        // adapter.
        skins = AppUtils.listThemeAssets(KidChangeThemeActivity.this,skinType,0);
        if (bgImagePath != null) {
            String[] skins = AppUtils.listThemeAssets(KidChangeThemeActivity.this, skinType, kid.getThemeSelect());
            String[] spliteThemeSkins = AppUtils.listSampleBackgrounds(KidChangeThemeActivity.this, bgImagePath, "bg/");
            if (spliteThemeSkins != null) {
                // Theme skins come first and samples follow, e.g. 6 skins and 3 samples give 9
                // entries with the samples at indexes 6 to 8.
                this.skins = new String[skins.length + spliteThemeSkins.length];
                for (int i = 0; i < this.skins.length; i++) {
                    if (i < skins.length) {
                        this.skins[i] = skins[i];
                    } else {
                        this.skins[i] = spliteThemeSkins[i - skins.length];
                    }
                }
            } else {
                this.skins = skins;
            }
        } else {
            skins = AppUtils.listThemeAssets(KidChangeThemeActivity.this, skinType, kid.getThemeSelect());
        }

        gridView = findViewById(R.id.gallery_folder_gridview);
        int vertical = getResources().getDimensionPixelSize(R.dimen.kid_changegridview_vertical_space);
        gridView.setVerticalSpacing(vertical);
        adapter = new ThemeAdapter(skins, this);
        // Two columns in portrait, four in landscape.
        if (isPortrait()) {
            gridView.setNumColumns(2);
        } else {
            gridView.setNumColumns(4);
        }
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new ThemeItemClickListener2(this));

        soundPlayer = new SoundEffectPlayer(this, false, false, new int[]{R.raw.click}, null);

        String skin;
        // The fallback is the kid's own background for theme 0 and the default card skin
        // otherwise; appending "/bg_sample.png" makes the key comparable with the skins entries.
        if (kid.getThemeSelect() == 0) {
            skin = KidSettings.getString(KidChangeThemeActivity.this, kid, "background", kid.getBackground());
        } else {
            skin = KidSettings.getString(KidChangeThemeActivity.this, kid, "background", "card_theme/bg/skin_default");
        }
        skin = PathUtils.join(skin, "/bg_sample.png");
        TextUtil.printLine("skin:", skin, System.out);

        // Linear search; the first equal entry wins and later duplicates are ignored.
        for (int i = 0; i < skins.length; i++) {

            System.out.println("mbgSkins:" + skins[i]);
            String reskin = skins[i];
            if (reskin.equals(skin)) {
                themeIndex = i;
                System.out.println("mThemeIndex:" + themeIndex);
                break;
            }
        }
        if (themeIndex == -1) {
            themeIndex = 1;
        }
        // 自定义壁纸页面
        if (themeIndex == 0) {
            // Reaching here with 0 means no skin matched or the first skin matched; either way the
            // custom tile stays selected only if background + "_.png" exists, otherwise position 1
            // is chosen.
            File customTempFile = new File(kid.getBackground() + "_.png");
            if (!customTempFile.exists()) {
                themeIndex = 1;
            }
        } else {
            // A match on skins[k] is shown at position k + 1 because of the picker tile, e.g.
            // skins[3] becomes position 4.
            themeIndex = themeIndex + 1;
        }
    }

    /**
     * getItem returns null and the item id is the position, so listeners must work from the
     * position alone.
     */
    public final class ThemeAdapter extends BaseAdapter {
        public final String[] skins;
        public final KidChangeThemeActivity activity;

        public ThemeAdapter(String[] skins, KidChangeThemeActivity activity) {
            this.skins = skins;
            this.activity = activity;
        }

        @Override
        public int getCount() {
            // One more than skins for the picker tile at position 0.
            return skins.length + 1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Reuses the holder stored in the view's tag when the grid recycles a view.
            ThemeAdapter.ViewHolder holder;
            if (view == null) {
                holder = new ThemeAdapter.ViewHolder();
                view = View.inflate(activity, R.layout.thumbnail_layout, null);
                holder.thumbnail = (RoundImageView) view.findViewById(R.id.ibtn_thumbnail);
                holder.selectedIcon = (ImageView) view.findViewById(R.id.iv_selected);
                view.setTag(holder);
            } else {
                holder = (ThemeAdapter.ViewHolder) view.getTag();
            }
            final float rectAdius = 10.0F;
            holder.thumbnail.setRectAdius(rectAdius);

            // The mark is set in both branches so a recycled view never keeps an old check mark.
            if (themeIndex == i) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                holder.selectedIcon.setVisibility(View.INVISIBLE);
            }

            if (i == 0) {
                // When the kid's background lies under external storage, the picker tile is marked
                // and themeIndex becomes -1, so no skin tile bound after this shows the mark.
                if (kid.getBackground().contains(Environment.getExternalStorageDirectory().toString())) {
                    View iv = holder.selectedIcon.findViewById(R.id.iv_selected);
                    iv.setVisibility(View.VISIBLE);
                    themeIndex = -1;
                }
                holder.thumbnail.setSoundEffectsEnabled(false);
                holder.thumbnail.setImageResource(R.drawable.lab_rtbeijing00);
                holder.thumbnail.setBackgroundResource(R.drawable.lab_rtbeijing);


            } else {
                System.out.println("mbgSkins:" + skins[i - 1]);
                // Position i maps to skins[i - 1], loaded at the thumbnail dimension sizes.
                ImageLoader.getInstance(activity).load(
                        holder.thumbnail,
                        skins[i - 1],
                        getResources().getDimensionPixelSize(R.dimen.kid_bgthumbnail_width),
                        getResources().getDimensionPixelSize(R.dimen.kid_bgthumbnail_height)
                );
                holder.thumbnail.setSoundEffectsEnabled(false);
                holder.thumbnail.setImageResource(R.drawable.lab_rtbeijing00);
            }

            return view;
        }

        public final class ViewHolder {
            public RoundImageView thumbnail;
            public ImageView selectedIcon;
        }
    }

    /**
     * Scales the bitmap so it covers deviceWidth x deviceHeight, then cuts out the centred part.
     * The smaller source/target ratio is used, so one side fits and the other overflows; the +1
     * keeps truncation from leaving the scaled size short. Example: 3000x2000 into 1000x1000 gives
     * ratios 3 and 2, uses 2, scales to 1501x1001 and crops from left 250, top 0.
     */
    public final Bitmap centerCrop(Bitmap originBitmap, int deviceWidth, int deviceHeight) {
        // With ratio at 1.0 the products and quotients below keep their values.
        double ratio = 1.0;
        double scaledScaleW = deviceWidth * ratio;
        double scaledScaleH = deviceHeight * ratio;

        float scaleW = (float) (originBitmap.getWidth() * ratio / scaledScaleW);
        float scaleH = (float) (originBitmap.getHeight() * ratio / scaledScaleH);

        // Use the smaller scale factor for both dimensions
        if (scaleW < scaleH) {
            scaleH = scaleW;
        } else {
            scaleW = scaleH;
        }
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(originBitmap,
                (int) (originBitmap.getWidth() / scaleW) + 1,
                (int) (originBitmap.getHeight() / scaleH) + 1, true);
        // Offsets use the size without the +1, so the crop stays centred and inside the scaled
        // bitmap.
        int leftOffset = ((int) (originBitmap.getWidth() / scaleW) - deviceWidth) / 2;
        int topOffset = ((int) (originBitmap.getHeight() / scaleH) - deviceHeight) / 2;

        return Bitmap.createBitmap(scaledBitmap, leftOffset, topOffset, deviceWidth, deviceHeight);
    }

    /**
     * The result returns to onActivityResult under request code 1012, the same value passed as the
     * select_background extra.
     */
    public final void openGalleryPicker() {
        Intent intent = new Intent(this, GalleryFolderActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("statistical_key", getClass().getCanonicalName());
        intent.putExtra("select_background", 1012);
        startActivityForResult(intent, 1012);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request 1012 with RESULT_OK is handled; a cancelled pick leaves the grid as it is.
        if (requestCode == 1012) {
            Log.e("KidChangeThemeActivity","ssssAVATAR_SELECT_REQUEST_CODE="+resultCode);
            System.out.println("-------------AVATAR_SELECT_REQUEST_CODE:" + resultCode);
            if (resultCode == RESULT_OK) {
                // Hiding the grid also blocks back navigation, since onBackClick needs the grid
                // visible.
                gridView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                Bundle extras = data.getExtras();

                String avatarPath = extras.getString("gallery_select");
                Bitmap bm = null;
                int orientation = ExifInterface.ORIENTATION_NORMAL;
                // From Android 10 the picked value is parsed as a content Uri and read through the
                // content resolver; the descriptor is closed in finally even if decoding throws.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        Uri originalUri = Uri.parse(avatarPath);
                        ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(originalUri, "r");
                        if (parcelFileDescriptor != null) {
                            try {
                                bm = BitmapFactory.decodeFileDescriptor(
                                        parcelFileDescriptor.getFileDescriptor());
                                ExifInterface exif = new ExifInterface(
                                        parcelFileDescriptor.getFileDescriptor());
                                orientation = exif.getAttributeInt(
                                        ExifInterface.TAG_ORIENTATION,
                                        ExifInterface.ORIENTATION_NORMAL);
                            } finally {
                                parcelFileDescriptor.close();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Older versions treat the value as a file path. Exceptions are only printed,
                    // leaving bm null or orientation at normal.
                    try {
                        bm = BitmapFactory.decodeFile(avatarPath
                                .toString());
                        ExifInterface exif = new ExifInterface(
                                avatarPath);
                        orientation = exif.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A failed decode sets both flags and posts to loadHandler so the grid reappears,
                // then returns without changing any settings.
                if (bm == null) {
                    firstImageReady = true;
                    secondImageReady = true;
                    loadHandler.sendEmptyMessage(0);
                    return;
                }
                int degree = 0;
                // Only the three rotation tags are mapped; mirrored or other values leave degree
                // at 0 and the image unrotated.
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
                System.out.println("degree---------:" + degree);

                if (degree != 0) {
                    // 旋转图片 动作
                    Matrix m = new Matrix();
                    int width = bm.getWidth();
                    int height = bm.getHeight();
                    m.setRotate(degree); // 旋转angle度
                    // For 90 and 270 degrees the new bitmap has width and height swapped, which
                    // the crop below relies on.
                    bm = Bitmap.createBitmap(bm, 0, 0, width, height, m, true);// 从新生成图片
                }
                // screenWidth and screenHeight were read in onCreate, so portBitmap has the
                // current screen shape and landBitmap the swapped one.
                Bitmap portBitmap = centerCrop(bm, screenWidth, screenHeight);
                Bitmap landBitmap = centerCrop(bm, screenHeight, screenWidth);

                // Save image timestamp
                long now = System.currentTimeMillis();
                Date date = new Date(now);
                // One timestamp, at seconds resolution, serves both files.
                SimpleDateFormat df = new SimpleDateFormat("'BG'_yyyyMMdd_HHmmss");
                String timeStamp = df.format(date);
                String imageName = kid.getBackground();
                pathOne = null;

                // In portrait pathOne gets "_port.png" while portBitmap is portrait-shaped; in
                // landscape the suffixes swap along with the shapes.
                if (isPortrait()) {
                    suffixOne = "_port.png";
                } else {
                    suffixOne = "_.png";
                }

                pathOne = getFilesDir().toString() + "/image/background/" + timeStamp + suffixOne;
                File file = new File(pathOne);
                File dirs = file.getParentFile();
                // Creates the background directory on first use; both paths share it.
                if (!dirs.exists()) {
                    dirs.mkdirs();
                }
                // The thread receives the activity, the kid's current background name and the
                // bitmap; pathOne is assigned before it starts.
                final ThemeImageSaveThread saveThreadBg = new ThemeImageSaveThread(KidChangeThemeActivity.this, imageName, portBitmap);
                saveThreadBg.start();

                String imageName2 = kid.getBackground();
                pathTwo = null;

                if (isPortrait()) {
                    suffixTwo = "_.png";
                } else {
                    suffixTwo = "_port.png";
                }

                pathTwo = getFilesDir().toString() + "/image/background/" + timeStamp + suffixTwo;
                File file2 = new File(pathTwo);
                File dirs2 = file2.getParentFile();
                if (!dirs2.exists()) {
                    dirs2.mkdirs();
                }
                final ThemePreviewSaveThread saveThreadPreview = new ThemePreviewSaveThread(KidChangeThemeActivity.this, imageName2, landBitmap);
                saveThreadPreview.start();

                System.out.println("path:-----------------" + pathOne);
                // Drops cached bitmaps under both new paths so later loads read the new files.
                ImageLoader.getInstance(getApplicationContext()).cache.remove(pathOne);
                ImageLoader.getInstance(getApplicationContext()).cache.remove(pathTwo);
                // The last underscore belongs to the suffix in both cases, so this leaves the
                // shared base path, which onCreate later extends with "_.png".
                String replaceImage = pathOne.substring(0, pathOne.lastIndexOf("_"));
                // The kid bean gets the index from before the import, while the data manager below
                // is given 0 after the reset.
                kid.setLoginTheme(themeIndex+"");
                this.getDataManager().saveKidValueIndexed(kid.getThemeSelect(),kid.getId(), replaceImage);


                kid.setBackground(replaceImage);
                // 0 marks the picker tile as selected; notifyDataSetChanged redraws the check
                // marks.
                themeIndex = 0;
                this.getDataManager().setLoginTheme(kid.getId(), themeIndex+"");
                // onCreate reads this key, so reopening the screen looks up the new base path.
                KidSettings.putString(KidChangeThemeActivity.this, kid, "background", replaceImage);

                adapter.notifyDataSetChanged();

            }
        }
    }

    @Override
    public void onClick(View view) {
        if (R.id.ibtn_thumbnail == view.getId()) {
            soundPlayer.playSound(R.raw.click);
            openGalleryPicker();
        }
    }

    @Override
    public boolean onBackClick() {
        // Closes only while the grid is visible, so back is ignored during an import; false is
        // returned either way.
        if (gridView.getVisibility() == View.VISIBLE) {
            soundPlayer.playSound(R.raw.click);
            finish();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed and routed through onBackClick, so it follows the same
        // visibility rule.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onStart() {
        // The sound-effect setting is reread on every start and music stays off; prepare here
        // pairs with release in onStop.
        boolean en = KidSettings.getBoolean(this, kid, "sound_effect");
        soundPlayer.soundEnabled = en;
        soundPlayer.musicEnabled = false;
        soundPlayer.prepare();
        super.onStart();
    }

    @Override
    public void onStop() {
        soundPlayer.release();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Swaps in an empty layout before the base teardown runs.
        setContentView(R.layout.empty_layout);
        super.onDestroy();
    }
}
