/*
 * Screen for creating or editing one kid account, built on Kid, the data manager and the avatar
 * helpers. If the intent carries no Kid, it builds one with default settings. It binds the name
 * field, gender radios, password-type label and avatar to the shared fields kid, avatar, gender
 * and name. The avatar comes either from a grid dialog of built-in images, stored as a short index
 * string, or from camera and gallery results that pass through a cropper and arrive in
 * onActivityResult. While the activity is started, EventBus sync and delete events for the same
 * kid refresh the form or close it.
 */
package com.ralnoro.iwawahome2.ui;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import com.bumptech.glide.Glide;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.enums.Gender;
import com.ralnoro.iwawahome2.enums.PasswordType;
import com.ralnoro.iwawahome2.enums.TimeLimitMode;
import com.ralnoro.iwawahome2.enums.WebAccessMode;
import com.ralnoro.iwawahome2.realtime.events.KidDeletedEvent;
import com.ralnoro.iwawahome2.realtime.events.KidSyncedEvent;
import com.ralnoro.iwawahome2.ui.widget.CircleImageView;

import app.config.xml.AvatarLoader;
import app.config.xml.PhotoPicker;
import dialogs.BaseDialogFragment;
import app.register2.CryptoUtils;
import app.util2.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class KidAccountEditActivity extends HomeBaseActivity implements TitleBar.OnBackClickListener, KidPasswordSetting.OnPasswordSettingListener, DrawerLayout.DrawerListener {
    /**
     * The account being edited. A matching KidSyncedEvent replaces it, and a matching
     * KidDeletedEvent sets it to null.
     */
    public Kid kid;
    /**
     * Reloaded from the data manager in onCreate and again on every sync or delete event.
     */
    public ArrayList kids;
    public EditText nameEdit;
    public EditText passwordEdit;
    public RadioGroup genderGroup;
    public CircleImageView avatarView;

    public LinearLayout progressContainer;
    public DrawerLayout drawerLayout;
    public KidPasswordSetting passwordSetting;
    /**
     * Current avatar value: a short index into avatarImages, a value handed to
     * AvatarLoader.showAvatar, or, from Android R, the crop output uri string.
     */
    public String avatar;
    /**
     * Set from the kid together with avatar, so the two differ only after a new pick.
     */
    public String originalAvatar;
    public String name;
    public String gender;
    /**
     * Image list the avatar picker and loadAvatar index into. It is null when AvatarLoader returns
     * none or when its first entry exists neither as a file nor as an asset.
     */
    public List<String> avatarImages;

    /**
     * True only when the intent carried no kid. Sync and delete events are then ignored, because
     * the new kid has no stored id to match.
     */
    public boolean isNewKid;
    public boolean modified = false;
    public boolean saving;

    @Override
    public final boolean onBackClick() {
        System.out.println("onBackClick----------");
        onBackPressed();
        return false;
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is inspected. Moves and ups follow the normal dispatch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The password drawer is shown and hidden by visibility, not by sliding. A touch
            // inside the passwordSetting bounds goes to it normally. A touch outside closes the
            // drawer only when the password is valid.
            if ((drawerLayout.getVisibility() == View.VISIBLE)) {
                int[] location = new int[2];
                passwordSetting.getLocationOnScreen(location);
                float fX = event.getRawX(), fY = event.getRawY();
                // Edges count as inside. With the view at x 100 and width 400, a raw x of 500 is
                // dispatched normally, and only 501 or more counts as outside.
                if (fX < location[0] || fX > location[0] + passwordSetting.getWidth()
                        || fY < location[1] || fY > location[1] + passwordSetting.getHeight()) {

                } else {
                    return super.dispatchTouchEvent(event);
                }
                // An outside touch with an invalid password is not consumed. It falls through to
                // normal dispatch and the drawer stays open.
                if (passwordSetting.isPasswordValid()) {
                    kid.setPassword(passwordSetting.getPassword());
                    drawerLayout.setVisibility(View.GONE);
                    return true;
                }
            } else if ((progressContainer.getVisibility() == View.VISIBLE)) {
                // While the crop result is resolved behind the progress overlay, every down event
                // is swallowed so the form cannot be changed meanwhile.
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode,
                                             Intent data) {
        switch (requestCode) {
            case 1011:
                System.out.println("AVATAR_CAPTURE_REQUEST_CODE");
                if (resultCode == RESULT_OK)
                    PhotoPicker.cropLastImage(this);
                return;
            case 1012:
                System.out.println("AVATAR_SELECT_REQUEST_CODE");
                if (resultCode == RESULT_OK) {
                    String path = null;
                    int version = android.os.Build.VERSION.SDK_INT;
                    // From API 29 the picked uri goes straight to the cropper. Older versions
                    // first turn it into a file path below.
                    if (version >= 29)
                        PhotoPicker.startCrop(data.getData(), this);
                    else {
                        Uri uri = data.getData();
                        String tempPath = PhotoPicker.tempPath;

                        if (DocumentsContract.isDocumentUri(this, uri)) {
                            //如果是document类型的uri，则应该通过document id处理
                            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {//ExternalStorageProvider
                                String docId = DocumentsContract.getDocumentId(uri);
                                // A document id such as "primary:DCIM/a.jpg" splits into the
                                // volume "primary" and a path under external storage. Other
                                // volumes leave path null.
                                String[] split = docId.split(":");
                                String type = split[0];
                                if ("primary".equalsIgnoreCase(type))
                                    path = Environment.getExternalStorageDirectory() + "/" + split[1];
                            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {//DownloadsProvider
                                String id = DocumentsContract.getDocumentId(uri);
                                // A "raw:" id carries the file path after its four-character
                                // prefix. A digits-only id is looked up under the public downloads
                                // uri. Any other id leaves path null.
                                if (id.startsWith("raw:"))
                                    path = id.substring(4);
                                else if (!TextUtils.isEmpty(id) && TextUtils.isDigitsOnly(id)) {
                                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                                            Long.valueOf(id));
                                    path = PhotoPicker.getFilePathFromUri(this, contentUri, null, null);
                                }
                            } else if ("com.android.providers.media.documents".equals(uri.getAuthority())) {//MediaProvider
                                String docId = DocumentsContract.getDocumentId(uri);
                                // A media id such as "image:42" picks the image collection and
                                // queries the row with _id 42. A type other than image, video or
                                // audio leaves contentUri null.
                                String[] split = docId.split(":");
                                String type = split[0];
                                Uri contentUri = null;
                                if ("image".equals(type))
                                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                                else if ("video".equals(type))
                                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                                else if ("audio".equals(type))
                                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                                String selection = "_id=?";
                                String[] selectionArgs = new String[]{split[1]};
                                path = PhotoPicker.getFilePathFromUri(this, contentUri, selection, selectionArgs);
                            }
                        } else if ("content".equalsIgnoreCase(uri.getScheme())) {//MediaStore (and general)
                            // For this photos authority the last path segment is used as the path.
                            // Other content uris are queried for their file path.
                            if ("com.google.android.apps.photos.content".equals(uri.getAuthority()))
                                path = uri.getLastPathSegment();
                            else
                                path = PhotoPicker.getFilePathFromUri(this, uri, null, null);
                        } else if ("file".equalsIgnoreCase(uri.getScheme()))
                            path = uri.getPath();

                        // When no path could be resolved, nothing happens: no crop starts and the
                        // avatar is kept.
                        if (path != null) {
                            Uri fileuri;
                            if (version >= Build.VERSION_CODES.Q)
                                fileuri = Uri.fromFile(new File(path));
                            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                                fileuri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", new File(path));
                            else
                                fileuri = Uri.fromFile(new File(path));

                            PhotoPicker.startCrop(fileuri, this);
                        }
                    }
                }
                return;
            case 1013:
            // Both request codes share the crop-result handling.
            case 69:
                System.out.println("AVATAR_CROP_REQUEST_CODE:" + PhotoPicker.outputUri);

                // Only RESULT_OK is handled. From Android R the cropped
                // uri is shown and stored as the avatar string directly. Older versions resolve
                // the result on a background thread behind the progress overlay, and that task
                // takes over setting the avatar.
                if (resultCode == RESULT_OK)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        Glide.with(ApplicationImpl.instance).load(PhotoPicker.outputUri).placeholder(R.drawable.ic_avatar_default_kid).into(avatarView);
                        avatar = PhotoPicker.outputUri.toString();
                    } else {
                        progressContainer.setVisibility(View.VISIBLE);
                        new Thread(new IntentPathResolveTask(this, data)).start();
                    }
                // Ends the crop case the same way the earlier return statements end theirs.
                break;
            default:
                // Results for any other request code go to the base activity.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onBackPressed() {
        System.out.println("onBackPressed-------------------------：" + passwordSetting.isPasswordValid());

        // While the drawer is visible, back never leaves the screen. It closes the drawer and
        // saves the password only when the password is valid, otherwise it does nothing.
        if (drawerLayout.getVisibility() == View.VISIBLE) {
            if (passwordSetting.isPasswordValid()) {
                kid.setPassword(passwordSetting.getPassword());
                drawerLayout.setVisibility(View.GONE);
            }
        } else
            super.onBackPressed();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kid_account_edit);

        kids=getDataManager().getAllKids();

        getDataManager();
        // Same filter as loadAvatarNames, which runs again at the end of onCreate.
        avatarImages = AvatarLoader.getAvatarList(false);
        if(avatarImages!=null&&avatarImages.size()>0)
            if(!AppUtils.fileOrAssetExists(avatarImages.get(0)))
                avatarImages=null;

        // The kid comes from the "kid" parcelable extra. Its absence puts the screen into create
        // mode.
        kid = getIntent().getParcelableExtra("kid");
        System.out.println("mKid:" + kid);

        if (kid == null) {
            isNewKid = true;

            kid = new Kid();
            kid.setName("");
            kid.setParentId(getDataManager().getParentId());
            kid.setPasswordType(PasswordType.NONE.toString());
            // Default avatar "0" selects the first entry of avatarImages when that list exists.
            kid.setAvatar("0");
            kid.setGender(Gender.BOY.toString());
            kid.setBirthday(null);
            kid.setTimeLimitMode(TimeLimitMode.WEEKLY.toString());
            kid.setWebAccessMode(WebAccessMode.LIMIT.toString());
            kid.setBackground("bg/skin_default");
            kid.setDesktopTheme("frame/skin_default");
            kid.setLoginTheme("0");
            String identification = null;
            // Identification is the MD5 hex of the current millisecond time. If hashing throws,
            // the kid keeps a null identification.
            try {
                identification = CryptoUtils.md5Hex(String.valueOf(System.currentTimeMillis()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            kid.setIdentification(identification);
        }

        // Form state is copied out of the kid so edits change these fields first.
        avatar = kid.getAvatar();
        originalAvatar = kid.getAvatar();
        gender = kid.getGender();
        name = kid.getName();

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setOnBackClickListener(this);

        progressContainer = findViewById(R.id.progressContainer);
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerListener(this);
        // Locked closed so the drawer cannot be opened by swiping. Its visibility is what the
        // touch and back handling check.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        passwordSetting = findViewById(R.id.kid_password_setting_layout);
        passwordSetting.setOnPasswordSettingListener(this);

        if (isNewKid)
            titleBar.setTitleText(R.string.add_kid_account);
        else
            titleBar.setTitleText(R.string.edit_kid_account);

        avatarView = findViewById(R.id.civ_avatar);
        loadAvatar(avatar);

        avatarView.setOnClickListener(new AvatarDialogClickListener(this));

        genderGroup = findViewById(R.id.gender_group);
        // An empty gender clears both radios, GIRL checks the girl button, and any other value,
        // BOY included, checks the boy button.
        if (TextUtils.isEmpty(gender))
            genderGroup.clearCheck();
        else if (gender.equals(Gender.GIRL.toString()))
            genderGroup.check(R.id.rbtn_girl);
        else {
            genderGroup.check(R.id.rbtn_boy);
        }

        genderGroup.setOnCheckedChangeListener(new GenderCheckListener(this));

        nameEdit = findViewById(R.id.et_name);
        // A new kid's name is the empty string, so the field starts empty.
        if (kid.getName()!= null)
            nameEdit.setText(name);

        nameEdit.addTextChangedListener(new AccountNameTextWatcher(this));
        nameEdit.requestFocus();

        passwordEdit = findViewById(R.id.et_password);
        passwordEdit.setOnClickListener(new PasswordTypeClickListener(this));
        // Also rewrites the kid's password type into one of the three known values.
        updatePasswordType(kid.getPasswordType());

        findViewById(R.id.btn_save).setOnClickListener(new KidAccountSaveClickListener(this));

        loadAvatarNames();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Removes the photo picker's temporary file when the screen is destroyed.
        PhotoPicker.deleteTempFile();
    }

    /**
     * Three-column grid of avatar choices. A tap dismisses the dialog and passes the cell position
     * to the host activity's loadAvatar. avatarNames must be set before the view is created, or
     * the grid falls back to the built-in drawables.
     */
    public static final class AvatarSelectDialogFragment extends BaseDialogFragment {
        public List<String> avatarNames;
        public AvatarGridAdapter adapter;

        public AvatarSelectDialogFragment() {
            super(0);
        }

        /**
         * The style argument is ignored. Both constructors pass 0 to the base class.
         */
        public AvatarSelectDialogFragment(int style) {
            super(0);
        }

        @Override
        public final Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // The fragment instance is kept across configuration changes, so avatarNames survives
            // a rotation.
            setRetainInstance(true);
            return dialog;
        }

        @Override
        public final View onCreateView(LayoutInflater inflater,
                                       ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            GridView gvAvatar = new GridView(inflater.getContext());
            int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.avatar_select_horizontal_padding);
            int verticalPadding = getResources().getDimensionPixelSize(R.dimen.avatar_select_vertical_padding);
            gvAvatar.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            gvAvatar.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.avatar_select_character_gridview_hspacing));
            gvAvatar.setVerticalSpacing(getResources().getDimensionPixelSize(R.dimen.avatar_select_character_gridview_vspacing));
            gvAvatar.setNumColumns(3);
            gvAvatar.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            gvAvatar.setSelector(android.R.color.transparent);

            System.out.println("onCreateView:" + avatarNames);
            adapter = new AvatarGridAdapter();
            adapter.names = avatarNames;
            adapter.notifyDataSetChanged();
            gvAvatar.setAdapter(adapter);

            gvAvatar.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    dismiss();
                    ((KidAccountEditActivity) getActivity()).loadAvatar(String.valueOf(position));
                }
            });
            return gvAvatar;
        }

        public final class AvatarGridAdapter extends BaseAdapter {
            public List<String> names;
            public final int[] resourceIds;

            public AvatarGridAdapter() {
                // Copies the resource ids of the buildin_avatars array, then recycles the
                // TypedArray, which must not be used after recycle.
                TypedArray avatars = getResources().obtainTypedArray(R.array.buildin_avatars);
                resourceIds = new int[avatars.length()];
                for (int i = 0; i < avatars.length(); ++i) {
                    resourceIds[i] = avatars.getResourceId(i, 0);
                }
                avatars.recycle();
            }

            @Override
            public final int getCount() {
                // With no names the grid shows every built-in drawable. Otherwise it shows one
                // cell per name.
                return names == null ? resourceIds.length : names.size();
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
            public final View getView(int position, View convertView,
                                      ViewGroup parent) {
                // Builds a new ImageView on every call instead of reusing convertView.
                ImageView iv = new ImageView(getActivity());
                if (names == null) {
                    iv.setImageResource(resourceIds[position]);
                } else {
                    String name = names.get(position);
                    // Entries containing "asset" load through AppUtils. The rest load with Glide,
                    // with the built-in drawable at the same position as placeholder, or the first
                    // one when there are fewer built-ins: with 5 built-ins, position 7 uses
                    // resourceIds[0].
                    if (name.contains("asset"))
                        AppUtils.loadAssetIntoView(iv,name);
                    else
                        Glide.with(ApplicationImpl.instance)
                            .load(names.get(position))
                            .placeholder(resourceIds.length > position ? resourceIds[position] : resourceIds[0])
                            .into(iv);
                }
                return iv;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(KidSyncedEvent event) {
        // The kid list is refreshed before the new-kid check, so it updates even in create mode.
        kids=getDataManager().getAllKids();
        if (isNewKid) {
            return;
        }
        if (kid.getId().equals(event.kid.getId())) {
            // The synced kid replaces the local one, and every form field is reloaded from it,
            // overwriting unsaved edits.
            kid = event.kid;
            avatar = kid.getAvatar();
            originalAvatar = kid.getAvatar();
            gender = kid.getGender();
            name = kid.getName();
            loadAvatar(avatar);
            if (TextUtils.isEmpty(gender))
                genderGroup.clearCheck();
            else if (gender.equals(Gender.GIRL.toString()))
                genderGroup.check(R.id.rbtn_girl);
            else {
                genderGroup.check(R.id.rbtn_boy);
            }
            nameEdit.setText(name);

            updatePasswordType(kid.getPasswordType());
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Subscriptions last only from onStart to onStop. Non-sticky events posted while the
        // screen is stopped never reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public final void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Drawer callbacks are empty, because the drawer is controlled through visibility instead.
     */
    @Override public final void onDrawerSlide(View drawerView, float slideOffset) {}
    @Override public void onDrawerOpened(View drawerView) {}
    @Override public void onDrawerClosed(View drawerView) {}
    @Override public final void onDrawerStateChanged(int newState) {}

    /**
     * Reads the avatar list the picker dialog shows. As in onCreate, the list is dropped when its
     * first entry exists neither as a file nor as an asset.
     */
    public final void loadAvatarNames() {
        // Kept as a method so the list can be reloaded after onCreate. Callers should check for
        // null before indexing.
        avatarImages = AvatarLoader.getAvatarList(false);
        if (avatarImages != null && avatarImages.size() > 0 && !AppUtils.fileOrAssetExists(avatarImages.get(0)))
            avatarImages = null;
    }

    /**
     * Stores the value first, so the field always matches what is shown. With a list present, a
     * value under three characters is parsed as an index: "12" shows avatarImages.get(12), through
     * AppUtils for asset entries and Glide otherwise. Longer values, or any value when the list is
     * null, go to AvatarLoader.showAvatar.
     */
    public final void loadAvatar(String avatar) {
        this.avatar = avatar;
        if (avatarImages != null && avatarImages.size() > 0 && this.avatar.length() < 3) {
            int avatarid = Integer.parseInt(this.avatar);
            String img = avatarImages.get(avatarid);
            if (img.contains("asset"))
                AppUtils.loadAssetIntoView(avatarView,img);
            else
                Glide.with(ApplicationImpl.instance)
                        .load(avatarImages.get(Integer.parseInt(this.avatar)))
                        .placeholder(R.drawable.ic_avatar_default_kid)
                        .into(avatarView);
        } else
            AvatarLoader.showAvatar(avatarView, avatar);
    }

    /**
     * Builds the label as the password string plus the type name in parentheses, and writes the
     * matching type back to the kid. A value that is neither NUMBER nor PATTERN becomes NONE.
     */
    public final void updatePasswordType(final String passwordType) {
        if (passwordType.equals(PasswordType.NUMBER.toString())) {
            String pwType = getString(R.string.number);
            String password = getString(R.string.password);
            passwordEdit.setText(password + "(" + pwType + ")");
            kid.setPasswordType(PasswordType.NUMBER.toString());
        } else if (passwordType.equals(PasswordType.PATTERN.toString())) {
            String pwType = getString(R.string.pattern);
            String password = getString(R.string.password);
            passwordEdit.setText(password + "(" + pwType + ")");
            kid.setPasswordType(PasswordType.PATTERN.toString());
        } else {
            String pwType = getString(R.string.none);
            String password = getString(R.string.password);
            passwordEdit.setText(password + "(" + pwType + ")");
            kid.setPasswordType(PasswordType.NONE.toString());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(KidDeletedEvent event) {
        // When the edited kid is deleted elsewhere, the reference is dropped and the screen closes
        // without saving.
        kids=getDataManager().getAllKids();
        if (isNewKid) {
            return;
        }
        if (kid.getId().equals(event.kid.getId())) {
            kid = null;
            finish();
        }
    }

    /**
     * Three keys: general, wheel and card, listed in the same order as backgroundMusicKeys.
     */
    public static final String[] soundEffectKeys = {
            "sound_effect", "wheel_sound_effect", "card_sound_effect"
    };

    /**
     * Background-music keys in the same general, wheel and card order as soundEffectKeys.
     */
    public static final String[] backgroundMusicKeys = {
            "background_music", "wheel_background_music", "card_background_music"
    };
}
