/*
 * Start screen that shows the app version and a splash image, then routes the user three seconds
 * later through splashHandler. If a child account exists it opens the kid login page; otherwise it
 * swaps in a form for creating the first child. On each onResume, when the SDK is above P or
 * storage permission is granted, it loads the custom configuration, updates the splash image,
 * imports default data on first run, starts a media scan, reads home-button settings into
 * ApplicationImpl and posts the splash message. Saving the form stores the kid, album folders,
 * restrictions, whitelist and default apps, then opens retrieve_app.
 */
package com.ralnoro.iwawahome2.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.AppObject;
import com.ralnoro.iwawahome2.beans.ZalvovexDefaultApp;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.StartPageInfo;
import com.ralnoro.iwawahome2.beans.custom.CustomBean;
import com.ralnoro.iwawahome2.beans.custom.CustomUtils;
import com.ralnoro.iwawahome2.enums.AccessStatus;
import com.ralnoro.iwawahome2.enums.AppCategory;
import com.ralnoro.iwawahome2.enums.Gender;
import com.ralnoro.iwawahome2.enums.HomeArea;
import com.ralnoro.iwawahome2.enums.PasswordType;
import com.ralnoro.iwawahome2.enums.TimeLimitMode;
import com.ralnoro.iwawahome2.enums.WebAccessMode;
import com.ralnoro.iwawahome2.ui.widget.CircleImageView;

import app.config.xml.AlbumPaths;
import app.config.xml.AvatarLoader;
import app.config.xml.ConfigLoader;
import app.config.xml.DeferredAction;
import app.config.xml.ZalvovexHomeApplication;
import app.config.xml.MediaScanHelper;
import app.config.xml.PhotoPicker;
import app.config.xml.PrefsStore;
import app.config.xml.PrefsUtils;
import app.config.xml.StorageVolumes;
import app.config.xml.TimeLimitUtils;
import app.data.AppDao;
import app.data.HomeDataStore;
import permission.PermissionRequester;
import app.register2.CryptoUtils;
import app.register2.RegisterConfig2;
import app.util.TextUtil;
import app.util2.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Welcome页。
 * 引导用户创建儿童账户，并把图像转化为头像。
 * 显示Logo和版本信息。
 */
public class WelcomeActivity extends HomeBaseActivity implements View.OnClickListener {

    public EditText nameInput;//儿童姓名输入框
    public Kid kid;
    /**
     * Default apps built during a save, as AppObject entries, before they are written in one
     * transaction.
     */
    public ArrayList appObjects;
    public RadioButton boyButton; //性别按钮
    public RadioButton girlButton;
    public ImageView photoButton; //照相按钮
    public CircleImageView avatarView;//儿童头像

    /**
     * Set while a save runs, so further taps on the save button do nothing; only the empty-name
     * case clears it.
     */
    public boolean saving = false;

    /**
     * Splash image paths from the custom configuration; while this is null the built-in splash
     * drawable is shown.
     */
    public StartPageInfo startPageInfo;
    public ImageView splashScreen;//启动页
    /**
     * True once a cropped photo is shown; after that, choosing a gender no longer swaps in a
     * default avatar.
     */
    public boolean avatarChosen;//头像
    /**
     * Set when the splash message runs. While it is true, onResume does not post the message
     * again, and an orientation without a configured image keeps its current picture.
     */
    public boolean splashHidden;//是否关闭启动页

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // The isFirstRegister extra, false when absent, goes into
        // ApplicationImpl.defaultVolumeLimit; onNewIntent does the same when this instance is
        // reused.
        ApplicationImpl.defaultVolumeLimit = getIntent().getBooleanExtra("isFirstRegister", false);
        System.out.println("welcome:"+ApplicationImpl.defaultVolumeLimit);
        if(PrefsStore.getBoolean(this, "new_version_7")){
            PrefsStore.putBoolean(this, "new_version_7",false);
        }
        splashScreen = (ImageView) findViewById(R.id.iv_splash_screen);//启动页图片

