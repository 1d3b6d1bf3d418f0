/*
 * Shows a parent's account screen as a sectioned list with a custom-password section and a kid
 * section that has one row per kid. refreshItems rebuilds the flat sectionItems list from the data
 * manager. ItemAdapter maps each entry's section and header flag to one of four view types, and
 * tags each row with the superslim section manager and first position. Buttons in the rows open
 * dialog fragments, which call back into the activity's do* methods; those methods write through
 * getDataManager and then rebuild or redraw the list. onStop marks the first kid active when kids
 * exist but none is active.
 */
package com.ralnoro.iwawahome2.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.flurry.android.FlurryAgent;
import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.enums.JumpParentspage;
import com.ralnoro.iwawahome2.enums.Role;
import dialogs.BaseDialogFragment;
import com.ralnoro.iwawahome2.ui.widget.CircleImageView;
import com.ralnoro.iwawahome2.utils.AppFlags;
import com.ralnoro.iwawahome2.utils.KidFileUtils;
import com.ralnoro.iwawahome2.utils.MediaUtils;
import app.config.xml.ActivityRouter;
import app.util2.AppUtils;
import app.config.xml.AvatarLoader;
import app.config.xml.ConfigLoader;
import app.config.xml.KidSettings;
import app.config.xml.PrefsUtils;
import app.config.xml.StorageVolumes;
import com.tonicartos.superslim.LayoutManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The inner holders and the adapter read parentPassword, kids, avatarUrls and sectionItems
 * straight from the activity, so those fields must be current before notifyDataSetChanged rebinds
 * rows.
 */
public class ParentAccountActivity extends HomeBaseActivity {

    private static final String TAG = ParentAccountActivity.class
            .getSimpleName();

    private RecyclerView recyclerView;
    private ItemAdapter adapter;

    /**
     * Flat list in display order: index 0 is the password header, 1 the password row, 2 the kid
     * header, and 3 onward one row per kid. refreshItems replaces the whole list.
     */
    private List<SectionItem> sectionItems;
    /**
     * Loaded by refreshItems and may be null; holders treat null as no limit when enabling the add
     * and delete buttons.
     */
    private List<Kid> kids;
    /**
     * Set to null by initViews when the first entry exists neither as a file nor as an asset;
     * KidViewHolder then draws every avatar through AvatarLoader.
     */
    private List<String> avatarUrls;
    /**
     * Null, empty or "0" all mean no custom password; both bindItem and CustomPasswordDialog apply
     * that rule.
     */
    private String parentPassword;

    /**
     * Preference key that onStop writes when it has to activate a kid.
     */
    private String jumpKey = "Jump";

    /**
     * One list row. Section 1 is the password section and section 2 the kid section.
     * sectionFirstPosition is the adapter index of the section's header, and data holds a Kid for
     * kid rows and null otherwise.
     */
    private class SectionItem {
        private boolean header;
        private int section;
        private int sectionManager;
        private int sectionFirstPosition;

        private Object data;

        public SectionItem(boolean header, int section, int sectionManager,
                           int sectionFirstPosition, Object data) {
            super();
            this.header = header;
            this.section = section;
            this.sectionManager = sectionManager;
            this.sectionFirstPosition = sectionFirstPosition;
            this.data = data;
        }

        public boolean isHeader() {
            return header;
        }

        public int getSection() {
            return section;
        }

        public int getSectionManager() {
            return sectionManager;
        }

        public int getSectionFirstPosition() {
            return sectionFirstPosition;
        }

        public Object getData() {
            return data;
        }

    }

    /**
     * Keeps the item last bound, so click listeners set once in the subclass constructors act on
     * whichever row the recycled holder shows at click time.
     */
    private class BaseViewHolder extends RecyclerView.ViewHolder {

        protected SectionItem item;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public void bindItem(SectionItem item) {
            this.item = item;
        }
    }

    private class ItemAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = null;
            if (viewType == 1) {
                view = getLayoutInflater().inflate(
                        R.layout.parent_account_section_header, parent, false);
                return new SectionHeaderViewHolder(view);
            } else if (viewType == 2) {
                view = getLayoutInflater().inflate(
                        R.layout.parent_account_section_custom_password,
                        parent, false);
                return new CustomPasswordViewHolder(view);
            } else if (viewType == 3) {
                view = getLayoutInflater().inflate(
                        R.layout.kid_account_section_header, parent, false);
                return new KidHeaderViewHolder(view);
            } else if (viewType == 4) {
                view = getLayoutInflater().inflate(
                        R.layout.kid_account_section_item, parent, false);
                return new KidViewHolder(view);

            }
            return null;
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            SectionItem item = sectionItems.get(position);
            holder.bindItem(item);

