/*
 * Lets the active kid choose between two home themes, standard at index 0 and card at index 1,
 * each with its own background-music and sound-effect switches. A grid adapter draws one cell per
 * theme and reads and writes the activity's selectedIndex, musicEnabled and soundEnabled directly,
 * while a SoundEffectPlayer plays the click sound and the selected theme's music. onCreate loads
 * the stored selection and switches, onStart prepares the player, onResume starts the music,
 * onPause pauses it and onStop releases it. Each change, and leaving through back, calls
 * applyThemeSelection, which keeps a saved desktop theme and background per theme and stores the
 * live ones for the chosen theme.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.custom.BgBean;
import com.ralnoro.iwawahome2.beans.custom.CardThemeBean;
import com.ralnoro.iwawahome2.beans.custom.CustomBean;
import com.ralnoro.iwawahome2.beans.custom.CustomUtils;
import com.ralnoro.iwawahome2.beans.custom.DesktopBean;
import com.ralnoro.iwawahome2.beans.custom.ScreenshotBean;
import com.ralnoro.iwawahome2.beans.custom.StandardThemeBean;

import app.config.xml.KidSettings;
import app.config.xml.SoundEffectPlayer;
import app.util.TextUtil;
import app.util2.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Index 0 of every per-theme array below is the standard theme and index 1 the card theme; all of
 * them must hold at least as many entries as itemTitleResIds, because that array sets the grid's
 * cell count.
 */
public class KidThemeSelectActivity extends HomeBaseActivity2 implements TitleBar.OnBackClickListener {

    public TitleBar titleBar;
    public SoundEffectPlayer audioPlayer;
    public GridView gridView;

    /**
     * Chosen theme index, 0 or 1; loaded from the kid in onCreate and changed only by the grid's
     * selection handlers.
     */
    public int selectedIndex = 0;

    /**
     * Per-theme switches, loaded for both themes in onCreate and written back for both by
     * applyThemeSelection.
     */
    public final boolean[] musicEnabled = { false, false };
    public final boolean[] soundEnabled = { false, false };

    public Kid activeKid;
    /**
     * Default background names taken from the custom configuration; when still null,
     * applyThemeSelection falls back to built-in skin_default paths.
     */
    public String standardBgDefault;
    public String cardBgDefault;

