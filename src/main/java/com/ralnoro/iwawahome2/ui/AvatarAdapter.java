package com.ralnoro.iwawahome2.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralnoro.iwawahome2.utils.AvatarDrawables;

/**
 * The avatars of KidAvatarSetting's grid: the kid's own one framed green, in delete mode all
 * framed red; one that another kid uses is dimmed.
 */
class AvatarAdapter extends BaseAdapter {
    final KidAvatarSetting setting;

    AvatarAdapter(KidAvatarSetting setting) {
        this.setting = setting;
    }

    public int getCount() {
        return setting.avatarList.size();
    }

    public Object getItem(int position) {
        return setting.avatarList.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /** A square cell of 64dp, the reused one if there is one; LoginBoxAdapter's grid uses it too. */
    static ImageView cell(View convertView, ViewGroup parent) {
        ImageView view = (ImageView) convertView;
        if (view == null) {
            int size = (int) (64 * parent.getResources().getDisplayMetrics().density);
            view = new ImageView(parent.getContext());
            view.setLayoutParams(new AbsListView.LayoutParams(size, size));
            view.setPadding(size / 16, size / 16, size / 16, size / 16);
        }
        return view;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = cell(convertView, parent);
        String avatar = (String) getItem(position);
        view.setImageDrawable(AvatarDrawables.getAvatarDrawable(parent.getContext(), avatar));
        view.setBackgroundColor(setting.deleteMode ? 0xFFE53935 : avatar.equals(setting.selectedAvatar) ? 0xFF43A047 : 0);
        view.setAlpha(setting.usedAvatars.containsKey(avatar) ? 0.4f : 1f);
        return view;
    }
}
