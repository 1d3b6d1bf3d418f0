/*
 * Shows an overlay menu for editing one entry of the shared pendingItems home list, and applies
 * the choice. showFolder picks the app or folder menu from resource arrays and sets a click
 * handler on it. Menu items 0 to 3 set targetIndex and hand a MoveItemTask to saveAndNotify, which
 * saves the list for the active kid in the background and then tells the FolderActionListener. The
 * other items open a name dialog, a list of folders to move into, an icon grid or a delete prompt.
 * The busy flag drops repeated menu clicks, and dispatchTouchEvent hides the panel when a press
 * lands outside the visible box.
 */
package com.ralnoro.iwawahome2.ui.widget;

import app.adapter.AppFolderAdapter;
import app.adapter.AppFolderReplaceAdapter;
import app.adapter.FolderActionListener;
import app.adapter.ItemClickListener;
import app.config.xml.ZalvovexHomeApplication;
import app.data.HomeDataStore;
import executors.AppExecutors;
import app.ui.folder.FolderBackKeyListener;
import app.ui.folder.FolderDismissClickListener;
import app.ui.folder.FolderHideClickListener;
import app.ui.folder.FolderHideKeyboardClickListener;
import app.ui.folder.FolderKeyDismissListener;
import app.util2.AppUtils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.FolderAppInfo;
import com.ralnoro.iwawahome2.beans.FolderAppInfoData;
import com.ralnoro.iwawahome2.beans.FolderEntry;
import com.ralnoro.iwawahome2.beans.FolderInfo;
import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;
import com.ralnoro.iwawahome2.beans.custom.CustomUtils;
import com.ralnoro.iwawahome2.ui.BaseActivity;
import com.ralnoro.iwawahome2.ui.HomeBaseActivity2;

import java.util.ArrayList;
import java.util.List;

