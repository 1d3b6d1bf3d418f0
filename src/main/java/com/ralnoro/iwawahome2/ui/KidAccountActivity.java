/*
 * Lets a parent edit up to four kid profiles shown in fixed card slots: name, birthday, gender,
 * password type and avatar, and add or remove profiles. Kids come from the data manager into
 * `kids`, and refreshKids mirrors that list onto the four KidViewHolder slots, adding one empty
 * "add" slot while fewer than four exist. Click handlers, managed dialogs and a right-hand drawer
 * write edits straight into the Kid objects. The drawer hosts either personalSetting or
 * passwordSetting, and pendingAction tells onDrawerClosed whether password fields must be applied.
 * On pause, if every name is non-empty and unique, saveKids updates or inserts each kid, renames
 * album folders and settings files of renamed kids, and deletes removed kids.
 */
package com.ralnoro.iwawahome2.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import com.flurry.android.FlurryAgent;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.common.CommonConstants;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.LogboxResources;
import dialogs.ConfirmDialog;
import com.ralnoro.iwawahome2.enums.Gender;
import com.ralnoro.iwawahome2.enums.PasswordType;
import com.ralnoro.iwawahome2.enums.AccessStatus;
import com.ralnoro.iwawahome2.enums.TimeLimitMode;
import com.ralnoro.iwawahome2.enums.WebAccessMode;
import com.ralnoro.iwawahome2.utils.AvatarDrawables;
import com.ralnoro.iwawahome2.utils.AvatarUtils;
import com.ralnoro.iwawahome2.utils.ContentUtils;
import com.ralnoro.iwawahome2.utils.IdGenerator;
import com.ralnoro.iwawahome2.ui.widget.BirthdayPickerDialog;
import com.ralnoro.iwawahome2.ui.widget.MaskButton;
import com.ralnoro.iwawahome2.ui.widget.MaskImageView;
import com.ralnoro.iwawahome2.ui.widget.NameEditDialog;

import app.config.xml.AlbumPaths;
import app.config.xml.ConfigLoader;
import app.config.xml.KidSettings;
import app.config.xml.PrefsUtils;
import app.config.xml.StorageVolumes;
import app.config.xml.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One object serves as the click, gender, drawer, title-bar back, avatar and password callback
 * target; initViews registers it with each of those sources.
 */