    /**
     * Relative screenshot names used as grid icons; onCreate may prefix them in itemIconPaths with
     * a configured image folder.
     */
    public final String standardScreenshotPath = "screenshot/landscape.png";
    public final String cardScreenshotPath = "card_screenshot/landscape.png";
    public final String[] itemIconPaths = new String[]{standardScreenshotPath, cardScreenshotPath};
    public final int[] itemTitleResIds = new int[]{R.string.standard, R.string.card};
    public final String[] soundKeys = new String[]{"sound_effect", "card_sound_effect"};
    public final String[] musicKeys = new String[]{"background_music", "card_background_music"};
    /**
     * Music resource for each theme; whenever music is restarted, the player's music list is set
     * to the entry of the selected theme.
     */
    public final int[] themeRawIds = new int[]{R.raw.bg_kid_home_3, R.raw.zalvovex_card_bg};
    public int numColumns = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kid_theme_select);
        getResources().getDisplayMetrics();
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);

        activeKid = getDataManager().getActiveKid();
        // A stored selection of 2 or more is clamped to 1 (card) so lookups by selectedIndex stay
        // inside the two-entry arrays, and the clamped value is put back on the kid.
        selectedIndex = activeKid.getThemeSelect();
        if (selectedIndex >= 2) {
            selectedIndex = 1;
            activeKid.setThemeSelect(selectedIndex);
        }
        // The player gets only the click sound and the stored theme's music; onStart prepares it
        // and onResume starts the track.
        audioPlayer = new SoundEffectPlayer(this, true, true, new int[]{R.raw.click}, new int[]{themeRawIds[selectedIndex]});

        // Both themes' switches are loaded up front so switching the selection can swap them
        // without reading settings again; the loop bound comes from soundKeys, so musicKeys must
        // be at least as long.
        for (int i = 0; i < soundKeys.length; ++i) {
            musicEnabled[i] = KidSettings.getBoolean(this, activeKid, musicKeys[i]);
            soundEnabled[i] = KidSettings.getBoolean(this, activeKid, soundKeys[i]);
        }

        gridView = findViewById(R.id.kid_hometheme_gallery);

        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(getAppName(getIntent().getStringExtra("app_name")));
        titleBar.setOnBackClickListener(this);
        titleBar.setFocusable(true);

        // One column in portrait, two side by side in landscape.
        numColumns = isPortrait() ? 1 : 2;
        gridView.setNumColumns(numColumns);

        // Every level of the custom configuration may be null, and only the parts present override
        // the screenshot icons and default backgrounds. The configured image path is joined to the
        // relative name with no separator, so for an image path P the standard icon becomes P
        // followed by screenshot/landscape.png, and P must end with its own separator.
        CustomBean customBean = CustomUtils.getInstance().getCustom();
        System.out.println("mCustomBean:" + customBean);
        if (customBean != null) {
            DesktopBean desktopBean = customBean.getDesktop();
            System.out.println("mDesktopBean:" + desktopBean);
            if (desktopBean != null) {
                StandardThemeBean mStandardThemeBean = desktopBean.getStandard_theme();
                System.out.println("mStandardThemeBean:" + mStandardThemeBean);
                if (mStandardThemeBean != null) {
                    ScreenshotBean mScreenshotBean = mStandardThemeBean.getScreenshot();
                    System.out.println("mScreenshotBean:" + mScreenshotBean);
                    if (mScreenshotBean != null) {
                        itemIconPaths[0] = mScreenshotBean.getImage_path() + standardScreenshotPath;
                    }
                    BgBean mBgBean = mStandardThemeBean.getBg();
                    if (mBgBean != null) {
                        standardBgDefault = mBgBean.getImage_default();
                    }
                }
                CardThemeBean mCardThemeBean = desktopBean.getCard_theme();
                System.out.println("mCardThemeBean:" + mCardThemeBean);
                if (mCardThemeBean != null) {
                    ScreenshotBean mScreenshotBean = mCardThemeBean.getScreenshot();
                    System.out.println("mScreenshotBean:" + mScreenshotBean);
                    if (mScreenshotBean != null) {
                        itemIconPaths[1] = mScreenshotBean.getImage_path() + cardScreenshotPath;
                    }
                    BgBean mBgBean = mCardThemeBean.getBg();
                    if (mBgBean != null) {
                        cardBgDefault = mBgBean.getImage_default();
                    }
                }
            }
        }

        System.out.println("mItemIcons:" + itemIconPaths[0]);
        System.out.println("mItemIcons:" + itemIconPaths[1]);
        // Created only after itemIconPaths is final, since getView reads it on every bind.
        KidThemeSelectAdapter adapter = new KidThemeSelectAdapter();
        gridView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (audioPlayer != null) {
            audioPlayer.musicResIds = new int[]{themeRawIds[selectedIndex]};
            if (audioPlayer.musicPlayer != null && audioPlayer.musicPlayer.isPlaying()) {
                audioPlayer.musicPlayer.stop();
            }
            audioPlayer.playNextTrack();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        activeKid = getDataManager().getActiveKid();
        audioPlayer.soundEnabled = soundEnabled[selectedIndex];
        audioPlayer.musicEnabled = true;
        audioPlayer.prepare();
        audioPlayer.soundEnabled = soundEnabled[selectedIndex];
        audioPlayer.musicEnabled = musicEnabled[selectedIndex];
    }

    @Override
    public void onBackPressed() {
        applyThemeSelection();
        int parent_application = getIntent().getIntExtra("parent_applications", 0);
        System.out.println("onBackPressed:" + parent_application);
        System.out.println("mActiveKid.getThemeSelect():" + activeKid.getThemeSelect());
        if (parent_application == 1043) {
            openPageInNewTask("parent_application");
        } else {
            openPageInNewTask("kid_home_page");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("KidThemeSelectActivity", "onPause");
        if (audioPlayer != null) {
            audioPlayer.pauseMusic();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (audioPlayer != null) {
            audioPlayer.release();
        }
    }

    @Override
    public boolean onBackClick() {
        onBackPressed();
        return false;
    }

    /**
     * Shows one cell per theme and changes the activity's selection and switch arrays in place;
     * after each change the handlers call notifyDataSetChanged to redraw, applyThemeSelection to
     * store, or both.
     */
    public class KidThemeSelectAdapter extends BaseAdapter {
        public final LayoutInflater mInflater;

        {
            mInflater = LayoutInflater.from(KidThemeSelectActivity.this);
        }

        public int getCount() {
            return itemTitleResIds.length;
        }

        public Object getItem(int n) {
            return itemTitleResIds[n];
        }

        public long getItemId(int n) {
            return n;
        }

        /**
         * Cells are recycled through a ViewHolder kept as the view's tag, and the listeners are
         * attached again on every bind so each one captures the current position.
         */
        public View getView(int n, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                view = KidThemeSelectAdapter.this.mInflater.inflate(R.layout.gridview_kid_theme_select_item, null);
                viewHolder = new ViewHolder();
                viewHolder.frameLayout = (RelativeLayout) view.findViewById(R.id.hometheme_gv_kuang);
                LinearLayout hlayout = view.findViewById(R.id.hometheme);
                viewHolder.iconView = (ImageView) view.findViewById(R.id.hometheme_gv_icon);
                viewHolder.checkMarkView = (ImageView) view.findViewById(R.id.hometheme_gv_check);
                viewHolder.titleView = (TextView) view.findViewById(R.id.hometheme_gv_title);
                viewHolder.musicCheckBox = (CheckBox) view.findViewById(R.id.hometheme_gv_music);
                viewHolder.soundCheckBox = (CheckBox) view.findViewById(R.id.hometheme_gv_sound);
                viewHolder.settingButton = (ImageButton) view.findViewById(R.id.hometheme_gv_setting);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            // Final copies let the anonymous listeners below use this bind's holder and position.
            final ViewHolder holder = viewHolder;
            final int position = n;

            String logoImageFile = itemIconPaths[position];
            ImageView logoImageView = viewHolder.iconView;
            TextUtil.printLine("1logoImageFile:", logoImageFile, System.out);
            // Paths containing asset go through AppUtils; otherwise an existing file is decoded
            // from disk, and if no such file exists the same path is opened as an asset name. A
            // null path leaves the icon as it was.
            if (logoImageFile != null) {
                if (logoImageFile.contains("asset")) {
                    AppUtils.loadAssetIntoView(logoImageView, logoImageFile);
                } else {
                    File logoImageFile1 = new File(logoImageFile);
                    if (logoImageFile1.exists()) {
                        try {
                            System.out.println("1存在");
                            InputStream is = new FileInputStream(logoImageFile1);
                            Bitmap bm = BitmapFactory.decodeStream(is);
                            logoImageView.setImageBitmap(bm);
                            is.close();
                        } catch (Exception e) {
                            TextUtil.printError(e, new StringBuilder("e:"), System.out);
                        }
                    } else {
                        // 加载默认图片
                        System.out.println("1默认");
                        try {
                            InputStream is = getResources().getAssets().open(logoImageFile);
                            Bitmap bm = BitmapFactory.decodeStream(is);
                            logoImageView.setImageBitmap(bm);
                            is.close();
                        } catch (Exception e) {
                            System.out.println("e1:" + e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
            viewHolder.titleView.setText(itemTitleResIds[position]);

            // The selected cell gets the pressed check mark and boxes matching its theme's stored
            // switches, with the background drawn from the switch (on gives the normal drawable,
            // off the checked one). The other cell gets unavailable drawables and, further down,
            // controls that cannot be clicked.
            if (selectedIndex == position) {
                viewHolder.checkMarkView.setBackgroundResource(R.drawable.home_theme_item_select_pressed);
                viewHolder.musicCheckBox.setBackgroundResource(R.drawable.checkbox_home_theme_music);
                viewHolder.soundCheckBox.setBackgroundResource(R.drawable.checkbox_home_theme_sound);
                viewHolder.settingButton.setImageResource(R.drawable.home_theme_setting_pressed);
                viewHolder.musicCheckBox.setChecked(musicEnabled[position]);
                viewHolder.soundCheckBox.setChecked(soundEnabled[position]);
                viewHolder.musicCheckBox.setBackgroundResource(musicEnabled[position] ? R.drawable.home_theme_music_normal : R.drawable.home_theme_music_checked);
                viewHolder.soundCheckBox.setBackgroundResource(soundEnabled[position] ? R.drawable.home_theme_sound_normal : R.drawable.home_theme_sound_checked);
            } else {
                viewHolder.checkMarkView.setBackgroundResource(R.drawable.home_theme_item_select_normal);
                viewHolder.musicCheckBox.setBackgroundResource(R.drawable.home_theme_music_unavailable);
                viewHolder.soundCheckBox.setBackgroundResource(R.drawable.home_theme_sound_unavailable);
                viewHolder.settingButton.setImageResource(R.drawable.home_theme_setting_unavailable);
            }
            // AppUtils.isDebouncedWithin(100) returning true drops the tap, and a tap on the cell
            // already selected does nothing. Otherwise the player takes the new theme's switches
            // and music, every cell is redrawn and the choice is stored.
            viewHolder.frameLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (AppUtils.isDebouncedWithin(100)) return;

                    if (selectedIndex == position) {
                        return;
                    }
                    // selectedIndex changes before applyThemeSelection runs, while the kid still
                    // reports the old selection; that difference is what makes it save the old
                    // theme's live values and load the new theme's.
                    selectedIndex = position;
                    playClickSound(KidThemeSelectActivity.this);
                    audioPlayer.soundEnabled = soundEnabled[selectedIndex];
                    audioPlayer.musicEnabled = musicEnabled[selectedIndex];
                    audioPlayer.musicResIds = new int[]{themeRawIds[selectedIndex]};
                    if (audioPlayer.musicPlayer != null && audioPlayer.musicPlayer.isPlaying()) {
                        audioPlayer.musicPlayer.stop();
                    }
                    audioPlayer.playNextTrack();
                    notifyDataSetChanged();
                    applyThemeSelection();
                }
            });
            // Same steps as a tap on the cell frame, so the check mark and the cell select alike.
            viewHolder.checkMarkView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (AppUtils.isDebouncedWithin(100)) return;

                    if (selectedIndex == position) {
                        return;
                    }
                    selectedIndex = position;
                    playClickSound(KidThemeSelectActivity.this);
                    audioPlayer.soundEnabled = soundEnabled[selectedIndex];
                    audioPlayer.musicEnabled = musicEnabled[selectedIndex];
                    audioPlayer.musicResIds = new int[]{themeRawIds[selectedIndex]};
                    if (audioPlayer.musicPlayer != null && audioPlayer.musicPlayer.isPlaying()) {
                        audioPlayer.musicPlayer.stop();
                    }
                    audioPlayer.playNextTrack();
                    KidThemeSelectAdapter.this.notifyDataSetChanged();
                    applyThemeSelection();
                }
            });
            // Writes this theme's music switch and redraws the box. Switching on sets the theme's
            // music and restarts playback; switching off only stops a track that is playing. Both
            // switches are then stored.
            viewHolder.musicCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (AppUtils.isDebouncedWithin(100)) return;

                    musicEnabled[position] = isChecked;
                    holder.musicCheckBox.setBackgroundResource(isChecked ? R.drawable.home_theme_music_normal : R.drawable.home_theme_music_checked);
                    audioPlayer.soundEnabled = soundEnabled[position];
                    audioPlayer.musicEnabled = musicEnabled[position];
                    playClickSound(KidThemeSelectActivity.this);
                    if (isChecked) {
                        if (audioPlayer != null) {
                            audioPlayer.musicResIds = new int[]{themeRawIds[position]};
                            if (audioPlayer.musicPlayer != null && audioPlayer.musicPlayer.isPlaying()) {
                                audioPlayer.musicPlayer.stop();
                            }
                            audioPlayer.playNextTrack();
                        }
                    } else {
                        if (audioPlayer != null && audioPlayer.musicPlayer != null && audioPlayer.musicPlayer.isPlaying()) {
                            audioPlayer.musicPlayer.stop();
                        }
                    }
                    applyThemeSelection();
                }
            });
            // Writes this theme's sound switch, passes both switches to the player, plays the
            // click (which now follows the new sound switch) and stores the switches.
            viewHolder.soundCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    boolean virtualCheck = isChecked;
                    if (AppUtils.isDebouncedWithin(100)) return;
                    soundEnabled[position] = virtualCheck;
                    holder.soundCheckBox.setBackgroundResource(virtualCheck ? R.drawable.home_theme_sound_normal : R.drawable.home_theme_sound_checked);
                    audioPlayer.soundEnabled = soundEnabled[position];
                    audioPlayer.musicEnabled = musicEnabled[position];
                    playClickSound(KidThemeSelectActivity.this);
                    applyThemeSelection();
                }
            });
            // Position 0 opens the standard theme editor and any other position the card theme
            // editor, both with skinType 1; the selection is stored right after the editor is
            // started.
            viewHolder.settingButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (position != 0) {
                        playClickSound(KidThemeSelectActivity.this);
                        Intent intent = new Intent(KidThemeSelectActivity.this, KidChangeCardThemeActivity.class);
                        intent.putExtra("skinType", 1);
                        startActivity(intent);
                        applyThemeSelection();
                    } else {
                        playClickSound(KidThemeSelectActivity.this);
                        Intent intent = new Intent(KidThemeSelectActivity.this, KidChangeThemeActivity.class);
                        intent.putExtra("skinType", 1);
                        startActivity(intent);
                        applyThemeSelection();
                    }
                }
            });
            // Controls of the unselected cell cannot be clicked, so the switches and the settings
            // button act only on the chosen theme; the settings button stays visible in both
            // cases.
            if (selectedIndex == position) {
                viewHolder.settingButton.setClickable(true);
                viewHolder.musicCheckBox.setClickable(true);
                viewHolder.soundCheckBox.setClickable(true);
            } else {
                viewHolder.settingButton.setClickable(false);
                viewHolder.musicCheckBox.setClickable(false);
                viewHolder.soundCheckBox.setClickable(false);
            }
            viewHolder.settingButton.setVisibility(View.VISIBLE);
            return view;
        }

        public final class ViewHolder {
            public RelativeLayout frameLayout;
            public ImageView iconView;
            public ImageView checkMarkView;
            public TextView titleView;
            public CheckBox musicCheckBox;
            public CheckBox soundCheckBox;
            public ImageButton settingButton;
        }
    }

    /**
     * Plays the click through the activity's player, doing nothing when no player exists.
     */
    public static void playClickSound(KidThemeSelectActivity _this) {
        if (_this.audioPlayer != null) {
            _this.audioPlayer.playSound(R.raw.click);
        }
    }

    /**
     * The kid holds one live desktop theme and background, and each theme keeps a saved copy in
     * KidSettings: desktop_theme and background for standard, card_desktop_theme and
     * card_background for card. When selectedIndex differs from the kid's stored selection, the
     * live values are saved under the old theme's keys and the new theme's saved values are read
     * back, with built-in or configured defaults when none exist. For example, with stored 0 and
     * selected 1, the live values go to desktop_theme and background, and the card_ values (or
     * card_theme defaults) become live.
     */
    public void applyThemeSelection() {
        String storedDesktopTheme = activeKid.getDesktopTheme();
        String storedBackground = activeKid.getBackground();
        // When the selection did not change, the live values read above are stored again
        // unchanged.
        if (selectedIndex != activeKid.getThemeSelect()) {
            if (activeKid.getThemeSelect() == 0) {
                KidSettings.putString(this, activeKid, "desktop_theme", storedDesktopTheme);
                KidSettings.putString(this, activeKid, "background", storedBackground);
            } else {
                KidSettings.putString(this, activeKid, "card_desktop_theme", storedDesktopTheme);
                KidSettings.putString(this, activeKid, "card_background", storedBackground);
            }

            if (selectedIndex == 0) {
                // A null configured default falls back to the built-in standard background, and
                // the result is kept in the field for later calls.
                standardBgDefault = standardBgDefault == null ? "bg/skin_default" : standardBgDefault;
                storedDesktopTheme = KidSettings.getString(this, activeKid, "desktop_theme", "frame/skin_default");
                storedBackground = KidSettings.getString(this, activeKid, "background", standardBgDefault);
            } else {
                cardBgDefault = cardBgDefault == null ? "card_theme/bg/skin_default" : cardBgDefault;
                storedDesktopTheme = KidSettings.getString(this, activeKid, "card_desktop_theme", "card_theme/frame/skin_default");
                storedBackground = KidSettings.getString(this, activeKid, "card_background", cardBgDefault);
            }
        }
        // Passes the selection index, kid id and chosen background to the data manager, then sets
        // the chosen desktop theme.
        getDataManager().saveKidValueNumbered(selectedIndex, activeKid.getId(), storedBackground);
        getDataManager().setDesktopTheme(activeKid.getId(), storedDesktopTheme);

        // Both themes' switches are written on every call, not only the selected theme's.
        for (int i = 0; i < soundKeys.length; ++i) {
            KidSettings.putBoolean(this, activeKid, soundKeys[i], soundEnabled[i]);
            KidSettings.putBoolean(this, activeKid, musicKeys[i], musicEnabled[i]);
        }
    }
}
