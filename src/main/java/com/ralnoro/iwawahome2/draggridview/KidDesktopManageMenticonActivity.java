package com.ralnoro.iwawahome2.draggridview;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.beans.KidHomeAppInfo;
import com.ralnoro.iwawahome2.ui.HomeBaseActivity2;
import com.ralnoro.zalvovex.iwawahome.R;

import app.config.xml.ZalvovexHomeApplication;
import app.helper.AppListHelper;
import app.helper.FolderHintBlinker;
import app.helper.FolderMergeRunnable;
import app.helper.KidDesktopAdapter;

/**
 * The kid desktop editor the parent opens from the kid home (page desktop_manage_menticon): the
 * kid's desktop in a DragGridView. Dragging an app onto the middle of another makes a folder of
 * the two, or puts it into that folder, which then opens in the FolderDragGridView; dragging to
 * the side of an item moves it there. Each drop saves the desktop order.
 */
public class KidDesktopManageMenticonActivity extends HomeBaseActivity2 {

    public DragGridView desktopGridView;
    public FolderDragGridView folderGridView;
    public View desktopPanel;
    public View folderLayout;
    public EditText folderNameEdit;
    public KidDesktopAdapter desktopAdapter;

    public boolean isAnimating;
    public boolean isDragCancelled;
    public boolean isDraggingToFolder;
    public boolean dragFromDesktop;
    public boolean folderOpened;
    public boolean folderModified;
    public boolean desktopModified;
    public int openFolderPosition = -1;

    public Kid kid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_desktop_manage_menticon);
        desktopPanel = findViewById(R.id.desktop_layout);
        folderLayout = findViewById(R.id.folder_layout);
        folderNameEdit = findViewById(R.id.et_folder_name);
        desktopGridView = findViewById(R.id.gv_desktop);
        folderGridView = findViewById(R.id.gv_folder);

        kid = getCurrentKid();
        AppListHelper.refreshAppList(this, kid.getId());

        KidDesktopAdapter adapter = new KidDesktopAdapter();
        adapter.items = ZalvovexHomeApplication.pendingItems;
        adapter.context = this;
        adapter.host = this;
        adapter.inflater = LayoutInflater.from(this);
        adapter.handler = new Handler();
        adapter.hintRunnable = new FolderHintBlinker(adapter);
        adapter.mergeRunnable = new FolderMergeRunnable(adapter);
        adapter.hoverPosition = -1;
        adapter.dragPosition = -1;
        adapter.hiddenPosition = -1;
        desktopAdapter = adapter;
        desktopGridView.setAdapter(adapter);
        desktopGridView.setListSize(adapter.getCount());

        // a tap beside the open folder closes it
        folderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeFolder();
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // a new gesture: a drag handed from the desktop to the folder grid is over
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            dragFromDesktop = false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Keeps the typed name on the folder, shows the desktop again and saves it. */
    public final void closeFolder() {
        if (!folderOpened) {
            return;
        }
        folderOpened = false;
        if (openFolderPosition >= 0 && openFolderPosition < desktopAdapter.items.size()) {
            KidHomeAppInfo folder = (KidHomeAppInfo) desktopAdapter.items.get(openFolderPosition);
            if (folder.isFolder()) {
                folder.setAppFolderName(folderNameEdit.getText().toString().trim());
            }
        }
        folderLayout.setVisibility(View.GONE);
        desktopPanel.setVisibility(View.VISIBLE);
        desktopGridView.setVisibility(View.VISIBLE);
        desktopGridView.setListSize(desktopAdapter.getCount());
        desktopAdapter.notifyDataSetChanged();
        saveDesktop();
    }

    public final void saveDesktop() {
        getDataManager().deleteKidAppsDrag(kid.getId());
        getDataManager().saveKidApps(kid.getId(), ZalvovexHomeApplication.pendingItems);
        folderModified = false;
        desktopModified = false;
    }

    @Override
    public void onBackPressed() {
        if (folderOpened || folderLayout.getVisibility() == View.VISIBLE) {
            folderOpened = true;
            closeFolder();
            return;
        }
        if (folderModified || desktopModified) {
            saveDesktop();
        }
        finish();
    }
}