public class KidAccountActivity extends HomeBaseActivity implements DrawerLayout.DrawerListener, View.OnClickListener,
        RadioGroup.OnCheckedChangeListener, TitleBar.OnBackClickListener, KidAvatarListener, KidPasswordSetting.OnPasswordSettingListener {
    private static final String TAG = KidAccountActivity.class.getSimpleName();

    /**
     * Bundle keys that pass the tapped field's current text to DIALOG_BIRTHDAY and
     * DIALOG_EDIT_NAME.
     */
    private static final String KEY_BIRTHDAY = "key_birthday";
    private static final String KEY_NAME = "key_name";

    private TitleBar titleBar;
    ScrollView kidScroll;
    /**
     * Name field of the slot being edited. hasDuplicateName compares the other slots against it,
     * and the name dialog's OK handler writes into it, so it must point at the right slot before
     * that dialog opens.
     */
    EditText currentNameEdit;
    /**
     * Slot index read from the tapped view's tag; it indexes both kids and kidViews, so it must
     * stay below kids.size() whenever a Kid is read through it.
     */
    int currentKidIndex;
    /**
     * Toggled by the iv_delete button; refreshKids reads it to show remove buttons on filled slots
     * and disable the add slot.
     */
    private boolean deleteMode;

    /**
     * Slot picked for removal, kept until DIALOG_DELETE is confirmed, because the confirm callback
     * receives no index.
     */
    int deleteIndex;
    /**
     * One of the PENDING_* values; only PENDING_OPEN_PASSWORD changes what onDrawerClosed and
     * onDrawerStateChanged do.
     */
    private int pendingAction;

    private static final int DIALOG_BIRTHDAY = 1;
    private static final int DIALOG_DELETE = 2;
    private static final int DIALOG_DELETE_AVATAR = 3;
    private static final int DIALOG_EDIT_NAME = 4;
    private static final int DIALOG_ACCOUNT_REMOVED = 5;

    /**
     * Four holders; holder i shows kids.get(i) when i < kidCount(), otherwise the empty add slot.
     */
    KidViewHolder[] kidViews;

    private static final int NO_PENDING_ACTION = 0;
    private static final int PENDING_OPEN_PASSWORD = 1;
    private static final int PENDING_OPEN_AVATAR = 2;
    private static final int PENDING_OPEN_NAME = 3;

    private KidPasswordSetting passwordSetting;
    private DrawerLayout drawerLayout;
    /**
     * Set by onDrawerOpened and onDrawerClosed; onDrawerStateChanged uses it to tell a closing
     * drawer from an opening one.
     */
    private boolean drawerOpen;

    KidPersonalSetting personalSetting;

    /**
     * Raw list of Kid. It may be null after loading, so kidCount() treats null as zero and addKid
     * creates the list on first add.
     */
    List kids;
    /**
     * Kid id to name, captured on each onResume for saved kids; saveKids uses it as the source
     * name when renaming folders and files.
     */
    private HashMap originalNames = new HashMap();
    /**
     * Kid id to new name, written by the name dialog only for kids that already have an id;
     * saveKids removes each entry once its rename is done.
     */
    HashMap changedNames = new HashMap();
    /**
     * Saved kids removed on this screen, deleted from the store in saveKids, which then clears the
     * list. Until then the last element is the kid behind the DIALOG_ACCOUNT_REMOVED being shown.
     */
    List removedKids = new ArrayList();
    /**
     * Kid id to the answer given in DIALOG_ACCOUNT_REMOVED: TRUE makes saveKids also delete that
     * kid's album files on every volume, while FALSE or no entry keeps them.
     */
    HashMap removedKidFlags = new HashMap();

    /**
     * Read from the "pref_in_tutorial" preference in loadKids; when set, initViews shows the
     * tutorial overlay and saveKids records tutorial step 2.
     */
    private boolean inTutorial = false;
    View tutorialLayout;
    ImageView tutorialAddButton;
    View tutorialCreateLayout;
    View tutorialStep;
    private Handler handler = new Handler();

    /**
     * One frame drawable per slot, applied to each slot's inner frame in initViews.
     */
    private int[] itemBackgrounds = new int[] { R.drawable.shape_kid_account_item01,
            R.drawable.shape_kid_account_item02, R.drawable.shape_kid_account_item03,
            R.drawable.shape_kid_account_item04 };

    /**
     * Layout ids of the four slot views; their order fixes each slot's index and tag.
     */
    private int[] itemIds = new int[] { R.id.kid_item1, R.id.kid_item2, R.id.kid_item3, R.id.kid_item4 };
    private View[] kidItemViews;

    /**
     * Passes true to both checks so errors are shown, and && skips the duplicate check once an
     * empty name is found; the result is true only when every kid's name field is non-empty and
     * the current field matches no other.
     */
    public boolean canNavigateAway() {
        return !hasEmptyName(true) && !hasDuplicateName(currentNameEdit, true);
    }

    @Override
    public void onClick(View v) {
        // Slot views carry their slot index as an Integer tag, set in initViews, which the
        // branches below unbox.
        int id = v.getId();

        if (id == R.id.iv_delete) {
            // The selected state of the delete button mirrors deleteMode, and refreshKids redraws
            // every slot for the new mode.
            deleteMode = !deleteMode;

            if (deleteMode) {
                v.setSelected(true);
            } else {
                v.setSelected(false);
            }
            refreshKids();
        } else if ((id == R.id.iv_add_delete) && ((int) v.getTag() < kidCount())) {
            // At least one kid must remain, so removing the only kid is refused with a toast.
            if (kids.size() == 1) {
                Toast.makeText(this, R.string.last_kid_accounts_cannot_be_deleted, Toast.LENGTH_SHORT).show();
                return;
            } else {
                deleteIndex = (int) v.getTag();
                showDialog(DIALOG_DELETE);
            }
        } else if ((id == R.id.et_name && kidCount() <= 1) || v == currentNameEdit
                || (!hasEmptyName(true) && !hasDuplicateName(currentNameEdit, true))) {

            // Reached only when the tapped view is the current name field, or the tap is on a name
            // field while at most one kid exists, or all names currently pass validation;
            // otherwise the checks in the condition have already shown their errors and nothing
            // opens, which keeps the user on the invalid name.
            currentKidIndex = (int) v.getTag();
            if (id == R.id.miv_avatar) {
                openAvatarSettings();
            } else if (id == R.id.et_name) {
                // onDrawerClosed does not act on this value; it replaces any earlier
                // PENDING_OPEN_PASSWORD so a later drawer close does not reapply password fields.
                pendingAction = PENDING_OPEN_NAME;

                // show dialog first, and update name later.
                currentNameEdit = (EditText) v;

                // The text goes to onCreateDialog on first show and to onPrepareDialog on later
                // shows of the reused dialog.
                Bundle args = new Bundle();
                args.putString(KEY_NAME, ((EditText) v).getText().toString());
                showDialog(DIALOG_EDIT_NAME, args);
            } else if (id == R.id.et_birthday) {
                // A birthday edit needs no work when the drawer closes; dateSetListener writes the
                // new value at once.
                pendingAction = NO_PENDING_ACTION;
                Bundle args = new Bundle();
                args.putString(KEY_BIRTHDAY, ((EditText) v).getText().toString());
                showDialog(DIALOG_BIRTHDAY, args);
            } else if (id == R.id.mbtn_password) {
                openPasswordSettings();
            } else if (id == R.id.iv_add_delete) {
                // Here currentKidIndex already equals the old kids.size(), so after addKid appends
                // it points at the new kid, which openAvatarSettings then loads.
                addKid();
                openAvatarSettings();
            }
        }
    }

    /**
     * Hides the password panel, gives personalSetting the full list and the current index, selects
     * tab 0 (the avatar tab added first in initViews) and opens the end drawer; the drawer is
     * locked closed, so openDrawer calls are the only way it opens.
     */
    final void openAvatarSettings() {
        pendingAction = PENDING_OPEN_AVATAR;
        passwordSetting.setVisibility(View.GONE);
        personalSetting.setKids(currentKidIndex, kids);
        personalSetting.setCurrentTab(0);
        personalSetting.setVisibility(View.VISIBLE);
        drawerLayout.openDrawer(Gravity.END);
    }

    private void openPasswordSettings() {
        pendingAction = PENDING_OPEN_PASSWORD;
        personalSetting.setVisibility(View.GONE);

        // Fills only the field that matches the stored type and blanks the other; for example,
        // type PATTERN with password p gives setPasswords("", p) and checks the pattern radio,
        // while NONE or any other type checks the none radio.
        String passwordType = ((Kid) (kids.get(currentKidIndex))).getPasswordType();
        String password = ((Kid) (kids.get(currentKidIndex))).getPassword();
        boolean number = PasswordType.NUMBER.toString().equals(passwordType);
        boolean pattern = PasswordType.PATTERN.toString().equals(passwordType);
        passwordSetting.setPasswords(number ? password : "", pattern ? password : "");
        passwordSetting.radioGroup.check(number ? R.id.rbtn_number_password : pattern ? R.id.rbtn_pattern_password : R.id.rbtn_none_password);

        passwordSetting.setVisibility(View.VISIBLE);
        drawerLayout.openDrawer(Gravity.END);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (kids != null) {
            int index = (int) group.getTag();
            if (index < kids.size()) {
                if (checkedId == R.id.rbtn_boy) {
                    ((Kid) kids.get(index)).setGender(Gender.BOY.toString());
                } else if (checkedId == R.id.rbtn_girl) {
                    ((Kid) kids.get(index)).setGender(Gender.GIRL.toString());
                }
            }
        }
    }

    /**
     * DatePicker months are zero-based, hence the +1; monthOfYear 0 and day 5 give "01" and "05"
     * in the "yyyy-MM-dd" text stored on the kid and shown in its field.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            String birthday = String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
            ((Kid) kids.get(currentKidIndex)).setBirthday(birthday);
            kidViews[currentKidIndex].birthdayEdit.setText(birthday);
        }
    };

    @Override
    public void onDrawerClosed(View drawerView) {
        drawerOpen = false;

        if (pendingAction == PENDING_OPEN_PASSWORD) {
            Kid kid = (Kid) kids.get(currentKidIndex);

            String passwordType = passwordSetting.getPasswordType();

            if (passwordType.equals(PasswordType.NONE.toString())) {
                kid.setPasswordType(passwordType);
                kid.setPassword(null);
            } else {
                String password = passwordSetting.getPassword();

                kid.setPasswordType(passwordType);
                kid.setPassword(password);
            }
        }

        refreshKids();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        drawerOpen = true;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        if (newState == DrawerLayout.STATE_SETTLING && drawerOpen && pendingAction == PENDING_OPEN_PASSWORD) {
            if (!passwordSetting.isPasswordValid()) {
                drawerLayout.openDrawer(Gravity.END);
            }
        }
    }

    @Override
    public boolean onBackClick() {
        drawerLayout.closeDrawer(Gravity.END);
        return canNavigateAway();
    }

    /**
     * Updates only the slot's button label right away; the Kid itself gets the new type in
     * onDrawerClosed.
     */
    public void onPasswordTypeSelected(String passwordType) {
        setPasswordButtonText(kidViews[currentKidIndex].passwordButton, passwordType);
    }

    @Override
    @SuppressLint("NewApi")
    public void onAvatarSelected(String avatar) {
        if (!((Kid) kids.get(currentKidIndex)).getAvatar().equals(avatar)) {
            ((Kid) kids.get(currentKidIndex)).setAvatar(avatar);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                kidViews[currentKidIndex].avatar.setBackground(AvatarDrawables.getAvatarDrawable(this, avatar));
            } else {
                kidViews[currentKidIndex].avatar.setBackgroundDrawable(AvatarDrawables.getAvatarDrawable(this, avatar));
            }
        }
    }

    @Override
    public void onRemoveAvatarRequested() {
        showDialog(DIALOG_DELETE_AVATAR);
    }

    @Override
    public void onBackPressed() {
        if (!inTutorial || tutorialLayout.getVisibility() != View.VISIBLE) {
            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawer(Gravity.END);
            } else if (!hasEmptyName(true) && !hasDuplicateName(currentNameEdit, true)) {
                openPage("parent_homepage");
            }
        }
    }

    // Lifecircles
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // loadKids must run before initViews, because initViews calls refreshKids and reads
        // inTutorial.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kid_account);

        loadKids();
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        // Renames are measured against the names seen at each resume; changedNames is cleared with
        // it, and kids without an id are left out because they have no folder or file to rename
        // yet.
        refreshKids();
        originalNames.clear();
        changedNames.clear();
        if (kids != null) {
            for (Kid k : (List<Kid>) kids) {
                if (k.getId() != null) {
                    originalNames.put(k.getId(), k.getName());
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Timed event; onStop ends it.
        FlurryAgent.logEvent("On kid account", true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Validity is checked with showError false, so nothing is shown on pause. If a name is
        // empty or duplicated, nothing is saved and the edits stay only in memory.
        if (!(hasEmptyName(false) || hasDuplicateName(currentNameEdit, false))) {
            saveKids();

            Map<String, String> flurryParams = new HashMap<String, String>();
            if (kids == null) {
                flurryParams.put("Kid count", "null");
            } else {
                flurryParams.put("Kid count", kids.size() + "");
            }
        FlurryAgent.logEvent("Exit kid account", flurryParams);
        }
    }

    @Override
    protected void onStop() {
        FlurryAgent.endTimedEvent("On kid account");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AvatarUtils.clearTemp();
        Log.d(TAG, "on activity destroy.");
    }

    // On activity result
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        case 1011:
            if (resultCode == RESULT_OK) {
                AvatarUtils.pickImage(this);
            }
            break;
        case 1012:
            if (resultCode == RESULT_OK) {
                Uri selectedImage = data.getData();
                String[] filePathColumn = { MediaStore.Images.Media.DATA };
                // The path is read from the MediaStore DATA column. It stays null when the query
                // returns no cursor, no row or no such column, and then no crop is started.
                Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                String picturePath = null;
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        if (columnIndex >= 0) {
                            picturePath = cursor.getString(columnIndex);
                        }
                    }
                    cursor.close();
                }
                if (picturePath != null) {
                    AvatarUtils.cropImage(Uri.fromFile(new File(picturePath)), this);
                }
            }
            break;
        case 1013:
            if (resultCode == RESULT_OK) {
                String avatarPath = AvatarUtils.getImagePath(this, data);
                personalSetting.addAvatar(avatarPath);
            } else {
                AvatarUtils.clearTemp();
            }
            break;
        default:
            break;
        }
    }

    // Dialogs
    /**
     * A host whose showDialog asks only this form (Robolectric's) gets the same dialogs; the
     * arguments reach them through onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        return onCreateDialog(id, new Bundle());
    }

    @Override
    @SuppressLint("NewApi")
    protected Dialog onCreateDialog(int id, final Bundle args) {
        // Activity caches each managed dialog after the first build and calls onPrepareDialog
        // before every show, so values built here from args apply only to the first show. A null
        // is returned for unknown ids.
        Dialog dialog = null;
        switch (id) {
        case DIALOG_BIRTHDAY:
            // parseBirthday falls back to the current time when the text is empty or cannot be
            // parsed.
            Calendar calendar = parseBirthday(args.getString(KEY_BIRTHDAY));

            BirthdayPickerDialog birthdayPickerDialog = new BirthdayPickerDialog(this, dateSetListener,
                    calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));

            dialog = birthdayPickerDialog;
            // DatePickerDialog.onClick with BUTTON_POSITIVE reads the picker and calls
            // dateSetListener, so this button forwards to it.
            birthdayPickerDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            ((DatePickerDialog) dialog).onClick(dialog, which);
                        }
                    });
            birthdayPickerDialog.setIcon(0);
            birthdayPickerDialog.setTitle(R.string.birthday);
            // Back and outside taps cannot dismiss it, so it closes only through its buttons; the
            // same settings are used on the other dialogs below.
            birthdayPickerDialog.setCancelable(false);
            birthdayPickerDialog.setCanceledOnTouchOutside(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // From API 11 the picker can hide its calendar view, leaving only the date fields.
                birthdayPickerDialog.getDatePicker().setCalendarViewShown(false);
            }
            break;
        case DIALOG_DELETE:
            dialog = new ConfirmDialog(this, R.string.do_you_want_to_delete_this_profile, new ConfirmListener() {
                @Override
                public void onConfirm() {
                    // Checks deleteIndex again against the current count. removeKid returns true
                    // only for a kid already saved, and only then is the follow-up question about
                    // its data shown.
                    if (deleteIndex < kidCount()) {
                        if (removeKid(deleteIndex)) {
                            showDialog(DIALOG_ACCOUNT_REMOVED);
                        }
                    }
                }

                @Override
                public void onCancel() {
                }
            });

            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            break;
        case DIALOG_DELETE_AVATAR:
            dialog = new ConfirmDialog(this, R.string.would_you_del_img, new ConfirmListener() {
                @Override
                public void onConfirm() {
                    personalSetting.removeAvatar();
                }

                @Override
                public void onCancel() {
                }
            });
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            break;
        case DIALOG_EDIT_NAME:
            NameEditDialog nameDialog = new NameEditDialog(this, R.style.Dialog_FullScreen);

            dialog = nameDialog;
            nameDialog.setOwnerActivity(this);
            nameDialog.setIcon(0);
            nameDialog.setTitle(R.string.name);
            nameDialog.setName(args.getString(KEY_NAME));
            nameDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // An unchanged name is ignored. The new text is trimmed, and empty
                            // text is accepted here because hasEmptyName flags it later. Non-empty
                            // text is accepted only if it has at least one character other than
                            // '.': "..." is dropped and the old name stays, while "a." is kept.
                            String name = ((NameEditDialog) dialog).getName();
                            Kid kid = (Kid) kids.get(currentKidIndex);
                            if (name == null || !name.equals(kid.getName())) {
                                name = (name == null) ? name : name.trim();
                                boolean valid = false;
                                if (!TextUtils.isEmpty(name)) {
                                    for (int i = 0; i < name.length(); i++) {
                                        if (name.charAt(i) != '.') {
                                            valid = true;
                                            break;
                                        }
                                    }
                                } else {
                                    valid = true;
                                }

                                if (valid) {
                                    // Updates both the field and the Kid; the database and folders
                                    // change only in saveKids.
                                    currentNameEdit.setText(name);

                                    // save the changed name later
                                    kid.setName(name);

                                    // mark the changed name of saved kid
                                    if (kid.getId() != null) {
                                        changedNames.put(kid.getId(), name);
                                    }

                                    // The error is cleared only once every name is valid;
                                    // otherwise these calls set the current error themselves.
                                    if (!hasEmptyName(true) && !hasDuplicateName(currentNameEdit, true)) {
                                        currentNameEdit.setError(null);
                                    }
                                }
                            }
                        }
                    });
            nameDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            nameDialog.setCancelable(false);
            nameDialog.setCanceledOnTouchOutside(false);
            // Keeps the soft keyboard visible whenever the name dialog shows.
            nameDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            break;
        case DIALOG_ACCOUNT_REMOVED:
            // The answer applies to the last element of removedKids, the kid just removed: confirm
            // stores TRUE and cancel stores FALSE in removedKidFlags for saveKids.
            dialog = new ConfirmDialog(this, R.string.whether_it_be_to_remove, new ConfirmListener() {
                @Override
                public void onConfirm() {
                    String kidId = removedKids.isEmpty() ? null : ((Kid) removedKids.get(removedKids.size() - 1)).getId();
                    if (kidId != null) {
                        removedKidFlags.put(kidId, Boolean.TRUE);
                    }
                }

                @Override
                public void onCancel() {
                    String kidId = removedKids.isEmpty() ? null : ((Kid) removedKids.get(removedKids.size() - 1)).getId();
                    if (kidId != null) {
                        removedKidFlags.put(kidId, Boolean.FALSE);
                    }
                }
            });
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            break;
        default:
            break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        super.onPrepareDialog(id, dialog, args);

        switch (id) {
        case DIALOG_BIRTHDAY:
            Calendar calendar = parseBirthday(args.getString(KEY_BIRTHDAY));
            ((BirthdayPickerDialog) dialog).updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH));
            break;
        case DIALOG_EDIT_NAME:
            NameEditDialog nameDialog = (NameEditDialog) dialog;
            nameDialog.setName(args.getString(KEY_NAME));
            break;
        case DIALOG_DELETE:
        case DIALOG_DELETE_AVATAR:
        default:
            break;
        }
    }

    /**
     * Parses "yyyy-MM-dd" in the US locale. Null or unparsable text throws, which the generic
     * catch turns into the current time. SimpleDateFormat is lenient by default, so out-of-range
     * fields roll over instead of failing.
     */
    public static Calendar parseBirthday(String birthday) {
        Calendar calendar;

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            calendar = Calendar.getInstance();
            calendar.setTime(dateFormat.parse(birthday));
        } catch (Exception e) {
            e.printStackTrace();
            calendar = Calendar.getInstance();
        }
        return calendar;
    }

    // Private methods
    private void loadKids() {
        // The list is kept as returned and edited in place until saveKids.
        kids = getDataManager().getAllKids();
        inTutorial = PrefsUtils.getBoolean2(this, "pref_in_tutorial");
    }

    private void initViews() {
        // kid detail drawer
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.setDrawerListener(this);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setScrimColor(getResources().getColor(android.R.color.transparent));
        drawerLayout.setFocusableInTouchMode(false);

        personalSetting = findViewById(R.id.kid_personal_setting_layout);
        // A TabHost found by id needs setup() before addTab, and both tabs are added before any
        // call to setCurrentTab.
        personalSetting.setup();

        TabHost.TabSpec avatarTab = personalSetting.newTabSpec("avatar");
        avatarTab.setContent(R.id.kid_avatar_setting);
        avatarTab.setIndicator(createTabIndicator(R.string.avatar));

        TabHost.TabSpec loginboxTab = personalSetting.newTabSpec("loginbox");
        loginboxTab.setContent(R.id.kid_loginbox_setting);
        loginboxTab.setIndicator(createTabIndicator(R.string.login_box));

        personalSetting.addTab(avatarTab);
        personalSetting.addTab(loginboxTab);
        personalSetting.setOnKidAvatarSettingListener(this);

        passwordSetting = findViewById(R.id.kid_password_setting_layout);
        passwordSetting.setOnPasswordSettingListener(this);

        titleBar = findViewById(R.id.title_bar);
        titleBar.setOnBackClickListener(this);
        titleBar.setMode(1);

        kidScroll = findViewById(R.id.sv_kids);

        // delete button
        View deleteBtn = findViewById(R.id.iv_delete);
        deleteBtn.setOnClickListener(this);

        // The finish button leaves the screen as back does, once the names pass validation.
        findViewById(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // There are always four slots. Each interactive view is tagged with its slot index, which
        // onClick and onCheckedChanged read back.
        kidItemViews = new View[4];
        kidViews = new KidViewHolder[4];
        for (int i = 0; i < 4; i++) {
            View itemView = findViewById(itemIds[i]);
            kidItemViews[i] = itemView;
            kidViews[i] = new KidViewHolder(KidAccountActivity.this);

            kidViews[i].innerFrame = (ImageView) itemView.findViewById(R.id.iv_inner_frame);
            kidViews[i].innerFrame.setImageResource(itemBackgrounds[i]);

            kidViews[i].avatar = (MaskImageView) itemView.findViewById(R.id.miv_avatar);
            kidViews[i].avatar.setTag(i);
            kidViews[i].avatar.setOnClickListener(this);

            kidViews[i].nameEdit = (EditText) itemView.findViewById(R.id.et_name);
            kidViews[i].nameEdit.setTag(i);
            kidViews[i].nameEdit.setOnClickListener(this);

            kidViews[i].birthdayEdit = (EditText) itemView.findViewById(R.id.et_birthday);
            kidViews[i].birthdayEdit.setTag(i);
            kidViews[i].birthdayEdit.setOnClickListener(this);

            kidViews[i].passwordButton = (MaskButton) itemView.findViewById(R.id.mbtn_password);
            kidViews[i].passwordButton.setTag(i);
            kidViews[i].passwordButton.setOnClickListener(this);

            kidViews[i].genderGroup = (RadioGroup) itemView.findViewById(R.id.gender_group);
            kidViews[i].genderGroup.setTag(i);
            kidViews[i].genderGroup.setOnCheckedChangeListener(this);

            kidViews[i].maskView = (ImageView) itemView.findViewById(R.id.iv_mask);

            kidViews[i].addButton = (ImageView) itemView.findViewById(R.id.iv_add_delete);
            kidViews[i].addButton.setTag(i);
            kidViews[i].addButton.setOnClickListener(this);
        }
        // Slot 0 is the default so hasDuplicateName and canNavigateAway have a field before any
        // name tap.
        currentNameEdit = kidViews[0].nameEdit;

        refreshKids();

        // The tutorial overlay covers the screen. Its add button adds a kid, opens the avatar
        // drawer and hides the overlay, and onBackPressed ignores back while the overlay is
        // visible.
        if (inTutorial) {
            tutorialLayout = findViewById(R.id.tutorial_layout);
            tutorialLayout.setVisibility(View.VISIBLE);
            tutorialAddButton = findViewById(R.id.iv_tutorial_add);
            tutorialAddButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addKid();
                    // Open the avatar drawer directly
                    openAvatarSettings();

                    tutorialLayout.setVisibility(View.GONE);
                }
            });

            tutorialCreateLayout = findViewById(R.id.llyt_tutorial_create);
            tutorialCreateLayout.setVisibility(View.INVISIBLE);
            // Slot 0's add button has a position only after layout, so the hint is placed in the
            // first global layout pass; the listener then removes itself and the hint is made
            // visible. The offset centers it vertically: an add button 100 high and a hint 60 high
            // give (100 - 60) / 2 = 20.
            tutorialLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressLint("NewApi")
                @Override
                public void onGlobalLayout() {
                    View addView = kidViews[0].addButton;

                    int[] location = new int[2];
                    addView.getLocationOnScreen(location);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tutorialCreateLayout
                            .getLayoutParams();
                    int offset = (addView.getHeight() - tutorialCreateLayout.getHeight()) / 2;
                    params.setMargins(location[0], location[1] + offset, 0, 0);
                    tutorialCreateLayout.setLayoutParams(params);

                    // Before API 16 the removal method has the older name
                    // removeGlobalOnLayoutListener.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        tutorialLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        tutorialLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    tutorialCreateLayout.setVisibility(View.VISIBLE);
                }
            });
            // The finish button stays disabled for the whole tutorial.
            findViewById(R.id.btn_finish).setEnabled(false);

            ((ImageView) findViewById(R.id.iv_step)).setImageResource(R.drawable.tutorial_1);
            tutorialStep = findViewById(R.id.tutorial_step);
            tutorialStep.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates the tab label layout without a parent and sets its text from labelId.
     */
    private View createTabIndicator(int labelId) {
        View indicator = getLayoutInflater().inflate(R.layout.kid_personal_tab_indicator, null);
        TextView lable = ((TextView) indicator.findViewById(R.id.txt_label));
        lable.setText(labelId);
        return indicator;
    }

    @SuppressLint("NewApi")
    private void refreshKids() {
        int kidCount = kidCount();
        int count = visibleKidCount();
        for (int i = 0; i < count; i++) {
            // The frame image comes from LogboxResources.avatarFrames by slot index; the kid's
            // avatar goes in the background behind it.
            kidViews[i].avatar.setImageResource(LogboxResources.avatarFrames[i]);

            if (i < kidCount) {
                Kid kid = (Kid) kids.get(i);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    kidViews[i].avatar.setBackground(AvatarDrawables.getAvatarDrawable(this, kid.getAvatar()));
                } else {
                    kidViews[i].avatar.setBackgroundDrawable(AvatarDrawables.getAvatarDrawable(this, kid.getAvatar()));
                }
                kidViews[i].nameEdit.setText(kid.getName());
                kidViews[i].birthdayEdit.setText(kid.getBirthday());
                setPasswordButtonText(kidViews[i].passwordButton, kid.getPasswordType());

                String gender = kid.getGender();
                // Null or empty gender clears the radios; any value other than GIRL shows boy.
                if (gender == null || gender.equals("")) {
                    kidViews[i].genderGroup.clearCheck();
                } else {
                    if (gender.equals(Gender.GIRL.toString())) {
                        kidViews[i].genderGroup.check(R.id.rbtn_girl);
                    } else {
                        kidViews[i].genderGroup.check(R.id.rbtn_boy);
                    }
                }

                // On a filled slot the add/delete button shows the delete icon and, with its mask,
                // is visible only in delete mode; delete mode also clears name errors.
                kidViews[i].addButton.setImageResource(R.drawable.ic_touxiangshanchu);
                kidViews[i].addButton.setBackgroundResource(0);

                if (deleteMode) {
                    kidViews[i].nameEdit.setError(null);

                    kidViews[i].maskView.setImageResource(android.R.color.transparent);
                    kidViews[i].maskView.setVisibility(View.VISIBLE);

                    kidViews[i].addButton.setVisibility(View.VISIBLE);
                } else {
                    kidViews[i].maskView.setVisibility(View.INVISIBLE);

                    kidViews[i].addButton.setVisibility(View.INVISIBLE);
                }
            } else {
                // The empty slot is reset to avatar "0", blank fields and the add icon, so
                // leftover values from a removed kid do not remain.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    kidViews[i].avatar.setBackground(AvatarDrawables.getAvatarDrawable(this, "0"));
                } else {
                    kidViews[i].avatar.setBackgroundDrawable(AvatarDrawables.getAvatarDrawable(this, "0"));
                }
                kidViews[i].nameEdit.setText("");
                kidViews[i].nameEdit.setError(null);
                kidViews[i].birthdayEdit.setText("");
                kidViews[i].passwordButton.setText(R.string.none);
                kidViews[i].genderGroup.clearCheck();

                kidViews[i].maskView.setImageResource(R.drawable.mask_round_rectangle);
                kidViews[i].maskView.setVisibility(View.VISIBLE);

                kidViews[i].addButton.setImageResource(R.drawable.mask_add_kid);
                kidViews[i].addButton.setBackgroundResource(R.drawable.btn_tianjia11);
                kidViews[i].addButton.setVisibility(View.VISIBLE);

                // The add slot is disabled while delete mode is on, so adding and removing cannot
                // mix.
                if (deleteMode) {
                    kidViews[i].addButton.setEnabled(false);
                } else {
                    kidViews[i].addButton.setEnabled(true);
                }

            }

            kidItemViews[i].setVisibility(View.VISIBLE);
        }

        for (int i = count; i < 4; i++) {
            kidItemViews[i].setVisibility(View.GONE);
        }

    }

    /**
     * passwordType must not be null, since equals is called on it; NONE and any unknown type show
     * the "none" label.
     */
    private void setPasswordButtonText(Button passwordButton, String passwordType) {
        if (passwordType.equals(PasswordType.NUMBER.toString())) {
            passwordButton.setText(R.string.number);
        } else if (passwordType.equals(PasswordType.PATTERN.toString())) {
            passwordButton.setText(R.string.pattern);
        } else {
            passwordButton.setText(R.string.none);
        }
    }

    final int kidCount() {
        return kids == null ? 0 : kids.size();
    }

    /**
     * Count of slots shown, one more than the kids up to four: 0 kids give 1 (the add slot only),
     * 3 give 4 and 4 give 4.
     */
    private int visibleKidCount() {
        return kidCount() < 4 ? this.kidCount() + 1 : 4;
    }

    /**
     * Checks the trimmed text fields, not the Kid objects, for slots holding kids. It returns at
     * the first empty one, so at most one error and one toast are shown.
     */
    private boolean hasEmptyName(boolean showError) {
        int kidCount = kidCount();
        for (int i = 0; i < kidCount; i++) {
            String kidName = kidViews[i].nameEdit.getText().toString().trim();
            if (kidName == null || "".equals(kidName)) {
                if (showError) {
                    kidViews[i].nameEdit.setError(getResources().getString(R.string.kid_name_cannot_be_empty));
                    ToastUtils.show(this, R.string.kid_name_cannot_be_empty, Toast.LENGTH_SHORT);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Compares only the given field with the other kids' fields, trimmed and ignoring case, so
     * "Ann " and "ann" count as duplicates; pairs not involving this field are not checked. Any
     * view that is not an EditText gives false.
     */
    private boolean hasDuplicateName(View view, boolean showError) {
        if (view instanceof EditText) {
            String name = ((EditText) view).getText().toString().trim();
            int kidCount = kidCount();

            for (int i = 0; i < kidCount; i++) {
                String kidName = kidViews[i].nameEdit.getText().toString().trim();

                if (kidViews[i].nameEdit == view) {
                    continue;
                } else if (name.equalsIgnoreCase(kidName)) {
                    if (showError) {
                        ((EditText) view).setError(getResources().getString(R.string.name_had_exist));
                        ToastUtils.show(this, R.string.name_had_exist, Toast.LENGTH_SHORT);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Appends an unsaved Kid with no id and default values, including today's date as birthday, a
     * new identification and avatar "0". kidViews has four slots, so this relies on fewer than
     * four kids on entry; currentNameEdit moves to the new slot.
     */
    final void addKid() {
        if (kids == null) {
            kids = new LinkedList();
        }
        Kid kid = new Kid();
        kid.setName("");
        kid.setParentId(getDataManager().getParentId());
        kid.setPasswordType(PasswordType.NONE.toString());
        kid.setGender(Gender.BOY.toString());
        kid.setAvatar("0");

        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        String defaultBirth = dateformat.format(Calendar.getInstance().getTime());
        kid.setBirthday(defaultBirth);

        kid.setTimeLimitMode(TimeLimitMode.WEEKLY.toString());
        kid.setWebAccessMode(WebAccessMode.LIMIT.toString());
        kid.setBackground("bg/skin_default");
        kid.setDesktopTheme("frame/skin_default");
        kid.setLoginTheme("0");

        kid.setIdentification(IdGenerator.newId());
        kids.add(kid);

        currentNameEdit = kidViews[kids.size() - 1].nameEdit;
        refreshKids();

        // Posting runs the scroll after the layout caused by refreshKids, so the new slot is
        // brought into view.
        kidScroll.post(new Runnable() {
            @Override
            public void run() {
                kidScroll.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    /**
     * Returns true only for a kid with a non-empty id, which is queued in removedKids for deletion
     * in saveKids; an unsaved kid is simply dropped. If the removed slot held the current name
     * field, that pointer moves to slot 0.
     */
    private boolean removeKid(int index) {
        boolean needConfirmRemove = false;
        int kidCount = kidCount();

        if (index < kidCount) {
            if (currentNameEdit == kidViews[index].nameEdit) {
                // kid count > 1, so the first kid is exist always
                currentNameEdit = kidViews[0].nameEdit;
            }

            Kid kid = (Kid) kids.get(index);
            String kidId = kid.getId();
            if (kidId != null && !"".equals(kidId)) {
                needConfirmRemove = true;
                removedKids.add(kid);
            }

            kids.remove(index);
            refreshKids();
        }
        return needConfirmRemove;
    }

    private void saveKids() {
        // Album folders are kept per storage volume; "key_storage" names the chosen card path,
        // which may be null.
        final String sdPath = getDataManager().getSetting("key_storage");

        // Fills StorageVolumes.volumePaths, which the rename and delete loops below go through.
        StorageVolumes.discoverVolumes(this);
        int kidCount = kidCount();
        if (kidCount > 0) {
            if (inTutorial) {
                PrefsUtils.putInt(this, 2, "pref_tutorial_step");
            }

            // Kids with an id are updated and, if renamed, get their folders and settings file
            // renamed; kids without an id are inserted.
            for (final Kid kid : (List<Kid>) kids) {

                String kidId = kid.getId();

                // Save the kid which has been saved.
                if (kidId != null && !"".equals(kidId)) {
                    getDataManager().updateKid(kid);

                    // rename kid's folder and data
                    if (changedNames.containsKey(kidId)) {
                        String originalName = (String) originalNames.get(kidId);
                        String changedName = (String) changedNames.get(kidId);
                        for (String path : StorageVolumes.volumePaths) {
                            if (AlbumPaths.albumDir(path, originalName, AlbumPaths.IMAGES).exists()) {
                                // skip renaming when only the case differs
                                if (!originalName.equalsIgnoreCase(changedName)) {
                                    AlbumPaths.albumDir(path, originalName, AlbumPaths.IMAGES).renameTo(AlbumPaths.albumDir(path, changedName, AlbumPaths.IMAGES));

                                    // copy files
                                    final String src = AlbumPaths.albumDir(path, originalName, AlbumPaths.IMAGES).getAbsolutePath()
                                            + File.separator;
                                    final String dest = AlbumPaths.albumDir(path, changedName, AlbumPaths.IMAGES).getAbsolutePath()
                                            + File.separator;
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            ContentUtils.copyFiles(KidAccountActivity.this.getContentResolver(), src,
                                                    dest);
                                        }
                                    }.start();
                                }
                            } else if (path.equals(AlbumPaths.ROOT)
                                    || (sdPath != null && path.equals(sdPath))) {
                                AlbumPaths.ensureAlbumDir(path, changedName);
                            }
                        }

                        // The kid's settings XML file moves from the old name to the new one.
                        // Removing the changedNames entry stops a second save from renaming again;
                        // originalNames is refreshed only on the next onResume.
                        new File(KidSettings.kidDataDir(this), KidSettings.toFileName(originalName) + ".xml").renameTo(new File(KidSettings.kidDataDir(this), KidSettings.toFileName(kid.getName()) + ".xml"));
                        changedNames.remove(kid.getId());
                    }
                } else {
                    // On success the returned id is set on the kid, its album folder is created
                    // and the default restrictions and whitelist from R.xml.configuration are
                    // imported for it. On CommonConstants.NO_ID the kid keeps no id, so the next
                    // save tries the insert again.
                    String id = getDataManager().insertKid(kid);
                    if (!CommonConstants.NO_ID.equals(id)) {
                        kid.setId(id);
                        AlbumPaths.ensureAlbumDir(AlbumPaths.ROOT, kid.getName());

                        if (sdPath != null) {
                            if (!sdPath.equals(AlbumPaths.ROOT)) {
                                if (AlbumPaths.isStorageAvailable(this, sdPath)) {
                                    AlbumPaths.ensureAlbumDir(sdPath, kid.getName());
                                    AlbumPaths.deleteAlbum(sdPath);
                                }
                            }
                        }

                        ConfigLoader.importKidRestrictions(this, getDataManager(), R.xml.configuration, id);
                        ConfigLoader.importWhitelist(this, getDataManager(), R.xml.configuration, id, AccessStatus.ENABLE.toString());
                    }
                }
            }
        }

        // Removed kids are deleted from the store and their name-based shared preferences are
        // dropped, even when the kid list is empty. Album files are deleted on every volume only
        // when DIALOG_ACCOUNT_REMOVED was confirmed; clearing the list stops a later save from
        // deleting them again.
        if (removedKids.size() > 0) {
            for (Kid kid : (List<Kid>) removedKids) {
                String kidId = kid.getId();
                ConfigLoader.deleteKid(getDataManager(), kidId);
                deleteSharedPreferences(KidSettings.toFileName(kid.getName()));
                if (kidId != null && removedKidFlags.containsKey(kidId) && (Boolean) removedKidFlags.get(kidId)) {
                    for (String path : StorageVolumes.volumePaths) {
                        AlbumPaths.ensureAlbumDir(path, kid.getName());
                        ContentUtils.deleteFiles(getContentResolver(), AlbumPaths.albumDir(path, kid.getName(), AlbumPaths.IMAGES)
                                .getAbsolutePath() + File.separator);
                    }
                }
            }
            removedKids.clear();
        }
    }
}