            View viewHolder = holder.itemView;
            // superslim's LayoutManager reads the section manager and the first position from each
            // child's layout params to group rows under headers. They are rewritten on every bind
            // because a recycled view may come back in another section.
            LayoutManager.LayoutParams lp = LayoutManager.LayoutParams.from(viewHolder.getLayoutParams());
            lp.setSlm(item.getSectionManager());
            lp.setFirstPosition(item.getSectionFirstPosition());
            viewHolder.setLayoutParams(lp);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return sectionItems == null ? 0 : sectionItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            SectionItem item = sectionItems.get(position);
            int section = item.getSection();
            if (section == 1) {
                if (item.isHeader()) {
                    return 1;
                } else {
                    return 2;
                }
            } else if (section == 2) {
                if (item.isHeader()) {
                    return 3;
                } else {
                    return 4;
                }
            }
            return 0;
        }

    }

    private class SectionHeaderViewHolder extends BaseViewHolder {

        public SectionHeaderViewHolder(View itemView) {
            super(itemView);
        }

    }

    private class CustomPasswordViewHolder extends BaseViewHolder {

        private Button setPasswordButton;
        private Button deletePasswordButton;

        public CustomPasswordViewHolder(View itemView) {
            super(itemView);
            setPasswordButton = itemView.findViewById(R.id.btn_action1);
            setPasswordButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Any dialog already under the same tag is removed in the same transaction, so
                    // repeated taps do not stack two password dialogs. Because of addToBackStack,
                    // pressing back pops the dialog.
                    FragmentTransaction ft = getFragmentManager()
                            .beginTransaction();
                    Fragment dialog = getFragmentManager().findFragmentByTag(
                            "custom-pwd-dialog");
                    if (dialog != null) {
                        ft.remove(dialog);
                    }
                    ft.addToBackStack(null);

                    CustomPasswordDialog cpd = new CustomPasswordDialog();
                    Bundle args = new Bundle();
                    // The current password travels in the arguments so the dialog can pick its
                    // title, and the arguments survive recreation.
                    args.putString("password", parentPassword);
                    cpd.setArguments(args);
                    cpd.show(ft, "custom-pwd-dialog");
                }
            });

            deletePasswordButton = itemView.findViewById(R.id.btn_action2);
            deletePasswordButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    DeleteCustomPasswordDialog
                            .newInstance()
                            .show(getFragmentManager(),
                                    "delete-custom-password");
                }
            });
        }

        @Override
        public void bindItem(SectionItem item) {
            super.bindItem(item);
            // No password, or the string "0" written by doDeleteCustomPassword, marks that no
            // custom password is set.
            if (TextUtils.isEmpty(parentPassword) || "0".equals(parentPassword)) {
                setPasswordButton.setText(R.string.create);
                deletePasswordButton.setEnabled(false);
            } else {
                setPasswordButton.setText(R.string.change);
                deletePasswordButton.setEnabled(true);
            }
        }

    }

    /**
     * Static so the framework can recreate it. It reaches the activity by casting getActivity(),
     * so it must be hosted by ParentAccountActivity.
     */
    public static class CustomPasswordDialog extends BaseDialogFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);

            NumberLoginLayout loginLayout = (NumberLoginLayout) inflater.inflate(
                    R.layout.custom_password, container, false);
            loginLayout
                    .setOnCustomPasswordSettingListener(new NumberLoginLayout.NumberLoginListener() {

                        @Override
                        public void onPasswordSetted(String password) {
                            // A null password is ignored and leaves the dialog open. Otherwise the
                            // dialog is dismissed before the activity stores the password.
                            if (password != null) {
                                dismiss();
                                ((ParentAccountActivity) getActivity())
                                        .doSetCustomPassword(password);
                            }
                        }

                        @Override
                        public void onColse() {
                            dismiss();
                        }

                    });

            loginLayout.show(Role.PARENT.toString(), "custom_passwrod", "",
                    false, "cancel");
            String password = getArguments().getString("password");
            // Uses the same no-password rule as CustomPasswordViewHolder.bindItem, so the title
            // changes only when a real password exists.
            if (!TextUtils.isEmpty(password) && !"0".equals(password)) {
                loginLayout.setTitle(R.string.change_password);
            }
            return loginLayout;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            setRetainInstance(true);
            return dialog;
        }

    }

    /**
     * Confirming calls doDeleteCustomPassword on the host activity; cancelling changes nothing.
     */
    public static class DeleteCustomPasswordDialog extends BaseDialogFragment {

        public static DeleteCustomPasswordDialog newInstance() {
            DeleteCustomPasswordDialog dialog = new DeleteCustomPasswordDialog();
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Use the Builder class for convenient dialog construction
            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.delete_password)
                    .setMessage(R.string.sure_delete_my_own_password)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ((ParentAccountActivity) getActivity())
                                    .doDeleteCustomPassword();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    }).create();
            // With setCanceledOnTouchOutside(false), a tap outside the dialog does not dismiss it,
            // so the user has to pick a button.
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.setCanceledOnTouchOutside(false);
            setRetainInstance(true);
            return dialog;
        }

    }

    /**
     * The kid id is stored in the arguments so the positive button still knows which kid to delete
     * after the fragment is recreated.
     */
    public static class DeleteKidDialog extends BaseDialogFragment {

        public static DeleteKidDialog newInstance(String kidId) {
            DeleteKidDialog dialog = new DeleteKidDialog();
            Bundle args = new Bundle();
            args.putString("kidId", kidId);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final String kidId = getArguments().getString("kidId");
            // Use the Builder class for convenient dialog construction
            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.delete_str)
                    .setMessage(R.string.sure_delete_kid_account)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ((ParentAccountActivity) getActivity()).doDeleteKid(kidId);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    }).create();
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.setCanceledOnTouchOutside(false);
            setRetainInstance(true);
            return dialog;
        }

    }

    /**
     * Shown by doDeleteKid after the kid's record is gone. It carries the name rather than the id
     * because doDeleteKidFiles locates storage folders by name.
     */
    public static class DeleteKidFilesDialog extends BaseDialogFragment {

        public static DeleteKidFilesDialog newInstance(String kidName) {
            DeleteKidFilesDialog dialog = new DeleteKidFilesDialog();
            Bundle args = new Bundle();
            args.putString("kidName", kidName);
            dialog.setArguments(args);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final String kidName = getArguments().getString("kidName");
            // Use the Builder class for convenient dialog construction
            final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.delete_str)
                    .setMessage(R.string.whether_it_be_to_remove)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ((ParentAccountActivity) getActivity()).doDeleteKidFiles(kidName);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                        }
                    }).create();
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.setCanceledOnTouchOutside(false);
            setRetainInstance(true);
            return dialog;
        }

    }

    /**
     * The add button opens kid_account_edit without a kid extra, whereas KidViewHolder's edit
     * button passes the kid it shows.
     */
    private class KidHeaderViewHolder extends BaseViewHolder {

        private Button actionButton;

        public KidHeaderViewHolder(View itemView) {
            super(itemView);
            actionButton = itemView.findViewById(R.id.btn_action);
            actionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    openPage("kid_account_edit");
                }
            });
        }

        @Override
        public void bindItem(SectionItem item) {
            super.bindItem(item);
            // Adding is blocked once four or more kids exist.
            if (kids != null && kids.size() >= 4) {
                actionButton.setEnabled(false);
            } else {
                actionButton.setEnabled(true);
            }
        }
    }

    /**
     * Parses a yyyy-MM-dd string. On any failure, such as a null or malformed value, it prints the
     * stack trace and returns the current time, so the age shown becomes 0 months, which bindItem
     * displays as 1 month.
     */
    public static Calendar birthdayToCalendar(String birthday) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Calendar c = Calendar.getInstance();
            Date date = format.parse(birthday);
            c.setTime(date);
            return c;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Calendar.getInstance();
    }

    private class KidViewHolder extends BaseViewHolder {

        private Button editButton;
        private Button deleteButton;
        private CircleImageView avatarView;
        private TextView nameView;
        private TextView ageView;

        public KidViewHolder(View itemView) {
            super(itemView);
            avatarView = (CircleImageView) itemView
                    .findViewById(R.id.civ_avatar);
            nameView = itemView.findViewById(R.id.txt_name);
            ageView = itemView.findViewById(R.id.txt_age);
            deleteButton = itemView.findViewById(R.id.btn_delete);
            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The kid is read from the holder's current item at click time, not when the
                    // listener was created.
                    DeleteKidDialog dialog = DeleteKidDialog
                            .newInstance(((Kid) item.getData()).getId());
                    dialog.show(getFragmentManager(), "delete-kid-dialog");
                }
            });
            editButton = itemView.findViewById(R.id.btn_edit);
            editButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = ActivityRouter.createIntent(
                            ParentAccountActivity.this, "kid_account_edit");
                    intent.putExtra("kid", (Kid) item.getData());
                    startActivity(intent);
                }
            });
        }

        @Override
        public void bindItem(SectionItem item) {
            super.bindItem(item);
            Kid kid = (Kid) item.getData();

            // An avatar value shorter than three characters is used as an index into avatarUrls,
            // so "5" loads avatarUrls.get(5). Longer values, or a missing list, go to AvatarLoader
            // as a bitmap.
            if (avatarUrls != null && avatarUrls.size() > 0 && kid.getAvatar().length() < 3) {
                Glide.with(ApplicationImpl.instance).load(avatarUrls.get(Integer.parseInt(kid.getAvatar()))).into(avatarView);
            } else {
                avatarView.setImageBitmap(AvatarLoader.loadAvatarBitmap(ParentAccountActivity.this, kid.getAvatar()));
            }

            nameView.setText(kid.getName());

            Calendar now = Calendar.getInstance();
            Calendar child = birthdayToCalendar(kid.getBirthday());
            // Only year and month fields are compared and the day is ignored. For a child born in
            // November and checked in February two years later, this gives 2*12 + (1 - 10) = 15
            // months. The zero-based months cancel in the difference.
            int month = ((now.get(Calendar.YEAR) - child.get(Calendar.YEAR)) * 12)
                    + ((now.get(Calendar.MONTH) - child.get(Calendar.MONTH)));
            String age;
            // Splits the total into whole years and leftover months; 15 becomes 1 year and 3
            // months.
            int yearCount = month / 12;
            int monthCount = month - yearCount * 12;
            // Under one year, 0 months is shown as 1 month. Whole years with no leftover months
            // show the years alone.
            if (yearCount == 0) {
                if (monthCount == 0) {
                    monthCount = 1;
                }
                age = getString(R.string.x_months, monthCount);
            } else {
                if (monthCount == 0) {
                    age = getString(R.string.x_years, yearCount);
                } else {
                    age = getString(R.string.x_years_x_months, yearCount,
                            monthCount);
                }
            }
            ageView.setText(age);

            // Delete is disabled when exactly one kid is listed, so the last remaining kid cannot
            // be removed from this screen.
            if (kids == null || kids.size() > 1) {
                deleteButton.setEnabled(true);
            } else {
                deleteButton.setEnabled(false);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_parent_account);
        // initViews builds the adapter here, before onStart fills sectionItems and notifies it.
        AppFlags.parentAccountOpen = true;
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();

        FlurryAgent.logEvent("On account", true);

        // Reloading on every start picks up changes made in kid_account_edit while this screen was
        // stopped.
        refreshItems();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStop() {
        // If kids exist but none is active, the Jump preference is written to KIDHOME immediately.
        // The first kid is then marked active and saved through the data manager. This runs before
        // super.onStop.
        if (kids != null && kids.size() > 0) {
            boolean active = false;
            for (Kid kid : kids) {
                if (kid.getIsActive()) {
                    active = true;
                    break;
                }
            }
            if (!active) {
                // no kid is active: activate the first one
                PrefsUtils.putStringNow(getApplicationContext(), jumpKey, JumpParentspage.KIDHOME.toString());
                Kid self = kids.get(0);
                self.setIsActive(true);
                getDataManager().updateKid(self);
            }
        }
        FlurryAgent.endTimedEvent("On account");
        super.onStop();

    }

    @Override
    public void onBackPressed() {
        // Back always goes to parent_homepage and finishes this activity instead of returning to
        // whatever screen came before.
        launchPageAndFinish("parent_homepage");
    }

    /**
     * Saves the password to the field and to the data manager. The rebind then turns the set
     * button into "change" and enables delete.
     */
    public void doSetCustomPassword(String password) {
        parentPassword = password;
        getDataManager().setParentPassword(parentPassword);
        adapter.notifyDataSetChanged();
    }

    public void doDeleteCustomPassword() {
        // "0" is the value that marks the password as cleared; bindItem and CustomPasswordDialog
        // treat it like an empty one.
        parentPassword = "0";
        getDataManager().setParentPassword(parentPassword);
        adapter.notifyDataSetChanged();
    }

    /**
     * Background files are deleted while the kid's settings can still be read, before
     * ConfigLoader.deleteKid and deleteSharedPreferences remove them. An unknown id returns with
     * nothing changed.
     */
    public void doDeleteKid(String kidId) {
        Kid kid = null;
        for (Kid k : kids) {
            if (k.getId().equals(kidId)) {
                kid = k;
                deleteKidBackgrounds(k);
                break;
            }
        }
        if (kid == null) {
            return;
        }

        ConfigLoader.deleteKid(getDataManager(), kidId);
        deleteSharedPreferences(KidSettings.toFileName(kid.getName()));

        // refreshItems reloads kids from the data manager anyway. The file dialog is then shown as
        // non-cancelable, so the user must answer it.
        kids.remove(kid);
        refreshItems();
        adapter.notifyDataSetChanged();

        DeleteKidFilesDialog dialog = DeleteKidFilesDialog.newInstance(kid
                .getName());
        dialog.setCancelable(false);
        dialog.show(getFragmentManager(), "delete-files-dialog");
    }

    /**
     * A stored path that does not contain the default value is treated as a custom image. Its
     * "_.png" and "_port.png" files are deleted, and the results of File.delete are ignored.
     */
    private void deleteKidBackgrounds(Kid k) {
        String cardBg = KidSettings.getString(this, k,
                "card_background",
                "card_theme/bg/skin_default");
        String screenBg = KidSettings.getString(this, k,
                "background",
                "bg/skin_default");

        if (!cardBg.contains("card_theme/bg/skin_default")) {
            new File(cardBg + "_.png").delete();
            new File(cardBg + "_port.png").delete();
        }
        if (!screenBg.contains("bg/skin_default")) {
            new File(screenBg + "_.png").delete();
            new File(screenBg + "_port.png").delete();
        }
    }

    public void doDeleteKidFiles(String kidName) {
        // discoverVolumes fills StorageVolumes.volumePaths. Each root then gets the kid's
        // environment deleted and the media entries under the kid root path removed; the trailing
        // separator limits the media match to that folder.
        StorageVolumes.discoverVolumes(this);
        for (String rootPath : StorageVolumes.volumePaths) {
            KidFileUtils.deleteUserEnvironment(rootPath, kidName);

            MediaUtils.deleteMedia(getContentResolver(), KidFileUtils.getKidRoot(rootPath, kidName).getAbsolutePath() + File.separator);
        }
    }

    private void refreshItems() {
        // With two kids, the list is: 0 password header, 1 password row (both with first position
        // 0), 2 kid header, then 3 and 4 for the kids (all with first position 2). With null or no
        // kids, only the kid header follows the password section.
        sectionItems = new ArrayList<SectionItem>();
        sectionItems.add(new SectionItem(true, 1, LayoutManager.SECTION_MANAGER_LINEAR, 0, null));
        sectionItems.add(new SectionItem(false, 1, LayoutManager.SECTION_MANAGER_LINEAR, 0, null));
        parentPassword = getDataManager().getParentPassword();

        kids = getDataManager().getAllKids();

        int secondSectionFP = sectionItems.size();
        sectionItems
                .add(new SectionItem(true, 2, LayoutManager.SECTION_MANAGER_LINEAR, secondSectionFP, null));
        if (kids != null && kids.size() > 0) {
            for (Kid kid : kids) {
                sectionItems.add(new SectionItem(false, 2, LayoutManager.SECTION_MANAGER_LINEAR,
                        secondSectionFP, kid));
            }
        }
    }

    private void initViews() {
        // The avatar list is kept only if its first entry exists as a file or asset; a list that
        // is empty from the start stays as returned.
        avatarUrls = AvatarLoader.getAvatarList(true);
        if (avatarUrls != null && avatarUrls.size() > 0) {
            if (!AppUtils.fileOrAssetExists(avatarUrls.get(0))) {
                avatarUrls = null;
            }
        }
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBar.setMode(1);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new com.tonicartos.superslim.LayoutManager(
                this));
        // The item animator is set to null, so notifyDataSetChanged redraws rows without change
        // animations.
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(null);
        adapter = new ItemAdapter();
        // Stable ids require getItemId, which here returns the position.
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);
    }

}