public class AppFolderLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Set true once a menu click is accepted and reset to false when a follow-up screen opens; the
     * move paths leave it true until the next showFolder resets it, so later menu clicks are
     * ignored.
     */
    public boolean busy;
    /**
     * Rows currently in folderList: the menu entries, the folders to move into, or the icon
     * choices, depending on the last screen built.
     */
    public List<FolderInfo> folderItems;
    public LinearLayout listContainer;
    public RecyclerView folderList;
    public RelativeLayout progressLayout;
    public TextView appNameView;
    public View divider;
    public LinearLayout deleteLayout;
    public Button deleteOkButton;
    public Button deleteCancelButton;
    public AppFolderAdapter adapter;
    public AppFolderReplaceAdapter replaceAdapter;
    /**
     * Parallel to iconNames: showFolder reads both at index i, so iconNames needs at least as many
     * entries.
     */
    public String[] editorNames;
    /**
     * Also overwritten by getReplaceFolderInfoList with the replacement icon names.
     */
    public String[] iconNames;
    /**
     * Height of the whole listContainer, not of one row; chosen per screen from dimension
     * resources.
     */
    public int itemHeight;
    public Dialog dialog;
    public Button okButton;
    public Button cancelButton;
    public EditText folderNameInput;
    public TextView promptView;
    public RelativeLayout dialogProgressLayout;
    /**
     * Resolved name of the folder being renamed, stored when the rename dialog opens.
     */
    public String pendingName;
    /**
     * Destination index for a move, set before each MoveItemTask is created with this layout; the
     * paths shown keep it between 0 and size - 1.
     */
    public int targetIndex = 0;
    /**
     * Raw names of the folder entries, rebuilt by getFolderNameList on each showFolder and checked
     * by getFolderName.
     */
    public final ArrayList<String> folderNames = new ArrayList<>();
    public final Context context;
    public final int folderWidth;
    public final String newFolderPrefix;
    public final String imagePath;

    public interface NumberLoginListener {
    }

    /**
     * saveAndNotify calls toggleProgress on the UI thread once before and once after the task, and
     * prepareTask on the background thread.
     */
    public interface FolderTaskCallback {
        void toggleProgress();

        void prepareTask();
    }

    /**
     * Reads the dimension, prefix and image path once; the child views are bound later in
     * onFinishInflate.
     */
    public AppFolderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        folderWidth = context.getResources().getDimensionPixelSize(R.dimen.list_app_folder_width);
        newFolderPrefix = context.getString(R.string.folder_new);
        imagePath = CustomUtils.getInstance().getImagePath();
    }

    /**
     * Hides the panel and builds a fresh dialog on each call. The suggested name comes from
     * getFolderName, so folderNames should already hold the current folders (showFolder fills it).
     * Because the dialog is not cancelable, only the cancel button, the key listener or the OK
     * path close it.
     */
    public static void showNewFolderDialog(int position, KidHomeAppInfo info, AppFolderLayout layout, FolderActionListener listener) {
        layout.listContainer.setVisibility(View.GONE);
        layout.setVisibility(View.INVISIBLE);
        layout.busy = false;
        layout.dialog = new Dialog(layout.context, R.style.dialogs);
        layout.dialog.setContentView(R.layout.folder_dialog);
        layout.dialog.setCancelable(false);
        layout.folderNameInput = (EditText) layout.dialog.findViewById(R.id.et_folder_names);
        layout.promptView = (TextView) layout.dialog.findViewById(R.id.tv_folder_prompts);
        layout.okButton = (Button) layout.dialog.findViewById(R.id.btn_folder_oks);
        layout.cancelButton = (Button) layout.dialog.findViewById(R.id.btn_folder_cancels);
        layout.dialogProgressLayout = (RelativeLayout) layout.dialog.findViewById(R.id.rl_dialog_progressbar);
        layout.folderNameInput.setText(layout.getFolderName());
        // Selecting the suggested text lets typing replace it at once.
        layout.folderNameInput.selectAll();
        layout.cancelButton.setOnClickListener(new FolderDismissClickListener(layout));
        layout.okButton.setOnClickListener(new NameDialogOkListener(position, info, layout, listener));
        layout.dialog.setOnKeyListener(new FolderKeyDismissListener(layout));
        layout.dialog.show();
    }

    /**
     * Copies only the display and launch fields; the folder-specific data of the source is not
     * carried over.
     */
    public static FolderAppInfo toFolderAppInfo(KidHomeAppInfo info) {
        FolderAppInfo folderAppInfo = new FolderAppInfo();
        folderAppInfo.setAppIconUrl(info.getAppIconUrl());
        folderAppInfo.setAppIcon(info.getAppIcon());
        folderAppInfo.setAppName(info.getAppName());
        folderAppInfo.setAppPackageName(info.getAppPackageName());
        folderAppInfo.setAppMainClassName(info.getAppMainClassName());
        folderAppInfo.setmEntry(info.getmEntry());
        return folderAppInfo;
    }

    /**
     * Builds a non-folder entry whose folder entry list and data list are empty but present, so
     * readers get empty lists rather than unset ones.
     */
    public static KidHomeAppInfo toKidHomeAppInfo(FolderAppInfo info) {
        KidHomeAppInfo kidHomeAppInfo = new KidHomeAppInfo();
        FolderAppInfoData data = new FolderAppInfoData(new ArrayList<>());
        kidHomeAppInfo.setAppName(info.getAppName());
        kidHomeAppInfo.setFolder(false);
        kidHomeAppInfo.setAppIconUrl(info.getAppIconUrl());
        kidHomeAppInfo.setAppIcon(info.getAppIcon());
        kidHomeAppInfo.setAppPackageName(info.getAppPackageName());
        kidHomeAppInfo.setAppMainClassName(info.getAppMainClassName());
        kidHomeAppInfo.setmEntry(info.getmEntry());
        FolderEntry entry = new FolderEntry();
        entry.setmEntry(new ArrayList<>());
        kidHomeAppInfo.setFolderEntry(entry);
        data.setInfoList(new ArrayList<>());
        kidHomeAppInfo.setData(data);
        return kidHomeAppInfo;
    }

    /** Whether the touch falls inside the view's on-screen bounds. */
    public static boolean isInView(MotionEvent event, View view) {
        // Compares raw screen coordinates with the view's position on screen, edges included.
        // Example: a view at (100, 200) sized 50 x 40 counts a touch at (150, 240) as inside, but
        // not one at (151, 240).
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float rawX = event.getRawX();
        float rawY = event.getRawY();
        boolean inside = false;
        int left = location[0];
        if (rawX >= left && rawX <= view.getWidth() + left) {
            int top = location[1];
            if (rawY >= top && rawY <= view.getHeight() + top) {
                inside = true;
            }
        }
        return inside;
    }

    /**
     * Keeps appName as stored, without resolveFolderName, so the names match what getFolderName
     * compares against.
     */
    private void getFolderNameList() {
        ArrayList<String> names = this.folderNames;
        names.clear();
        for (KidHomeAppInfo info : (ArrayList<KidHomeAppInfo>) ZalvovexHomeApplication.pendingItems) {
            if (info.isFolder()) {
                names.add(info.getAppName());
            }
        }
    }

    /** Runs the task in the background, then saves the home apps of the current kid and notifies the listener. */
    public final void saveAndNotify(FolderTaskCallback callback, FolderActionListener listener, int position) {
        // onPreExecute shows the progress layout, doInBackground does the work off the UI thread,
        // and onPostExecute calls listener.onFolderChanged(position) on the UI thread. The task
        // runs on the shared AppExecutors executor.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // Runs first, so the saved list includes any change prepareTask makes.
                callback.prepareTask();
                HomeDataStore store = ((HomeBaseActivity2) context).getDataManager();
                // Removes the stored records for the active kid before saveKidApps writes the
                // whole pendingItems list again.
                store.deleteKidAppsDrag(((BaseActivity) context).getDataManager().getActiveKid().getId());
                BaseActivity activity = (HomeBaseActivity2) context;
                activity.getDataManager().saveKidApps(activity.getDataManager().getActiveKid().getId(),
                        ZalvovexHomeApplication.pendingItems);
                // These flags are raised only after the save has finished on this thread.
                ZalvovexHomeApplication.sessionActive = true;
                boolean[] flags = ZalvovexHomeApplication.flags;
                flags[0] = true;
                flags[1] = true;
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // toggleProgress is called once here and once in onPreExecute, so a toggling
                // implementation ends in the state it started in.
                callback.toggleProgress();
                listener.onFolderChanged(position);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressLayout.setVisibility(View.VISIBLE);
                callback.toggleProgress();
            }
        }.executeOnExecutor(AppExecutors.getInstance().executor);
    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked; later events of the same gesture go through the normal
        // dispatch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The menu box is checked first; the delete box is tested only while the menu box is
            // not visible. If neither is visible, every touch passes through.
            if (listContainer.getVisibility() == View.VISIBLE) {
                if (!isInView(event, listContainer)) {
                    // When AppUtils.isDoubleClick reports a quick repeat, the touch is consumed
                    // without hiding, so it never reaches the views below.
                    if (AppUtils.isDoubleClick()) {
                        return true;
                    }
                    progressLayout.setVisibility(View.GONE);
                    setVisibility(View.INVISIBLE);
                    return true;
                }
            } else if (deleteLayout.getVisibility() == View.VISIBLE && !isInView(event, deleteLayout)) {
                if (AppUtils.isDoubleClick()) {
                    return true;
                }
                progressLayout.setVisibility(View.GONE);
                setVisibility(View.INVISIBLE);
                return true;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * The dialog-related fields are null until a dialog has been opened, hence the null checks
     * before hiding the keyboard, dismissing the dialog and hiding the dialog progress.
     */
    public final void hidePanel() {
        setVisibility(View.INVISIBLE);
        progressLayout.setVisibility(View.GONE);
        InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View input = this.folderNameInput;
        if (input != null) {
            inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
        }
        Dialog currentDialog = this.dialog;
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        View dialogProgress = this.dialogProgressLayout;
        if (dialogProgress != null) {
            dialogProgress.setVisibility(View.GONE);
        }
    }

    /** Shows the edit menu for the home item at the given position. */
    public final void showFolder(FolderActionListener listener, int position) {
        // Only positions below the list size show the menu. For an empty list or a position too
        // large, nothing is shown and only sessionActive is set at the end.
        if (ZalvovexHomeApplication.pendingItems.size() != 0 && ZalvovexHomeApplication.pendingItems.size() > position) {
            // A new linear manager is set each time because the icon screen (item 5) swaps in a
            // grid.
            LinearLayoutManager manager = new LinearLayoutManager(context);
            folderList.setLayoutManager(manager);
            busy = false;
            // Refreshes folderNames so later name suggestions see the current folders.
            getFolderNameList();
            KidHomeAppInfo selectedInfo = (KidHomeAppInfo) ZalvovexHomeApplication.pendingItems.get(position);
            divider.setVisibility(View.GONE);
            appNameView.setVisibility(View.GONE);
            listContainer.setVisibility(View.VISIBLE);
            deleteLayout.setVisibility(View.GONE);
            // Captured once; the click handler below uses this value rather than reading the list
            // again.
            boolean isFolder = ((KidHomeAppInfo) ZalvovexHomeApplication.pendingItems.get(position)).isFolder();
            ArrayList<FolderInfo> list = new ArrayList<>();
            // Apps and folders get different menus and container heights. Both reach the handler
            // below with the same item numbers 0 to 6, and items 4 and 5 branch on isFolder.
            if (!isFolder) {
                editorNames = context.getResources().getStringArray(R.array.app_editor_name);
                iconNames = context.getResources().getStringArray(R.array.app_editor_icon);
                itemHeight = context.getResources().getDimensionPixelSize(R.dimen.list_app_editor_height);
            } else {
                editorNames = context.getResources().getStringArray(R.array.folder_editor_name);
                iconNames = context.getResources().getStringArray(R.array.folder_editor_icon);
                itemHeight = context.getResources().getDimensionPixelSize(R.dimen.list_folder_editor_height);
            }
            // The container has a fixed width and a height chosen per menu, and is centred in this
            // layout.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(folderWidth, itemHeight);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            listContainer.setLayoutParams(params);
            for (int i = 0; i < editorNames.length; i++) {
                FolderInfo item = new FolderInfo();
                item.setAppName(editorNames[i]);
                // Menu icons are looked up under "editor/" plus the name at the same index.
                item.setAppIconUrl("editor/" + iconNames[i]);
                list.add(item);
            }
            folderItems = list;
            AppFolderAdapter menuAdapter = new AppFolderAdapter(context, list);
            adapter = menuAdapter;
            menuAdapter.frameImagePath = imagePath;
            folderList.setAdapter(menuAdapter);
            adapter.onItemClickListener = new ItemClickListener() {
                @Override
                public final void onItemClick(int item) {
                    // Taps rejected by AppUtils.isFastClick(1000) are dropped before busy is
                    // checked, so they never set it.
                    if (AppUtils.isFastClick(1000)) {
                        return;
                    }
                    AppFolderLayout layout = AppFolderLayout.this;
                    if (layout.busy) {
                        return;
                    }
                    layout.busy = true;
                    // 0..3: move the item one step forward, to the start, one step back, to the end
                    if (item == 0) {
                        // Moving one step forward gives targetIndex = position - 1. At position 0
                        // this is -1, so the panel just hides and nothing is saved. Example:
                        // position 3 gives targetIndex 2.
                        if ((layout.targetIndex = position - 1) == -1) {
                            layout.setVisibility(View.INVISIBLE);
                            return;
                        }
                        layout.saveAndNotify(new MoveItemTask(layout, position), listener, position);
                        return;
                    }
                    if (item == 1) {
                        // Moving to the start gives targetIndex 0; an item already at 0 only hides
                        // the panel.
                        if (position == 0) {
                            layout.setVisibility(View.INVISIBLE);
                            return;
                        }
                        layout.targetIndex = 0;
                        layout.saveAndNotify(new MoveItemTask(layout, position), listener, position);
                        return;
                    }
                    if (item == 2) {
                        // Moving one step back gives targetIndex = position + 1. Example: with 5
                        // items, position 4 only hides, and position 2 gives targetIndex 3.
                        if (position == ZalvovexHomeApplication.pendingItems.size() - 1) {
                            layout.setVisibility(View.INVISIBLE);
                            return;
                        }
                        layout.targetIndex = position + 1;
                        layout.saveAndNotify(new MoveItemTask(layout, position), listener, position);
                        return;
                    }
                    if (item == 3) {
                        if (position == ZalvovexHomeApplication.pendingItems.size() - 1) {
                            layout.setVisibility(View.INVISIBLE);
                            return;
                        }
                        // Moving to the end gives targetIndex = size - 1, which the check above
                        // keeps different from position.
                        layout.targetIndex = ZalvovexHomeApplication.pendingItems.size() - 1;
                        layout.saveAndNotify(new MoveItemTask(layout, position), listener, position);
                        return;
                    }
                    // 4: rename a folder, or move an app into an existing or a new folder
                    if (item == 4) {
                        // Renames a folder: the dialog starts with the folder's resolved name, and
                        // pendingName keeps it.
                        if (isFolder) {
                            layout.listContainer.setVisibility(View.GONE);
                            layout.setVisibility(View.INVISIBLE);
                            layout.busy = false;
                            Context ctx = layout.context;
                            layout.dialog = new Dialog(ctx, R.style.dialogs);
                            layout.dialog.setContentView(R.layout.folder_dialog);
                            layout.dialog.setCancelable(false);
                            layout.folderNameInput = (EditText) layout.dialog.findViewById(R.id.et_folder_names);
                            layout.promptView = (TextView) layout.dialog.findViewById(R.id.tv_folder_prompts);
                            layout.okButton = (Button) layout.dialog.findViewById(R.id.btn_folder_oks);
                            layout.cancelButton = (Button) layout.dialog.findViewById(R.id.btn_folder_cancels);
                            layout.dialogProgressLayout = (RelativeLayout) layout.dialog.findViewById(R.id.rl_dialog_progressbar);
                            String name = layout.pendingName = app.config.xml.AppUtils.resolveFolderName(ctx,
                                    ((KidHomeAppInfo) ZalvovexHomeApplication.pendingItems.get(position)).getAppName());
                            layout.folderNameInput.setText(name);
                            layout.folderNameInput.selectAll();
                            // This dialog uses its own listeners: cancel also hides the keyboard,
                            // and OK goes to FolderNameConfirmListener, not NameDialogOkListener.
                            layout.cancelButton.setOnClickListener(new FolderHideKeyboardClickListener(layout));
                            layout.okButton.setOnClickListener(new FolderNameConfirmListener(layout, position, listener));
                            layout.dialog.setOnKeyListener(new FolderBackKeyListener(layout));
                            layout.dialog.show();
                        } else if (layout.getKidHomeAppInfoFolder().size() > 0) {
                            Context ctx = layout.context;
                            // The folder list uses its own container height, wider rules than the
                            // menu otherwise unchanged.
                            layout.itemHeight = ctx.getResources().getDimensionPixelSize(R.dimen.list_app_folder_height);
                            RelativeLayout.LayoutParams folderParams = new RelativeLayout.LayoutParams(layout.folderWidth,
                                    layout.itemHeight);
                            folderParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            layout.listContainer.setLayoutParams(folderParams);
                            layout.busy = false;
                            KidHomeAppInfo appInfo = (KidHomeAppInfo) ZalvovexHomeApplication.pendingItems.get(position);
                            // folderItems can still be null if no menu has been built, so it is
                            // created here; otherwise it is emptied and refilled in place.
                            if (layout.folderItems == null) {
                                layout.folderItems = new ArrayList<>();
                            } else {
                                layout.folderItems.clear();
                            }
                            layout.divider.setVisibility(View.VISIBLE);
                            layout.appNameView.setVisibility(View.VISIBLE);
                            layout.appNameView.setText(ctx.getString(R.string.folder_moveto));
                            // Each row carries the folder's index in pendingItems, set by
                            // getKidHomeAppInfoFolder.
                            layout.folderItems.addAll(layout.getKidHomeAppInfoFolder());
                            layout.adapter = new AppFolderAdapter(ctx, layout.folderItems);
                            System.out.println("frameImagePath\uff1a" + layout.imagePath);
                            AppFolderAdapter folderAdapter = layout.adapter;
                            folderAdapter.frameImagePath = layout.imagePath;
                            layout.folderList.setAdapter(folderAdapter);
                            // The app entry is captured now and passed to the listener with its
                            // position.
                            layout.adapter.onItemClickListener = new FolderMoveTargetListener(position, appInfo, layout, listener);
                        } else {
                            AppFolderLayout.showNewFolderDialog(position, selectedInfo, layout, listener);
                        }
                        return;
                    }
                    // 5: pick another folder icon, or create a new folder for an app
                    if (item == 5) {
                        // Folders get an icon picker: a five-column grid in a container sized by
                        // the grid dimensions.
                        if (isFolder) {
                            layout.busy = false;
                            Context ctx = layout.context;
                            layout.appNameView.setText(ctx.getString(R.string.folder_icon));
                            layout.appNameView.setVisibility(View.VISIBLE);
                            layout.divider.setVisibility(View.VISIBLE);
                            int gridHeight = ctx.getResources().getDimensionPixelSize(R.dimen.gridview_app_folder_height);
                            int gridWidth = ctx.getResources().getDimensionPixelSize(R.dimen.gridview_app_folder_width);
                            RelativeLayout.LayoutParams gridParams = new RelativeLayout.LayoutParams(gridWidth, gridHeight);
                            gridParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                            layout.listContainer.setLayoutParams(gridParams);
                            GridLayoutManager gridManager = new GridLayoutManager(ctx, 5);
                            layout.folderList.setLayoutManager(gridManager);
                            // The icon entries replace folderItems as the current rows.
                            List<FolderInfo> replaceItems = layout.folderItems = layout.getReplaceFolderInfoList();
                            AppFolderReplaceAdapter iconAdapter = new AppFolderReplaceAdapter();
                            new ArrayList<>();
                            iconAdapter.context = ctx;
                            iconAdapter.folders = replaceItems;
                            Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_et_wenjianjia);
                            // A bitmap decoded from a drawable is wrapped as the adapter's default
                            // icon, and the bitmap cache is created with the given size argument.
                            iconAdapter.defaultIcon = iconAdapter.new ReplaceGlowIcon(bitmap);
                            iconAdapter.iconCache = iconAdapter.new ReplaceBitmapCache(6291456);
                            layout.replaceAdapter = iconAdapter;
                            iconAdapter.frameImagePath = layout.imagePath;
                            layout.folderList.setAdapter(iconAdapter);
                            layout.replaceAdapter.onItemClickListener = new ReplaceItemClickListener(layout, position, listener);
                        } else {
                            // For an app, item 5 always opens the new-folder dialog, whether or
                            // not folders exist.
                            AppFolderLayout.showNewFolderDialog(position, selectedInfo, layout, listener);
                        }
                        return;
                    }
                    // 6: ask for confirmation before deleting
                    if (item == 6) {
                        // Hiding listContainer makes dispatchTouchEvent test presses against
                        // deleteLayout, so a press outside the prompt closes the panel.
                        layout.busy = false;
                        layout.listContainer.setVisibility(View.GONE);
                        layout.deleteLayout.setVisibility(View.VISIBLE);
                        layout.deleteCancelButton.setOnClickListener(new FolderHideClickListener(layout));
                        layout.deleteOkButton.setOnClickListener(new DeleteConfirmListener(layout, position, listener));
                    }
                }
            };
            return;
        }
        ZalvovexHomeApplication.sessionActive = true;
    }

    /**
     * A pseudo entry for the desktop: a localized name and a fixed skin icon path, with no index.
     */
    public FolderInfo getDesktop() {
        FolderInfo info = new FolderInfo();
        info.setAppName(context.getString(R.string.foldername_desktop));
        info.setAppIconUrl("frame/skin_default/ic_desktop.png");
        return info;
    }

    /** First name made of the new-folder prefix and a number that no folder uses yet. */
    public String getFolderName() {
        // Tries prefix + 1, prefix + 2 and so on, and returns the first one not in folderNames, so
        // gaps are filled. Example: with prefix + 1 and prefix + 3 taken, it returns prefix + 2.
        // The loop ends because the list is finite.
        int number = 1;
        while (true) {
            if (!folderNames.contains(newFolderPrefix + number)) {
                return newFolderPrefix + number;
            }
            number++;
        }
    }

    /**
     * Lists only the folder entries, with resolved names and their icon URLs. setIndex keeps each
     * folder's position in pendingItems, not its position in the returned list.
     */
    public List<FolderInfo> getKidHomeAppInfoFolder() {
        ArrayList<FolderInfo> list = new ArrayList<>();
        for (int i = 0; i < ZalvovexHomeApplication.pendingItems.size(); i++) {
            KidHomeAppInfo info = (KidHomeAppInfo) ZalvovexHomeApplication.pendingItems.get(i);
            if (info.isFolder()) {
                FolderInfo folderInfo = new FolderInfo();
                String appName = info.getAppName();
                folderInfo.setAppName(app.config.xml.AppUtils.resolveFolderName(context, appName));
                System.out.println("appInfo.getAppIconUrl():" + info.getAppIconUrl());
                folderInfo.setAppIconUrl(info.getAppIconUrl());
                folderInfo.setIndex(i);
                list.add(folderInfo);
            }
        }
        return list;
    }

    /**
     * Also replaces the iconNames field. Each entry has only an icon path under
     * "frame/skin_default/" and no name.
     */
    public List<FolderInfo> getReplaceFolderInfoList() {
        ArrayList<FolderInfo> list = new ArrayList<>();
        iconNames = context.getResources().getStringArray(R.array.folder_replace);
        for (int i = 0; i < iconNames.length; i++) {
            FolderInfo info = new FolderInfo();
            info.setAppIconUrl("frame/skin_default/" + iconNames[i]);
            list.add(info);
        }
        return list;
    }

    @Override
    public final void onFinishInflate() {
        super.onFinishInflate();
        if (isInEditMode()) {
            return;
        }
        context.getResources().getStringArray(R.array.kid_home_page_show_names);
        listContainer = findViewById(R.id.ll_list_app_folder);
        folderList = findViewById(R.id.rv_folder_list);
        ProgressBar progressBar = findViewById(R.id.rb_progressbar);
        progressLayout = findViewById(R.id.rl_progressbar);
        appNameView = findViewById(R.id.tv_app_name);
        divider = findViewById(R.id.divider);
        deleteLayout = findViewById(R.id.ll_folder_delete);
        TextView deletePrompt = findViewById(R.id.tv_folder_delete_prompt);
        deleteOkButton = findViewById(R.id.btn_folder_delete_ok);
        deleteCancelButton = findViewById(R.id.btn_folder_delete_cancel);
    }

    @Override
    public final void onClick(View view) {
    }

    public void setNumberLoginListener(NumberLoginListener listener) {
    }
}
