package com.ralnoro.iwawahome2.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ralnoro.iwawahome2.beans.LogboxResources;

/** The login box colours of KidLogboxSetting's grid, the kid's own one framed green. */
class LoginBoxAdapter extends BaseAdapter {
    final KidLogboxSetting setting;

    LoginBoxAdapter(KidLogboxSetting setting) {
        this.setting = setting;
    }

    public int getCount() {
        return LogboxResources.loginHeadBackgrounds.length;
    }

    public Object getItem(int position) {
        return LogboxResources.loginHeadBackgrounds[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView view = AvatarAdapter.cell(convertView, parent);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setImageResource(LogboxResources.loginHeadBackgrounds[position]);
        view.setBackgroundColor(position == setting.selectedColorIndex ? 0xFF43A047 : 0);
        return view;
    }
}
