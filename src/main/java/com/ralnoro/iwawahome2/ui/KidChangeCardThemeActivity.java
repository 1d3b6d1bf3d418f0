/*
 * Lets a kid choose the card background from a grid where slot 0 is a custom-picture slot and each
 * slot n from 1 up shows themePaths[n-1]. onCreate builds themePaths from the theme assets, plus
 * sample backgrounds when the custom skin config names an image path. It then finds the current
 * skin among them to set themeIndex, the slot marked as selected. A click on the ibtn_thumbnail
 * view opens the gallery picker. onActivityResult decodes the chosen picture and turns it upright
 * from its EXIF orientation. It crops one copy for the current orientation and one for the other,
 * starts a saver for each, and stores the shared base path as the kid's background. ThemeHandler
 * swaps the progress bar for the grid once both ready flags are set.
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
import app.data.HomeDataStore;
import app.paths.PathUtils;
import app.util.TextUtil;
import app.util2.AppUtils;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.apps.gallery.GalleryFolderActivity;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.custom.BgBean;
import com.ralnoro.iwawahome2.beans.custom.CardThemeBean;
import com.ralnoro.iwawahome2.beans.custom.CustomBean;
import com.ralnoro.iwawahome2.beans.custom.CustomUtils;
import com.ralnoro.iwawahome2.beans.custom.DesktopBean;
import com.ralnoro.iwawahome2.ui.widget.RoundImageView;

import java.io.File;
import java.io.FileDescriptor;
import java.text.SimpleDateFormat;
import java.util.Date;

public class KidChangeCardThemeActivity extends HomeBaseActivity2
                                        implements View.OnClickListener, TitleBar.OnBackClickListener {

    private final String TAG = "KidChangeThemeActivity";

    /**
     * From the "skinType" extra (default 0) and passed on to AppUtils.listThemeAssets.
     */
    public int skinType;

    public GridView themeGrid;

    public TitleBar titleBar;

    public Kid kid;

    public final ThemeHandler themeHandler = new ThemeHandler();

    /**
     * ThemeHandler shows the grid only when both flags are true, and it clears bitmapReady when it
     * does.
     */
    public boolean  bitmapReady;
    public boolean  listReady;
    public ProgressBar loadingBar;

    /**
     * Theme asset paths first, then any sample backgrounds. Grid slot n from 1 up shows entry n-1.
     */
    public String[] themePaths;

    public ThemeAdapter themeAdapter;

    /**
     * Grid slot drawn as selected. Slot 0 is the custom picture and theme entries are shifted by
     * one. The adapter may set it to -1 while drawing slot 0.
     */
    public int themeIndex;

    public String newBgPathAlt = null;
    /**
     * Image path from the custom skin config's card theme background. It stays null when any level
     * of that config is missing.
     */
    public String bgImagePath = null;

    /**
     * Display size read once in onCreate and used as the crop targets for the picked picture.
     */
    public int screenWidth;
    public int screenHeight;

    public DisplayMetrics metrics;

    /**
     * Path of the picture saved for the current orientation; bgSuffix is "_port.png" in portrait
     * and "_.png" in landscape.
     */
    public String newBgPath = null;
    public String bgSuffix = null;
    public String bgSuffixAlt = null;

    public SoundEffectPlayer soundPlayer;

    @Override
    public final boolean onBackClick() {
        // Back is ignored while the grid is hidden, that is, while a picked picture is being
        // processed.
        if (themeGrid.getVisibility() == View.VISIBLE) {
            soundPlayer.playSound(R.raw.click);
            finish();
        }
        return false;
    }

    public final class ThemeHandler extends Handler {
        private ThemeHandler() {
        }

        @Override
        public final void handleMessage(Message msg) {
            if (bitmapReady && listReady) {
                bitmapReady = false;
                loadingBar.setVisibility(View.GONE);
                themeGrid.setVisibility(View.VISIBLE);
            }
        }
    }

    // Scales the bitmap to cover the target size and crops the centre
    public final Bitmap cropCenter(Bitmap source, int targetWidth, int targetHeight) {
        // Dividing each side by its target gives two ratios, and the smaller one is kept so that
        // both scaled sides cover the target. For example, 1000x800 cropped to 500x500 gives
        // ratios 2.0 and 1.6; 1.6 is kept, the bitmap scales to 626x501, and the crop starts at
        // x=(625-500)/2=62, y=0. The +1 keeps the scaled bitmap from falling short of the target
        // after truncation.
        float scale1 = (float) ((source.getWidth() * 1.0d) / targetWidth);
        float scale2 = (float) ((source.getHeight() * 1.0d) / targetHeight);
        if (scale1 >= scale2) {
            scale1 = scale2;
        }
        Bitmap target = Bitmap.createScaledBitmap(source, ((int) (source.getWidth() / scale1)) + 1, ((int) (source.getHeight() / scale1)) + 1, true);
        return Bitmap.createBitmap(target, ((int) (source.getWidth() / scale1) - targetWidth) / 2, ((int) (source.getHeight() / scale1) - targetHeight) / 2, targetWidth, targetHeight);
    }

    /**
     * Request code 1012 is also sent as the "select_background" extra, and onActivityResult only
     * acts on that same code. "statistical_key" carries this class's canonical name.
     */
    public final void openGalleryPicker() {
        Intent intent = new Intent(this, GalleryFolderActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("statistical_key", this.getClass().getCanonicalName());
        intent.putExtra("select_background", 1012);
        startActivityForResult(intent, 1012);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // On success the grid is hidden behind the progress bar while the picture is decoded,
        // rotated, cropped and saved.
        if (requestCode == 1012) {
            Log.e(TAG, "ssssAVATAR_SELECT_REQUEST_CODE=" + resultCode);
            if (resultCode == RESULT_OK) {
                themeGrid.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                int degree = 0;
                String picPath = data.getExtras().getString("gallery_select");
                int exifCode;
                Bitmap cloneBitmap2 = null;
                // From Android Q the "gallery_select" string is parsed as a content URI. Both the
                // bitmap and its EXIF orientation are read through one file descriptor, which
                // try-with-resources closes. Before Q the string is used as a file path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        Uri imageUri = Uri.parse(picPath);
                        try (ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(imageUri, "r")) {
                        if (parcelFileDescriptor != null) {
                            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                            cloneBitmap2 = BitmapFactory.decodeFileDescriptor(fileDescriptor);
                            exifCode = new ExifInterface(fileDescriptor)
                                    .getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                                     ExifInterface.ORIENTATION_NORMAL);
                        } else {
                            exifCode = ExifInterface.ORIENTATION_NORMAL;
                        }
                        }
                    } catch (Exception e) {
                        exifCode = ExifInterface.ORIENTATION_NORMAL;
                        e.printStackTrace();
                    }
                } else {
                    try {
                        cloneBitmap2 = BitmapFactory.decodeFile(picPath.toString());
                        exifCode = new ExifInterface(picPath).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL);
                    } catch (Exception e) {
                        exifCode = ExifInterface.ORIENTATION_NORMAL;
                        e.printStackTrace();
                    }
                }
                // The picture could not be decoded, so nothing is saved, both ready flags are
                // cleared and the grid is shown again.
                if (cloneBitmap2 == null) {
                    bitmapReady = false;
                    listReady = false;
                    // Both flags are false, so the handler changes no views; the two lines after
                    // it restore the grid directly.
                    themeHandler.sendEmptyMessage(0);
                    loadingBar.setVisibility(View.GONE);
                    themeGrid.setVisibility(View.VISIBLE);
                    return;
                }
                // EXIF orientation codes 1, 3, 6 and 8 map to 0, 180, 90 and 270 degrees. Any
                // other code, such as a mirrored one, leaves degree at 0 and the picture is not
                // turned. For example, code 6 rotates by 90 degrees.
                switch (exifCode) {
                    case 1:
                        degree = 0;
                        break;
                    case 3:
                        degree = 180;
                        break;
                    case 6:
                        degree = 90;
                        break;
                    case 8:
                        degree = 270;
                        break;
                }
                System.out.println("degree---------:" + degree);
                if (degree != 0) {
                    Matrix m2 = new Matrix();
                    int width = cloneBitmap2.getWidth();
                    int height = cloneBitmap2.getHeight();
                    m2.setRotate((float) degree);
                    // For 90 or 270 degrees the new bitmap's width and height are swapped, so the
                    // crops below always start from an upright picture.
                    cloneBitmap2 = Bitmap.createBitmap(cloneBitmap2, 0, 0, width, height, m2, true);
                }

                // One crop fits the current screen size and the other fits the swapped size. A
                // 1080x2340 portrait screen gives a 1080x2340 copy and a 2340x1080 copy.
                Bitmap cloneBitmap3 = cropCenter(cloneBitmap2, screenWidth, screenHeight);

                Bitmap cloneBitmapAlt = cropCenter(cloneBitmap2, screenHeight, screenWidth);

                Date date = new Date(System.currentTimeMillis());
                // The quoted BG is a literal prefix. Both files share this name and differ only in
                // suffix, so one base path names the pair.
                SimpleDateFormat sdf = new SimpleDateFormat("'BG'_yyyyMMdd_HHmmss");
                String bgFileName = sdf.format(date);
                String oldImagePath = this.kid.getBackground();
                this.newBgPath = null;
                if (isPortrait()) {
                    this.bgSuffix = "_port.png";
                } else {
                    this.bgSuffix = "_.png";
                }
                this.newBgPath = getFilesDir().toString() + "/image/background/" + bgFileName + bgSuffix;
                File file = new File(newBgPath);
                File destDir = file.getParentFile();
                // Creates the image/background directory under the app's files dir on first use.
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }

                // Gets the previous background path and the current-orientation crop. It is
                // started and not joined, so the lines below run without waiting for it.
                CardBackgroundSaveThread bgrunnable = new CardBackgroundSaveThread(this, oldImagePath, cloneBitmap3);
                bgrunnable.start();

                String bgImagePathPort = newBgPath;
                // Still the previous background, because kid.setBackground is only called further
                // down.
                String bgImageNameAlt = this.kid.getBackground();
                newBgPathAlt = null;
                if (isPortrait()) {
                    // The opposite suffix of bgSuffix, so the two saved files cover both
                    // orientations.
                    this.bgSuffixAlt = "_.png";
                } else {
                    this.bgSuffixAlt = "_port.png";
                }
                newBgPathAlt = getFilesDir().toString() + "/image/background/" + bgFileName + bgSuffixAlt;
                File fileAlt = new File(newBgPathAlt);
                File destDirAlt = fileAlt.getParentFile();
                if (!destDirAlt.exists()) {
                    destDirAlt.mkdirs();
                }

                CardThumbnailSaveThread runnable = new CardThumbnailSaveThread(this, bgImageNameAlt,
                        cloneBitmapAlt);
                runnable.start();

                String bgImagePathLand = newBgPathAlt;
                // Cached entries for both new paths are dropped so later loads read the new files.
                ImageLoader.getInstance(getApplicationContext()).cache.remove(bgImagePathPort);
                ImageLoader.getInstance(getApplicationContext()).cache.remove(bgImagePathLand);
                // Cutting at the last "_" removes either suffix. A path ending "BG_a_b_port.png"
                // or "BG_a_b_.png" both give the base ending "BG_a_b", to which readers append a
                // suffix.
                String bgImage = bgImagePathPort.substring(0, bgImagePathPort.lastIndexOf("_"));
                System.out.println("path::" + bgImagePathPort);
                System.out.println("1mThemeIndex:" + this.themeIndex);
                HomeDataStore dataManager = getDataManager();
                String id = kid.getId();
                // The base path is written to three places: the data store under the kid's theme
                // select value, the kid object, and the "card_background" setting.
                dataManager.saveKidValueIndexed(kid.getThemeSelect(), id, bgImage);
                kid.setBackground(bgImage);
                // Resets the selection to slot 0, the custom picture, and stores "0" as the login
                // theme before the grid redraws.
                themeIndex  = 0;
                kid.setLoginTheme(themeIndex + "");
                System.out.println("2mThemeIndex:" + themeIndex);
                getDataManager().setLoginTheme(kid.getId(), themeIndex + "");
                KidSettings.putString(this, this.kid, "card_background", bgImage);
                themeAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (R.id.ibtn_thumbnail == v.getId()) {
            soundPlayer.playSound(R.raw.click);
            this.openGalleryPicker();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        String skin;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kid_changethemes);
        CustomBean customBean = CustomUtils.getInstance().getCustom();
        // Each level of the custom config is checked for null; any missing level leaves
        // bgImagePath null, so only theme assets are listed.
        if (customBean != null) {
            DesktopBean desktop = customBean.getDesktop();
            if (desktop != null) {
                CardThemeBean card_theme = desktop.getCard_theme();
                if (card_theme != null) {
                    BgBean bg = card_theme.getBg();
                    if (bg != null)
                    {
                        bgImagePath = bg.getImage_path();
                    }
                }
            }
        }
        this.kid = this.getCurrentKid();
        Intent intent = getIntent();
        this.skinType = intent.getIntExtra("skinType", 0);
        loadingBar = findViewById(R.id.progress_bar);
        titleBar = findViewById(R.id.title_bar);
        titleBar.setMode(11);
        titleBar.setOnBackClickListener(this);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        String[] arrayBg;
        if(bgImagePath != null)
        {
            System.out.println("getBgSkins:"+ bgImagePath + "card_theme/bg/");
            arrayBg = AppUtils.listThemeAssets(this, skinType, kid.getThemeSelect());
            String[] arraySampleBackgrounds = AppUtils.listSampleBackgrounds(this, bgImagePath, "card_theme/bg/");
            if (arraySampleBackgrounds != null)
            {
                // Concatenates the two arrays. For example, 3 assets and 2 samples give 5 entries,
                // and entry j=3 takes samples[0].
                themePaths = new String[arrayBg.length + arraySampleBackgrounds.length];
                for(int j = 0; j < themePaths.length; j++)
                {
                    if(j < arrayBg.length)
                    {
                        themePaths[j] = arrayBg[j];
                    }
                    else
                    {
                        themePaths[j] = arraySampleBackgrounds[j - arrayBg.length];
                    }
                }
            }
            else
            {
                themePaths = arrayBg;
            }
        }
        else
        {
            themePaths = AppUtils.listThemeAssets(this, skinType, kid.getThemeSelect());
        }
        for(int i = 0; i < themePaths.length; i++)
        {
            System.out.println(themePaths[i]);
        }
        themeGrid = findViewById(R.id.gallery_folder_gridview);
        themeGrid.setVerticalSpacing(
                this.getResources().getDimensionPixelSize(R.dimen.kid_changegridview_vertical_space));
        themeAdapter = new ThemeAdapter(themePaths,this);
        // 2 columns in portrait and 4 in landscape.
        if (isPortrait()) {
            themeGrid.setNumColumns(2);
        } else {
            themeGrid.setNumColumns(4);
        }
        themeGrid.setAdapter(themeAdapter);
        themeGrid.setOnItemClickListener(new ThemeItemClickListener(this));
        soundPlayer = new SoundEffectPlayer(this, false, false, new int[]{R.raw.click}, null);

        // With theme select 1 the current skin falls back to the kid's background, otherwise to
        // the default card skin. Either result names a folder whose bg_sample.png is compared with
        // themePaths.
        if (kid.getThemeSelect() == 1) {
            skin = KidSettings.getString( this, kid, "card_background", kid.getBackground());
        } else {
            skin =
                    KidSettings.getString( this, kid, "card_background", "card_theme/bg/skin_default");
        }

        String fileName = PathUtils.join(skin, "/bg_sample.png");
        TextUtil.printLine("skin:", fileName, System.out);

        // themeIndex keeps its default of 0 when no entry matches, so a match on the first entry
        // and no match both leave 0.
        for (int index = 0; index < themePaths.length; index++) {
            if (themePaths[index].equals(fileName)) {
                themeIndex = index;
                System.out.println("5mThemeIndex:" + themeIndex);
                break;
            }
        }
        if (themeIndex == -1) {
            themeIndex = 1;
        }
        // Position 0 is the custom picture slot, so theme entries are shifted by one
        if(themeIndex == 0)
        {
            // With index 0, slot 0 stays selected only when a custom file (the background base
            // plus "_.png") exists; otherwise slot 1 is chosen. A match at themePaths[2] becomes
            // slot 3.
            if(!(new File(kid.getBackground()+"_.png")).exists())
            {
                themeIndex  = 1;
            }
        }
        else
        {
            themeIndex  += 1;
        }
        System.out.println("6mThemeIndex:"+themeIndex);
    }

    @Override
    public final void onDestroy() {
        setContentView(R.layout.empty_layout);
        super.onDestroy();
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK always goes through onBackClick and is always consumed, so it does nothing while
        // the grid is hidden.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        onBackClick();
        return true;
    }

    @Override
    public final void onStart() {
        // Click sounds here follow the kid's "card_sound_effect" setting, not the general sound
        // setting.
        soundPlayer.soundEnabled = KidSettings.getBoolean(this, kid, "card_sound_effect");
        soundPlayer.musicEnabled = false;
        soundPlayer.prepare();
        super.onStart();
    }

    @Override
    public final void onStop() {
        soundPlayer.release();
        super.onStop();
    }

    /**
     * Serves one extra slot ahead of the paths. getItem returns null, so callers work from the
     * position alone.
     */
    public final class ThemeAdapter extends BaseAdapter {
        public final String[] paths;
        public final KidChangeCardThemeActivity activity;

        public ThemeAdapter(String[] paths, KidChangeCardThemeActivity activity) {
            this.paths = paths;
            this.activity = activity;
        }

        @Override
        public final int getCount() {
            // The extra slot is position 0, the custom picture button.
            return paths.length + 1;
        }

        @Override
        public final Object getItem(int position) {
            return null;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ThumbnailHolder hold;
            View view;
            // A recycled row reuses the holder stored in its tag instead of searching the views
            // again.
            if (convertView == null) {
                hold = new ThumbnailHolder();
                view = View.inflate(activity, R.layout.thumbnail_layout, null);
                hold.thumbnail = view.findViewById(R.id.ibtn_thumbnail);
                hold.selected = view.findViewById(R.id.iv_selected);
                view.setTag(hold);
            } else {
                view = convertView;
                hold = (ThumbnailHolder) view.getTag();
            }

            hold.thumbnail.setRectAdius(10.0f);
            // Each redraw sets the mark from themeIndex, so only one slot shows it unless slot 0
            // forces its own below.
            if (themeIndex == position) {
                hold.selected.setVisibility(View.VISIBLE);
            } else {
                hold.selected.setVisibility(View.INVISIBLE);
            }

            if (position == 0) {
                // A background under the external storage directory counts as a custom picture.
                // Slot 0 is then marked and themeIndex becomes -1, so no other slot matches on
                // later redraws.
                if (kid.getBackground().contains(Environment.getExternalStorageDirectory().toString())) {
                    hold.selected.findViewById(R.id.iv_selected).setVisibility(View.VISIBLE);
                    themeIndex = -1;
                    System.out.println("4mThemeIndex:"+themeIndex);
                }
                hold.thumbnail.setSoundEffectsEnabled(false);
                hold.thumbnail.setImageResource(R.drawable.lab_rtbeijing00);
                hold.thumbnail.setBackgroundResource(R.drawable.lab_rtbeijing);
            } else {
                // Position 1 maps to paths[0]. Thumbnails load at the kid_bgthumbnail width and
                // height sizes.
                ImageLoader.getInstance(activity).load(hold.thumbnail, paths[position - 1],
                        activity.getResources().getDimensionPixelSize(R.dimen.kid_bgthumbnail_width),
                        activity.getResources().getDimensionPixelSize(R.dimen.kid_bgthumbnail_height));
                hold.thumbnail.setSoundEffectsEnabled(false);
                hold.thumbnail.setImageResource(R.drawable.lab_rtbeijing00);
            }

            return view;
        }

        public final class ThumbnailHolder {
            public RoundImageView thumbnail;

            public ImageView selected;
        }
    }
}