        TextView versionText = findViewById(R.id.txt_version);
        // If the package lookup fails, the label shows Test Version.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = packageInfo.versionName;
            versionText.setText("" + version);
        } catch (Exception e) {
            versionText.setText("Test Version");
        }

        migrateConfigurationIfNeeded();
        Log.d("WelcomeActivity", "onCreate");
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ApplicationImpl.defaultVolumeLimit = intent.getBooleanExtra("isFirstRegister", false);
        System.out.println("onNewIntent："+ApplicationImpl.defaultVolumeLimit);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed, so this screen cannot be left with the back key.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //默认导入设置信息
    private static final String KEY_CREATED_DEFAULT_DATA = "pref_created_default_data";

    /**
     * 停用启动页
     */
    public final Handler splashHandler = new Handler(Looper.getMainLooper()) {

        // Message 1 runs on the main looper, so it may change views; onPause removes a pending
        // message 1, so routing happens only while the screen is in front.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    splashHidden = true;
                    List<Kid> allKids = getDataManager().getAllKids();
                    // A null or empty list means there is no child account yet, which leads to the
                    // creation form.
                    if (allKids != null && allKids.size() > 0) {
                        // 存在儿童账户；
                        //检查时间限制
                        TimeLimitUtils.checkTimeLimit(getDataManager(), getDataManager().getActiveKidId());

                        boolean isDefaultLauncher = isMyLauncherDefault();
                        boolean lock = ApplicationImpl.lockHomeButtonEnabled;
                        System.out.println("isMyLauncherDefault:" + isDefaultLauncher);
                        System.out.println("mKeyLockHomeButton:" + lock);
                        // When this app is the default launcher and home-button locking is on, the
                        // home activity component is enabled and this activity stays open with
                        // splashHidden reset, so a later resume shows the splash and routes again.
                        // Otherwise the activity finishes after opening the login page.
                        if (isDefaultLauncher && ApplicationImpl.lockHomeButtonEnabled) {
                            splashHidden = false;
                            HomePageActivity.homeLoaded = false;
                            setHomeActivityEnabled(WelcomeActivity.this, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
                            PrefsUtils.setHomeArea(WelcomeActivity.this, HomeArea.LOGINHOME.toString());
                            openPage("kid_login_page");

                        } else {
                            boolean actived = ZalvovexHomeApplication.sessionActive;
                            PrefsUtils.setHomeArea(WelcomeActivity.this, HomeArea.LOGINHOME.toString());
                            openPage("kid_login_page");
                            finish();
                        }
                    } else {
                        // 不存在儿童账户；
                        setContentView(R.layout.activity_create_child_account);
                        boyButton = findViewById(R.id.rbtn_boy);
                        girlButton = findViewById(R.id.rbtn_girl);
                        photoButton = findViewById(R.id.iv_photographic);
                        avatarView = findViewById(R.id.iv_head_portrait);
                        nameInput = findViewById(R.id.et_name);
                        Button saveButton = findViewById(R.id.bt_save);
                        boyButton.setOnClickListener(WelcomeActivity.this);
                        girlButton.setOnClickListener(WelcomeActivity.this);
                        saveButton.setOnClickListener(WelcomeActivity.this);
                        photoButton.setOnClickListener(WelcomeActivity.this);
                        // Without a camera the photo button is removed, so the avatar can only
                        // come from the gender defaults.
                        if (!ApplicationImpl.hasCamera) {
                            photoButton.setVisibility(View.GONE);
                        }
                        nameInput.requestFocus();

                        // The new kid starts as a boy with avatar 0, the same default selectGender
                        // uses, with no password, weekly time limits, limited web access and
                        // default skins; the name is filled in at save time.
                        kid = new Kid();
                        kid.setName("");
                        kid.setParentId(getDataManager().getParentId());
                        kid.setPasswordType(PasswordType.NONE.toString());
                        kid.setGender(Gender.BOY.toString());
                        kid.setAvatar("0");
                        kid.setBirthday(null);
                        kid.setTimeLimitMode(TimeLimitMode.WEEKLY.toString());
                        kid.setWebAccessMode(WebAccessMode.LIMIT.toString());
                        kid.setBackground("bg/skin_default");
                        kid.setDesktopTheme("frame/skin_default");
                        kid.setLoginTheme("0");
                        // 生成identification
                        String identification = null;
                        // The identification is the MD5 hex of the current time in milliseconds;
                        // if hashing throws, it stays null.
                        try {
                            identification = CryptoUtils.md5Hex(String.valueOf(System.currentTimeMillis()));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        kid.setIdentification(identification);
                    }
                    break;

                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 1011 is the camera result, which goes on to cropping; 1013 is the crop result.
            case 1011:
                // 系统拍照返回
                if (resultCode == RESULT_OK) {
                    // 进入截取头像
                    PhotoPicker.cropLastImage(this);
                }
                break;
            case 1013:
                if (resultCode == RESULT_OK) {
                    //截取图片后重置图像，保存头像
                    String cropPath = PhotoPicker.saveCroppedBitmap(this, data);
                    Bitmap bitmap = AvatarLoader.loadAvatarBitmap(this, cropPath);
                    // The crop path is stored as the avatar even when no bitmap could be decoded;
                    // only a decoded bitmap sets avatarChosen.
                    if (bitmap != null) {
                        avatarView.setImageBitmap(bitmap);
                        avatarChosen = true;
                    }
                    kid.setAvatar(cropPath);
                } else {
                    // A cancelled crop removes the temporary image file.
                    PhotoPicker.deleteTempFile();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.bt_save) {
            // 确定按钮
            if (!saving) {
                saving = true;
                String name = nameInput.getText().toString().trim();
                int isDefault = 0;
                // An empty name clears saving so the user can retry. It also cancels any toast
                // still held in AppUtils.toast, so the new message replaces it instead of
                // queueing.
                if (null == name || "".equals(name)) {
                    saving = false;
                    Toast toast = AppUtils.toast;
                    if (toast != null) {
                        toast.cancel();
                    }
                    (AppUtils.toast = Toast.makeText(this, R.string.kid_name_cannot_be_empty, Toast.LENGTH_SHORT)).show();//账户名不能为空
                    return;
                }

                // The earlier key_storage value is read before StorageVolumes.discoverVolumes
                // runs, and is compared with AlbumPaths.ROOT after the kid is inserted.
                String oldIdentification = getDataManager().getSetting("key_storage");
                StorageVolumes.discoverVolumes(this);
                kid.setName(name);
                String id = getDataManager().insertKid(kid);
                // An id of -1 skips every later step, so no albums, restrictions or apps are
                // written and the screen stays open.
                if (!"-1".equals(id)) {
                    getDataManager().setActiveKid(id);
                    kid.setId(id);
                    AlbumPaths.ensureAlbumDir(AlbumPaths.ROOT, kid.getName());

                    // When the stored storage is not ROOT and is still available, an album folder
                    // for the kid is made there and deleteAlbum is then called on that storage.
                    if (oldIdentification != null && !AlbumPaths.ROOT.equals(oldIdentification)) {
                        if (AlbumPaths.isStorageAvailable(this, oldIdentification)) {
                            AlbumPaths.ensureAlbumDir(oldIdentification, kid.getName());
                            AlbumPaths.deleteAlbum(oldIdentification);
                        }
                    }

                    appObjects = new ArrayList();
                    String[] strings = getResources().getStringArray(R.array.kid_home_page_show_names);
                    ArrayList defaultApps = ConfigLoader.defaultApps;
                    // Each default app from ConfigLoader.defaultApps takes its label from
                    // kid_home_page_show_names at the app's own index. It also gets the running
                    // counter as a string (0 for the first, 1 for the second) and is enabled for
                    // the new kid.
                    for (int i = 0; i < defaultApps.size(); i++) {
                        AppObject appObject = new AppObject(((ZalvovexDefaultApp) defaultApps.get(i)).getEntry(), strings[((ZalvovexDefaultApp) defaultApps.get(i)).getIndex()], ((ZalvovexDefaultApp) defaultApps.get(i)).getImgUrl(), true, AppCategory.OTHER.toString(), "" + isDefault, ((ZalvovexDefaultApp) defaultApps.get(i)).getIsFolder());
                        appObject.addOrAlterAuthStatus(kid.getId(), AccessStatus.ENABLE.toString());
                        appObjects.add(appObject);
                        isDefault++;
                    }

                    // Restrictions and whitelist for the new id come from the configuration XML,
                    // with whitelist entries marked enabled.
                    ConfigLoader.importKidRestrictions(this, getDataManager(), R.xml.configuration, id);
                    ConfigLoader.importWhitelist(this, getDataManager(), R.xml.configuration, id,
                            AccessStatus.ENABLE.toString());
                    // Setting the flag here keeps onResume from calling importKidProfile
                    // afterwards.
                    PrefsUtils.putString3(this, KEY_CREATED_DEFAULT_DATA, "TRUE");
                    HomeDataStore dataStore = getDataManager();
                    String status = AccessStatus.ENABLE.toString();
                    ArrayList list = appObjects;
                    // 在一个事务中写入所有默认应用
                    synchronized (dataStore) {
                        AppDao appDao = dataStore.appDao;
                        SQLiteDatabase db = appDao.dbHelper.getWritableDatabase();
                        // The data store is locked while inserting. If any insert throws,
                        // setTransactionSuccessful is skipped and endTransaction rolls back every
                        // insert made so far.
                        db.beginTransaction();
                        try {
                            for (AppObject appObject : (ArrayList<AppObject>) list) {
                                appDao.insertApp(id, status, appObject);
                            }
                            db.setTransactionSuccessful();
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            db.endTransaction();
                        }
                    }
                    launchPageAndFinish("retrieve_app");
                }
            }
        } else if (viewId == R.id.iv_photographic) {
            //拍照按钮，调用系统拍照
            new PermissionRequester(this).request(new String[]{Manifest.permission.CAMERA}, new CameraPermissionCallback(this));
        } else if (viewId == R.id.rbtn_boy) {
            selectGender(Gender.BOY.toString());
        } else if (viewId == R.id.rbtn_girl) {
            selectGender(Gender.GIRL.toString());
        }
    }

    public final void selectGender(String gender) {
        // Any value other than BOY's string is treated as girl. Until a photo is chosen, the
        // avatar follows the gender: 0 for boy, 1 for girl.
        if (gender.equals(Gender.BOY.toString())) {
            if (!avatarChosen) {
                Bitmap bitmap = AvatarLoader.loadAvatarBitmap(this, "0");
                avatarView.setImageBitmap(bitmap);
                kid.setAvatar("0");
            }
            kid.setGender(Gender.BOY.toString());
        } else {
            if (!avatarChosen) {
                Bitmap bitmap = AvatarLoader.loadAvatarBitmap(this, "1");
                avatarView.setImageBitmap(bitmap);
                kid.setAvatar("1");
            }
            kid.setGender(Gender.GIRL.toString());
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        System.out.println("welcom----onResume");
        // Storage-dependent setup runs only above Android P or with write permission; read
        // permission is checked the same way before the registration check.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P
                || hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P
                    || getPackageManager().checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                    getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                boolean isConfigured = RegisterConfig2.hasRegisterConfig();
                if (isConfigured || RegisterConfig2.isKidsHomeInstalled(this)) {
                    System.out.println("needRegister12");
                    //权限开启判断，SD卡情况形况判断，初始化home需要的文件夹
                    if (!ApplicationImpl.storagePermitted) {
                        // WelcomeInitThread starts only while ApplicationImpl.storagePermitted is
                        // false, and only after a register config exists or isKidsHomeInstalled
                        // returns true.
                        new WelcomeInitThread(WelcomeActivity.this).start();
                    }
                } else {
                    System.out.println("needRegister13");
                }
            }

            Gson gson = new Gson();
            String jsonstring = PrefsStore.getString(this, "counstom_json");
            System.out.println("wel---mCounstomJson:" + jsonstring);
            CustomBean bean = null;
            // The counstom_json preference picks the source. The value no_custom skips custom
            // settings. The value new_version_10, or a missing value, parses the configuration XML
            // with true or false as the last argument, then caches the bean as JSON, or caches
            // no_custom when parsing gives null. Any other value is read back from JSON. The bean
            // goes to CustomUtils unless the value was no_custom.
            if (!"no_custom".equals(jsonstring)) {
                if ("new_version_10".equals(jsonstring)) {
                    bean = ConfigLoader.parseCustomBean(this, R.xml.configuration, true);
                    if (bean != null) {
                        String json = gson.toJson(bean);
                        PrefsStore.putString(this, "counstom_json", json);
                    } else {
                        PrefsStore.putString(this, "counstom_json", "no_custom");
                    }
                } else {
                    if (jsonstring == null) {
                        bean = ConfigLoader.parseCustomBean(this, R.xml.configuration, false);
                        if (bean != null) {
                            String json = gson.toJson(bean);
                            PrefsStore.putString(this, "counstom_json", json);
                        } else {
                            PrefsStore.putString(this, "counstom_json", "no_custom");
                        }
                    } else {
                        bean = gson.fromJson(jsonstring, CustomBean.class);
                    }
                }

                CustomUtils.getInstance().setCustom(bean);
            }

            // Without a bean, startPageInfo keeps its earlier value.
            if (bean != null) {
                startPageInfo = bean.getStartPageInfo();
            }

            updateSplashScreen();//更新启动页

            boolean createdDefaultData;
            try {
                // The flag is TRUE once default data exists, written after a kid is saved or after
                // importKidProfile succeeds. Boolean.valueOf is true only for the text true in any
                // case, so TRUE counts and a missing value gives false.
                createdDefaultData = Boolean.valueOf(PrefsUtils.getString2(this,
                        KEY_CREATED_DEFAULT_DATA));
            } catch (Exception e) {
                e.printStackTrace();
                createdDefaultData = false;
            }

            // On first run the kid profile is imported; the flag is set only on success, so a
            // failed import and the shortcut broadcast repeat on later resumes.
            if (!createdDefaultData) {
                boolean result = ConfigLoader.importKidProfile(this, getDataManager(),
                        R.xml.configuration);
                if (result) {
                    PrefsUtils.putString3(this, KEY_CREATED_DEFAULT_DATA, "TRUE");
                }
                if (!"FALSE".equals(getDataManager().getSetting("key_install_shortcut"))) {
                    Intent mainIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
                    Intent shortcutIntent = new Intent();
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mainIntent);
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
                    shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource
                            .fromContext(this, R.drawable.ic_launcher));
                    // duplicate false asks the launcher not to add a second copy of the shortcut.
                    shortcutIntent.putExtra("duplicate", false);
                    shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    sendBroadcast(shortcutIntent);
                }
            }
            MediaScanHelper scanHelper = new MediaScanHelper();
            scanHelper.context = getApplicationContext();

            // Each resume creates its own single-thread executor and runs the scan helper in a
            // DeferredAction with argument 0 off the main thread.
            ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
            singleThreadExecutor.execute(new DeferredAction(scanHelper,0));//添加新的媒体
            // These flags are reread on every resume; the splash message three seconds later reads
            // lockHomeButtonEnabled to pick its route.
            ApplicationImpl.lockHomeButtonEnabled = getDataManager().getBooleanSetting("key_lock_home_button");//终端儿童是否锁定home键
            ApplicationImpl.hideLockHomeButtonDialog = getDataManager().getBooleanSetting("key_hide_lock_home_button_dialog");
            ApplicationImpl.blockUnapprovedApps = getDataManager().getBooleanSetting("key_block_unapproved_app_enabled");
            System.out.println("ApplicationImpl.mKeyLockHomeButton:" + ApplicationImpl.lockHomeButtonEnabled);
            System.out.println("mSplashScreenHide:" + splashHidden);

            // The message is posted only while splashHidden is false, so once routing has run, a
            // later resume does not route again unless the launcher branch reset the flag.
            if (!splashHidden) {
                splashScreen.setVisibility(View.VISIBLE);
                splashHandler.sendEmptyMessageDelayed(1, 3000L);
            }
        }

        // The gender buttons exist only after the form has been shown; their labels are reloaded
        // from resources on each resume.
        if (boyButton != null) {
            boyButton.setText(getResources().getString(R.string.boy));
        }
        if (girlButton != null) {
            girlButton.setText(getResources().getString(R.string.girl));
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        System.out.println("welcom--onPause");
        // Dropping message 1 stops routing while paused; onResume posts it again if splashHidden
        // is still false.
        splashHandler.removeMessages(1);
    }

    //加载启动页图片
    public final void loadSplashImage(String imgPath) {
        TextUtil.printLine("logoImageFile:", imgPath, System.out);
        // A null path leaves the image as it is. A path containing asset goes to
        // AppUtils.loadAssetIntoView; any other path is decoded from the file, and a missing file
        // falls back to the built-in splash drawable.
        if (imgPath != null) {
            if (imgPath.contains("asset")) {
                AppUtils.loadAssetIntoView(splashScreen, imgPath);
            } else {
                File logoImage = new File(imgPath);
                if (logoImage.exists()) {
                    try {
                        System.out.println("");
                        InputStream is = new FileInputStream(logoImage);
                        Bitmap bitmap = BitmapFactory.decodeStream(is);
                        splashScreen.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        TextUtil.printError(e, new StringBuilder(""), System.out);
                    }
                } else {
                    System.out.println("");
                    splashScreen.setImageResource(R.drawable.splash_screen);
                }
            }
        }
    }

    //更新启动页
    public final void updateSplashScreen() {
        if (startPageInfo == null) {
            splashScreen.setImageResource(R.drawable.splash_screen);
        } else {
            // The image follows the current orientation: portrait uses the portrait file, and any
            // other orientation uses the landscape file.
            int currentOrientation = getResources().getConfiguration().orientation;
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                if (startPageInfo.getPortraitImageFile() != null) {
                    String value = startPageInfo.getPortraitImageFile();
                    loadSplashImage(value);
                } else {
                    if (!splashHidden) {
                        splashScreen.setImageResource(R.drawable.splash_screen);
                    }
                }
            } else {
                if (startPageInfo.getLandscapeImageFile() != null) {
                    String value = startPageInfo.getLandscapeImageFile();
                    loadSplashImage(value);
                } else {
                    if (!splashHidden) {
                        splashScreen.setImageResource(R.drawable.splash_screen);
                    }
                }
            }
        }
    }


    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reloads the splash image so it matches the new orientation.
        updateSplashScreen();
    }
}
