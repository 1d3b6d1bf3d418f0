/*
 * Tab host that combines the avatar and login box editors for one kid. setKids passes the same kid
 * index and list to both panels, and avatar add and remove calls go to the avatar panel. Switching
 * to the avatar tab leaves delete mode; switching to any other tab refreshes the login box head
 * image so avatar changes appear there.
 */
package com.ralnoro.iwawahome2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

import com.flurry.android.FlurryAgent;
import com.ralnoro.zalvovex.iwawahome.R;

import java.util.List;

public class KidPersonalSetting extends TabHost implements TabHost.OnTabChangeListener {

    private KidAvatarSetting avatarSetting;
    private KidLogboxSetting logboxSetting;

    @Override
    public void onTabChanged(String tabId) {
        // Any tab id other than "avatar" is treated as the login box tab.
        if (tabId.equals("avatar")) {
            avatarSetting.exitDeleteMode();
            FlurryAgent.logEvent("Click avatar tab");
        } else {
            logboxSetting.updateHeadImage();
            FlurryAgent.logEvent("Click loginbox tab");
        }
    }

    public KidPersonalSetting(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (!isInEditMode()) {
            setOnTabChangedListener(this);
            // Both child panels must exist in the inflated layout, because every forwarding method
            // below uses them without a null check.
            avatarSetting = findViewById(R.id.kid_avatar_setting);
            logboxSetting = findViewById(R.id.kid_loginbox_setting);
        }
    }

    public void setKids(int kidIndex, List list) {
        avatarSetting.setKids(kidIndex, list);
        logboxSetting.setKid(kidIndex, list);
    }

    public void setOnKidAvatarSettingListener(KidAvatarListener listener) {
        avatarSetting.setOnKidAvatarSettingListener(listener);
    }

    public void addAvatar(String avatar) {
        avatarSetting.addAvatar(avatar);
    }

    public void removeAvatar() {
        // Removes the entry at the position of the avatar panel's last delete-mode tap.
        avatarSetting.removeSelectedAvatar();
    }
}
