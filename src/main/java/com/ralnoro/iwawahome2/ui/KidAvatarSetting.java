/*
 * Avatar picker panel: a grid of built-in avatars, stored as their index strings "0" to "n-1",
 * followed by custom avatars from storage, plus camera, gallery and delete-toggle buttons.
 * onFinishInflate fills the list and wires the grid and buttons; setKids must run afterwards to
 * set the current kid's avatar and collect the avatars other kids use. A normal tap selects an
 * avatar and tells the listener. A tap in delete mode only records the position and asks the
 * listener; removeSelectedAvatar later deletes the entry at that recorded position. The adapter is
 * built with this view and refreshed after each state change.
 */
package com.ralnoro.iwawahome2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.ralnoro.zalvovex.iwawahome.R;
import com.ralnoro.iwawahome2.beans.Kid;
import com.ralnoro.iwawahome2.utils.AvatarUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class KidAvatarSetting extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = KidAvatarSetting.class.getSimpleName();
    /**
     * Built-in index strings come first, then custom avatar entries; grid positions index straight
     * into this list.
     */
    List avatarList;
    int avatarCount;

    GridView gridView;

    /**
     * Keys are avatars held by the other kids, and each value is true. The map is rebuilt on every
     * setKids call.
     */
    HashMap usedAvatars;
    String selectedAvatar;

    boolean deleteMode = false;
    private Button cameraButton;
    private Button galleryButton;
    private Button deleteButton;
    private KidAvatarListener listener;
    private AvatarAdapter avatarAdapter;
    /**
     * Position recorded by the last delete-mode tap; removeSelectedAvatar removes the entry at
     * this position.
     */
    private int deleteIndex;

    public KidAvatarSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
        usedAvatars = new HashMap();
        avatarList = new LinkedList();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_camera) {
            // The context is cast to Activity, so this view must be hosted directly in an
            // Activity.
            AvatarUtils.startCamera((Activity) getContext());
        } else if (id == R.id.btn_gallery) {
            AvatarUtils.startGallery((Activity) getContext());
        } else if (id == R.id.btn_delete_avatar) {
            // Toggles delete mode, mirrors it in the delete button's selected state, and refreshes
            // the grid so the items redraw.
            deleteMode = !deleteMode;
            if (deleteMode) {
                deleteButton.setSelected(true);
            } else {
                deleteButton.setSelected(false);
            }
            avatarAdapter.notifyDataSetChanged();
            Log.d(TAG, "delete");
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        String item = (String) avatarList.get(position);

        // In delete mode nothing is removed yet; the tap only stores the position and asks the
        // listener.
        if (deleteMode) {
            Log.d(TAG, "delete item: " + position);
            deleteIndex = position;

            if (listener != null) {
                listener.onRemoveAvatarRequested();
            }
        } else if (!selectedAvatar.equals(item)) {
            if (listener != null) {
                listener.onAvatarSelected(item);
            }
            selectedAvatar = item;
            avatarAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Skipped in the layout editor preview, where the child views stay unwired.
        if (!isInEditMode()) {
            TypedArray buildins = getResources().obtainTypedArray(R.array.buildin_avatars);
            this.avatarCount = buildins.length();
            // For example, three entries in the typed array give the strings "0", "1" and "2".
            for (int i = 0; i < avatarCount; i++) {
                avatarList.add(String.valueOf(i));
            }
            buildins.recycle();

            avatarList.addAll(AvatarUtils.getCustomAvatars(getContext()));

            avatarAdapter = new AvatarAdapter(this);
            gridView = findViewById(R.id.grdv_avatars);
            gridView.setAdapter(avatarAdapter);
            gridView.setOnItemClickListener(this);

            cameraButton = findViewById(R.id.btn_camera);
            cameraButton.setOnClickListener(this);

            galleryButton = findViewById(R.id.btn_gallery);
            galleryButton.setOnClickListener(this);

            deleteButton = findViewById(R.id.btn_delete_avatar);
            deleteButton.setOnClickListener(this);
        }
    }

    /**
     * Appends the new avatar and selects it at once, telling the listener as if it had been
     * tapped.
     */
    public void addAvatar(String avatar) {
        avatarList.add(avatar);
        if (listener != null) {
            listener.onAvatarSelected(avatar);
        }
        selectedAvatar = avatar;
        avatarAdapter.notifyDataSetChanged();
    }

    public void removeSelectedAvatar() {
        // The list entry is removed and the grid refreshed before the avatar is deleted through
        // AvatarUtils.
        String avatar = (String) avatarList.get(deleteIndex);
        avatarList.remove(deleteIndex);

        avatarAdapter.notifyDataSetChanged();
        AvatarUtils.deleteAvatar(avatar);
    }

    /**
     * index picks the kid being edited; every other kid's avatar goes into usedAvatars, and delete
     * mode is reset. For kids with avatars "0", "2" and "5" and index 1, the selection becomes "2"
     * and the used set is {"0", "5"}.
     */
    public void setKids(int index, List kids) {
        deleteMode = false;
        deleteButton.setSelected(false);

        selectedAvatar = ((Kid) kids.get(index)).getAvatar();
        usedAvatars.clear();
        for (int i = 0; i < kids.size(); i++) {
            if (i == index) {
                continue;
            }
            usedAvatars.put(((Kid) kids.get(i)).getAvatar(), true);
        }

        avatarAdapter.notifyDataSetChanged();

        // Scrolling to the selection is posted with a 100 ms delay. If the selected avatar is not
        // in the list, the grid scrolls to the first item.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                int index = avatarList.indexOf(selectedAvatar);
                if (index < 0) {
                    index = 0;
                }
                gridView.setSelection(index);
            }
        }, 100L);
    }

    /**
     * Does nothing when delete mode is already off.
     */
    public void exitDeleteMode() {
        if (deleteMode) {
            deleteMode = false;
            deleteButton.setSelected(false);
            avatarAdapter.notifyDataSetChanged();
        }
    }

    public void setOnKidAvatarSettingListener(KidAvatarListener listener) {
        this.listener = listener;
    }
}
